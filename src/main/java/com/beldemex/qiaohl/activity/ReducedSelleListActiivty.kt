/*
 * Shows goods in a two-column grid, filtered by category tabs and the search keyword, with an
 * image banner above and a toolbar that fades in as the app bar collapses. initView sets up the
 * grid and listeners, then initTopBar requests the categories. Its onFinish installs the tabs and
 * makes the first goods request, so goods load only once the category call has ended, whether it
 * worked or not. getGoodsList sends the selected tab's id, the keyword and page; results are
 * appended to datalist, which the adapter displays. Refresh, tab selection and the enter key start
 * again from page 1 with an empty list, while load-more requests the next page.
 */
package com.beldemex.qiaohl.activity

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.adapter.HotGoodsListAdapter
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.ClearGoodsListBanner
import com.beldemex.qiaohl.bean.HotGoodsRecord
import com.beldemex.qiaohl.bean.HotGoodsResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.ShopsCate
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.appbar.AppBarLayout
import com.ralrarel.bean.ResponseBean
import com.ralrarel.bean.TabEntity
import com.ralrarel.callbck.JsonCallback
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.activity_reducedsell_list.*

class ReducedSelleListActiivty : BaseUIActivity(R.layout.activity_reducedsell_list), OnTabSelectListener {
    // Tab positions index straight into this list, and getGoodsList casts each entry to TabEntity
    // to read its id.
    private val allTabEntity = arrayListOf<CustomTabEntity>(TabEntity("0", "推荐", 0, 0))
    // The page number sent with the next goods request; refresh and tab changes set it back to 1.
    var page = 1
    var adapter: HotGoodsListAdapter? = null
    // Handed to the adapter in initRecyclerView; rows are only ever added or cleared here, each
    // time followed by notifyDataSetChanged.
    var datalist = ArrayList<MultiItemTypeListData>()
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("商品")
        initRecyclerView()
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            val scrollRange = appBarLayout.totalScrollRange
            val absOffset = Math.abs(verticalOffset)
            // totalScrollRange is the largest collapse; the check keeps alpha within 0..255.
            // Example: scrollRange 300 and verticalOffset -150 give percent 0.5 and alpha 127.
            if (absOffset <= scrollRange) {
                // Fade the toolbar background in as the app bar collapses
                val percent = absOffset.toFloat() / scrollRange.toFloat()
                val alpha = (255 * percent).toInt()
                goods_top_toolbar_layout.setBackgroundColor(Color.argb(alpha, 227, 200, 165))
            }
        })
        topTabLayout.setOnTabSelectListener(this)
        // Load-more keeps the current page and list so new rows are appended, while refresh starts
        // over.
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getGoodsList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                datalist.clear()
                // Notifying before the request empties the grid at once, so stale rows are not
                // shown while the first page loads.
                adapter!!.notifyDataSetChanged()
                getGoodsList()
            }
        })
        // Runs after initRecyclerView because its callback ends in getGoodsList, whose onFinish
        // dereferences adapter.
        initTopBar()
    }

    private fun initTopBar() {
        postData(
            "/Index/getCate", HashMap(),
            object : JsonCallback<ResponseBean<ArrayList<ShopsCate>>>(this) {
                override fun onFinish() {
                    super.onFinish()
                    // Set here rather than in onSuccess so the tabs exist and goods are fetched
                    // even when the category request fails.
                    topTabLayout!!.setTabData(allTabEntity)
                    topTabLayout.notifyDataSetChanged()
                    topTabLayout.invalidate()
                    getGoodsList()
                }

                override fun onSuccess(response: Response<ResponseBean<ArrayList<ShopsCate>>>) {
                    // The tab list is rebuilt only when data is present; on a null body or a
                    // failure the previous tabs (at first the "推荐" tab alone) stay and are set
                    // again in onFinish.
                    response.body()?.data?.let {
                        allTabEntity.clear()
                        allTabEntity.add(TabEntity("0", "推荐", 0, 0))
                        it.forEach { tb ->
                            allTabEntity.add(TabEntity(tb.id, tb.name, 0, 0))
                        }
                    }

                }
            })
    }

    private fun getGoodsList() {
        val params = HashMap<String, String>()
        // The tab at index 0 is always the "推荐" entry with id "0", added before the fetched
        // categories, so tab position maps straight to allTabEntity. Before the categories arrive
        // (or when they fail) it is the only tab.
        params["cate_id"] = (allTabEntity[topTabLayout.currentTab] as TabEntity).id
        params["keyword"] = et_search_input.text.toString()
        params["page"] = page.toString()
        postData("/Index/clearance", params,
            object : JsonCallbackRefreshLayout<ResponseBean<HotGoodsResultBean>>(this, refreshLayout) {

                override fun onSuccess(response: Response<ResponseBean<HotGoodsResultBean>>) {
                    response.body()?.data?.list?.let {
                        setGoodsList(it)
                        // The banner is rebuilt from every response that carries a list, later
                        // pages included; a response without a banner leaves the current one in
                        // place.
                        initTopBanner(response.body()?.data?.banner)
                    }
                    page++ // only a page that arrived moves the page on
                }

                override fun onFinish() {
                    super.onFinish()
                    // Ends whichever header or footer animation started this request.
                    refreshLayout.closeHeaderOrFooter()
                    // Runs after failures too, so the grid always reflects datalist, including the
                    // clearing done before the fetch.
                    adapter!!.notifyDataSetChanged()
                    // refresh and tab changes reset page to 1 before fetching.
                }
            })
    }

    private fun initTopBanner(banner: java.util.ArrayList<ClearGoodsListBanner>?) {
        banner ?: return
        (shop_top_banner as com.youth.banner.Banner<ClearGoodsListBanner, BannerImageAdapter<ClearGoodsListBanner>>).setAdapter(object : BannerImageAdapter<ClearGoodsListBanner>(banner) {
            override fun onBindView(
                holder: BannerImageHolder?,
                data: ClearGoodsListBanner?,
                position: Int,
                size: Int
            ) {
                // RoundedCorners takes a radius in pixels, so every slide is cropped with 30 px
                // corners.
                Glide.with(holder!!.itemView).load(data?.image!!)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(30))).into(holder.imageView)
            }
        })
        // Lets the banner follow this activity's lifecycle.
        shop_top_banner.addBannerLifecycleObserver(this)
        shop_top_banner.setIndicator(CircleIndicator(this))
        shop_top_banner.setOnBannerListener { data, position -> }
    }

    // An empty page adds nothing and tells the refresh layout there is no more data; otherwise
    // each record becomes one row of item type 0.
    fun setGoodsList(goodsList: java.util.ArrayList<HotGoodsRecord>) {
        if (!goodsList.isNullOrEmpty()) {
            goodsList.forEach {
                datalist.add(MultiItemTypeListData(it, 0))
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    private fun initRecyclerView() {
        adapter = HotGoodsListAdapter(datalist)
        adapter!!.bindToRecyclerView(recyclerView)
        // Two items per grid row.
        recyclerView.layoutManager = GridLayoutManager(this@ReducedSelleListActiivty, 2)
        recyclerView.adapter = adapter
        adapter!!.disableLoadMoreIfNotFullPage(recyclerView)
        adapter!!.onItemChildClickListener =
            BaseQuickAdapter.OnItemChildClickListener { adapter, view, position -> view.id }
        adapter!!.notifyDataSetChanged()
        // Shown by the adapter whenever datalist has no rows, such as after a clear or an empty
        // first page.
        adapter!!.setEmptyView(View.inflate(this, R.layout.empty_norecord, null))
    }

    override fun onTabSelect(position: Int) {
        page = 1
        datalist.clear()
        adapter!!.notifyDataSetChanged()
        // autoRefreshAnimationOnly shows the refresh header without calling onRefresh, so
        // getGoodsList below makes the only request.
        refreshLayout.autoRefreshAnimationOnly()
        getGoodsList()
    }

    override fun onTabReselect(position: Int) {
    }

    override fun onEnterKeyDown() {
        super.onEnterKeyDown()
        // autoRefresh does fire onRefresh, which resets the page, clears the list and searches
        // with the current keyword and tab.
        refreshLayout.autoRefresh()
    }
}
