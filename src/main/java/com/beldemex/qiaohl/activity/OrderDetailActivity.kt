/*
 * Shows one order as a scrolling list of a header with address and status, a shop row, one row per
 * product, and a footer with totals and payment details. Each pull-to-refresh fetches the order,
 * either by order number or by id, and turns both responses into one OrderListBean. setViewData
 * flattens that bean into datalist, which the adapter shares by reference. The action buttons
 * belong to the activity; they are hidden before each fetch and then shown and wired again as rows
 * bind, so their final state depends on the order in which rows bind. In state 5 the footer row
 * starts a second request that fills the refund panel.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseOrderAcitivty
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.OrderDetailNewBean
import com.beldemex.qiaohl.bean.OrderDetailRefundBean
import com.beldemex.qiaohl.bean.OrderDetailRefundResultBean
import com.beldemex.qiaohl.bean.OrderListBean
import com.beldemex.qiaohl.bean.OrderListProduct
import com.beldemex.qiaohl.bean.OrderListShop
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.displayImage
import com.ralrarel.utils.setText
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_order_detail.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * Activity holding the list, the order action buttons and the refund lookup; its adapter is an
 * inner class so it can reach these views and the fields below.
 */
class OrderDetailActivity : BaseOrderAcitivty(R.layout.activity_order_detail) {

