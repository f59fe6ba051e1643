/*
 * Shows a two-pane category browser, with top-level categories in a vertical list on the left and
 * their subcategories in a three-column grid on the right. When the view is created, both adapters
 * are built and "/Index/getCate" is posted. The first returned category is marked selected, and
 * its id drives a "/Index/getErcate" request whose results fill the grid. Selection is kept in
 * each CategoryBean's bgcolor field ("1" selected, "0" not), which LeftAdapter reads to paint each
 * row. Tapping a left row moves that flag and reloads the grid, and tapping a grid cell opens
 * SearchGoodsListActivity.
 */
package com.beldemex.qiaohl.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.activity.SearchGoodsListActivity
import com.beldemex.qiaohl.base.BaseAppFragment
import com.beldemex.qiaohl.bean.CategoryBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

/**
 * A simple [Fragment] subclass.
 * Use the [CategoryFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class CategoryFragment : BaseAppFragment() {


    companion object {
        /**
         * The title, which may be null, is stored in the arguments under the key "title".
         */
        fun newInstance(title: String? = null) =
            CategoryFragment() .apply {
                arguments= Bundle().apply {
                    putString("title",title)
                }
            }
    }

    var leftAdapter:LeftAdapter?=null
    var rightAdapter:RightAdapter?=null
    /**
     * The adapters are built over these two lists, and the panes are updated by mutating the lists
     * in place and then calling notifyDataSetChanged, never by giving an adapter a new list.
     */
    var leftList: ArrayList<CategoryBean> = arrayListOf()
    var rightList: ArrayList<CategoryBean> = arrayListOf()

    override fun getLayoutId(): Int = R.layout.activity_categoryindex

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Both adapters must exist before initLeftViewData runs, because its success callback
        // dereferences leftAdapter with !!.
        initRecyclerViewLeft()
        initRecyclerViewRight()
        initLeftViewData()
        // Pull-to-refresh and load-more are both switched off, so the layout only acts as a
        // loading indicator that getRightData turns on and onFinish turns off.
        this.view!!
            .findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableRefresh(false)
        this.view!!
            .findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setEnableLoadMore(false)
        this.view!!
            .findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {

                }

                override fun onRefresh(refreshLayout: RefreshLayout) {

                }
            })
    }

    class LeftAdapter(data: List<CategoryBean>) :
        BaseQuickAdapter<CategoryBean, BaseViewHolder>(R.layout.item_category_text, data) {

        override fun convert(helper: BaseViewHolder, item: CategoryBean) {
            helper.setText(R.id.tv_category, item.name)
            val llContext = helper.getView<LinearLayout>(R.id.ll_context)
            // A value of "1" gives a white row with a visible indicator line. Any other value,
            // null included, gives the grey background and an INVISIBLE line, which still takes
            // its space so the row text does not shift.
            if (TextUtils.equals(item.bgcolor, "1")) {
                llContext.setBackgroundColor(ContextCompat.getColor(mContext, R.color.white))
                helper.getView<View>(R.id.tv_category_line).visibility = View.VISIBLE
            } else {
                llContext.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_F3F3F3))
                helper.getView<View>(R.id.tv_category_line).visibility = View.INVISIBLE
            }
        }
    }
    private fun initRecyclerViewLeft() {
        leftAdapter = LeftAdapter(leftList)
        leftAdapter!!.bindToRecyclerView(view!!.findViewById(R.id.recyclerView_left))
        view!!.findViewById<RecyclerView>(R.id.recyclerView_left).layoutManager = LinearLayoutManager(this.baseActivity)
        view!!.findViewById<RecyclerView>(R.id.recyclerView_left).adapter = leftAdapter
        leftAdapter!!.onItemClickListener= object : BaseQuickAdapter.OnItemClickListener{
            override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, i: Int) {
                // Every flag is cleared before the tapped one is set, so exactly one row stays
                // selected. For example, tapping position 2 while position 0 is selected leaves
                // the flags as "0", "0", "1".
                for ((j, bean) in leftList.withIndex()) {
                    leftList[j].bgcolor = "0"
                }
                val categoryBean: CategoryBean = leftList[i]
                categoryBean.bgcolor = "1"
                // If the tapped category's id is null, getRightData returns at once. The highlight
                // still moves, but the grid keeps its previous items.
                getRightData(categoryBean.id)
                leftAdapter!!.notifyDataSetChanged()
            }
        }
        leftAdapter!!.notifyDataSetChanged()
    }



    class RightAdapter(data: List<CategoryBean>) :
        BaseQuickAdapter<CategoryBean, BaseViewHolder>(R.layout.item_category_item, data) {
        override fun convert(helper: BaseViewHolder, item: CategoryBean) {
            displayImage(helper.getView(R.id.category_image), item.image)
            helper.setText(R.id.category_name, item.name)
            helper.getView<View>(R.id.ll_context)
                .onClick {
                    // Each cell opens the goods list with from = 1, the subcategory name as
                    // searchTitle and its id as cateListId, taken from the item bound to this
                    // cell.
                    mContext.startActivity(Intent(mContext, SearchGoodsListActivity::class.java)
                        .putExtra("from", 1)
                        .putExtra("searchTitle", item.name)
                        .putExtra("cateListId", item.id))
                }
        }
    }

    private fun initRecyclerViewRight() {
        rightAdapter=RightAdapter(rightList)
        rightAdapter!!.bindToRecyclerView(view!!.findViewById(R.id.recyclerView_right))
        view!!
            .findViewById<RecyclerView>(R.id.recyclerView_right).layoutManager = GridLayoutManager(baseActivity, 3)
        view!!
            .findViewById<RecyclerView>(R.id.recyclerView_right).adapter = rightAdapter
        rightAdapter!!.notifyDataSetChanged()
        // Item clicks are handled by the click listener set in RightAdapter.convert
        rightAdapter!!.onItemClickListener= BaseQuickAdapter.OnItemClickListener { adapter, view, i ->

        }
    }

    private fun initLeftViewData() {
        val postMap = HashMap<String, String>()
        baseActivity.postData(
            "/Index/getCate", postMap,
            object :
                DialogCallback<ResponseBean<ArrayList<CategoryBean>>>(baseActivity) {
                override fun onSuccess(response: Response<ResponseBean<ArrayList<CategoryBean>>>) {
                    // The reply may come after this tab was left and its view destroyed.
                    if (view == null) return
                    // If the body or its data is null, nothing is changed and both panes stay
                    // empty.
                    val body=response.body()
                    if (body!=null){
                        val list= body.data
                        if (list!=null){
                            setLeftListData(list)
                        }
                    }
                }
            })
    }
    /**
     * The first category is flagged "1" and the rest "0". For [A, B, C], B and C are appended in
     * the loop and A is then inserted at index 0, giving [A, B, C] with A selected. An empty reply
     * returns before the adapter or the grid is touched.
     */
    private fun setLeftListData( dataList: ArrayList<CategoryBean>) {

        if (dataList.isEmpty()) {
            return
        }
        var categoryBean: CategoryBean? = null
        for ((i,bean) in dataList.withIndex()) {
            if (i == 0) {
                bean.bgcolor = "1"
                categoryBean = bean
            } else {
                leftList.add(bean)
                bean.bgcolor = "0"
            }
        }
        if (categoryBean != null) {
            leftList.add(0, categoryBean)
        }
        leftAdapter!!.notifyDataSetChanged()
        // Index 0 holds the category just flagged as selected, so the grid is loaded for it.
        getRightData(leftList[0].id)
    }
    private fun getRightData(id: String?) {
        if (id == null) {
            return
        }
        // Refresh is enabled only long enough for autoRefresh to show the spinner while the
        // subcategory request runs. The layout is also passed to the callback below, and onFinish
        // disables refresh again.
        view!!
            .findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(true)
        view!!
            .findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        val postMap = HashMap<String, String>()
        postMap["cate_id"] = id
        baseActivity.postData(
            "/Index/getErcate",
            postMap,
            object : JsonCallbackRefreshLayout<ResponseBean<ArrayList<CategoryBean>>>(
                baseActivity,view!!
                .findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
                override fun onSuccess(response: Response<ResponseBean<ArrayList<CategoryBean>>>) {
                    // data may be null here, and setRightListData treats null the same as an empty
                    // list.
                    setRightListData(response.body().data)


                }

                override fun onFinish() {
                    super.onFinish()
                    // view is read with ?. because the request can finish after the fragment's
                    // view has been destroyed.
                    val refreshLayout=this@CategoryFragment.view
                        ?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    refreshLayout?.setEnableRefresh(false)
                }
            })
    }


    /**
     * The list is cleared first so that a new selection replaces the old cells. A null or empty
     * reply still triggers a notify, so the previous cells disappear and the grid is left empty.
     */
    private fun setRightListData( dataList: ArrayList<CategoryBean>?) {
        rightList.clear()
        if (dataList.isNullOrEmpty()) {
            rightAdapter!!.notifyDataSetChanged()
            return
        }
        for (bean in dataList) {
            rightList.add(bean)
        }
        rightAdapter!!.notifyDataSetChanged()
    }
}
