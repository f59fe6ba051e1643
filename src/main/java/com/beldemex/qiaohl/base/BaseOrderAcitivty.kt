/*
 * Gives order screens a shared set of actions: each one confirms through an IAlertDialog, posts
 * its parameters with postData and, on success, refreshes the SmartRefreshLayout with id
 * refreshLayout, so subclass layouts must contain that view. Payment starts at toStartPay, which
 * picks Alipay or WeChat; both paths first post the order number and amount to the server to get
 * signed payment data. The Alipay result comes back from a worker thread through mHandler, and a
 * success ends in payend, which opens the order list and closes this screen. The WeChat path posts
 * a sticky PayStartEvent and hands a PayReq to the WeChat app.
 */
package com.beldemex.qiaohl.base

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.alipay.sdk.app.PayTask
import com.beldemex.qiaohl.App
import com.beldemex.qiaohl.activity.OrderBackMoneyDetailActivity
import com.beldemex.qiaohl.activity.OrderListActivity
import com.beldemex.qiaohl.bean.OrderListBean
import com.beldemex.qiaohl.bean.PayWXResultBean
import com.beldemex.qiaohl.event.PayStartEvent
import com.beldemex.qiaohl.utils.PayResult
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.beldemex.qiaohl.R
import org.greenrobot.eventbus.EventBus

abstract class BaseOrderAcitivty(userLayoutId : Int) : BaseUIActivity(userLayoutId){

