/*
 * Collects feedback text and attached images and posts them to "/Pcenter/question". The steps run
 * in order: reject empty text, ask for confirmation, call postMulitImage, then submitConfim, which
 * reads the image list string. On success the server message is shown and the screen closes.
 */
package com.beldemex.qiaohl.activity

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedBackActivity : BaseUIActivity(R.layout.activity_feedback) {
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("问题与反馈")
        initMulitImageRecyclerView(mulit_image_recyclerView)
        tv_to_submit.onClick {
            submit()
        }
    }
    private fun submit(){
        // Only a completely empty text is rejected. Whitespace-only text passes because it is not
        // trimmed.
        if(TextUtils.isEmpty(et_content.text.toString())){
            ToastUtils.showToast("请输入反馈的内容")
            return
        }
        IAlertDialog(this,"确定提交？",DialogInterface.OnClickListener { dialog, which ->
            postMulitImage {
                // submitConfim is started only from the block given to postMulitImage, not
                // directly from the dialog.
                submitConfim()
            }

            // The dialog closes right after postMulitImage is called, without waiting for that
            // block to run.
            dialog.dismiss()
        }).show()
    }

    private fun submitConfim(){
        val params = HashMap<String, String>()
        params["content"]=et_content.text.toString()
        params["images"]=getUpdateImageListString()
        postData("/Pcenter/question", params, object : DialogCallback<ResponseBean<AResultBean>>(this){

            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast(response.body().msg)

                // The screen closes only on success, so the typed text stays in place if the
                // request fails.
                finish()
            }


        })
    }

}
