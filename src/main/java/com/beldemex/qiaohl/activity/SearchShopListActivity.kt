/*
 * Shows a paged, pull-to-refresh list of shops, fetched from one of three server endpoints chosen
 * by the launching intent's "from" extra: 3 for category shops, 2 for street search, anything else
 * for keyword search. initView reads the extras, wires the search box and the refresh layout, then
 * runs the first search. Refresh resets page to 1 and clears datalist, while load-more just calls
 * search again with the current page. Each success handler wraps the returned ShopInfo items as
 * type 0 and appends them to datalist, and each finish handler closes the header or footer and
 * notifies the adapter. The inner adapter binds each shop row, and taps open the shop page or the
 * map menu.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.ShopInfo
import com.beldemex.qiaohl.bean.ShopSearchResultBean
import com.beldemex.qiaohl.fragments.MenuCategoryListFragment
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

//店铺列表，筛选
class SearchShopListActivity:BaseUIActivity(R.layout.activity_search_goodslist) {
    /**
     * Built in initRecyclerView, which runs before the first search; the request callbacks
     * dereference it with !!, so that order must hold.
     */
    var adapter: ShopListAdapter?=null
    /**
     * Next page to request, starting at 1: the first load asks for page 1, and after it arrives
     * load-more asks for page 2.
     */
    var page:Int=1
    /**
     * Shared by reference with the adapter, so appended items appear once notifyDataSetChanged
     * runs.
     */
    var datalist= arrayListOf<MultiItemTypeListData>()
    /**
     * Picks the endpoint in search() and the logo field in the adapter; stays 0 when the intent
     * has no "from" extra.
     */
    var from=0
    /**
     * Caller's keyword, used once by searchShop and then blanked there, so later keyword searches
     * read the text box; getShops also uses it as the page title.
     */
    var searchTitle:String?=""

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("店铺")

        initRecyclerView()
        right_text.visibility=View.VISIBLE
        right_text.text="筛选"
        right_bar.visibility=View.VISIBLE
        supportFragmentManager.findFragmentById(R.id.RelSlidingLeft)
        // Each tap on the filter button opens the right drawer and asks the category fragment to
        // load its categories again.
        right_bar.onClick{
            //打开抽屉
            findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(Gravity.RIGHT)
            val fragment=supportFragmentManager.findFragmentById(R.id.RelSlidingLeft) as MenuCategoryListFragment
            fragment.getCategory()
        }
        if (intent != null) {
            // searchTitle is read only when "from" is present; a missing string extra leaves it
            // null, which the next line shows as empty text.
            if (intent.hasExtra("from")) {
                from = intent.getIntExtra("from", 0)
                searchTitle=intent.getStringExtra("searchTitle")
            }
        }
        findViewById<EditText>(R.id.et_search_input).setText(searchTitle?:"")

        findViewById<EditText>(R.id.et_search_input).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Enter with non-empty text calls autoRefresh, which goes through onRefresh, so
                // results restart at page 1; empty text does nothing, and returning false leaves
                // the key unconsumed.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    val searchInput = findViewById<EditText>(R.id.et_search_input).text.toString()
                    if (!TextUtils.isEmpty(searchInput)) {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                    }
                }
                return false
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    page = 1
                    datalist.clear()
                    search()
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    search()
                }
            })
            // The first load repeats onRefresh's reset directly, without showing the refresh
            // animation.
            page=1
        datalist.clear()
        search()
    }
    private fun search() {
        if(from==3){
            // The category id is read from the intent on every call, so each page of category
            // results uses the same id; a missing extra sends a null cate_id.
            getShops(intent.getStringExtra("cateListId"))
        }else if(from==2){
            streetShop()
        }else{
            searchShop()
        }
    }
    //店铺搜索
    private fun searchShop() {
        Log.i("111111","22")
        setTitleWithBack("店铺")
        val map = HashMap<String, String?>()
        map["page"] = page.toString()
        map["type"] = "1"
        // The keyword comes from the search box unless searchTitle is still set; the type is
        // always "1" for this endpoint.
        map["keyword"]=findViewById<EditText>(R.id.et_search_input).text.toString()
        if (!searchTitle.isNullOrEmpty()) {
            map["keyword"]=searchTitle
        }
        searchTitle = ""
        postData("/Index/search", map, object :
            JsonCallbackRefreshLayout<ResponseBean<ShopSearchResultBean>>(
                this,
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ) {
            override fun onSuccess(response: Response<ResponseBean<ShopSearchResultBean>>) {
                response.body()?.data?.let { setListData(it) }
                page++ // only a page that arrived moves the page on
            }

            override fun onFinish() {
                super.onFinish()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                adapter!!.notifyDataSetChanged()
                // A refresh sets page back to 1 before searching.
            }
        })
    }

    /**
     * 分类店铺
     */
    fun getShops(cateListStr:String?=null) {
        // searchTitle keeps its intent value here, because only searchShop blanks it.
        setTitleWithBack(searchTitle)
        val map = HashMap<String, String?>()
        map["page"] = page.toString()
        map["cate_id"]=cateListStr
        postData("/Index/getShops", map, object :
            JsonCallbackRefreshLayout<ResponseBean<ArrayList<ShopInfo>>>(
                this,
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ) {
            override fun onSuccess(response: Response<ResponseBean<ArrayList<ShopInfo>>>) {
                response.body()?.data?.let { setStreetListData(it) }
                page++ // only a page that arrived moves the page on
            }

            override fun onFinish() {
                super.onFinish()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                adapter!!.notifyDataSetChanged()
            }
        })
    }
    /**
     * 街道店铺搜索
     */
    fun streetShop() {
        val map = HashMap<String, String?>()
        map["page"] = page.toString()
        map["keyword"]=findViewById<EditText>(R.id.et_search_input).text.toString()
        postData("/Index/street", map, object :
            JsonCallbackRefreshLayout<ResponseBean<ShopSearchResultBean>>(
                this,
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ) {
            override fun onSuccess(response: Response<ResponseBean<ShopSearchResultBean>>) {
                // Only the list part of the street result is used; a null list leaves datalist
                // unchanged and does not mark the end of paging.
                response.body()?.data?.list?.let { setStreetListData(it) }
                page++ // only a page that arrived moves the page on
            }

            override fun onFinish() {
                super.onFinish()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    private fun setStreetListData(list: ArrayList<ShopInfo>) {
        // An empty page adds nothing and tells the refresh layout that load-more has no more data,
        // which ends paging for this list.
        if(!list.isEmpty()){
            list.forEach {
                datalist.add(MultiItemTypeListData(it, 0))
            }
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
    }

    private fun setListData(result: ShopSearchResultBean) {
        // Items are appended when shopList is non-empty; if it is null or empty, nothing is added
        // and load-more is marked as having no more data. Only shopList is added, never
        // tuiShopsList.
        if(!result.shopList.isNullOrEmpty()){
            result!!.shopList!!.forEach {
                datalist.add(MultiItemTypeListData(it, 0))
            }
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
    }

    //关闭抽屉
    fun closeDrawer(){
        findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(Gravity.RIGHT)
    }
    private fun initRecyclerView() {
        // The adapter is built on datalist itself, so the request callbacks change its rows by
        // appending to that list.
        adapter = ShopListAdapter(datalist)
        adapter!!.bindToRecyclerView(findViewById(R.id.recyclerView))

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Paging is driven by the refresh layout's load-more footer; this call concerns only the
        // adapter's own load-more.
        adapter!!.disableLoadMoreIfNotFullPage(findViewById(R.id.recyclerView))

        adapter!!.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, i ->
            when (view.id) {
                else -> {

                }
            }
        })
        adapter!!.notifyDataSetChanged()
        // Shown while datalist is empty, for example when the first page returns no shops.
        adapter!!.emptyView = View.inflate(this, R.layout.empty_norecord, null)
    }
    inner class ShopListAdapter(data: ArrayList<MultiItemTypeListData>?) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {
            // Each row's layout follows itemMultiType; only type 0 is registered, mapped to
            // item_search_shop, and convert binds only that type.
            multiTypeDelegate= object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            }
            multiTypeDelegate.registerItemType(0, R.layout.item_search_shop)
        }
        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            when (item!!.itemMultiType) {
                0 -> {
                    initViewData(helper, item)
                }
            }
        }
        private fun initViewData(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            // Every type-0 item carries a ShopInfo, as the request callbacks build them.
            val bean=item!!.bean as ShopInfo

            helper?.getView<LinearLayout>(R.id.ll_context)?.onClick {
                // The shop page receives the shop id as a string extra named "shopId".
                mContext.startActivity(Intent(mContext, ShopIndexActivity::class.java).putExtra("shopId",bean.id.toString()))
            }

            val ivIsTui=helper?.getView<ImageView>(R.id.iv_is_tui)
            // The recommend badge shows only when isTui is non-empty.
            if(bean.isTui.isNullOrEmpty()){
                ivIsTui?.visibility = View.GONE
            }else{
                ivIsTui?.visibility = View.VISIBLE
            }
            // Categories are joined with commas, so ["a","b"] gives "a,b"; an empty list or a null
            // first element gives "".
            val leimu_title=if(bean.leimu_title?.isNotEmpty()==true && bean.leimu_title!![0]!=null){
                bean.leimu_title!!.joinToString(separator = ",") { it }
            }else ""
            helper?.setText(R.id.name, bean.name)
                ?.setText(R.id.star, (if(bean.star.isNullOrEmpty()) "0" else bean.star)+"分")
                ?.setText(R.id.address_detail, bean.address_detail)
                ?.setText(R.id.leimu_title, "主营商品：$leimu_title")

            val ratingBar=helper?.getView<RatingBar>(R.id.ratingBar)
            // A missing star is set to "0" in the bean itself, so the rating bar shows 0 and later
            // binds of this item see "0".
            if(bean.star.isNullOrEmpty()){
                bean.star="0"
            }
            ratingBar?.rating=bean.star!!.toFloat()

            val iv_img=helper?.getView<ImageView>(R.id.iv_img)
            // Street results carry their image in logo; the other endpoints use logo_url.
            if(from==2){
                iv_img?.displayImage(bean.logo)
            }else{
                iv_img?.displayImage(bean.logo_url)
            }

            // The nearby button opens the navigation map menu with this shop's coordinates and
            // name.
            helper?.getView<TextView>(R.id.tv_nearby)?.onClick {
                showNavigationMapMenu(bean.latitude,bean.longitude,bean.name)
            }
        }
    }
}
