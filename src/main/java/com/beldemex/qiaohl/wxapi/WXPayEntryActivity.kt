/*
 * Receives the WeChat SDK's payment result. onCreate and onNewIntent hand the incoming Intent to
 * an IWXAPI built from App.wxId, and that IWXAPI calls onResp back on this activity. For a pay
 * response, code 0 opens OrderListActivity through ShowPayEnd, while -1, -2 and any other code
 * show a toast and close the screen. startPayEvent takes order_id from a sticky PayStartEvent and
 * then removes that event.
 */
package com.beldemex.qiaohl.wxapi

import android.content.Intent
import android.os.Bundle
import com.beldemex.qiaohl.App
import com.beldemex.qiaohl.activity.OrderListActivity
import com.beldemex.qiaohl.event.PayStartEvent
import com.ralrarel.base.BaseActivity
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.utils.OkLogger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 微信支付
 */
class WXPayEntryActivity : BaseActivity(0) , IWXAPIEventHandler {
    private var api :IWXAPI? = null
    var order_id:String?=""
    override fun initView(savedInstanceState: Bundle?) {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(this,App.wxId)
        api!!.handleIntent(intent,this)
        OkLogger.e("----------------WXPayEntryActivity 支付进入")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api!!.handleIntent(intent,this)
    }

    override fun onReq(baseReq: BaseReq) {
        OkLogger.e("----------------微信支付onReq：")
    }
    /**
     * Starts the order list before finishing, so the order list is what shows once this screen
     * closes.
     */
    fun ShowPayEnd(){
        OkLogger.e("----------------微信支付成功结束---")
        startActivity(Intent(this,OrderListActivity::class.java))
        finish()
    }
    override fun onResp(resp: BaseResp) {
        OkLogger.e("----------------onResp支付 - errCode:"+resp.errCode)
        OkLogger.e("----------------onResp支付 - errCode:"+resp.type)
        // A response of any other type falls through with no action and leaves this activity open.
        if(resp.type == ConstantsAPI.COMMAND_PAY_BY_WX){
            when(resp.errCode){
                0 -> {
                    ShowPayEnd()
                }
                -1-> {
                    ToastUtils.showToast("支付失败")
                    finish()
                }
                -2-> {
                    ToastUtils.showToast("支付取消")
                    finish()
                }
                else->{
                    ToastUtils.showToast("支付失败")
                    finish()
                }
            }
        }
    }
    override fun fouceLoginOut(msg: String?) {
    }
    /**
     * Because delivery is sticky, a PayStartEvent posted before this subscriber registered still
     * arrives. Removing it afterwards stops later subscribers from receiving the same order again.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    fun startPayEvent(event: PayStartEvent){
        this.order_id=event.order_id
        EventBus.getDefault().removeStickyEvent(event)
    }
}
