/*
 * Shows a two-column grid of goods loaded page by page, either by keyword search or by category
 * depending on the from extra. initView reads the intent, builds the adapter over the shared
 * datalist, wires the refresh layout and runs the first search. Pull-to-refresh resets page to 1
 * and clears datalist before searching; load-more just searches again with the current page.
 * search picks one of two POST endpoints: on success the rows are appended through setListData or
 * setListDataByCatagey and page advances, and on finish the adapter is notified. initRecyclerView
 * has to run before any request finishes, because both finish callbacks dereference adapter.
 */
package com.beldemex.qiaohl.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.adapter.HotGoodsListAdapter
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.HotGoodsResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class SearchGoodsListActivity : BaseUIActivity(R.layout.activity_search_goodslist) {
    /**
     * 0为从搜索中来
     * 1为从分类中来
     */
    var from: Int = 0
    /**
     * Sent as cate_id to the category endpoint; it stays null when the intent has no from extra,
     * and the request map then carries a null value.
     */
    var cate_id: String? = null
    var searchTitle: String? = ""
    /**
     * Backing list handed to the adapter in initRecyclerView; loaders append to it, refresh clears
     * it, and the adapter is then notified, so replacing it with a new list would detach it from
     * the grid.
     */
    var datalist = ArrayList<MultiItemTypeListData>()
    private var adapter: HotGoodsListAdapter? = null
    /**
     * Next page to request: starts at 1, becomes 2 after the first successful load and 3 after the
     * next, and goes back to 1 on refresh.
     */
    var page = 1
    fun getAdapter(): HotGoodsListAdapter? {
        return adapter
    }

    fun setAdapter(adapter: HotGoodsListAdapter?) {
        this.adapter = adapter
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("商品")
        findViewById<LinearLayout>(R.id.ll_search).visibility = View.GONE;
        if (intent != null) {
            // searchTitle is read even without a from extra, so a keyword search is still
            // prefilled; from then keeps its default 0.
            searchTitle = intent.getStringExtra("searchTitle")
            if (intent.hasExtra("from")) {
                from = intent.getIntExtra("from", 0)
                cate_id = intent.getStringExtra("cateListId")
                searchTitle = intent.getStringExtra("searchTitle")
            }


        }
        if (from == 0) {
            findViewById<EditText>(R.id.et_search_input).setText(searchTitle)

        }
        // Returning false leaves the key event unconsumed; with an empty box nothing happens,
        // otherwise autoRefresh runs onRefresh, which restarts at page 1.
        findViewById<EditText>(R.id.et_search_input).setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {

                val et_search_input = findViewById<EditText>(R.id.et_search_input)
                if (!TextUtils.isEmpty(et_search_input.text.toString())) {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                }
            }
            false

        }
        // Must come before the first search because both onFinish callbacks use adapter!!.
        initRecyclerView()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                datalist.clear()
                search()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                search()
            }
        })
        page = 1
        datalist.clear()
        search()
    }

    private fun search() {
        if (from == 0) {
            searchGoods()
        } else {
            // In the category flow the passed title becomes the screen title on every load, since
            // the search bar is hidden.
            setTitleWithBack(searchTitle)
            searchGoodsByCatagey()
        }
    }

    private fun searchGoods() {
        val map = HashMap<String, String>()
        map["page"] = page.toString() + ""
        map["type"] = "2"
        // The keyword is read from the box at request time, so text edited after the first load is
        // also used by later load-more pages.
        map["keyword"] = findViewById<EditText>(R.id.et_search_input).text.toString()
        postData("/Index/search", map, object : JsonCallbackRefreshLayout<ResponseBean<HotGoodsResultBean>>(
            this@SearchGoodsListActivity, findViewById(R.id.refreshLayout)) {
            override fun onSuccess(response: Response<ResponseBean<HotGoodsResultBean>>) {
                setListData(response.body()?.data)
                page++ // only a page that arrived moves the page on
            }

            // page is incremented in onSuccess, so a failed load asks for the same page again;
            // onRefresh resets it to 1 before searching.
            override fun onFinish() {
                super.onFinish()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * A non-empty page appends rows; an empty or missing page ends load-more for this query.
     */
    private fun setListData(result: HotGoodsResultBean?) {

        if (!result?.goodsList.isNullOrEmpty()) {
            result?.goodsList?.forEach {
                datalist.add(MultiItemTypeListData(it, 0))
            }
        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }

    }

    private fun searchGoodsByCatagey() {
        val map = HashMap<String, String?>()
        map["page"] = page.toString() + ""
        map["cate_id"] = cate_id
        map["keyword"] = findViewById<EditText>(R.id.et_search_input).text.toString()
        postData("/Index/egoodlist", map, object : JsonCallbackRefreshLayout<ResponseBean<HotGoodsResultBean>>(
            this@SearchGoodsListActivity, findViewById(R.id.refreshLayout)) {
            override fun onSuccess(response: Response<ResponseBean<HotGoodsResultBean>>) {
                setListDataByCatagey(response.body()?.data)
                page++ // only a page that arrived moves the page on
            }

            override fun onFinish() {
                super.onFinish()

                adapter!!.notifyDataSetChanged()
            }

        })
    }

    /**
     * Works like setListData but reads list instead of goodsList. After each response it swaps the
     * empty view to the goods-specific layout, so an empty category shows that layout instead of
     * the generic one.
     */
    private fun setListDataByCatagey(result: HotGoodsResultBean?) {
        if (!result?.list.isNullOrEmpty()) {

            result?.list?.forEach {
                datalist.add(MultiItemTypeListData(it, 0))
            }

        } else {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
        adapter!!.setEmptyView(View.inflate(
            this, R.layout.empty_goodslist, null))
    }


    /**
     * 初始化列表
     */

    private fun initRecyclerView() {
        // The adapter wraps datalist itself rather than a copy, so later appends show up after
        // notifyDataSetChanged.
        adapter = HotGoodsListAdapter(datalist)
        adapter!!.bindToRecyclerView(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 2)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        adapter!!.disableLoadMoreIfNotFullPage(findViewById(R.id.recyclerView))
        adapter!!.notifyDataSetChanged()
        // Generic empty view for keyword results; setListDataByCatagey replaces it for category
        // results.
        adapter!!.setEmptyView(View.inflate(this, R.layout.empty_norecord, null))
    }

}
