/*
 * Loads one order and shows a comment form for a single product in it. initView reads the ids from
 * the intent, binds the adapter and starts a refresh whose handler calls getDetail; the response
 * goes to setViewData, which rebuilds the shared datalist as a header row, matching product rows
 * and a form row. The adapter draws each row by its type, and the form's submit button goes
 * through a confirm dialog and postMulitImage to submitCommentNet. submitCommentNet reads the
 * rating and text from the form row, posts them, and closes the screen with RESULT_OK. orderBean,
 * goodsBean and datalist carry state between these steps.
 */
package com.beldemex.qiaohl.activity

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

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
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

class OrderCommentActivity : BaseUIActivity(R.layout.activity_order_back) {
    /**
     * Stays empty unless the intent has an orderId extra; a null or empty value makes initView
     * close the screen.
     */
    var orderId: String? = ""
    var shop_id: String? = ""
    /**
     * Picks which product of the order gets a row, and is sent as both product ids on submit.
     */
    var goods_id: String? = ""
    var orderBean: OrderDetailNewBean? = null
    /**
     * Set only when a product's id matches goods_id; submitComment returns early while it is null.
     */
    var goodsBean: OrderListProduct? = null
    var adapter: OrderDetailAdapter? = null
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("发表评价")


        // shop_id and goods_id are read only when orderId is present; otherwise all three keep
        // their empty defaults.
        if (intent != null && intent.hasExtra("orderId")) {
            orderId = intent.getStringExtra("orderId")
            shop_id = intent.getStringExtra("shop_id")
            goods_id = intent.getStringExtra("goods_id")

        }
        // Returns before any list or refresh setup, so no request is made without an order id.
        if (orderId.isNullOrEmpty()) {
            showDialogPanelWithFinish("未找到该订单")
            return
        }


        // The adapter must exist before the refresh below, because setViewData only notifies an
        // adapter that is already bound.
        initRecyclerView()

