/*
 * Shows the refund details for the order_num passed in the intent. initView reads the extra, and
 * showBackMoneyDetail posts it to /Pcenter/refundorderinfo and fills three text views from the
 * reply.
 */
package com.beldemex.qiaohl.activity

import android.os.Bundle
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.OrderBackMoneyResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_backmoney.*

class OrderBackMoneyDetailActivity : BaseUIActivity(R.layout.activity_backmoney) {
    var order_num: String? = null

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("退款详情")
        // Without an intent no request is sent and the views stay as laid out.
        if (intent == null) return
        order_num = intent.getStringExtra("order_num")
        showBackMoneyDetail()
    }

    private fun showBackMoneyDetail() {
        val map = HashMap<String, String?>()
        map["order_num"] = order_num
        postData("/Pcenter/refundorderinfo",
            map,
            object : DialogCallback<ResponseBean<OrderBackMoneyResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<OrderBackMoneyResultBean>>) {
                    // body() and data are used without null checks, so an empty body or missing
                    // data throws inside onSuccess.
                    val data = response.body().data
                    tv_order_num.text = data.order_num
                    // Several shops or refund entries are joined with the default ", " separator,
                    // e.g. shops A and B show as "A, B".
                    tv_shopname.text = data.shop.joinToString { it.shopname }
                    tv_refund_explain.text = data.refund.joinToString { it.refund_explain }
                }
            })
    }
}
