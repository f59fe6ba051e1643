/*
 * Shows one order's shop and products as a refreshable list so the user can fill in return
 * logistics for it. initView reads the orderId extra and closes with a dialog when it is missing.
 * Otherwise it builds the adapter and starts a refresh. Each refresh posts the id to
 * /Pcenter/orderinfo, and setViewData rebuilds the shared datalist, which the inner adapter draws
 * by item type. The adapter has to exist before the first reply arrives, because setViewData only
 * notifies it.
 */
package com.beldemex.qiaohl.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.OrderDetailNewBean
import com.beldemex.qiaohl.bean.OrderListProduct
import com.beldemex.qiaohl.bean.OrderListShop
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_order_back.*

class OrderBackLogisticsActivity : BaseUIActivity(R.layout.activity_order_back) {
    // Stays empty when the intent lacks the extra, and getStringExtra can also leave it null;
    // initView ends the screen in both cases.
    var orderId: String? = ""//点击进入补充物流的订单id
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("填写退货物流")
        if (intent != null && intent.hasExtra("orderId"))
            orderId = intent.getStringExtra("orderId")
        // Returning here skips initRecyclerView and the refresh, so no request is sent for an
        // empty id.
        if (orderId.isNullOrEmpty()) {
            showDialogPanelWithFinish("未找到该订单")
            return
        }
        initRecyclerView()
        // Only pull-to-refresh is used; onLoadMore is left empty because the whole detail comes in
        // one response.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getDetail()
            }

        })
        // Starts the first load through the listener's onRefresh, so getDetail is reached via the
        // refresh rather than called directly.
        refreshLayout.autoRefresh()
    }

    private fun getDetail() {
        val map = HashMap<String, String?>()
        map["p_id"] = orderId
        // The callback is tied to refreshLayout, and only onSuccess is overridden, so a failed
        // request leaves the list as it was.
        postData("/Pcenter/orderinfo", map, object :
            JsonCallbackRefreshLayout<ResponseBean<OrderDetailNewBean>>(this, refreshLayout){
            override fun onSuccess(response: Response<ResponseBean<OrderDetailNewBean>>) {
                setViewData(response.body()?.data)
            }
        })
    }

    private fun setViewData(data: OrderDetailNewBean?) {
        // Clearing first means a null reply leaves an empty list after the notify, not the
        // previous rows.
        datalist.clear()
        // Rebuilds the list as a flat sequence: each shop row (type 1), then its products (type
        // 2), with one type-3 row for the whole order appended last. /Pcenter/orderinfo answers
        // the flat shape, so its one shop is wrapped as OrderDetailActivity does.
        data?.run {
            arrayListOf(OrderListShop(product, shop_id, shopname, order_state)).forEach {
                datalist.add(MultiItemTypeListData(it, 1))
                if (!it.product.isNullOrEmpty()) {
                    it.product.forEach { goods ->
                        datalist.add(MultiItemTypeListData(goods, 2))
                    }
                }
            }
            //补充物流按钮
            datalist.add(MultiItemTypeListData(this, 3))
        }
        adapter?.notifyDataSetChanged()
    }

    // The same ArrayList instance is handed to the adapter, so edits made in setViewData appear
    // once notifyDataSetChanged runs.
    var datalist = arrayListOf<MultiItemTypeListData>()

    var adapter: OrderDetailAdapter? = null
    private fun initRecyclerView() {
        adapter = OrderDetailAdapter(datalist)
        adapter!!.bindToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter!!.disableLoadMoreIfNotFullPage(recyclerView)
        adapter!!.notifyDataSetChanged()
    }

    inner class OrderDetailAdapter(data: ArrayList<MultiItemTypeListData>) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {
            // The row type is read straight from itemMultiType; the three numbers registered below
            // match the ones setViewData assigns.
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            }
            multiTypeDelegate.registerItemType(1, R.layout.activity_order_confirm_order_start)
                .registerItemType(2, R.layout.activity_order_list_item_goods)
                .registerItemType(3, R.layout.activity_order_back_logistics_bottom)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            // item is taken as non-null, and each branch casts bean to the class setViewData
            // stored for that type, so a mismatched type number would throw ClassCastException.
            when (item!!.itemMultiType) {
                1 -> {
                    val shop = item.bean as OrderListShop
                    helper!!.setText(R.id.shop_name, shop.shopname)
                }
                2 -> {
                    val product = item.bean as OrderListProduct
                    val imageView = helper!!.getView<ImageView>(R.id.coverUrl)
                    imageView.displayImage(product.image)
                    helper.setText(R.id.productTitle, product.product_name)
                    helper.setText(R.id.gg_name, product.gg_name)
                    helper.setText(R.id.price, product.price)
                    // The quantity shows with a prefix, e.g. number 2 appears as X2.
                    helper.setText(R.id.number, "X" + product.number)
                }
                3 -> {
                    // The type-3 row binds no order fields; it only passes its nested list view to
                    // initMulitImageRecyclerView.
                    initMulitImageRecyclerView(helper!!.getView(R.id.mulitImageRecyclerView))
                }
            }
        }

    }
}
