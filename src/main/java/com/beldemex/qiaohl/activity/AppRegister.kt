/*
 * Each time this receiver gets a broadcast, it creates a WeChat IWXAPI for the app id and
 * registers the app with WeChat.
 */
package com.beldemex.qiaohl.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 收到广播时向微信注册 App
 */
class AppRegister: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID")
        api.registerApp("YOUR_WX_APP_ID")
    }
}
