/*
 * Shows an agreement or about page as HTML in a WebView. initView first configures
 * webview_content, then reads the title and type from the launching intent. getAgreement then
 * picks which server request to send. Both request paths load the response's data string into the
 * same WebView.
 */
package com.beldemex.qiaohl.activity

import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.utils.MyWebViewClient
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import kotlinx.android.synthetic.main.activity_agreement.*

class AgreementActivity : BaseUIActivity(R.layout.activity_agreement) {

    protected override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("协议")
        initWebViewSet()
        // The default title "协议" stays unless the intent is present; with no intent no request is
        // sent and the page stays blank.
        if (intent != null) {
            setTitleWithBack(intent.getStringExtra("agreement_title"))
            // A missing extra defaults to 0, which requests the register agreement with types "1".
            agreement_type = intent.getIntExtra("agreement_type", 0)
            getAgreement()
        }
    }

    var agreement_type = 0

    fun getAgreement() {
        // Types 2, 3 and 4 pass the same number as a string. Type 10 loads the about page instead.
        // Any other value, for example 1, sends nothing.
        when (agreement_type) {
            0 -> getRegisterArgeement("1")
            10 -> aboutUS()
            2 -> getRegisterArgeement("2")
            3 -> getRegisterArgeement("3")
            4 -> getRegisterArgeement("4")
        }
    }

    private fun aboutUS() {
        val map = hashMapOf<String, String>()
        map["id"] = "676w43d6445sa03d21676"
        // Unlike the agreement requests, this one goes through getData rather than postData and
        // asks by a fixed id.
        getData("/homePage/queryById", map, object :
            DialogCallback<ResponseBean<String>>(this@AgreementActivity) {
            override fun onSuccess(response: Response<ResponseBean<String>>?) {

                // Appending "" turns a nullable data field into a String; a null field becomes the
                // text "null".
                webview_content.loadData(
                    response!!.body().data + "",
                    "text/html; charset=UTF-8",
                    null
                )
            }
        })
    }

    /*
     * 注册协议
     */
    private fun getRegisterArgeement(types: String) {
        val map = hashMapOf<String, String>()
        map["types"] = types
        // The server chooses which setting text to return from the types value.
        postData("/Common/getSetting", map, object :
            DialogCallback<ResponseBean<String>>(this@AgreementActivity) {
            override fun onSuccess(response: Response<ResponseBean<String>>?) {
                webview_content.loadData(
                    response!!.body().data + "",
                    "text/html; charset=UTF-8",
                    null
                )
            }

        })
    }

    private fun initWebViewSet() {
        // SINGLE_COLUMN makes the page lay out in one column.
        webview_content.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        webview_content.getSettings().setJavaScriptEnabled(true)
        webview_content.getSettings().setBlockNetworkImage(false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop setMixedContentMode does not exist, hence the version check. From
            // Lollipop on, it lets http resources load inside an https page.
            webview_content.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webview_content.setWebViewClient(MyWebViewClient(webview_content))
    }
}
