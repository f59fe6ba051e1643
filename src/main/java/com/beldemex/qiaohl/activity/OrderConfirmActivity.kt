/*
 * Drives an order confirmation screen that shows the delivery address, the goods grouped by shop,
 * shop subtotals and a payment choice, then submits the order and starts payment. The screen works
 * in one of two modes: a direct-purchase mode when a ShopCarResultBean arrives as the
 * "justBuyBean" extra, or a cart mode that fetches its data from "/Order/order". Both modes
 * flatten the server data into the shared datalist, which OrderConfirmAdapter renders by row type.
 * The address row always sits at index 0, and the address picker, the default-address lookup and
 * both submit methods all read or write that row. Once a submit succeeds, order_num is kept, so a
 * later tap of submit goes straight to payment without posting again.
 */
package com.beldemex.qiaohl.activity

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseOrderAcitivty
import com.beldemex.qiaohl.bean.Address
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.OrderConfirmResultBean
import com.beldemex.qiaohl.bean.ShopCarGoodsInfo
import com.beldemex.qiaohl.bean.ShopCarResultBean
import com.beldemex.qiaohl.event.OnOrderSubmitEvent
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.displayImage
import com.ralrarel.utils.orZERO
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_order_confirm.*

import org.greenrobot.eventbus.EventBus

/**
 * Every screen change goes through datalist followed by an adapter notify, because the adapter
 * holds this same list instance.
 */
class OrderConfirmActivity : BaseOrderAcitivty(R.layout.activity_order_confirm) {
    /**
     * Created in initRecyclerView, so it is null until initView has run.
     */
    var adapter: OrderConfirmAdapter?=null
    /**
     * Flat list of rows whose itemMultiType is 0 for the address, 1 for a shop header, 2 for a
     * goods line, 3 for a shop subtotal and 4 for the payment row.
     */
    var datalist = ArrayList<MultiItemTypeListData>()
    /**
     * Set to 1 when cb_wx is chosen and to 2 when cb_zfb is chosen; both submit methods send it as
     * pay_type.
     */
    var payType = 1
    var beizhu: String? = ""

    /**
     * Goods ids gathered by setListData; submitOrder sends them as cart_id and submitBuyOrder
     * sends them as product_id.
     */
    var goodsIdList: ArrayList<String> = java.util.ArrayList()
    /**
     * Non-null only in direct-purchase mode; submit and the quantity buttons branch on this field.
     */
    var justBuyBean: ShopCarResultBean?=null
    /**
     * Order number returned by the first successful submit; while it is non-empty, submit skips
     * the POST and only calls toStartPay.
     */
    var order_num:String?=null

