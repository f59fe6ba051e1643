/*
 * Receives the WeChat SDK's callback after a login or message-send request. onCreate and
 * onNewIntent pass the incoming Intent to an IWXAPI built from App.wxId, and that IWXAPI calls
 * onReq or onResp back on this activity. For a successful login, onResp posts the returned auth
 * code on the default EventBus as an EventWXGetCodeEvent.
 */
package com.beldemex.qiaohl.wxapi

import android.content.Intent
import android.os.Bundle
import com.beldemex.qiaohl.App
import com.beldemex.qiaohl.event.EventWXGetCodeEvent
import com.ralrarel.base.BaseActivity
import com.lzy.okgo.utils.OkLogger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.greenrobot.eventbus.EventBus

/**
 * 微信登录的回调
 */
class WXEntryActivity : BaseActivity(0) , IWXAPIEventHandler {
    /**
     * Created in onCreate; onNewIntent dereferences it with !!, which holds because onNewIntent
     * only reaches an activity instance that has already been created.
     */
    private var api :IWXAPI? = null

    override fun initView(savedInstanceState: Bundle?) {
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        api = WXAPIFactory.createWXAPI(this,App.wxId)
        api!!.handleIntent(intent,this)
        OkLogger.e("----------------WXEntryActivity 登录进入")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored Intent so later getIntent() calls see the new callback data, not the
        // Intent that started the activity.
        setIntent(intent)
        api!!.handleIntent(intent,this)
    }

    override fun onReq(baseReq: BaseReq) {
        OkLogger.e("----------------微信登录onReq：")
    }

    override fun onResp(resp: BaseResp) {
        OkLogger.e("----------------微信登录onResp - resp.errCode:"+resp.errCode+"      resp.type:"+resp.type)
        // A response to a message sent to WeChat closes the screen whatever its error code is: 0,
        // -1, -2 or any other.
        if (resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            when (resp.errCode) {
                0->run {
                    finish()
                }
                -1->run {
                    finish()
                }
                -2->run {
                    finish()
                }
                else->run {
                    finish()
                }
            }
        }
        // Every login result finishes the activity; only OK hands a code on.
        if(resp.type == ConstantsAPI.COMMAND_SENDAUTH){
            when(resp.errCode){
                ErrCode.ERR_OK->{
                    // The cast relies on an auth-type response being a SendAuth.Resp; any other
                    // subclass would throw ClassCastException here.
                    val code = (resp as SendAuth.Resp).code
                    OkLogger.e("----------------微信登录onResp - ConstantsAPI.COMMAND_SENDAUTH:"+code)
                    EventBus.getDefault().post(EventWXGetCodeEvent(code))
                    finish()
                }
                ErrCode.ERR_USER_CANCEL->{
                    finish()
                }
                ErrCode.ERR_AUTH_DENIED->{
                    finish()
                }
                else->{
                    finish()
                }
            }
        }
    }
    override fun fouceLoginOut(msg: String?) {
    }
}
