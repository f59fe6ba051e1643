/*
 * Payment-complete screen with layout id 0, no view setup and a no-op forced-logout hook.
 */
package com.beldemex.qiaohl.activity

import android.os.Bundle

import com.ralrarel.base.BaseActivity

/**
 * 支付完成
 */
class PayEndActivity : BaseActivity(0) {
    override fun fouceLoginOut(msg: String?) {

    }

    var order_id: String? = ""

    override fun initView(savedInstanceState: Bundle?) {
    }

}
