/*
 * Shows a paged list of logistics entries for one start area, seeded from a serialized list and
 * area passed in the launching intent. Pull-to-refresh resets page and datalist before getListData
 * posts page, area and keyword to "/Index/wuliulist". getListData appends results to datalist,
 * which is handed to the adapter, so the notifyDataSetChanged in onFinish redraws the rows. Each
 * row can confirm and dial the start phone, open map navigation, or open a detail screen by id. A
 * returned result carrying a new list replaces the shown entries.
 */
package com.beldemex.qiaohl.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.LogisticsIndexBean
import com.beldemex.qiaohl.bean.LogisticsIndexResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_logistics.*

class LogisticsIndexActivty : BaseUIActivity(R.layout.activity_logistics) {
    // Start area sent with every request; it also seeds the end-area label, so an untouched label
    // means "no end filter".
    var area_start: String? = null
    var datalist: ArrayList<LogisticsIndexBean> = ArrayList()

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("物流发货")
        if (intent!=null){
            if (intent.hasExtra("datalist")){
                var data=intent.getSerializableExtra("datalist")as ArrayList<LogisticsIndexBean>?
                if (data!=null) datalist.addAll(data)
            }
            if (intent.hasExtra("area_start")) area_start=intent.getStringExtra("area_start")
            adapter?.notifyDataSetChanged()
        }
        // Runs after datalist is filled from the intent, so the adapter starts with those entries.
        initRecyclerView()
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page=1
                datalist.clear()
                getListData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getListData()
            }
        })
        tv_submit_search.onClick {
            refreshLayout.autoRefresh()
        }
        tv_area_end.text=area_start
    }

    var page = 1

    // Builds the request from the current page and the on-screen filters. onSuccess appends the
    // returned entries, and onFinish closes the refresh header or footer and redraws.
    private fun getListData() {
        val map = HashMap<String, String?>()
        map["page"] = page.toString()
        map["area_start"] = area_start
        // Example: area_start "A" and label "A" send area_end ""; label "B" sends "B".
        if (!TextUtils.equals(area_start, tv_area_end.text.toString()))
            map["area_end"] = tv_area_end.text.toString()
        else map["area_end"] = ""
        // A keyword forces page "1" and clears the list, so search results replace the shown rows
        // instead of appending to them.
        if (et_search_input.text.toString().isNullOrEmpty())
            map["keyword"] = ""
        else {
            map["keyword"] = et_search_input.text.toString()
            map["page"] = "1"
            datalist.clear()
        }
        postData("/Index/wuliulist", map, object : DialogCallback<ResponseBean<LogisticsIndexResultBean>>(this@LogisticsIndexActivty) {
            override fun onSuccess(response: Response<ResponseBean<LogisticsIndexResultBean>>) {
                // An empty page ends load-more and shows the no-more-data footer.
                if (response.body()?.data!!.list.isNullOrEmpty()) {
                    refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    response.body()?.data?.list!!.forEach {
                        datalist.add(it)
                    }
                }
                // Only a page that arrived advances, so a failed page is asked for again.
                page += 1
            }

            // Runs after success or failure, so the header or footer always closes and the list
            // redraws.
            override fun onFinish() {
                super.onFinish()
                refreshLayout.closeHeaderOrFooter()
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    // Created in initRecyclerView; code that runs earlier sees null.
    var adapter: LogisticsListAdapter? = null

    private fun initRecyclerView() {
        adapter = LogisticsListAdapter(datalist)
        adapter?.bindToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Keeps the adapter's own load-more off when the rows don't fill the screen; paging comes
        // from refreshLayout.
        adapter?.disableLoadMoreIfNotFullPage(recyclerView)
        adapter?.notifyDataSetChanged()
        val view = View.inflate(this, R.layout.empty_norecord, null)
        // Shown in place of the rows whenever datalist is empty.
        adapter?.emptyView = view
    }

    inner class LogisticsListAdapter(data: ArrayList<LogisticsIndexBean>) : BaseQuickAdapter<LogisticsIndexBean, BaseViewHolder>(
            R.layout.activity_logistics_item, data) {
        override fun convert(helper: BaseViewHolder?, item: LogisticsIndexBean?) {
            helper?.setText(R.id.com_name, item?.com_name?:"")
            helper?.setText(R.id.area_start, item?.area_start?:"")
            helper?.setText(R.id.area_end, item?.area_end?:"")
            helper?.setText(R.id.start_name, item?.start_name?:"")
            helper?.setText(R.id.start_tel, item?.start_tel?:"")
            // item!! assumes the bound row always has an item when tapped.
            helper?.getView<TextView>(R.id.to_call)?.onClick {
                callUser(item!!.start_tel)
            }
            // mContext is cast to BaseUIActivity to reach its navigation menu, which gets the
            // row's coordinates and company name.
            helper!!.getView<TextView>(R.id.tv_to_navigation).onClick {
                (mContext as BaseUIActivity).showNavigationMapMenu(item?.latitude,item?.longitude,item?.com_name)
            }
            val imageView = helper.getView<ImageView>(R.id.logoimage)
            //显示网络图片
            imageView.displayImage(item?.images)

            //跳转到详情
            val view = helper.getView<View>(R.id.ll_to_detail)
            // The detail screen receives only the entry id, under "logisticsID".
            view.onClick {
                val intent = Intent(mContext, LogisticsDetailActivty::class.java)
                startActivity(intent.putExtra("logisticsID", item?.id))
            }
        }
    }

    // Asks for confirmation first. ACTION_DIAL only opens the dialer with the number filled in; it
    // doesn't place the call.
    fun callUser(phone: String) {
        val dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.DEFAULT, Gravity.CENTER)
        dialog.setMessage("确定拨打电话？")
        dialog.setPositiveMsg("确定")

        dialog.setPositiveOnClickListener(DialogInterface.OnClickListener { _, _ ->
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone"))
            startActivity(intent)
        })

        dialog.show()
    }


    // Ignores results without data or not RESULT_OK. Only a result carrying "datalist" replaces
    // the entries, and the list redraws either way.
    override fun onOKActivityResult(activityResult: ActivityResult) {
        super.onOKActivityResult(activityResult)
        if (activityResult.data==null||activityResult.resultCode!= Activity.RESULT_OK) return
        if (activityResult.data!!.getSerializableExtra("datalist")!=null){
            datalist.clear()
            var data=activityResult.data!!.getSerializableExtra("datalist")as ArrayList<LogisticsIndexBean>
            if (data!=null) datalist.addAll(data)
        }
        adapter?.notifyDataSetChanged()
    }
}
