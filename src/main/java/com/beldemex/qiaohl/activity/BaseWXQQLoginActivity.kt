/*
 * Base activity that starts QQ or WeChat login and leaves the WeChat step to subclasses. For QQ,
 * checkQQLogin creates mTencent and then either reuses a valid session or opens the QQ login UI.
 * The QQ result comes back through onActivityResult into a QQLoginCallback. initOpenidAndToken
 * then stores the token and openid on mTencent, and qq_login posts them to the server. For WeChat,
 * checkWXLogin sends a SendAuth request. The returned code arrives as an EventWXGetCodeEvent and
 * is passed to weChatLoginResult. checkQQLogin must run before any QQ callback, because mTencent
 * is lateinit.
 */
package com.beldemex.qiaohl.activity

import android.text.TextUtils
import com.beldemex.qiaohl.event.EventWXGetCodeEvent
import com.ralrarel.base.BaseActivity
import com.ralrarel.callbck.StringCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.tencent.connect.common.Constants
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import android.content.Intent
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

/**
 * 微信qq登录
 */
abstract class BaseWXQQLoginActivity(userLayoutId: Int) : BaseActivity(userLayoutId) {
    lateinit var mTencent: Tencent
    fun checkQQLogin() {
        ToastUtils.showToast("正在启动QQ，请稍后！")
        // A new instance replaces mTencent on every call.
        mTencent = Tencent.createInstance("", this.applicationContext)
        if (!mTencent.isSessionValid) {
            // With a valid session the login UI is skipped and the stored token is posted right
            // away.
            mTencent.login(this, SCOPE, QQLoginCallback(), true)
        } else {
            val tokenValue = mTencent.getAccessToken()
            val openId = mTencent.openId
            qq_login(tokenValue, openId)
        }

    }

    /**
     * Comma-separated permission list that is passed to the QQ login request.
     */
    val SCOPE = "get_user_info, get_simple_userinfo, add_share"

    inner class QQLoginCallback : IUiListener {
        override fun onComplete(response: Any) {
            val jsonResponse = response as JSONObject
            // An empty JSON object counts as a failed login.
            if (null != jsonResponse && jsonResponse.length() != 0) {
                initOpenidAndToken(jsonResponse)
            } else {
                ToastUtils.showToast("登录失败，请重试")
            }
        }

        override fun onError(uiError: UiError) {
            OkLogger.e("----------qqlogin :onError" + uiError.errorMessage)
            ToastUtils.showToast(uiError.errorMessage)
        }

        /**
         * Cancelling shows no message and sends nothing.
         */
        override fun onCancel() {

        }
    }

    private fun qq_login(access_token: String, openid: String) {
        val map = HashMap<String, String>()
        map.put("openid", openid)
        map.put("access_token", access_token)
        postData("/login/qq_login", map, object : StringCallback() {
            override fun onSuccess(response: Response<String>?) {
            }
        })
    }

    /**
     * 初始化openid和token信息, 按照约定, json中有access_token, expires_in, openid3个字段即可认为获取到授权码
     * @param jsonObject
     */
    fun initOpenidAndToken(jsonObject: JSONObject) {
        try {
            // getString throws if any of the three keys is missing. The catch below swallows that,
            // so login stops without feedback.
            val token = jsonObject.getString("access_token")
            val expires = jsonObject.getString("expires_in")
            val openId = jsonObject.getString("openid")
            // Only when all three values are non-empty is the session stored and the server call
            // made.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
                mTencent.setAccessToken(token, expires)
                mTencent.openId = openId
                val tokenValue = mTencent.getAccessToken()
                val openIdValue = mTencent.openId
                qq_login(tokenValue, openIdValue)
            }
        } catch (e: Exception) {
        }

    }


    //---------------------------微信登录---------------------
    fun checkWXLogin() {
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true)
        if (wxapi != null) {
            wxapi!!.registerApp("YOUR_WX_APP_ID")
        }
        // If WeChat is not installed, the method shows a toast and returns before any request is
        // sent.
        if (!wxapi!!.isWXAppInstalled) {//检测是否安装微信
            ToastUtils.showToast("您手机尚未安装微信，请安装后再登录")
            return
        }
        ToastUtils.showToast("正在启动微信，请稍后！")
        val req = SendAuth.Req()
        req.scope = "snsapi_userinfo"
        req.state = "wechat_sdk_xb_live_state"
        wxapi!!.sendReq(req)
    }

    var wxapi: IWXAPI? = null

    /**
     * EventBus delivers this only while the activity is registered with it.
     */
    @Subscribe
    fun onEventMainThread(event: EventWXGetCodeEvent) {
        weChatLoginResult(event.code)
    }

    abstract fun weChatLoginResult(wxCode: String)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the QQ login request codes are forwarded to the Tencent SDK, each with a fresh
        // callback; super still gets every result.
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, QQLoginCallback())
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