    /**
     * The lookup is null-safe, so a screen without refreshLayout skips the refresh instead of
     * throwing.
     */
    fun autoRefresh() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.autoRefresh()
    }
    /**
     * 确认收货
     */
    fun confirmReceiptGoodsDialog(p_id:String?) {
        // The request is sent only from the dialog's click listener, which then dismisses the
        // dialog.
        IAlertDialog(this , "确认收货？" , DialogInterface.OnClickListener { dialog , which ->
            confirmReceiptGoods(p_id)
            dialog.dismiss()
        }).show()
    }

    /**
     * 退货退款详情
     */
    fun receiptMoneyDetail(order_num:String?){
        // The order number is passed unchanged, even when null, under the extra order_num.
        startActivity(Intent(this , OrderBackMoneyDetailActivity::class.java).putExtra(
                "order_num" , order_num
        ))
    }

    /**
     * On success the server's msg is shown as a toast and the list reloads through autoRefresh.
     */
    private fun confirmReceiptGoods(p_id:String?) {
        val params = HashMap<String , String?>()
        params["p_id"] = p_id

        postData("/Pcenter/is_get" , params , object :
                JsonCallbackRefreshLayout<ResponseBean<OrderListBean>>(this@BaseOrderAcitivty , findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            override fun onSuccess(response : Response<ResponseBean<OrderListBean>>) {
                ToastUtils.showToast("${response.body().msg}")
                autoRefresh()
            }
        })
    }


   fun toStartPay(payType : Int , order_num: String? ,amount:String?) {
        // Only payType 2 selects Alipay; every other value, including 0 or any unknown code, goes
        // to WeChat.
        if (payType == 2) {
            startZFB(order_num , amount)
        } else {
            startPayWX(order_num , amount)

        }
    }
    /**
     * 调取支付宝
     */
    private fun startZFB(order_num: String? ,amount:String?) {
        val params = HashMap<String , String?>()
        params["order_num"] = order_num
        params["amount"] = amount
        postData("/Pay/alipay" , params , object :
                JsonCallbackRefreshLayout<ResponseBean<String>>(this@BaseOrderAcitivty , findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            override fun onSuccess(response : Response<ResponseBean<String>>) {
                val zbfPayStr = response.body().data
                // This call resolves to the single-argument overload further down, which runs the
                // SDK payment with the returned order string.
                startZFB(zbfPayStr)
            }
        })
    }
    /**
     * Tags messages from the Alipay worker thread so that handleMessage ignores any other message.
     */
    private val SDK_PAY_FLAG = 1
    /**
     * Built with no looper argument while the activity is being constructed, so it handles
     * messages on the main thread, which lets the result branch show dialogs and start activities.
     */
    private val mHandler : Handler = object : Handler() {
        override fun handleMessage(msg : Message) {
            if (msg.what == SDK_PAY_FLAG) {
                @Suppress("UNCHECKED_CAST")
                val result = PayResult(msg.obj as Map<String , String>)
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                val resultInfo = result.result
                val resultStatus = result.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                OkLogger.e("支付返回resultStatus:$resultStatus")
                // On success, the out_trade_no from the SDK result, not the order_num sent
                // earlier, goes to payend as the order id; any other status only shows a failure
                // dialog whose button does nothing more.
                if (TextUtils.equals(resultStatus , "9000")) {
                    //跳转到订单列表
                    payend(true , result.out_trade_no)
                } else {
                    IAlertDialog(this@BaseOrderAcitivty , "支付失败" , DialogInterface.OnClickListener { _, _ ->
                    }).show()
                   }
            }
        }
    }

    /**
     * 调取微信
     */
    private fun startPayWX(order_num: String? ,amount:String?) {
        val params = HashMap<String , String?>()
        params["order_num"] = order_num
        params["amount"] = amount
        postData("/Pay/wxpay" , params , object :
                JsonCallbackRefreshLayout<ResponseBean<PayWXResultBean>>(this@BaseOrderAcitivty , findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            override fun onSuccess(response : Response<ResponseBean<PayWXResultBean>>) {
                val resultData = response.body().data
                // This call resolves to the PayWXResultBean overload, which launches the WeChat
                // client with the signed fields.
                startPayWX(order_num , resultData)
            }
        })
    }

    /**
     * 调取微信
     */
    private fun startPayWX(order_num: String? ,wxPayBean : PayWXResultBean) {
        ToastUtils.showLongToast("正在打开支付...")
        //支付通知
        EventBus.getDefault().postSticky(PayStartEvent(order_num))
        // The app id is stored on App before the API is created, and a null appid throws here.
        App.wxId = wxPayBean!!.appid!!
        val msgApi = WXAPIFactory.createWXAPI(this , App.wxId)
        msgApi.registerApp(wxPayBean!!.appid)
        if (!msgApi.isWXAppInstalled) {
            ToastUtils.showToast("您手机尚未安装微信，支付失败")
            return
        }
        val request = PayReq().apply {
            appId = wxPayBean!!.appid
            partnerId = wxPayBean!!.partnerid
            prepayId = wxPayBean!!.prepayid
            nonceStr = wxPayBean!!.noncestr
            timeStamp = wxPayBean!!.timestamp
            // The package value is fixed, while every other field is copied from the server's
            // prepay response.
            packageValue = "Sign=WXPay"
            sign = wxPayBean!!.sign
        }
        msgApi.sendReq(request)

    }

    /**
     * 取消订单
     */
    fun cancelOrder(p_id : String ,type:Int?=null) {
        // A type of 1 sends the cancellation to /Order/weidel_order; null or any other value uses
        // /Order/del_order.
        if (type != null && type == 1) {
            IAlertDialog(this , "确认取消订单？" , DialogInterface.OnClickListener { dialog , which ->
                cancelOrderNetW(p_id)
                dialog.dismiss()
            }).show()
        } else {
            IAlertDialog(this , "确认取消订单？" , DialogInterface.OnClickListener { dialog , which ->
                cancelOrderNet(p_id)
                dialog.dismiss()
            }).show()
        }

    }

    /**
     * The success handler refreshes through a direct lookup of refreshLayout, so the layout must
     * contain that view.
     */
    fun cancelOrderNet(p_id:String){
    val params = HashMap<String , String>()
    params["p_id"] = p_id

    postData("/Order/del_order" , params , object :
            JsonCallbackRefreshLayout<ResponseBean<AResultBean>>(this@BaseOrderAcitivty , findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
        override fun onSuccess(response : Response<ResponseBean<AResultBean>>) {
            ToastUtils.showToast(response.body().msg)
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
        }
    })
}
    fun cancelOrderNetW(p_id:String){
        val params = HashMap<String , String>()
        params["p_id"] = p_id

        postData("/Order/weidel_order" , params , object :
                JsonCallbackRefreshLayout<ResponseBean<AResultBean>>(this@BaseOrderAcitivty , findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            override fun onSuccess(response : Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast(response.body().msg)
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        })
    }

    /**
     * 删除订单
     */
    fun deleteOrder(order_num : String) {
        IAlertDialog(this , "确认删除订单？" , DialogInterface.OnClickListener { dialog , which ->
            deleteOrderNet(order_num)
            dialog.dismiss()
        }).show()
    }

    /**
     * The order number passed from deleteOrder is sent under the key order_id.
     */
    fun deleteOrderNet(order_id:String){
        val params = HashMap<String , String>()
        params["order_id"] = order_id

        postData("/Order/delorders", params , object :
                JsonCallbackRefreshLayout<ResponseBean<String>>(this@BaseOrderAcitivty , findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            override fun onSuccess(response : Response<ResponseBean<String>>) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
                // After a delete succeeds, the screen closes right after requesting the refresh.
                finish()
            }
        })
    }



    /*
  *撤销退款
  */
    fun requirbackOrder(order_num : String) {
        IAlertDialog(this , "确认撤销退款？" , DialogInterface.OnClickListener { dialog , which ->
            requirbackOrderNet(order_num)
            dialog.dismiss()

        }).show()
    }

    /*
         *撤销退款
         */
    fun requirbackOrderNet(order_num : String) {
        val params = HashMap<String , String>()
        params["order_num"] = order_num

        // Success only triggers a refresh and shows no message, unlike the cancel calls.
        postData("/Pcenter/notbackgoods" , params , object :
                JsonCallbackRefreshLayout<ResponseBean<String>>(this@BaseOrderAcitivty , findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            override fun onSuccess(response : Response<ResponseBean<String>>) {
               //刷新
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
            }
        })
    }

    /**
     * 走支付宝
     */
    private fun startZFB(zbfPayStr : String?) {
        // payV2 blocks until the payment finishes, so it runs on a new thread and its result map
        // comes back through mHandler under the SDK_PAY_FLAG tag.
        val payRunnable = Runnable {
            // 构造PayTask 对象
            val alipay = PayTask(this)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(zbfPayStr , true)
            Log.i("result msp：" , result.toString())
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        // 必须异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * A false isSuccess does nothing; on success the order list opens with the order number under
     * the extra orderId, and this screen finishes.
     */
    fun payend(isSuccess : Boolean , order_num : String?) {
        if (isSuccess) {
            //跳转到订单列表
            startActivity(Intent(this , OrderListActivity::class.java).putExtra(
                    "orderId" , order_num
            ))
            finish()
        }
    }
}
