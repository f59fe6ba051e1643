/*
 * Loads one order by id and shows its shop header, goods rows and a refund form in a single
 * multi-type list, then posts a return request built from that form. initView reads the ids from
 * the intent and wires the list. It then starts a refresh, and the refresh calls getDetail.
 * setViewData rebuilds datalist in place and picks goodsBean, and the form row binds
 * tv_back_reason and the submit button. submitBack checks goodsBean and the reason, then asks for
 * confirmation. It runs postMulitImage with submitBackNet as its callback, and submitBackNet reads
 * the form fields out of the last list row and posts them.
 */
package com.beldemex.qiaohl.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.OrderDetailNewBean
import com.beldemex.qiaohl.bean.OrderListProduct
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.AlertDialogUtils
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.ToastUtils
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_order_back.*

class OrderBackActivity : BaseUIActivity(R.layout.activity_order_back) {
    var adapter: OrderDetailAdapter? = null
    // Stays empty unless the intent carries an "orderId" extra; shop_id and goods_id are read only
    // in that same case.
    var orderId: String? = ""
    var datalist: ArrayList<MultiItemTypeListData> = ArrayList()
    var shop_id: String? = ""
    var goods_id: String? = ""
    // Null until the detail loads; while null, submitBack returns without any message.
    var goodsBean: OrderListProduct? = null
    // Reassigned each time the form row binds; onRadioButtonClick writes the chosen reason into it
    // and submitBack reads it back.
    var tv_back_reason: TextView? = null
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("申请售后")
        if (intent != null && intent.hasExtra("orderId")) {
            orderId = intent.getStringExtra("orderId")
            shop_id = intent.getStringExtra("shop_id")
            goods_id = intent.getStringExtra("goods_id")
        }
        // Returning here skips the list and refresh setup, so an order without an id never
        // triggers a request.
        if (orderId.isNullOrEmpty()) {
            showDialogPanelWithFinish("未找到该订单")
            return
        }
        initRecyclerView()
        // The order is one page, which is why onLoadMore below is empty.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {

                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getDetail()
                }

            })
        // This drives onRefresh and so performs the first getDetail call; later pull-to-refresh
        // calls repeat it.
        refreshLayout.autoRefresh()
    }

    // Posts the order id as p_id; onSuccess acts only when both the body and its data are
    // non-null.
    private fun getDetail() {
        val map: HashMap<String, String?> = HashMap()
        map["p_id"] = orderId
        postData("/Pcenter/orderinfo", map,
            object :
                JsonCallbackRefreshLayout<ResponseBean<OrderDetailNewBean>>(
                    this,
                    refreshLayout
                ) {
                override fun onSuccess(response: Response<ResponseBean<OrderDetailNewBean>>) {
                    response.body()?.data?.let { setViewData(it) }
                }
            })
    }

    // Row order is fixed: header at index 0, one row per product, then the form last. For example,
    // two products give 4 rows with the form at index 3, which is the datalist.size - 1 position
    // that submitBackNet looks up.
    private fun setViewData(data: OrderDetailNewBean?) {
        datalist.clear()
        datalist.add(MultiItemTypeListData(data, 1))
        if (data!!.product?.isNotEmpty() == true) {
            for (bean in data.product!!) {
                // The product passed as goods_id is the one the refund form uses; without one, the
                // last product.
                if (goods_id.isNullOrEmpty() || bean.id == goods_id) goodsBean = bean
                // Each product gets the order's id, number and shop id copied onto it before it
                // becomes a goods row.
                bean.order_id = data.id
                bean.order_num = data.order_num
                bean.shop_id = data.shop_id
                datalist.add(MultiItemTypeListData(bean, 2))
            }
        }
        datalist.add(MultiItemTypeListData(data, 3))

        // All rows are rebuilt, so the whole list is notified; the adapter already exists because
        // initView sets it up before the refresh starts.
        adapter?.notifyDataSetChanged()
    }

    private fun initRecyclerView() {
        // The adapter wraps this same datalist instance, so setViewData only has to mutate the
        // list and notify.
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
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                // The row type is read straight from itemMultiType, so only the values 1, 2 and 3
                // registered below have a layout.
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            }
            // 1: shop header, 2: goods row, 3: refund form
            multiTypeDelegate
                .registerItemType(
                    1,
                    R.layout.activity_order_confirm_order_start
                )
                .registerItemType(
                    2,
                    R.layout.activity_order_list_item_goods
                )
                .registerItemType(
                    3,
                    R.layout.activity_order_back_bottom
                )
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            // A type outside 1 to 3 falls through and binds nothing.
            when (item!!.itemMultiType) {
                1 -> {
                    // The cast holds because setViewData adds the order bean itself under type 1
                    // and type 3, and product beans under type 2.
                    val data = item.bean as OrderDetailNewBean
                    helper!!.setText(R.id.shop_name, data.shopname)
                }
                2 -> {
                    val data = item.bean as OrderListProduct
                    val coverUrl: ImageView =
                        helper!!.getView(R.id.coverUrl)
                    coverUrl.displayImage(data.image)
                    helper.setText(R.id.productTitle, data.product_name)
                    helper.setText(R.id.gg_name, data.gg_name)
                    helper.setText(R.id.price, data.price)
                    // The quantity is shown with an X prefix; for example, a number of 2 shows as
                    // "X2".
                    helper.setText(R.id.number, "X" + data.number)
                }
                3 -> {
                    // The image list and the click handlers are set again on every bind of the
                    // form row.
                    initMulitImageRecyclerView(helper!!.getView(R.id.mulitImageRecyclerView))
                    helper.getView<View>(R.id.tv_back_reason).onClick {
                        popReason()
                    }
                    // goodsBean is the product chosen in setViewData, so the refund amount comes
                    // from that product only; with an empty product list this throws.
                    helper.setText(R.id.product_total, goodsBean!!.product_total ?: "")
                    tv_back_reason = helper.getView(R.id.tv_back_reason)
                    helper.getView<View>(R.id.tv_to_submit).onClick {
                        submitBack()
                    }
                }
            }
        }
    }

    fun submitBack() {
        if (goodsBean == null) {
            return
        }
        // An empty reason text stops submission with a toast before any confirmation dialog
        // appears.
        if (TextUtils.isEmpty(tv_back_reason?.text.toString())) {
            ToastUtils.showToast("请选择退款理由")
            return
        }
        IAlertDialog(this,
            "确定提交？", object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {
                    // The form is posted only when postMulitImage invokes this lambda, not
                    // directly on confirm.
                    postMulitImage { submitBackNet() }
                }
            }
        ).show()
    }

    private fun submitBackNet() {
        // The fields are looked up inside the last row's ll_context, so the form row must have a
        // bound view and ll_context must be a LinearLayout for the cast below.
        val viewByPosition = adapter!!.getViewByPosition(
            recyclerView,
            datalist.size - 1,
            R.id.ll_context
        )
        val view = viewByPosition as LinearLayout
        val refundExplain = view.findViewById<TextView>(R.id.refund_explain)
        val expressNumber = view.findViewById<TextView>(R.id.express_number)
        val expressName = view.findViewById<TextView>(R.id.express_name)
        val tel = view.findViewById<TextView>(R.id.tel)
        val map: HashMap<String, String?> = HashMap()
        map["p_id"] = orderId
        map["express_number"] = expressNumber.text.toString()
        map["express_name"] = expressName.text.toString()
        map["tel"] = tel.text.toString()
        map["reason_type"] = tv_back_reason?.text.toString()
        map["refund_explain"] = refundExplain.text.toString()
        // The refund price is the chosen product's product_total, the same value the form row
        // displays.
        map["price"] = goodsBean!!.product_total ?: ""
        map["images"] = getUpdateImageListString()
        postData("/Pcenter/backgoods", map,
            object : DialogCallback<ResponseBean<AResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                    // On success, the server message is shown, RESULT_OK goes back to the caller,
                    // and the screen closes.
                    ToastUtils.showToast(response.body().msg)
                    setResult(RESULT_OK)
                    finish()
                }
            })
    }

    // Opens a full-width dialog anchored to the bottom; it can be closed by tapping outside it or
    // with the cancel button.
    fun popReason() {
        val popDialog =
            AlertDialogUtils(
                this,
                R.layout.dialog_order_back_reason,
                AlertDialogUtils.LayoutWithStyle.FULL,
                Gravity.BOTTOM,
                "",
                null
            )
        popDialog.show()
        popDialog.setCanceledOnTouchOutside(true)
        popDialog.setCancelable(true)
        popDialog.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            popDialog.dismiss()
        }
    }

    // The View-only public signature matches what a layout onClick attribute calls. It requires v
    // to be a RadioButton and the form row to have bound tv_back_reason.
    fun onRadioButtonClick(v: View) {
        tv_back_reason!!.text = (v as RadioButton).text
    }
}