    /**
     * Receives the result of the address picker that the address row starts with "isChoose" set to
     * 1.
     */
    override fun onOKActivityResult(result: ActivityResult) {
        super.onOKActivityResult(result)
        var serializableExtra = result.data?.getSerializableExtra("address")
        if (serializableExtra != null) {
            // Replaces only the address row and rebinds index 0, so goods quantities and the
            // payment choice stay as they are.
            datalist[0].bean = serializableExtra
            adapter?.notifyItemChanged(0)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("确认订单")
        initRecyclerView()
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
            }
        })
        // Both modes share a single confirm dialog; justBuyBean decides which endpoint gets the
        // order.
        tv_submit.onClick {
            IAlertDialog(this@OrderConfirmActivity, "确定提交订单？", DialogInterface.OnClickListener { dialog, which ->
                if(justBuyBean!=null){
                    submitBuyOrder()
                }else{
                    submitOrder()
                }
                dialog.dismiss()
            }).show()
        }
        // The extra is cast straight to ShopCarResultBean, so any other serializable under this
        // key would throw here.
        if (intent != null && intent.hasExtra("justBuyBean")) {
            justBuyBean = intent.getSerializableExtra("justBuyBean") as ShopCarResultBean
        }
        // In direct-purchase mode the list is built from the passed bean without a network call,
        // and the saved addresses are only fetched when the bean has no address.
        if (justBuyBean != null) {
            setListData(justBuyBean!!)
            if (justBuyBean?.address == null) {
               loadDefaultAddress()
            }
        }else{
            getConfirmOrderInfo()
        }
    }
    /**
     * Picks an address for row 0: it starts with the first entry, and any entry with is_default ==
     * 1 replaces it. If several are marked default, the last one wins. An empty list leaves the
     * row empty, so the "set address" prompt stays visible.
     */
    private fun loadDefaultAddress(){
        postData<ResponseBean<ArrayList<Address>>>(
            "/Pcenter/addresslist",
            HashMap(),
            object : DialogCallback<ResponseBean<ArrayList<Address>>>(this) {
                override fun onSuccess(response: Response<ResponseBean<ArrayList<Address>>>) {
                    var body = response.body()
                    if (body?.data != null) {
                        var addressList = body.data
                        if (addressList.size > 0) {
                            datalist[0].bean = body?.data!![0]
                            addressList!!.forEach {
                                if (it.is_default == 1) {
                                    datalist[0].bean = it
                                }
                            }
                            adapter?.notifyItemChanged(0)
                        }
                    }
                }
            }
        )
    }
    @SuppressLint("SetTextI18n")
    internal fun submitBuyOrder() {
        // Row 0 holds null until an address is chosen or loaded, so this guard keeps the Address
        // cast below from failing.
        if (datalist[0].bean == null) {
            ToastUtils.showToast("请选选择收货地址")
            return
        }
        if(!TextUtils.isEmpty(order_num)){
            // Re-entry after a successful submit: the saved order is paid again with the current
            // total, and no duplicate order is created.
            toStartPay(payType,order_num,justBuyBean?.total.toString())
            return
        }

        var orderString = if (goodsIdList != null) goodsIdList?.joinToString(",") { it } else null
        var carGoodsInfo:ShopCarGoodsInfo?=null
        // Loops over every shop entry, so carGoodsInfo ends up as the first goods item of the last
        // entry. Its spec name and quantity are the ones sent.
        justBuyBean?.info?.let {
            for (mutableEntry in it) {
                carGoodsInfo=mutableEntry.value[0]
            }
        }
        var addressO = datalist[0].bean as Address

        val params = HashMap<String?, String?>()
        // For goodsIdList ["3","7"] this sends "3,7"; for a single item ["12"] it sends "12".
        params["product_id"] = orderString
        params["gg_name"] = carGoodsInfo?.ggname
        // justBuyBean.total is kept in step with the quantity by changeNumJustBuy, so the price
        // sent matches what sales_price shows.
        params["price"] = justBuyBean?.total.toString()
        params["number"] = carGoodsInfo?.number.toString()
        params["add_id"] = addressO.id.toString()
        params["pay_type"] = payType.toString()
        params["beizhu"] = beizhu
        postData<ResponseBean<OrderConfirmResultBean>>(
            "/Order/just_buy",
            params,
            object : DialogCallback<ResponseBean<OrderConfirmResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<OrderConfirmResultBean>>) {
                    ToastUtils.showToast(response.body().msg)
                    // Saved before toStartPay, so if payment is left unfinished the next submit
                    // reuses this order.
                    order_num=response.body().data.order_num
                    toStartPay(payType,response.body().data.order_num,justBuyBean?.total.toString())
                    orderCommitSuccess()
                }
            }
        )
    }
    @SuppressLint("SetTextI18n")
    internal fun submitOrder() {
        if (datalist[0].bean == null) {
            ToastUtils.showToast("请选择收货地址")
            return
        }
        if(!TextUtils.isEmpty(order_num)){
            // In cart mode the amount to pay is read back from the sales_price text, which
            // setListData fills from the server total.
            toStartPay(payType,order_num,sales_price.text.toString())
            return
        }

        var orderString = if (goodsIdList != null) goodsIdList?.joinToString(",") { it } else null
        var addressO = datalist[0].bean as Address

        val params = HashMap<String?, String?>()
        // Cart mode sends the cart line ids; the server works out prices from them, so no price is
        // posted.
        params["cart_id"] = orderString
        params["add_id"] = addressO.id.toString()
        params["pay_type"] = payType.toString()
        params["beizhu"] = beizhu
        postData<ResponseBean<OrderConfirmResultBean>>(
            "/Order/add_order",
            params,
            object : DialogCallback<ResponseBean<OrderConfirmResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<OrderConfirmResultBean>>) {
                    ToastUtils.showToast(response.body().msg)
                    order_num=response.body().data.order_num
                    toStartPay(payType,response.body().data.order_num,sales_price.text.toString())
                    orderCommitSuccess()
                }
            }
        )
    }

    private fun getConfirmOrderInfo() {
        // The response is handled by a callback bound to refreshLayout, which also lets the
        // refresh header reflect the request.
        postData<ResponseBean<ShopCarResultBean>>(
                "/Order/order",
                HashMap(),
                object : JsonCallbackRefreshLayout<ResponseBean<ShopCarResultBean>>(this, refreshLayout) {
                    override fun onSuccess(response: Response<ResponseBean<ShopCarResultBean>>) {
                        setListData(response.body()?.data)
                    }

                    // Runs after onSuccess and also after a failure, so the adapter redraws
                    // whatever datalist holds at that point.
                    override fun onFinish() {
                        super.onFinish()
                        refreshLayout.closeHeaderOrFooter()
                        adapter!!.notifyDataSetChanged()
                    }
                }
        )
    }
    /**
     * Rebuilds datalist and goodsIdList from scratch each time, so refetching after a quantity
     * change never duplicates rows. The caller must notify the adapter afterwards.
     */
    private fun setListData(result:ShopCarResultBean?){
        datalist.clear()
        goodsIdList?.clear()
        sales_price?.let {
            // Shows the total from the server, or an empty string when result or total is null.
            it.text = result?.total ?: ""
        }
        // The address row is added even when the address is null, so the adapter can show the "set
        // address" prompt in its place.
        datalist.add(MultiItemTypeListData(result!!.address, 0))
        if(result.info!=null){
            for (entry in result.info!!) {
                var total = BigDecimal.ZERO
                // The shop header row reuses the first goods item of the group, because only
                // shop_name is read from it.
                var info = entry.value[0]
                datalist.add(MultiItemTypeListData(info, 1))
                for (goods in entry.value ) {
                    datalist.add(MultiItemTypeListData(goods, 2))
                    goodsIdList!!.add(goods.id.toString())
                    // Subtotal is the sum of price × number. For example, price "9.90" × 2 plus
                    // "5.00" × 1 gives 19.80 + 5.00 = "24.80". BigDecimal keeps the decimal scale,
                    // so no float rounding creeps in.
                    total = total.add(BigDecimal(goods.price).multiply(BigDecimal(goods.number.toString())))
                }
                // The subtotal is stored as a String, and the type 3 row casts it back to one.
                datalist.add(MultiItemTypeListData(total.toString(), 3))
            }
        }else{
            refreshLayout?.finishLoadMoreWithNoMoreData()
        }
        // The payment row is always last and carries no data; it renders from payType instead.
        datalist.add(MultiItemTypeListData(null, 4))
    }
    private fun initRecyclerView() {
        adapter = OrderConfirmAdapter(datalist)
        adapter!!.bindToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Turns off the adapter's load-more when the rows do not fill the screen, in line with
        // load-more being off on refreshLayout.
        adapter!!.disableLoadMoreIfNotFullPage(recyclerView)
        adapter!!.notifyDataSetChanged()
    }

    inner class OrderConfirmAdapter(data: ArrayList<MultiItemTypeListData>?) : BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {
            // The row layout is chosen from itemMultiType alone, so each type value must match one
            // of the layouts registered below.
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(t: MultiItemTypeListData): Int {
                    return t.itemMultiType
                }
            }
            multiTypeDelegate
                    .registerItemType(0, R.layout.activity_order_confirm_address)
                    .registerItemType(1, R.layout.activity_order_confirm_order_start)
                    .registerItemType(2, R.layout.activity_order_confirm_goodsinfo)
                    .registerItemType(3, R.layout.activity_order_confirm_order_end)
                    .registerItemType(4, R.layout.activity_order_confirm_order_payment)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            when(item!!.itemMultiType){
                0->{
                    var tv_set_myaddress=helper!!.getView<View>(R.id.tv_set_myaddress)
                    var ll_address=helper.getView<View>(R.id.ll_address)
                    // The prompt and the filled address both open the same picker, so a chosen
                    // address can be changed later.
                    tv_set_myaddress.onClick { startActivity.launch(
                            Intent(mContext,SetMyAddressListActivity::class.java).putExtra("isChoose",1)) }
                    ll_address.onClick { startActivity.launch(
                            Intent(mContext,SetMyAddressListActivity::class.java).putExtra("isChoose",1)) }
                    if (item.bean == null) {
                        tv_set_myaddress.visibility = View.VISIBLE
                        ll_address.visibility = View.GONE
                    } else {
                        tv_set_myaddress.visibility = View.GONE
                        ll_address.visibility = View.VISIBLE
                        var addressO = item.bean as Address
                        // The default badge is set in both branches, because recycled views may
                        // still show it from an earlier row.
                        if (addressO.is_default == 1) {
                            var is_default=helper.getView<View>(R.id.is_default)
                            is_default.visibility = View.VISIBLE
                        } else {
                            var is_default=helper.getView<View>(R.id.is_default)
                            is_default.visibility = View.GONE
                        }
                        helper.setText(R.id.pca_name, addressO.pca_name)
                                .setText(R.id.address, addressO.address)
                                .setText(R.id.name_mobile, addressO.name + addressO.mobile)
                    }
                }
                1->{
                    var info = item.bean as ShopCarGoodsInfo
                    helper!!.setText(R.id.shop_name,info.shop_name)
                }
                2->{
                    var info = item.bean as ShopCarGoodsInfo
                    var coverUrl=helper!!.getView<ImageView>(R.id.coverUrl)
                    displayImage(coverUrl,info.image)
                    helper.setText(R.id.productTitle,info.title)
                            .setText(R.id.tv_spec_name,info.ggname)
                            .setText(R.id.tv_price,info.price)
                            .setText(R.id.tv_buy_number,info.number.toString())
                    var spec = info.ggname
                    // A null or empty spec name hides its view; otherwise it is shown again, since
                    // the view may be a recycled one.
                    if (spec == null || spec.isEmpty()) {
                        helper.getView<View>(R.id.tv_spec_name).visibility = View.GONE
                    } else {
                        helper.getView<View>(R.id.tv_spec_name).visibility = View.VISIBLE
                    }
                    //减
                    var iv_reduce=helper.getView<ImageView>(R.id.iv_reduce)
                    //加
                    var iv_add=helper.getView<ImageView>(R.id.iv_add)
                    //数量
                    var tv_buy_number=helper.getView<TextView>(R.id.tv_buy_number)
                    // Cart mode changes the quantity on the server and reloads. Direct-purchase
                    // mode changes the local bean and the text in place.
                    iv_reduce.onClick {
                        if (justBuyBean == null) {
                            changeNum(info.id, -1,info.number)
                        } else {
                            changeNumJustBuy(tv_buy_number, -1, info)
                        }
                    }
                    iv_add.onClick {
                        if (justBuyBean == null) {
                            changeNum(info.id, 1,info.number)
                        } else {
                            changeNumJustBuy(tv_buy_number, 1, info)
                        }
                    }
                }
                3->{
                    var price = item.bean as String
                    helper!!.setText(R.id.price,price.orZERO())
                    // In direct-purchase mode the per-shop price block is hidden, and the total is
                    // shown only in sales_price.
                    if (justBuyBean != null) {
                        helper.getView<View>(R.id.ll_price).visibility = android.view.View.GONE
                    }
                }
                4->{
                    var cb_wx=helper!!.getView<CheckBox>(R.id.cb_wx)
                    var cb_zfb=helper.getView<CheckBox>(R.id.cb_zfb)
                    // The two checkboxes act as one radio group: each click sets payType and
                    // checks only the box that was clicked.
                    cb_wx.onClick {
                        payType = 1
                        cb_wx.isChecked = true
                        cb_zfb.isChecked = false
                    }
                    cb_zfb.onClick {
                        payType = 2
                        cb_wx.isChecked = false
                        cb_zfb.isChecked = true
                    }
                    // Binding applies the state again from payType, so the choice survives the
                    // full rebinds that quantity changes trigger.
                    if (payType == 1) {
                        cb_wx.isChecked = true
                        cb_zfb.isChecked = false
                    } else {
                        cb_wx.isChecked = false
                        cb_zfb.isChecked = true
                    }
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun changeNumJustBuy(tv_buy_number: TextView?, addNumber: Int, bean: ShopCarGoodsInfo) {
        // A step that would take the quantity to zero or below is ignored, so the quantity never
        // drops under 1.
        val number = bean.number + addNumber
        if (number <= 0) return
        bean.number = number
        tv_buy_number?.text = bean.number.toString()
        // The total becomes this item's quantity × price. For example, 3 × "12.50" gives "37.50",
        // which is written to both sales_price and justBuyBean.total for submitBuyOrder.
        val value = BigDecimal(bean.number).multiply(BigDecimal(bean.price)).toString()
        sales_price.text = value
        justBuyBean?.total = value
        adapter?.notifyDataSetChanged()
    }
    @SuppressLint("SetTextI18n")
    fun changeNum(car_goods_id: String?,addNumber:Int,currentNumber:Int){
        // A zero quantity, or a decrease from 1, returns before any request is made.
        if(currentNumber==0) return
        if (currentNumber+addNumber <= 0) return
        val params = HashMap<String?, String?>()
        params["cart_id"] = car_goods_id
        // A decrease is sent as types "0" and an increase as "1". For example, -1 becomes "0" and
        // +1 becomes "1".
        params["types"] = if(addNumber==-1) "0" else addNumber.toString()
        postData<ResponseBean<Int>>(
            "/Cart/set_cart",
            params,
            object : DialogCallback<ResponseBean<Int>>(this) {
                override fun onSuccess(response: Response<ResponseBean<Int>>) {
                        // After the cart change succeeds, the whole confirmation is fetched again,
                        // so prices, subtotals and sales_price come from the server.
                        getConfirmOrderInfo()
                }
            }
        )
    }


    /**
     * 订单提交成功
     */
    fun orderCommitSuccess() {
        OkLogger.e("发送广播——————")
        // Subscribers registered on the default EventBus get OnOrderSubmitEvent once the order has
        // been created.
        EventBus.getDefault().post(OnOrderSubmitEvent())
    }

}