        // Load more is switched off, so refreshing is the only path that reloads the order.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {

                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getDetail()
                }


            })

        // Starts a refresh at once, which calls onRefresh and so getDetail, so the first load
        // takes the same path as a manual pull.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    /**
     * Posts the order id as p_id and hands the refresh layout to the callback; only a non-null
     * data body reaches setViewData.
     */
    private fun getDetail() {
        val map = HashMap<String, String?>()
        map["p_id"] = orderId
        postData("/Pcenter/orderinfo", map, object : JsonCallbackRefreshLayout<ResponseBean<OrderDetailNewBean>>(
            this@OrderCommentActivity,
            findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        ) {
            override fun onSuccess(response: Response<ResponseBean<OrderDetailNewBean>>) {
                response.body()?.data?.let { setViewData(it) }
            }

        })
    }

    /**
     * The same list instance is given to the adapter in initRecyclerView, so setViewData changes
     * it in place rather than replacing it.
     */
    var datalist = ArrayList<MultiItemTypeListData>()
    /**
     * 设置视图数据
     */
    private fun setViewData(data: OrderDetailNewBean?) {
        // Rows are rebuilt in a fixed order: one type 1 header, a type 2 row per product whose id
        // equals goods_id, then one type 3 form. For example, three products with one match give
        // three rows, and no match gives two rows.
        orderBean = data

        datalist.clear()
        datalist.add(MultiItemTypeListData(data, 1))
        data!!.product.forEach {
            // A later match overwrites goodsBean and still adds its own row.
            if (TextUtils.equals(it.id, goods_id)) {
                goodsBean = it
                datalist.add(MultiItemTypeListData(it, 2))
            }
        }
        // The form row must stay last, because submitCommentNet looks it up at position
        // datalist.size - 1.
        datalist.add(MultiItemTypeListData(data, 3))

        adapter?.notifyDataSetChanged()

    }

    private fun initRecyclerView() {
        adapter = OrderDetailAdapter(datalist)
        adapter!!.bindToRecyclerView(findViewById(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        adapter!!.disableLoadMoreIfNotFullPage(findViewById(R.id.recyclerView))
        adapter!!.notifyDataSetChanged()
    }


    /**
     * Inner class, so convert can call the activity's submitComment and image helpers;
     * itemMultiType selects one of the three registered layouts.
     */
    inner class OrderDetailAdapter(data: ArrayList<MultiItemTypeListData>?) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            }
            multiTypeDelegate
                .registerItemType(1, R.layout.activity_order_confirm_order_start)
                .registerItemType(2, R.layout.activity_order_list_item_goods)
                .registerItemType(3, R.layout.activity_order_comment_bottom)

        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            // The casts depend on setViewData pairing types 1 and 3 with the order bean and type 2
            // with a product.
            when (item!!.itemMultiType) {
                1 -> {
                    val bean = item.bean as OrderDetailNewBean
                    helper!!.setText(R.id.shop_name, bean.shopname)
                }
                2 -> {
                    val product = item.bean as OrderListProduct
                    val productCoverUrl = helper!!.getView<ImageView>(R.id.coverUrl)
                    productCoverUrl.displayImage(product.image)
                    helper.setText(R.id.productTitle, product.product_name)
                    helper.setText(R.id.gg_name, product.gg_name)
                    helper.setText(R.id.price, product.price)
                    // Quantity gets an X prefix, so a number of 2 shows as X2.
                    helper.setText(R.id.number, "X" + product.number)
                }
                3 -> {
                    // Runs every time the form row is bound, so the image list and the click
                    // listener are set up again on each rebind.
                    initMulitImageRecyclerView(helper!!.getView(R.id.mulitImageRecyclerView))
                    helper.getView<View>(R.id.tv_to_submit).onClick {
                        submitComment()
                    }
                }
            }
        }


    }


    /**
     * 提交评论
     */
    fun submitComment() {
        if (goodsBean == null) {
            return
        }
        // Only the confirm button continues: images go first through postMulitImage, and its
        // callback then posts the comment.
        IAlertDialog(this, "确定提交？", DialogInterface.OnClickListener { dialog, which ->
            postMulitImage {
                submitCommentNet()
            }
        }).show()

    }


    /**
     * 提交评论
     */
    internal fun submitCommentNet() {
        // Reads the live inputs from the last row, so that row must be bound to a view when this
        // runs.
        val bottomLayout =
            adapter!!.getViewByPosition(findViewById(R.id.recyclerView), datalist.size - 1, R.id.ll_context) as LinearLayout

        val ratingStar = bottomLayout.findViewById<RatingBar>(R.id.scorebar)
        val comment = bottomLayout.findViewById<EditText>(R.id.et_content)

        val map = HashMap<String, String?>()
        map["order_num"] = orderBean!!.order_num
        map["order_product_id"] = goods_id//订单商品id,
        map["product_id"] = goods_id//订单商品id,
        // The rating is truncated to a whole number, so 3.5 stars is sent as 3.
        map["star"] = ratingStar.rating.toInt().toString()
        map["content"] = comment.text.toString()
        map["image"] = getUpdateImageListString()



        postData("/Pcenter/goodspl", map,
            object : DialogCallback<ResponseBean<AResultBean>>(this@OrderCommentActivity) {
                // Shows the server message, then sets RESULT_OK for the caller before closing the
                // screen.
                override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                    ToastUtils.showToast(response.body().msg)
                    setResult(Activity.RESULT_OK)
                    finish()

                }
            })
    }

    /**
     * Shows a full-width dialog at the bottom of the screen; the cancel button, the back key and a
     * touch outside all dismiss it.
     */
    private fun popReason() {
        val alertDialogUtils =
            AlertDialogUtils(
                this,
                R.layout.dialog_order_back_reason,
                AlertDialogUtils.LayoutWithStyle.FULL,
                Gravity.BOTTOM, "", null
            )
        alertDialogUtils.show()
        alertDialogUtils.setCanceledOnTouchOutside(true)
        alertDialogUtils.setCancelable(true)
        val view = alertDialogUtils.findViewById<View>(R.id.tv_cancel)
        view.setOnClickListener {
            alertDialogUtils.dismiss()
        }
    }

}
