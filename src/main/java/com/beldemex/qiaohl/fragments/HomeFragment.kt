/*
 * Shows a home screen as a two-row list, with a category tab strip above it. The first row is a
 * header holding two image banners, shortcut buttons and a paged banner of recommended shops; the
 * second row is a two-column grid of hot goods loaded page by page. A refresh, started by
 * pull-down or 100 ms after setup, resets the page to 1 and clears every list. It then posts to
 * /Index/index for tabs and banners and, when that finishes, to /Index/index_shop for shops, while
 * /Index/index_goods loads hot goods alongside. Callbacks refill the shared list fields in place
 * and notify mAdapter, whose rebind reads them, and a floating shop-entry button can be dragged or
 * tapped.
 */
package com.beldemex.qiaohl.fragments

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.activity.CategoryMarketActivity
import com.beldemex.qiaohl.activity.CreateShopActivity
import com.beldemex.qiaohl.activity.LogisticsChooseProvinceActivty
import com.beldemex.qiaohl.activity.MainActivity
import com.beldemex.qiaohl.activity.ReducedSelleListActiivty
import com.beldemex.qiaohl.activity.SearchIndexActivity
import com.beldemex.qiaohl.activity.SearchShopListActivity
import com.beldemex.qiaohl.activity.ShopIndexActivity
import com.beldemex.qiaohl.activity.ShopRecommendListActivity
import com.beldemex.qiaohl.adapter.HotGoodsListAdapter
import com.beldemex.qiaohl.base.BaseAppFragment
import com.beldemex.qiaohl.bean.BannerInfo
import com.beldemex.qiaohl.bean.HomeIndexBean
import com.beldemex.qiaohl.bean.HotGoodsRecord
import com.beldemex.qiaohl.bean.HotGoodsResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.ShopsInfo
import com.beldemex.qiaohl.utils.banner.BannerViewAdapter
import com.beldemex.qiaohl.utils.banner.BannerViewHolder
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.ralrarel.bean.ResponseBean
import com.ralrarel.bean.TabEntity
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

/**
 * 首页fragment
 */
class HomeFragment : BaseAppFragment(), View.OnTouchListener {

    /**
     * Last raw touch point in screen pixels for the drag button; it is reset after each accepted
     * move step, so each step is measured from the previous one.
     */
    var sx = 0
    var sy = 0
    /**
     * Set once a move passes the 10 px threshold; ACTION_UP reads it to tell a tap from a drag.
     */
    var isDrag = false
    /**
     * Tab strip entries; after each header load, index 0 is the "推荐" entry, so a tab position
     * indexes this list directly.
     */
    private val allTabEntity = ArrayList<CustomTabEntity>()
    /**
     * Exactly two rows are added in initView: row 0 wraps recomendShopList as type 0 (header), row
     * 1 wraps hotGoodsList as type 1. The lists are passed by reference and only cleared and
     * refilled, never reassigned, so the rows always see current data.
     */
    var datalist = ArrayList<MultiItemTypeListData>()
    /**
     * One entry per shop group from /Index/index_shop; each group is a list of maps holding up to
     * two shops under keys "0" and "1".
     */
    var recomendShopList = ArrayList<ArrayList<HashMap<String, ShopsInfo>>>()
    var hotGoodsList = ArrayList<MultiItemTypeListData>()
    var bannarTopList = ArrayList<BannerInfo>()
    var bannarCenterList = ArrayList<BannerInfo>()
    /**
     * Null until initRecyclerView runs, so every use goes through ?.
     */
    var mAdapter: HomeAdapter? = null
    /**
     * Next page number to request from /Index/index_goods; set back to 1 by each refresh.
     */
    var page = 1

