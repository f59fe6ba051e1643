/*
 * Shows the user's orders under six status tabs, paging through two server endpoints and filling
 * one shared list that the screen's adapter wraps. initView builds the tabs and list, reads an
 * optional "type" extra and loads the first page; refreshing or switching tabs resets page and
 * list, and load-more asks for the next page. Type 0 reads only the unpaid-order endpoint, other
 * tab types read orderlists, and type 100 reads the unpaid endpoint and then orderlists from that
 * request's onFinish. Both paths convert their results to OrderListBean and pass them to
 * setDataList, which appends rows to datalist. Each order row holds a nested adapter that flattens
 * the order's shops and products into header and product rows.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseOrderAcitivty
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.OrderListBean
import com.beldemex.qiaohl.bean.OrderListNewResultBean
import com.beldemex.qiaohl.bean.OrderListProduct
import com.beldemex.qiaohl.bean.OrderListResultBean
import com.beldemex.qiaohl.bean.OrderListShop
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.ralrarel.bean.ResponseBean
import com.ralrarel.bean.TabEntity
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.displayImage
import com.ralrarel.utils.setText
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_order_list.*

class OrderListActivity : BaseOrderAcitivty(R.layout.activity_order_list),OnTabSelectListener {

    // Created in initRecyclerView over datalist; the request callbacks call notifyDataSetChanged
    // on it in onFinish.
    var adapter: OrderListAdapter? = null
    // Reset to false on refresh and set to true after the unpaid request finishes on the 全部 tab.
    var noPayLoadEnd = false
    private val categoryTextList = arrayListOf<String>()
    private val allTabEntity = ArrayList<CustomTabEntity>()
    // The adapter is built on this same list instance, so clearing or appending here changes what
    // it shows once it is notified.
    var datalist = ArrayList<MultiItemTypeListData>()
    // 100 means the 全部 tab; any other value is the tab index minus one, e.g. 待发货 at index 2 is
    // type 1.
    var type = 100
    // One-based page number, advanced in onFinish after each page and put back to 1 on refresh.
    var page = 1
    // Sent only to the unpaid-order endpoint; orderlists is always asked for 10 rows.
    var page_size = 20//每页数量

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("订单列表")
        initTopView()
        initRecyclerView()
        // Pull-to-refresh clears the list and restarts from page 1, while load-more reuses the
        // current page, which the last onFinish already advanced.
        this.refreshLayout.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                datalist.clear()
                noPayLoadEnd = false
                getOrderList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getOrderList()
            }
        })
        // The extra picks the starting tab: 100 selects tab 0, any other type t selects tab t + 1,
        // e.g. type 2 selects 待收货 at index 3.
        if (intent != null && intent.hasExtra("type")) {
            type = intent.getIntExtra("type", 0)
            if (type == 100) {
                topTabLayout.currentTab = 0
            } else {
                topTabLayout.currentTab = type + 1
            }
        }
        // The first load does not go through onRefresh, so the page and list are reset here before
        // requesting.
        page = 1
        datalist.clear()
        getOrderList()
    }

    private fun getOrderList() {
        when (type) {
            0, 100 -> getOrderListNoPay()//待付款 其他接口 , type == 100是所有则所有接口获取
            else -> getOrderListAll()
        }
    }

    /**
     * 获取新接口的订单列表
     */
    private fun getOrderListAll() {
        // The 全部 tab is sent as type "-2"; every other tab sends its type number unchanged.
        var params = hashMapOf<String, String>()
        if (type == 100) {
            params.put("type", "-2")
        } else {
            params.put("type", type.toString())
        }
        params.put("page", page.toString())
        params.put("page_size", 10.toString())
        postData(
            "/Pcenter/orderlists",
            params,
            object :
                JsonCallbackRefreshLayout<ResponseBean<OrderListNewResultBean>>(
                    this,
                    this.refreshLayout
                ) {
                override fun onSuccess(response: Response<ResponseBean<OrderListNewResultBean>>) {
                    // A missing body, data or list skips setDataList, so nothing is appended and
                    // no end-of-list is signalled.
                    response.body()?.data?.list?.let {
                        val list = arrayListOf<OrderListBean>()
                        // Each orderlists entry carries a single shop, which is wrapped in a
                        // one-element list so it fits the same OrderListBean shape as the unpaid
                        // endpoint; noPay 0 on the order and its products makes taps open the
                        // detail screen by orderId.
                        it.map { insertBean ->
                            insertBean.shop.product.forEach {
                                it.noPay = 0
                            }
                            list.add(
                                OrderListBean(
                                    noPay = 0,
                                    id = insertBean.id,
                                    order_num = insertBean.order_num,
                                    order_time = insertBean.order_time,
                                    pay_type = insertBean.pay_type,
                                    order_total = insertBean.order_total,
                                    add_id = insertBean.add_id,
                                    order_state = insertBean.order_state,
                                    address = insertBean.address,
                                    shop = arrayListOf(insertBean.shop),
                                    price = insertBean.price,
                                )
                            )
                        }
                        setDataList(list)
                    }
                }

                override fun onFinish() {
                    super.onFinish()
                    // The page advances only here on the 全部 tab too, so each load first sends page
                    // n to the unpaid endpoint and then page n to orderlists, and only then moves
                    // to n + 1.
                    page++
                    adapter!!.notifyDataSetChanged()
                }
            })
    }

    /**
     * 只用于获取旧接口的待支付订单
     */
    private fun getOrderListNoPay() {
        var params = hashMapOf<String, String>()
        params.put("type", 0.toString())
        params.put("page", page.toString())
        params.put("page_size", page_size.toString())
        postData(
            "/Pcenter/weiorderlists",
            params,
            object :
                JsonCallbackRefreshLayout<ResponseBean<OrderListResultBean>>(
                    this,
                    this.refreshLayout
                ) {
                // Unpaid-endpoint results already are OrderListBean objects and are passed to
                // setDataList without conversion.
                override fun onSuccess(response: Response<ResponseBean<OrderListResultBean>>) {
                    response.body()?.data?.list?.let {
                        it.map {
                            // noPay 1 marks these orders so their detail screen opens by order_num
                            // and cancelling passes the extra argument 1.
                            it.noPay = 1
                        }
                        // On the 全部 tab an empty unpaid page is not the end: orderlists may still have pages.
                        if (type == 0 || it.isNotEmpty()) setDataList(it)
                    }
                }

                override fun onFinish() {
                    // For type 0 this request completes the load; on the 全部 tab super.onFinish,
                    // the page bump and the adapter refresh are left to the orderlists callback
                    // started here.
                    if (type == 0) {
                        super.onFinish()
                        page++;
                        adapter!!.notifyDataSetChanged()
                    } else {
                        //请求完待支付就请求其他的
                        noPayLoadEnd = true
                        getOrderListAll()
                    }
                }
            })
    }


    fun setDataList(list: ArrayList<OrderListBean>) {
        // An empty page marks the list as fully loaded (on the 全部 tab only an orderlists page
        // reaches here empty). Orders with a null or empty shop list are dropped and never reach
        // the adapter.
        if (!list.isEmpty()) {
            list.forEach {
                if (it.shop != null && !it.shop.isEmpty()) {
                    // Orders are appended to datalist as type 0 rows, the only type the outer
                    // adapter registers.
                    datalist.add(MultiItemTypeListData(it, 0))
                }
            }
        } else {
            // Stops the refresh layout from offering further load-more until the next refresh.
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    // The six labels are added in tab order, and onTabSelect maps each index to a type.
    private fun initTopView() {
        categoryTextList.apply {
            add("全部")
            add("待支付")
            add("待发货")
            add("待收货")
            add("待评价")
            add("退款")
        }
        // The entity list is cleared before rebuilding so a second call does not duplicate the
        // tabs.
        allTabEntity.clear()
        categoryTextList.forEachIndexed { index, s ->
            allTabEntity.add(TabEntity(index.toString(), s, 0, 0))
        }
        topTabLayout.setTabData(allTabEntity)
        topTabLayout.setOnTabSelectListener(this)
        topTabLayout.invalidate()
    }

    // Tab 0 becomes type 100 and tab p becomes p - 1, e.g. 待支付 at index 1 becomes type 0 and uses
    // the unpaid endpoint.
    override fun onTabSelect(position: Int) {
        type = if (position == 0) 100 else position - 1
        // autoRefresh goes through onRefresh, which resets the page and clears the list before
        // loading the new type.
        refreshLayout.autoRefresh()
    }

    override fun onTabReselect(position: Int) {
    }

    // When a launched screen returns an OK result, the list is reloaded from page 1.
    override fun onOKActivityResult(activityResult: ActivityResult) {
        super.onOKActivityResult(activityResult)
        refreshLayout.autoRefresh()
    }

    private fun initRecyclerView() {
        adapter = OrderListAdapter(datalist)
        adapter!!.bindToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter!!.disableLoadMoreIfNotFullPage(recyclerView)
        adapter!!.notifyDataSetChanged()
        // Shown by the adapter whenever datalist holds no rows.
        val view = View.inflate(this, R.layout.empty_norecord, null)
        view.setText(R.id.empty_view_text, "暂无该类型订单")
        adapter!!.emptyView = view
    }

    //订单列表适配器
    inner class OrderListAdapter(data: ArrayList<MultiItemTypeListData>) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        /**
         * Only item type 0 is registered here, and it uses the order row layout.
         */
        init {
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            }
            multiTypeDelegate.registerItemType(0, R.layout.activity_order_list_item)
        }

        /**
         * Each bind rebuilds the nested goods list and the action buttons from the bean, so
         * nothing from a recycled row is kept.
         */
        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            if (item!!.itemMultiType == 0) {
                val bean: OrderListBean = item.bean as OrderListBean
                initViewData(helper, bean)
                initMenuButton(helper, bean)
                // The button area and the content area open the same detail screen:
                // unpaid-endpoint orders by order_num, orderlists orders by orderId.
                helper!!.getView<LinearLayout>(R.id.order_list_button).onClick {
                    var intent =
                        Intent(mContext, OrderDetailActivity::class.java)
                    if (bean.noPay == 1) {
                        intent.putExtra("order_num", bean.order_num)
                    } else {
                        intent.putExtra("orderId", bean.id)
                    }
                    startActivity(intent)
                }
                helper.getView<LinearLayout>(R.id.ll_context).onClick {
                    var intent =
                        Intent(mContext, OrderDetailActivity::class.java)
                    if (bean.noPay == 1) {
                        intent.putExtra("order_num", bean.order_num)
                    } else {
                        intent.putExtra("orderId", bean.id)
                    }
                    startActivity(intent)
                }
            }
        }

        private fun initViewData(helper: BaseViewHolder?, orderBean: OrderListBean) {
            // The nested list is flattened so that each shop header (type 0) is followed by its
            // products (type 1). The order's state is copied onto the shop, and the order's id,
            // number and noPay onto each product, because the nested rows only see their own bean.
            var orderListGoodsList = arrayListOf<MultiItemTypeListData>()
            orderBean.shop.forEach {
                it.order_state = orderBean.order_state
                orderListGoodsList.add(MultiItemTypeListData(it, 0))
                if (it.product != null && !it.product.isEmpty()) {
                    it.product.forEach {
                        it.order_id = orderBean.id
                        it.order_num = orderBean.order_num
                        it.noPay = orderBean.noPay
                        orderListGoodsList.add(MultiItemTypeListData(it, 1))
                    }
                }
            }
            if (!orderListGoodsList.isEmpty()) {
                // A new nested adapter is created on every bind of the row.
                val recyclerView = helper!!.getView<RecyclerView>(R.id.goods_recyclerView)
                var adapter = OrderGoodsListAdapter(orderListGoodsList)
                adapter.bindToRecyclerView(recyclerView)
                recyclerView.layoutManager = LinearLayoutManager(mContext)
                recyclerView.adapter = adapter
                // a recycled row already has its divider
                if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(
                    DividerItemDecoration(
                        mContext,
                        LinearLayoutManager(mContext).orientation,
                        false
                    )
                )
                // The nested list is filled in one go and has no paging of its own.
                adapter.disableLoadMoreIfNotFullPage(recyclerView)
                adapter.notifyDataSetChanged()
            }
        }

        //按订单状态显示操作按钮
        private fun initMenuButton(helper: BaseViewHolder?, orderBean: OrderListBean) {
            val tv_order_cancel = helper!!.getView<TextView>(R.id.tv_order_cancel)
            val tv_order_returngoods =
                helper.getView<TextView>(R.id.tv_order_requirservice)
            val tv_order_logistics = helper.getView<TextView>(R.id.tv_order_logistics)
            val tv_order_requirback = helper.getView<TextView>(R.id.tv_order_requirback)
            val tv_order_pay = helper.getView<TextView>(R.id.tv_order_topay)
            val tv_order_confirm = helper.getView<TextView>(R.id.tv_order_confirm)
            val tv_order_requiremoney = helper.getView<TextView>(R.id.tv_order_requiremoney)
            val tv_order_comment = helper.getView<TextView>(R.id.tv_order_commit)
            // Every button is hidden first because rows are recycled; a state outside 0 to 5
            // leaves them all hidden.
            tv_order_cancel.visibility = View.GONE
            tv_order_returngoods.visibility = View.GONE
            tv_order_logistics.visibility = View.GONE
            tv_order_requirback.visibility = View.GONE
            tv_order_pay.visibility = View.GONE
            tv_order_confirm.visibility = View.GONE
            tv_order_requiremoney.visibility = View.GONE
            tv_order_comment.visibility = View.GONE

            // Listeners are set again on each bind so they use this row's bean rather than one
            // from an earlier bind.
            tv_order_confirm.onClick {
                confirmReceiptGoodsDialog(orderBean.id)
            }
            tv_order_cancel.onClick {
                // Orders from the unpaid endpoint pass the extra argument 1; a null id is sent as
                // an empty string.
                if (orderBean.noPay==1) {
                    cancelOrder(orderBean.id ?: "",1)
                } else {
                    cancelOrder(orderBean.id ?: "")
                }
            }
            tv_order_pay.onClick {
                // pay_type must be a decimal integer string, since Integer.parseInt throws
                // NumberFormatException otherwise.
                toStartPay(Integer.parseInt(orderBean.pay_type), orderBean.order_num, orderBean.order_total)
            }
            tv_order_comment.onClick { startToOrderComment(orderBean) }
            tv_order_returngoods.onClick {
                // The after-sales screen is opened through the startActivity launcher with the
                // order id, unlike the logistics screen below, which uses a plain startActivity
                // call.
                startActivity.launch(Intent(mContext, OrderBackActivity::class.java).putExtra("orderId", orderBean.id))
            }
            tv_order_requiremoney.onClick { receiptMoneyDetail(orderBean.order_num) }
            tv_order_logistics.onClick {
                startActivity(Intent(mContext, OrderBackLogisticsActivity::class.java).putExtra("orderId", orderBean.id))
            }
            // Button sets by state: 0 shows cancel and pay, 1 shows cancel, 2 shows confirm
            // receipt, 3 shows comment and after-sales, 4 shows after-sales, and 5 shows the
            // refund and return logistics buttons.
            when (orderBean.order_state) {
                0 -> {
                    tv_order_cancel.visibility = View.VISIBLE
                    tv_order_pay.visibility = View.VISIBLE
                }
                1 -> {
                    tv_order_cancel.visibility = View.VISIBLE
                }
                2 -> {
                    tv_order_confirm.visibility = View.VISIBLE
                }
                3 -> {
                    tv_order_comment.visibility = View.VISIBLE
                    tv_order_returngoods.visibility = View.VISIBLE
                }
                4 -> {
                    tv_order_returngoods.visibility = View.VISIBLE
                }
                5 -> {
                    tv_order_requiremoney.visibility = View.VISIBLE
                    tv_order_logistics.visibility = View.VISIBLE
                }
            }
        }
    }


     //进入订单评价

        fun startToOrderComment(orderBean: OrderListBean) {
            // The comment screen takes the order id and the first product not yet commented.
            startActivity.launch(
                Intent(
                    this,
                    OrderCommentActivity::class.java
                ).putExtra("orderId", orderBean.id)
                    .putExtra("goods_id", orderBean.shop[0].product.firstOrNull { it.is_ping == 0 }?.id)
            )
        }
    //订单列表里面的商品列表
    inner class OrderGoodsListAdapter(data: ArrayList<MultiItemTypeListData>) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(
            R.layout.activity_order_list_item_goods, data
        ) {
        /**
         * Type 0 rows are shop headers and type 1 rows are products, matching what initViewData
         * builds.
         */
        init {
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            }
            multiTypeDelegate.registerItemType(0, R.layout.activity_order_confirm_order_start)
                .registerItemType(1, R.layout.activity_order_list_item_goods)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            when (item!!.itemMultiType) {
                0 -> {
                    val orderListShop = item.bean as OrderListShop
                    helper!!.setText(R.id.shop_name,orderListShop.shopname)
                    // The status is cleared first so a recycled header never keeps an old label;
                    // states without a mapping, such as 5, show blank.
                    helper.setText(R.id.tv_status_name,"")
                    // Shop states map to labels: 0 waiting payment, 1 waiting shipment, 2 shipped,
                    // 3 to comment, 4 finished and -1 closed.
                    when(orderListShop.order_state){
                        0 ->  helper.setText(R.id.tv_status_name,"等待付款")
                        1 ->  helper.setText(R.id.tv_status_name,"等待发货")
                        2 ->  helper.setText(R.id.tv_status_name,"已发货")
                        3 ->  helper.setText(R.id.tv_status_name,"待评价")
                        4 ->  helper.setText(R.id.tv_status_name,"已完成")
                        -1 ->  helper.setText(R.id.tv_status_name,"订单已关闭")
                    }
                }
                1 -> {
                    // The product's order_id, order_num and noPay were copied from its order in
                    // initViewData before this row was bound.
                    val goodsBean = item.bean as OrderListProduct
                    val coverUrl = helper!!.getView<ImageView>(R.id.coverUrl)
                    coverUrl.displayImage(goodsBean.image)
                    helper.setText(R.id.productTitle, goodsBean.product_name)
                    helper.setText(R.id.gg_name, goodsBean.gg_name)
                    helper.setText(R.id.price, goodsBean.price)
                    // The quantity is prefixed with X, e.g. number 3 shows as "X3".
                    helper.setText(R.id.number, "X" + goodsBean.number)
                    // The spec line is hidden when the product has no spec name and shown again
                    // otherwise, since the view may come from a recycled row.
                    if (goodsBean.gg_name.isNullOrEmpty()) {
                        helper.getView<View>(R.id.gg_name).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.gg_name).visibility = View.VISIBLE
                    }
                    // Tapping a product opens its order's detail the same way as the order row,
                    // using the values copied onto the product.
                    helper.getView<View>(R.id.ll_context).onClick {
                        var intent =
                            Intent(mContext, OrderDetailActivity::class.java)
                        if (goodsBean.noPay == 1) {
                            intent.putExtra("order_num", goodsBean.order_num)
                        } else {
                            intent.putExtra("orderId", goodsBean.order_id)
                        }
                        startActivity(intent)
                    }
                }
            }
        }
    }
}
