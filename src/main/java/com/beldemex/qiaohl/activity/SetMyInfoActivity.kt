/*
 * Lets the user view and edit their profile: the avatar, user_name and hlid. Tapping the avatar
 * opens a camera-or-gallery menu under request code 800, and the matching result uploads the
 * images and sends the resulting string as user_img. Tapping the nickname row opens a dialog whose
 * confirm button sends user_name. Both edits go through updateUserHeadPicture, which refetches
 * user info on success, and onResume refetches it too, so the views show server data after each
 * edit and each return.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.PersonInfo
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.AlertDialogUtils
import com.ralrarel.utils.ToastUtils
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class SetMyInfoActivity : BaseUIActivity(R.layout.activity_myinfo) {
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("")
        findViewById<LinearLayout>(R.id.to_change_nickname).onClick {
            changenickName()
        }

        findViewById<QMUIRadiusImageView>(R.id.userhead).onClick {
            // 800 must match the requestCode checked in onActivityResult.
            showChooseCameraOrGalleryMenu(800)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 800) {
            // The head update runs in the callback given to postMulitImage, so it follows the
            // upload step.
            postMulitImage {
                updateUserHeadPicture(getUpdateImageListString(), null)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        getUserInfo {
            initDataView(it!!)
        }
    }


    /**
     * Null user_name and hlid show as empty text, and R.mipmap.temphead is passed along with the
     * image URL.
     */
    fun initDataView(userBean: PersonInfo) {
        findViewById<QMUIRadiusImageView>(R.id.userhead).displayImage(userBean.user_img, R.mipmap.temphead)
        findViewById<TextView>(R.id.user_name).text = userBean.user_name ?: ""
        findViewById<TextView>(R.id.hlid).text = userBean.hlid ?: ""
    }

    /**
     * Serves both edits, because only non-empty arguments go into the form: (null, "Tom") posts
     * just user_name=Tom and leaves user_img out. On success it toasts the server msg and
     * refetches user info to redraw the views.
     */
    private fun updateUserHeadPicture(headPicture: String?, nick_name: String?) {
        val map = HashMap<String, String>()
        if (!headPicture.isNullOrEmpty()) map["user_img"] = headPicture
        if (!nick_name.isNullOrEmpty()) map["user_name"] = nick_name
        postData("/Pcenter/useredit", map, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast("" + response.body().msg)
                getUserInfo { initDataView(it!!) }
            }
        })
    }


    private fun changenickName() {
        val nickNameDialog = AlertDialogUtils(this, R.layout.dialog_change_nickname, AlertDialogUtils.LayoutWithStyle.FULL_CUT_60, Gravity.CENTER, "", null)
        nickNameDialog.show()
        nickNameDialog.setCanceledOnTouchOutside(true)
        nickNameDialog.setCancelable(true)

        val nickName = nickNameDialog.findViewById<EditText>(R.id.tv_nickName)
        // Pre-fills the field with the name currently shown, as set by initDataView.
        nickName.setText(findViewById<TextView>(R.id.user_name).text)

        val confirm = nickNameDialog.findViewById<View>(R.id.tv_tips_dialog_confirm)
        confirm.setOnClickListener {
            // The dialog closes as soon as the request is posted, without waiting for the
            // response.
            updateUserHeadPicture(null, nickName.text.toString())
            nickNameDialog.dismiss()
        }

        val cancel = nickNameDialog.findViewById<View>(R.id.tv_tips_dialog_cancel)
        cancel.setOnClickListener({
            nickNameDialog.dismiss()
        })
    }
}
