/*
 * Shows a two-column, paged grid of recommended goods that can be filtered by category tab and by
 * search keyword. initView builds the adapter and listeners and then calls initTopBar. initTopBar
 * fetches the categories, and its onFinish installs the tabs and requests the first goods page.
 * getGoodsList posts the current tab id, the search text and page, then appends the results to
 * datalist, the list shared with the adapter. A refresh, a tab change or the Enter key resets page
 * to 1 and clears that list before fetching again.
 */
package com.beldemex.qiaohl.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.adapter.HotGoodsListAdapter
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.HotGoodsRecord
import com.beldemex.qiaohl.bean.HotGoodsResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.ShopsCate
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.ralrarel.bean.ResponseBean
import com.ralrarel.bean.TabEntity
import com.ralrarel.callbck.JsonCallback
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class ShopRecommendListActivity:BaseUIActivity(R.layout.activity_recommend_goodslist),OnTabSelectListener{
     /**
      * Created in initRecyclerView, which runs before any listener is attached, so the later !!
      * uses depend on that order.
      */
     var adapter:HotGoodsListAdapter ?= null
     /**
      * The page number sent with the next goods request; it starts at 1 and is advanced after
      * every goods request finishes.
      */
     var page = 1
     /**
      * The adapter holds this same list, so adding or clearing items here only shows after a
      * notifyDataSetChanged call.
      */
     var datalist = ArrayList<MultiItemTypeListData>()
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("商家推荐")
        initRecyclerView()
        findViewById<CommonTabLayout>(R.id.topTabLayout).setOnTabSelectListener(this)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A pull-to-refresh starts over from page 1 with an empty grid, so old items are
                // not kept above the new results.
                page = 1
                datalist.clear()
                adapter!!.notifyDataSetChanged()
                getGoodsList()

            }

            // No reset happens here, so the request uses the page value that the last onFinish
            // already advanced.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getGoodsList()
            }

        })
        initTopBar()
    }

    private fun initTopBar() {
       val map = HashMap<String,String>()
        postData("/Index/getCate",map,object :JsonCallback<ResponseBean<ArrayList<ShopsCate>>>(this){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<ShopsCate>>>) {
                val bean = response.body()
                if(bean != null){
                    val data = bean.data
                    if(data != null){
                        // Rebuilding from scratch keeps the "推荐" tab, with id "0", at position 0,
                        // and the categories follow in server order.
                        allTabEntity.clear()
                        allTabEntity.add(TabEntity("0","推荐",0,0))
                        for(items in data) {
                            allTabEntity.add(TabEntity(items.id,items.name,0,0))

                        }
                    }
                }
            }

            // Tabs are set here rather than in onSuccess so the first goods request still runs
            // after a failed category call, with the "推荐" tab alone if nothing was ever loaded.
            override fun onFinish() {
                super.onFinish()
                findViewById<CommonTabLayout>(R.id.topTabLayout).setTabData(allTabEntity)
                findViewById<CommonTabLayout>(R.id.topTabLayout).notifyDataSetChanged()
                findViewById<CommonTabLayout>(R.id.topTabLayout).invalidate()
                getGoodsList()
            }
        })
    }

    private fun getGoodsList() {
        val map = HashMap<String,String>()
        // Reads the id of the current tab; allTabEntity always holds at least the "推荐" tab.
        map["cate_id"] = (allTabEntity[findViewById<CommonTabLayout>(R.id.topTabLayout).currentTab] as TabEntity).id
        // The current search text is sent with every page request, so the keyword applies to
        // load-more pages as well.
        map["keyword"] = findViewById<EditText>(R.id.et_search_input).text.toString()
        map["page"] = page.toString()
        postData("/Index/promote",map,object :JsonCallbackRefreshLayout<ResponseBean<HotGoodsResultBean>>(this,
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        ){
            override fun onSuccess(response: Response<ResponseBean<HotGoodsResultBean>>) {
                val bean = response.body()
                if(bean != null){
                    val data = bean.data
                    if(data != null){
                        val list = data.list
                        if(list != null){
                            setGoodsList(list)
                        }
                    }
                }
            }

            override fun onFinish() {
                super.onFinish()
                adapter!!.notifyDataSetChanged()
                // Runs after each request, so after page 1 loads, page becomes 2 and the next
                // load-more asks for page 2.
                page++
            }
        })
    }

    /**
     * Each record is wrapped with item type 0. An empty page marks the end of the data, so the
     * refresh layout stops offering load-more.
     */
    fun setGoodsList(goodsList: java.util.ArrayList<HotGoodsRecord>) {
        if(goodsList.isNotEmpty()){
            goodsList.forEach {
                datalist.add(MultiItemTypeListData(it,0))
            }
        }else{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
    }

    private fun initRecyclerView() {
        adapter = HotGoodsListAdapter(datalist)
        adapter!!.bindToRecyclerView(findViewById(R.id.recyclerView))
        // Two columns per row.
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Turns off the adapter's own load-more when the items do not fill the screen; paging here
        // comes from the refresh layout.
        adapter!!.disableLoadMoreIfNotFullPage(findViewById<RecyclerView>(R.id.recyclerView))
        adapter!!.notifyDataSetChanged()

        // The adapter shows this layout whenever datalist is empty.
        adapter!!.emptyView = View.inflate(this,R.layout.empty_norecord,null)
    }

    /**
     * Property initializers run at construction, before initView, so the tab list is never empty
     * when getGoodsList indexes it.
     */
    private val allTabEntity = arrayListOf<CustomTabEntity>(TabEntity("0","推荐",0,0))
    override fun onTabSelect(position: Int) {
        page = 1
        datalist.clear()
        adapter!!.notifyDataSetChanged()
        // This plays only the header animation and does not fire onRefresh, so the fetch is called
        // directly and runs just once.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefreshAnimationOnly()
        getGoodsList()
    }

    override fun onTabReselect(position: Int) {

    }

    /**
     * autoRefresh fires the onRefresh listener, which resets paging and fetches again with the new
     * keyword.
     */
    override fun onEnterKeyDown() {
        super.onEnterKeyDown()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }
}
