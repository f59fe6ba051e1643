/*
 * Shows the business categories fetched from "/Shops/get_cate" as a list of checkboxes and returns
 * the checked ones to the caller. Categories the caller passes under "tempCateList" pre-check the
 * fetched entries that have the same id. The adapter writes each checkbox state straight into the
 * bean's choosed field, so datalist itself holds the selection. Each refresh saves that list as
 * the new reference, clears it and fetches again. The confirm button returns the entries with
 * choosed == 1 under "cataList" with RESULT_OK.
 */
package com.beldemex.qiaohl.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.CateResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_common_list.*

class CreateShopCateListActivity : BaseUIActivity(R.layout.activity_common_list) {
    var adapter: CreateShopCateAdapter?=null
    var datalist = ArrayList<CateResultBean>()
    // Reference selection: only entries with choosed == 1 are used, and their check is copied onto
    // fetched beans with a matching id.
    var tempCateList=ArrayList<CateResultBean>()
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("经营类目")
        refreshLayout.setEnableLoadMore(false)
        right_bar.visibility = View.VISIBLE
        right_text.text = "确定"
        right_bar.onClick {
            val list=ArrayList<CateResultBean>()
            for (cateResultBean in datalist) {
                if(cateResultBean.choosed==1){
                    list.add(cateResultBean)
                }
            }
            setResult(Activity.RESULT_OK, Intent().putExtra("cataList", list))
            this.finish()
        }
        intent?.let {
            // Replaces the empty default with the caller's earlier selection, so reopening the
            // screen shows the earlier checks.
            tempCateList= it.getSerializableExtra("tempCateList") as ArrayList<CateResultBean>
        }
        initRecyclerView()
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The checks made so far are kept to be restored on the reloaded list. Cleared
                // before the request so a repeated refresh does not append a second copy of every
                // category.
                if (datalist.isNotEmpty()) tempCateList = ArrayList(datalist)
                datalist.clear()
                adapter?.notifyDataSetChanged()
                getCateList()
            }

        })
        // Triggers onRefresh for the first load, so the listener has to be set before this call.
        refreshLayout.autoRefresh()
    }

    private fun initRecyclerView(){
        datalist.clear()
        // The adapter is given this same datalist instance, which is why the other methods clear
        // and fill datalist in place and then call notifyDataSetChanged.
        adapter= CreateShopCateAdapter(datalist)
        adapter!!.bindToRecyclerView(recyclerView)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager(this).orientation,
                false
            )
        )
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView!!.adapter = adapter
        adapter!!.notifyDataSetChanged()
    }
    private fun getCateList(){
        val params = HashMap<String, String>()
        postData("/Shops/get_cate", params, object :JsonCallbackRefreshLayout<ResponseBean<ArrayList<CateResultBean>>>(this,refreshLayout){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<CateResultBean>>>) {
                // For example, a fetched bean with id 3 becomes checked when tempCateList holds id
                // 3 with choosed 1. Reference entries with choosed 0 are skipped, so they never
                // change a fetched value.
                response.body().data?.let {
                    for (cateResultBean in it) {
                        for (temp in tempCateList) {
                            if(temp.choosed==1){
                                if(cateResultBean.id==temp.id){
                                    cateResultBean.choosed=temp.choosed
                                }
                            }
                        }
                        datalist.add(cateResultBean)
                    }
                }
                // Also called when data is null, leaving the list empty after the earlier clear.
                adapter?.notifyDataSetChanged()
            }
        })
    }
    class CreateShopCateAdapter(data:ArrayList<CateResultBean>):
        BaseQuickAdapter<CateResultBean,BaseViewHolder>(R.layout.item_createshop_itemtext,data){
        override fun convert(helper: BaseViewHolder?, item: CateResultBean?) {
            helper!!.getView<CheckBox>(R.id.tv_catename).apply {
                text = item!!.name?:""
                // Rows are recycled, so the check state is read back from the bean each time the
                // row is bound.
                isChecked=item.choosed==1
                // Stores the checkbox's state after the click on the bean, which is what the
                // confirm button and the next refresh read.
                onClick {
                    item.choosed=1
                    if((it as CheckBox).isChecked){
                        item.choosed=1
                    }else{
                        item.choosed=0
                    }
                }
            }

        }

    }
}