    var adapter: OrderDetailAdapter? = null
    /**
     * Filled from the "orderId" extra; sent as p_id only when the intent has no "order_num" extra.
     */
    var orderId: String? = ""
    /**
     * The adapter keeps this same list instance, so the clear and add calls in setViewData change
     * its contents directly and must be followed by a notify.
     */
    var datalist: ArrayList<MultiItemTypeListData> = ArrayList()
    /**
     * Copied from the loaded order inside the shop loop, so it keeps its earlier value when the
     * shop list is empty.
     */
    var order_total: String? = ""
    /**
     * -1 until the first load; product and footer rows read this field rather than their own bean,
     * so setViewData sets it before notifying the adapter.
     */
    var order_state: Int = -1

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("")
        // Guards a missing extra; orderId then stays empty.
        if (intent != null && intent.hasExtra("orderId")) {
            orderId = intent.getStringExtra("orderId")
        }
        initRecyclerView()
        // Only pull-to-refresh is used, so onLoadMore does nothing.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getDetail()
            }

        })
        // Runs onRefresh at once, so the first load goes through the same getDetail path as a
        // manual refresh.
        refreshLayout.autoRefresh()
    }

    /**
     * Hides the bottom bar and all seven action buttons; convert shows the ones that fit the
     * current order state again.
     */
    private fun hiddenAllButton() {
        ll_order_detail_bottom.visibility = View.GONE
        tv_order_delete.visibility = View.GONE
        tv_order_cancel.visibility = View.GONE
        tv_order_topay.visibility = View.GONE
        tv_order_confirm.visibility = View.GONE
        tv_order_commit.visibility = View.GONE
        tv_order_requirback.visibility = View.GONE
        tv_order_requirservice.visibility = View.GONE
    }

    private fun getDetail() {
        // Reset before the request so that buttons from an earlier state do not stay visible after
        // a state change.
        hiddenAllButton()
        var map = HashMap<String, String?>()
        // The "order_num" extra takes priority over orderId and selects a different endpoint and
        // response type.
        if (intent.hasExtra("order_num")) {
            map["order_num"] = intent.getStringExtra("order_num")
            postData(
                "/Pcenter/weiorderinfo", map,
                object :
                    JsonCallbackRefreshLayout<ResponseBean<OrderListBean?>>(
                        this,
                        refreshLayout
                    ) {
                    override fun onSuccess(response: Response<ResponseBean<OrderListBean?>>) {
                        // This endpoint already returns the list shape and is used as is.
                        response.body()?.data?.let { setViewData(it) }

                    }

                })
        } else {
            map["p_id"] = orderId
            postData(
                "/Pcenter/orderinfo", map,
                object :
                    JsonCallbackRefreshLayout<ResponseBean<OrderDetailNewBean?>>(
                        this,
                        refreshLayout
                    ) {
                    override fun onSuccess(response: Response<ResponseBean<OrderDetailNewBean?>>) {
                        response.body().data?.let {
                            // The single shop that wraps all the products of this detail response.
                            val shop = OrderListShop(
                                it.product,
                                it.shop_id,
                                it.shopname,
                                it.order_state
                            )
                            // The address is wrapped in a one-element list, or left null when the
                            // response has none.
                            val orderListBean = OrderListBean(
                                0,
                                it.id,
                                it.order_num,
                                it.order_time,
                                it.pay_type,
                                it.order_total,
                                it.add_id,
                                it.order_state,
                                it.address?.let { address -> arrayListOf(address) },
                                arrayListOf(shop),
                                it.price
                            )
                            setViewData(orderListBean)
                        }

                    }

                })
        }
    }

    /**
     * Flattens the order into typed rows. One shop with two products gives types [0,1,2,2,3]; two
     * shops with one and zero products give [0,1,2,1,3]. Each product gets the order id, order
     * number and shop id copied into it, so its row can start screens without looking up its
     * parent.
     */
    private fun setViewData(data: OrderListBean?) {
        datalist.clear()
        datalist.add(MultiItemTypeListData(data, 0))
        data!!.shop.forEach {
            order_total = data.order_total
            order_state = data.order_state
            datalist.add(MultiItemTypeListData(it, 1))
            // A shop whose product list is null or empty adds only its own shop row.
            if (it.product != null && it.product!!.isNotEmpty() == true)
                it.product!!.forEach { p ->
                    p.order_id = data.id
                    p.order_num = data.order_num
                    p.shop_id = it.shop_id
                    datalist.add(MultiItemTypeListData(p, 2))
                }
        }
        // The footer reuses the same bean as the header, with type 3 instead of 0.
        datalist.add(MultiItemTypeListData(data, 3))
        adapter?.notifyDataSetChanged()

    }


    /**
     * The adapter is created over the still-empty datalist, so later updates need only a notify.
     */
    private fun initRecyclerView() {
        adapter = OrderDetailAdapter(datalist)
        adapter!!.bindToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter!!.run {
            disableLoadMoreIfNotFullPage(recyclerView)
            notifyDataSetChanged()
        }
    }

    /**
     * Loads refund details for one order into the given panel. Nothing changes when data or refund
     * is null, so the panel keeps its layout defaults.
     */
    fun refundorderinfo(p_id: String, ll_backlayout: LinearLayout) {
        val map = HashMap<String, String>()
        map["p_id"] = p_id
        postData("/Pcenter/refundorderinfo",
            map,
            object : JsonCallbackRefreshLayout<ResponseBean<OrderDetailRefundResultBean>>(
                this,
                refreshLayout
            ) {
                override fun onSuccess(response: Response<ResponseBean<OrderDetailRefundResultBean>>) {
                    if (response.body().data != null) {
                        if (response.body().data.refund != null) {
                            response.body().data.refund?.let {
                                initRefundData(it, ll_backlayout)
                            }
                        }
                    }
                }
            })
    }

    /**
     * Writes the refund fields into child views of the panel, found by id.
     */
    fun initRefundData(bean: OrderDetailRefundBean, ll_backlayout: LinearLayout) {
        ll_backlayout.setText(R.id.refund_explain, bean.refund_explain)
        // is_tui 0 shows a fixed label; any other value clears the field.
        ll_backlayout.setText(R.id.tui_states, if (bean.is_tui == 0) "未退款" else "")
        ll_backlayout.setText(R.id.not_reason, bean.not_reason)
        ll_backlayout.setText(R.id.express_name, bean.express_name)
        ll_backlayout.setText(R.id.express_number, bean.express_number)
        // A null updatetime becomes "", which stampToDate returns as "".
        ll_backlayout.setText(R.id.updatetime, stampToDate(bean.updatetime?:""))
    }

    /**
     * Reads s as epoch milliseconds and formats it in the device's default time zone. For example,
     * "1000" gives one second past the epoch in local time. A string that is not a number makes
     * toLong throw NumberFormatException.
     */
    fun stampToDate(s: String): String {
        if (s.isEmpty())
            return ""
        val simpleDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val lt = s.toLong()
        return simpleDateFormat.format(Date(lt))
    }


    /**
     * Any OK result from a screen launched here, such as return or comment, reloads the whole
     * order.
     */
    override fun onOKActivityResult(activityResult: ActivityResult) {
        super.onOKActivityResult(activityResult)
        refreshLayout.autoRefresh()
    }

    inner class OrderDetailAdapter(data: ArrayList<MultiItemTypeListData>) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {
            // Row type comes from itemMultiType; the four numbers registered below must match the
            // ones setViewData assigns.
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            }
            multiTypeDelegate.run {
                registerItemType(0, R.layout.activity_order_detail_top)
                registerItemType(1, R.layout.activity_order_confirm_order_start)
                registerItemType(2, R.layout.activity_order_list_item_goods)
                registerItemType(3, R.layout.activity_order_detail_bottom)
            }
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            when (item!!.itemMultiType) {
                0 -> {
                    val orderBean = item.bean as OrderListBean
                    // left_bar is a view inside the header row and closes the activity.
                    helper!!.getView<View>(R.id.left_bar).onClick {
                        finish()
                    }
                    // The pay, delete, cancel and confirm buttons are activity views, not row
                    // views; each header bind sets their listeners again to use the current
                    // orderBean.
                    tv_order_topay.onClick {
                        toStartPay(
                            Integer.parseInt(orderBean.pay_type),
                            orderBean.order_num,
                            orderBean.order_total
                        )
                    }
                    tv_order_delete.onClick {
                        deleteOrder(orderBean.id ?: "")
                    }
                    // State 0 calls cancelOrder with an extra argument 1; other states use its
                    // default.
                    tv_order_cancel.onClick {
                        if (orderBean.order_state == 0) {
                            cancelOrder(orderBean.id ?: "", 1)
                        } else cancelOrder(orderBean.id ?: "")
                    }
                    tv_order_confirm.onClick {
                        confirmReceiptGoodsDialog(orderBean.id ?: "")
                    }
                    //地址
                    if (orderBean.address!!.isNotEmpty()) {
                        // Only the first address is shown; name and mobile are joined with no
                        // separator.
                        val address = orderBean.address!![0]!!
                        helper.setText(R.id.name, address.name + address.mobile)
                            .setText(R.id.pca_name, address.pca_name + address.address)
                    }

                    var desc = ""
                    var title = ""
                    // Chooses buttons by state: -1 gives delete; 0 gives cancel and pay; 1 gives
                    // cancel; 2 gives confirm; 3 and 4 give delete and service; 5 gives delete,
                    // and product rows may add refund buttons. Any other value leaves the title
                    // and description empty and the bottom bar hidden.
                    when (orderBean.order_state) {
                        -1 -> {
                            tv_order_delete.visibility = View.VISIBLE
                            title = "已关闭"
                            desc = "订单已关闭"
                            ll_order_detail_bottom.visibility = View.VISIBLE
                        }
                        0 -> {
                            tv_order_cancel.visibility = View.VISIBLE
                            tv_order_topay.visibility = View.VISIBLE
                            title = "未支付"
                            desc = "订单未支付"
                            ll_order_detail_bottom.visibility = View.VISIBLE
                        }
                        1 -> {
                            tv_order_cancel.visibility = View.VISIBLE
                            title = "已支付"
                            desc = "订单等待商家发货"
                            ll_order_detail_bottom.visibility = View.VISIBLE
                        }
                        2 -> {
                            tv_order_confirm.visibility = View.VISIBLE
                            title = "已发货"
                            desc = "订单已发货"
                            ll_order_detail_bottom.visibility = View.VISIBLE
                        }
                        3 -> {
                            tv_order_delete.visibility = View.VISIBLE
                            title = "待评价"
                            desc = "待评价"
                            ll_order_detail_bottom.visibility = View.VISIBLE
                            tv_order_requirservice.visibility = View.VISIBLE
                        }
                        4 -> {
                            tv_order_delete.visibility = View.VISIBLE
                            title = "已完成"
                            desc = "已完成"
                            ll_order_detail_bottom.visibility = View.VISIBLE
                            tv_order_requirservice.visibility = View.VISIBLE
                        }
                        5 -> {
                            ll_order_detail_bottom.visibility = View.VISIBLE
                            tv_order_delete.visibility = View.VISIBLE
                            title = "退款"
                            desc = "退款"
                        }
                    }
                    helper.setText(R.id.tv_order_status_value, title)
                        .setText(R.id.tv_order_status_desc, desc)

                }
                1 -> {
                    var bean = item.bean as OrderListShop
                    helper!!.setText(R.id.shop_name, bean.shopname)
                }
                2 -> {
                    val goods = item.bean as OrderListProduct
                    val coverUrl = helper!!.getView<ImageView>(R.id.coverUrl)
                    // Loads the product image into the cover view.
                    coverUrl.displayImage(goods.image)


                    helper.setText(R.id.productTitle, goods.product_name)
                        .setText(R.id.gg_name, goods.gg_name)
                        .setText(R.id.price, goods.price)
                        .setText(R.id.number, "X" + goods.number)

                    // Visibility is set in both branches because recycled holders keep their old
                    // visibility.
                    if (goods.gg_name.isNullOrEmpty()) {
                        helper.getView<View>(R.id.gg_name).visibility = View.GONE
                    } else helper.getView<View>(R.id.gg_name).visibility = View.VISIBLE
                    // The comment button appears only for a product not yet rated (is_ping 0)
                    // while the order is in state 3; is_ping 1 or any other state hides it.
                    if (goods.is_ping == 0 && order_state == 3) {
                        helper.getView<View>(R.id.tv_order_commit).visibility = View.VISIBLE
                    } else helper.getView<View>(R.id.tv_order_commit).visibility = View.GONE

                    //退款
                    if (order_state == 5) {
                        // In state 5 each product's is_tui may show one shared button. A later row
                        // can add another but never hides one an earlier row showed; values other
                        // than 0, 2 and 3 add nothing.
                        when (goods.is_tui) {
                            0 -> {
                                tv_order_requirservice.visibility = View.VISIBLE
                            }
                            2 -> {
                                tv_order_requirback.visibility = View.VISIBLE
                            }
                            3 -> {
                                tv_order_requirservice.visibility = View.VISIBLE
                            }
                        }

                    }

                    // Both shared buttons are rewired by every product row that binds, so a tap
                    // uses the ids of the last product bound.
                    tv_order_requirservice.onClick {
                        // Launched through startActivity so that an OK result reaches
                        // onOKActivityResult and triggers a reload.
                        startActivity.launch(
                            Intent(mContext, OrderBackActivity::class.java)
                                .putExtra("orderId", goods.order_id)
                                .putExtra("shop_id", goods.shop_id)
                                .putExtra("goods_id", goods.id)
                        )
                    }

                    tv_order_requirback.onClick {
                        requirbackOrder(goods.order_num ?: "")
                    }
                    helper.getView<View>(R.id.tv_order_commit).onClick {
                        startActivity.launch(
                            Intent(mContext, OrderCommentActivity::class.java)
                                .putExtra("orderId", goods.order_id)
                                .putExtra("shop_id", goods.shop_id)
                                .putExtra("goods_id", goods.id)
                        )
                    }
                }
                3 -> {
                    val orderBean = item.bean as OrderListBean
                    // The price first shows order_total; the checks below may replace it, and the
                    // last one that applies wins.
                    helper!!.setText(R.id.order_total, orderBean.order_total)
                        .setText(
                            R.id.price, orderBean.order_total
                        ).setText(R.id.order_num, orderBean.order_num)
                        .setText(
                            R.id.order_time,
                            simpleDateFormatFull.format(Date((orderBean.order_time) * 1000L))
                        )
                    if (orderBean.order_total.isNullOrEmpty()) {
                        helper.setText(R.id.price, orderBean.price)
                    }
                    if (orderBean.order_state == 0) {
                        // State 0 always shows "0.00", even when order_total is set, for example
                        // "12.00".
                        helper.setText(R.id.price, "0.00")
                    }
                    // pay_type "1" picks the first label; any other value, including null, picks
                    // the other.
                    if (TextUtils.equals(orderBean.pay_type, "1")) {
                        helper.setText(R.id.pay_type, "微信")
                    } else {
                        helper.setText(R.id.pay_type, "支付宝")

                    }
                    // Each time the footer binds in state 5, the panel is shown and a new refund
                    // request is sent.
                    if (order_state == 5
                    ) {
                        helper.getView<View>(R.id.ll_backlayout).visibility = View.VISIBLE
                        this@OrderDetailActivity.refundorderinfo(
                            orderBean.id ?: "",
                            helper.getView<LinearLayout>(R.id.ll_backlayout)
                        )
                    } else helper.getView<View>(R.id.ll_backlayout).visibility = View.GONE
                }
            }

        }

    }
}