    /**
     * datalist gets its two rows before initRecyclerView so the adapter starts with both, and the
     * first load is posted after setup rather than run inline.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {

        // 判断是否隐藏拖拽按钮
        if ((activity as MainActivity).home_drag_hidden == 1) {
            val dragView: FrameLayout = requireView().findViewById(R.id.ll_home_drag)
            dragView.visibility = View.VISIBLE
        }
        // 初始化
        datalist.add(MultiItemTypeListData(recomendShopList, 0))
        datalist.add(MultiItemTypeListData(hotGoodsList, 1))
        //点击搜索跳转到搜索页
        val searchView: TextView? = requireView().findViewById(R.id.tv_home_search)
        searchView?.onClick {
            startActivity(Intent(baseActivity, SearchIndexActivity::class.java))
        }

        //初始化首页列表
        initRecyclerView()
        //初始下拉刷新和上拉加载
        val refreshView: SmartRefreshLayout? = requireView().findViewById(R.id.refreshLayout)
        // Load-more only requests the next page; refresh resets the page and every list, then
        // reloads both the header and the first page of goods.
        refreshView?.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                initHotGoodsList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                bannarTopList.clear()
                bannarCenterList.clear()
                recomendShopList.clear()
                hotGoodsList.clear()
                // The lists were just cleared in place, so the adapter is told at once and does
                // not bind from stale positions while the requests run.
                mAdapter?.notifyDataSetChanged()
                initTopData()
                initHotGoodsList()
            }

        })
        //点击关闭拖动布局
        val closeView: ImageView? = requireView().findViewById(R.id.tv_close)
        closeView?.onClick {
            val dragView: FrameLayout = requireView().findViewById(R.id.ll_home_drag)
            dragView.visibility = View.GONE
            (activity as MainActivity).home_drag_hidden = 0
        }
//        设置拖动监听
        requireView().findViewById<View>(R.id.ll_home_drag).setOnTouchListener(this)

        //登入店铺
        requireView().findViewById<View>(R.id.ll_home_drag).onClick {
            startActivity(Intent(baseActivity, CreateShopActivity::class.java))
        }
        // 查看全部分类
        val showAllView: ImageView = requireView().findViewById(R.id.show_all_category)
        // Opens the category market with no category chosen, unlike the tab strip which passes
        // chooseId.
        showAllView?.onClick {
            startActivity(Intent(baseActivity, CategoryMarketActivity::class.java))
        }
        // 延迟激活刷新
        refreshView?.postDelayed({
            // The tab may have been left, and its view destroyed, before this runs.
            if (this.view == null) return@postDelayed
            // Same reset and load sequence as onRefresh, run once after the view is set up.
            page = 1
            bannarTopList.clear()
            bannarCenterList.clear()
            recomendShopList.clear()
            hotGoodsList.clear()
            mAdapter?.notifyDataSetChanged()
            initTopData()
            initHotGoodsList()
        }, 100)
    }

    /**
     * 初始化热门列表
     */
    private fun initHotGoodsList() {
        // The page goes as a string parameter, for example "1" on the first request.
        val map: HashMap<String, String> = HashMap()
        map["page"] = page.toString()
        baseActivity.postData("/Index/index_goods", map,
                object : JsonCallbackRefreshLayout<ResponseBean<HotGoodsResultBean>>(baseActivity, requireView().findViewById(R.id.refreshLayout)) {

                    // onFinish runs after both success and failure; the page number moves on only
                    // in onSuccess, so a failed page is asked for again.
                    override fun onFinish() {
                        super.onFinish()
                        // Notifying here rebinds the hot goods row, which rebuilds its grid from
                        // hotGoodsList.
                        mAdapter?.notifyDataSetChanged()
                    }

                    override fun onSuccess(response: Response<ResponseBean<HotGoodsResultBean>>) {
                        // 加载完成之后记得加页码: the next load-more sends this value, for example
                        // 1, then 2, then 3.
                        page++
                        if (view == null) return
                        // A missing body, data or list adds nothing and does not end paging.
                        response.body()?.data?.list?.let { sethotGoodsList(it) }
                    }
                })
    }

    /**
     * Each record is wrapped with type 0 and appended, so pages pile up: two pages of 10 records
     * give 20 items. An empty page is taken as the end and calls finishLoadMoreWithNoMoreData,
     * which stops further load-more on the refresh layout.
     */
    fun sethotGoodsList(list: ArrayList<HotGoodsRecord>) {
        if (list.isNotEmpty()) {
            for (record in list) {
                hotGoodsList.add(MultiItemTypeListData(record, 0))
            }
        } else {
            // 判断是否为最后一页，是则关闭
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * 获取页面头部数据
     */
    private fun initTopData() {
        // The header request carries no parameters.
        val map: HashMap<String, String> = HashMap()
        baseActivity.postData("/Index/index", map,
                object : JsonCallbackRefreshLayout<ResponseBean<HomeIndexBean>>(baseActivity, requireView().findViewById(R.id.refreshLayout)) {

                    // initIndexShop is chained from onFinish, so shops load after the header
                    // request ends, successful or not, as long as the view still exists.
                    override fun onFinish() {
                        super.onFinish()
                        if (view == null) return
                        //获取头部完毕之后，接着去获取推荐店铺数据
                        initIndexShop()
                    }

                    // Builds the tab strip first, then refills the two banner lists.
                    override fun onSuccess(response: Response<ResponseBean<HomeIndexBean>>) {
                        if (view == null) return
                        //填充tab
                        response.body()?.data?.shopsCate?.let {
                            // Categories replace the old tabs only when shopsCate is present; "推荐"
                            // is then put in front. Example: shopsCate [A, B] gives tabs [推荐, A,
                            // B], and tapping position 2 opens category B.
                            allTabEntity.clear()
                            for (cate in it) {
                                allTabEntity.add(TabEntity(cate.id, cate.name, 0, 0))
                            }
                        }
                        // "推荐" carries an empty id, so selecting it opens nothing in onTabSelect.
                        allTabEntity.add(0, TabEntity("", "推荐", 0, 0))
                        requireView().findViewById<CommonTabLayout>(R.id.topTabLayout)?.setTabData(allTabEntity)
                        requireView().findViewById<CommonTabLayout>(R.id.topTabLayout)?.notifyDataSetChanged()
                        requireView().findViewById<CommonTabLayout>(R.id.topTabLayout)?.invalidate()
                        requireView().findViewById<CommonTabLayout>(R.id.topTabLayout)?.setOnTabSelectListener(object : OnTabSelectListener {
                            // A category tab opens CategoryMarketActivity with that tab's id as
                            // chooseId, then after 500 ms the strip is set back to tab 0, so 推荐 is
                            // selected again on return.
                            override fun onTabSelect(position: Int) {
                                val tb = allTabEntity[position] as TabEntity
                                if (!tb.id.isNullOrEmpty()) {
                                    startActivity(Intent(baseActivity, CategoryMarketActivity::class.java).putExtra("chooseId", tb.id))
                                    requireView().findViewById<CommonTabLayout>(R.id.topTabLayout)?.postDelayed({
                                        requireView().findViewById<CommonTabLayout>(R.id.topTabLayout)?.currentTab = 0
                                    }, 500)
                                }

                            }

                            override fun onTabReselect(position: Int) {

                            }
                        })

                        //头部顶部轮播图变化
                        mAdapter?.getViewByPosition(requireView().findViewById(R.id.recyclerView), 0, R.id.shop_top_banner)
                        // The banners live in the header row at adapter position 0; when that row
                        // has no view yet (or mAdapter is null), this returns before the banner
                        // lists are refilled.
                        if (mAdapter?.getViewByPosition(requireView().findViewById(R.id.recyclerView), 0, R.id.shop_top_banner) == null) {
                            return
                        }
                        // Both casts rely on the header layout holding shop_top_banner and
                        // shop_center_banner.
                        val topViewBanner = mAdapter?.getViewByPosition(requireView().findViewById(R.id.recyclerView), 0, R.id.shop_top_banner) as Banner<*, *>
                        //头部中间轮播图变化
                        val centerViewBanner = mAdapter?.getViewByPosition(requireView().findViewById(R.id.recyclerView), 0, R.id.shop_center_banner) as Banner<*, *>

                        // Lists are refilled in place; the notify on mAdapter rebinds the header,
                        // which hands both banners new adapters built from these lists.
                        bannarTopList.clear()
                        bannarCenterList.clear()
                        response.body()?.data?.bannerInfo?.let { bannarTopList.addAll(it) }
                        response.body()?.data?.bannerInfos?.let { bannarCenterList.addAll(it) }

                        topViewBanner.adapter.notifyDataSetChanged()
                        centerViewBanner.adapter.notifyDataSetChanged()
                        mAdapter?.notifyDataSetChanged()
                    }
                })
    }

    /**
     * Loads recommended shop groups and turns each group into two-shop items for the recommend
     * banner.
     */
    fun initIndexShop() {
        val map: HashMap<String, String> = HashMap()
        baseActivity.postData("/Index/index_shop", map,
                object : JsonCallbackRefreshLayout<ResponseBean<ArrayList<ArrayList<ShopsInfo>>>>(baseActivity, requireView().findViewById(R.id.refreshLayout)) {

                    override fun onSuccess(response: Response<ResponseBean<ArrayList<ArrayList<ShopsInfo>>>>) {
                        if (view == null) return
                        // Cleared first so repeated calls replace the groups instead of appending
                        // duplicates.
                        recomendShopList.clear()
                        response?.body()?.data?.let {
                            for (shops in it) {
                                var shopList: ArrayList<HashMap<String, ShopsInfo>> = ArrayList()
                                // Null or empty groups add no banner page.
                                if (!shops.isNullOrEmpty()) {
                                    // 每两个店铺合并为一项，键为 "0" 和 "1"
                                    val oneItem: HashMap<String, ShopsInfo> = HashMap()
                                    // A group of 5 shops runs i = 0, 2, 4 and yields {0:s0, 1:s1},
                                    // {0:s2, 1:s3}, {0:s4}; the last has no "1" key, which
                                    // RecomendShopAdapter shows as a hidden second slot.
                                    for (i in 0 until shops.size step 2) {
                                        oneItem.clear()
                                        oneItem["0"] = shops[i]
                                        if (shops.size != i + 1) oneItem["1"] = shops[i + 1]
                                        // oneItem is reused and cleared each step, so a shallow
                                        // clone is stored to give each pair its own map.
                                        shopList.add(oneItem.clone() as HashMap<String, ShopsInfo>)
                                    }
                                    recomendShopList.add(shopList)
                                }
                            }
                        }
                        mAdapter?.notifyDataSetChanged()
                    }
                })

    }

    /**
     * Binds mAdapter with a vertical layout; the adapter's own load-more is turned off when the
     * page isn't full, and paging runs through the SmartRefreshLayout listener instead.
     */
    private fun initRecyclerView() {
        mAdapter = HomeAdapter(datalist)
        mAdapter?.bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(baseActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter?.disableLoadMoreIfNotFullPage(requireView().findViewById(R.id.recyclerView))
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Returns true for ll_home_drag, consuming the whole gesture; events for any other view return
     * false.
     */
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        when (v.id) {
            R.id.ll_home_drag -> {
                when (event?.action) {
                    MotionEvent.ACTION_DOWN -> {
                        sx = event.rawX.toInt()
                        sy = event.rawY.toInt()
                        isDrag = false
                    }
                    // Movement over 10 px on either axis shifts the view by the step with
                    // layout(). Example: down at (100, 200), move at (115, 204): dx = -15, dy =
                    // -4, so the view moves 15 px right and 4 px down and (115, 204) becomes the
                    // new reference. Smaller moves leave the reference alone, so they add up until
                    // the total passes 10.
                    MotionEvent.ACTION_MOVE -> {
                        val moveX: Int = event.rawX.toInt()
                        val moveY: Int = event.rawY.toInt()
                        val dx: Int = sx - moveX
                        val dy: Int = sy - moveY
                        if (Math.abs(dx) > 10 || Math.abs(dy) > 10) {
                            val l: Int = requireView().findViewById<FrameLayout>(R.id.ll_home_drag).left
                            val r: Int = requireView().findViewById<FrameLayout>(R.id.ll_home_drag).right
                            val t: Int = requireView().findViewById<FrameLayout>(R.id.ll_home_drag).top
                            val b: Int = requireView().findViewById<FrameLayout>(R.id.ll_home_drag).bottom
                            requireView().findViewById<FrameLayout>(R.id.ll_home_drag).layout(l - dx, t - dy, r - dx, b - dy)
                            sx = event.rawX.toInt()
                            sy = event.rawY.toInt()
                            isDrag = true
                        }
                    }
                    // A gesture that never passed the threshold counts as a tap and opens
                    // CreateShopActivity.
                    MotionEvent.ACTION_UP -> {
                        if (!isDrag) {
                            startActivity(Intent(baseActivity, CreateShopActivity::class.java))
                        }
                        requireView().findViewById<FrameLayout>(R.id.ll_home_drag).top
                        requireView().findViewById<FrameLayout>(R.id.ll_home_drag).left
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        requireView().findViewById<FrameLayout>(R.id.ll_home_drag).top
                        requireView().findViewById<FrameLayout>(R.id.ll_home_drag).left
                    }
                }
                return true
            }
        }
        return false
    }

    /**
     * Layout resource for this fragment.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    companion object {

        /**
         * Stores the optional title in the arguments under "title".
         */
        fun newInstance(title: String? = null): HomeFragment {
            val bundle = Bundle()
            bundle.putString("title", title)
            val fragment = HomeFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Inner class, so it reads the fragment's banner and shop lists and starts activities through
     * the fragment.
     */
    inner class HomeAdapter(data: ArrayList<MultiItemTypeListData>?) : BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {

        /**
         * The row type comes from itemMultiType: 0 uses the header layout, 1 the hot goods list
         * layout.
         */
        init {
            // 0：头部，1：热门商品
            setMultiTypeDelegate(object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            })
            multiTypeDelegate.registerItemType(0, R.layout.fragment_home_item_head)
                    .registerItemType(1, R.layout.item_hotgoods_listview)
        }

        /**
         * Runs on every rebind, so click listeners and banner adapters are set again each time
         * mAdapter is notified.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemTypeListData) {
            when (item.itemMultiType) {
                0 -> {
                    //其它功能按钮
                    //降价促销
                    helper.getView<View>(R.id.tv_reduce_sell).onClick {
                        mContext.startActivity(Intent(mContext, ReducedSelleListActiivty::class.java))
                    }
                    //热门商店
                    helper.getView<View>(R.id.tv_shoplist).onClick {
                        mContext.startActivity(Intent(mContext, SearchShopListActivity::class.java).putExtra("from", 2))
                    }
                    //推荐商铺
                    helper.getView<View>(R.id.tv_recommendlist).onClick {
                        mContext.startActivity(Intent(mContext, ShopRecommendListActivity::class.java))
                    }
                    //物流查询
                    helper.getView<View>(R.id.tv_logistics).onClick {
                        mContext.startActivity(Intent(mContext, LogisticsChooseProvinceActivty::class.java))
                    }
                    //banner
                    val shopTopBanner: Banner<Any, *> = helper.getView(R.id.shop_top_banner)
                    val shopCenterBanner: Banner<Any, *> = helper.getView(R.id.shop_center_banner)

                    val shopRecommendBanner: Banner<*, *> = helper.getView(R.id.shop_recommend_banner)

                    // Top and center banners share the same setup, each with its own list.
                    initTopBanner(shopTopBanner, item, bannarTopList)
                    initTopBanner(shopCenterBanner, item, bannarCenterList)
                    initRecommandShopBanner(shopRecommendBanner, recomendShopList)

                    shopTopBanner.setOnBannerListener(object : OnBannerListener<Any> {
                        override fun OnBannerClick(data: Any?, position: Int) {
                            // position indexes bannarTopList; only banners of type 0 open a shop,
                            // using their shop_id.
                            var info: BannerInfo? = bannarTopList[position]
                            if (info?.type == 0) {
                                // 跳转店铺详情
                                startActivity(Intent(baseActivity, ShopIndexActivity::class.java).putExtra("shopId", info?.shop_id))
                            }
                        }
                    })

                    // Any click on the center banner opens CreateShopActivity, whatever item was
                    // shown.
                    shopCenterBanner.setOnBannerListener(object : OnBannerListener<Any> {
                        override fun OnBannerClick(data: Any?, position: Int) {
                            // 跳转入驻
                            startActivity(Intent(baseActivity, CreateShopActivity::class.java))

                        }
                    })

                    helper.getView<View>(R.id.tv_to_more).onClick {
                        startActivity(Intent(baseActivity, CategoryMarketActivity::class.java))
                    }
                }
                1 -> {
                    initHotGoodsView(helper, item)// 初始化热门商品
                }

            }
        }

        fun initRecommendShopView(helper: BaseViewHolder, item: MultiItemTypeListData) {
            val itemData: ArrayList<HashMap<String, ShopsInfo>> = item.bean as ArrayList<HashMap<String, ShopsInfo>>
            val listView: RecyclerView = helper.getView(R.id.shop_recommend_banner)

            val adapter = RecomendShopAdapter(itemData)
            adapter.bindToRecyclerView(listView)
            val layoutManager = LinearLayoutManager(mContext)
            layoutManager.orientation = LinearLayoutManager.HORIZONTAL
            listView.layoutManager = layoutManager
            listView.adapter = adapter

            adapter.notifyDataSetChanged()
        }


        /**
         * The row's bean is hotGoodsList; a new HotGoodsListAdapter is built on each bind and
         * shown in a two-column grid.
         */
        fun initHotGoodsView(helper: BaseViewHolder, item: MultiItemTypeListData) {

            var itemData: ArrayList<MultiItemTypeListData> = item.bean as ArrayList<MultiItemTypeListData>
            var listView: RecyclerView = helper.getView(R.id.recyclerView_hotgoods_listview);

            val adapter = HotGoodsListAdapter(itemData)
            adapter.bindToRecyclerView(listView)

            val layoutManager = GridLayoutManager(mContext, 2)
            listView.layoutManager = layoutManager
            listView.adapter = adapter

            adapter.notifyDataSetChanged()
        }

        /**
         * Images load through Glide with rounded corners of 30 px; the indicator is set again on
         * every bind.
         */
        fun initTopBanner(shopTopBanner: Banner<*, *>, item: MultiItemTypeListData?, bannarTopList: ArrayList<BannerInfo>) {
            // The lifecycle observer is added on the banner's first bind only, so rebinds add none.
            val firstBind = shopTopBanner.adapter == null
            (shopTopBanner as Banner<BannerInfo, BannerImageAdapter<BannerInfo>>).setAdapter(object : BannerImageAdapter<BannerInfo>(bannarTopList) {

                override fun onBindView(holder: BannerImageHolder, data: BannerInfo?, position: Int, size: Int) {
                    Glide.with(holder.itemView).load(data?.image_url!!)
                            .apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                            .into(holder.imageView)

                }
            })
            // The observer is tied to the host activity's lifecycle.
            if (firstBind) shopTopBanner.addBannerLifecycleObserver(baseActivity)

            shopTopBanner.setIndicator(CircleIndicator(mContext))
        }

        /**
         * Each banner page is one shop group; onBindView lays its pairs out in a horizontal list,
         * so a group of 5 shops shows as 3 items of up to two shops each.
         */
        fun initRecommandShopBanner(shopRecommendBanner: Banner<*, *>, recomendShopList: ArrayList<ArrayList<HashMap<String, ShopsInfo>>>) {
            val firstBind = shopRecommendBanner.adapter == null
            (shopRecommendBanner as Banner<ArrayList<HashMap<String, ShopsInfo>>, BannerViewAdapter<ArrayList<HashMap<String, ShopsInfo>>>>).setAdapter(object : BannerViewAdapter<ArrayList<HashMap<String, ShopsInfo>>>(recomendShopList) {

                override fun onBindView(holder: BannerViewHolder?, data: ArrayList<HashMap<String, ShopsInfo>>, position: Int, size: Int) {
                    val recyclerView = holder?.recyclerView
                    val adapter = RecomendShopAdapter(data)
                    adapter.bindToRecyclerView(recyclerView)
                    val layoutManager = LinearLayoutManager(mContext)
                    layoutManager.orientation = LinearLayoutManager.HORIZONTAL
                    recyclerView?.layoutManager = layoutManager
                    recyclerView?.adapter = adapter

                    adapter.notifyDataSetChanged()
                }
            })
            if (firstBind) shopRecommendBanner.addBannerLifecycleObserver(baseActivity)

            shopRecommendBanner.setIndicator(CircleIndicator(mContext))
        }
    }

    /**
     * Each item is one pair map built by initIndexShop, showing the shop under "0" and, if
     * present, the one under "1".
     */
    class RecomendShopAdapter(data: ArrayList<HashMap<String, ShopsInfo>>) : BaseQuickAdapter<HashMap<String, ShopsInfo>, BaseViewHolder>(R.layout.item_home_recomend_shop, data) {

        override fun convert(helper: BaseViewHolder, item: HashMap<String, ShopsInfo>?) {
            if (item != null) {
                // Key "0" is always set by initIndexShop, so the cast assumes it.
                val bean1 = item["0"] as ShopsInfo

                helper.getView<View>(R.id.ll_context).onClick {
                    mContext.startActivity(Intent(mContext, ShopIndexActivity::class.java).putExtra("shopId", bean1.id))
                }
                helper.getView<ImageView>(R.id.logo)?.displayImage(bean1.logo_url)
                // A null star shows as the prefix alone.
                helper.setText(R.id.star, "评分：" + (bean1.star ?: ""))
                helper.setText(R.id.name, bean1.name ?: "")

                // INVISIBLE keeps the second slot's space while hiding it.
                if (item["1"] == null) {
                    helper.getView<LinearLayout>(R.id.ll_context2).visibility = View.INVISIBLE
                }
                if (item["1"] != null) {
                    //第二个
                    val bean2 = item["1"] as ShopsInfo
                    // Set back to VISIBLE because recycled views may have been hidden by an
                    // earlier one-shop item.
                    helper.getView<LinearLayout>(R.id.ll_context2).visibility = View.VISIBLE
                    helper.getView<LinearLayout>(R.id.ll_context2).onClick {
                        mContext.startActivity(Intent(mContext, ShopIndexActivity::class.java).putExtra("shopId", bean2.id))
                    }
                    helper.getView<ImageView>(R.id.logo2)?.displayImage(bean2.logo_url)
                    helper.setText(R.id.star2, "评分：" + (bean2.star ?: ""))
                    helper.setText(R.id.name2, bean2.name ?: "")

                }

            }
        }
    }


}
