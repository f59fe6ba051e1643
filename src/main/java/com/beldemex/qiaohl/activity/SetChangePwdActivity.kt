/*
 * Lets the user change their password by SMS verification: it shows the account phone number from
 * getUserInfo, requests a code for it, then posts the new password with that code and logs the
 * user out. The click handlers in initView drive everything: the SMS button calls getMobileCode,
 * whose success starts the countdown in time, and the submit button asks for confirmation before
 * verificationCode checks the fields and posts. Both requests read the phone from tv_myphone, so
 * initDataView must have filled it first.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.LoginResultBean
import com.beldemex.qiaohl.bean.PersonInfo
import com.ralrarel.UserUtils
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import kotlinx.android.synthetic.main.activity_change_pwd.*
import java.util.HashMap
import java.util.concurrent.TimeUnit

class SetChangePwdActivity : BaseUIActivity(R.layout.activity_change_pwd) {

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("修改密码")
        // The !! throws if getUserInfo hands back null, so the screen depends on a loaded user.
        getUserInfo {
            initDataView(it!!)
        }
        tv_getSMS.onClick { getSMS() }
        tv_to_submit.onClick {
            IAlertDialog(this, "确定要修改密码？") { _, _ ->
                verificationCode()
            }.show()
        }
    }

    private fun initDataView(userBean: PersonInfo) {
        tv_myphone.text = userBean.tel ?: ""
    }

    private fun getSMS() {
        getMobileCode()

    }

    private fun getMobileCode() {
        val params = HashMap<String, String>()
        val phone = tv_myphone.text.toString().trim()
        params["mobile"] = phone
        params["event"] = "changepwd"
        // The countdown starts only in onSuccess, so a failed send leaves the SMS button enabled
        // for another try.
        postData("/sms/send", params, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast("" + response.body().msg)
                time(60)
            }

        })
    }

    // Counts down from l to 0 once per second, keeping the SMS button disabled meanwhile
    private fun time(l: Long) {
        tv_getSMS.isEnabled = false
        // interval emits 0, 1, 2… and map turns each tick t into l - t, so for l = 60 the button
        // reads 60秒 down to 0秒; take(l + 1) stops after those 61 values, which fires doOnComplete.
        addDisposable(
            Observable.interval(1, TimeUnit.SECONDS)
                .map { t -> l - t }
                .take(l + 1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    tv_getSMS.isEnabled = true
                    tv_getSMS.text = "获取验证码"
                }
                .subscribe {
                    tv_getSMS.text = "${it}秒"
                }
        )
    }

    fun verificationCode() {
        // Only emptiness is checked here; any other limits on the password or code are left to the
        // server.
        if (newpassword.text.isNullOrEmpty()) {
            ToastUtils.showToast("请输入密码")
            return
        }
        if (verification.text.isNullOrEmpty()) {
            ToastUtils.showToast("请输入验证码")
            return
        }
        val params = HashMap<String, String>()
        val phone = tv_myphone.text.toString().trim()
        params["tel"] = phone
        params["password"] = newpassword.text.toString()
        // repassword gets the same field as password, so the confirmation value always matches.
        params.put("repassword",newpassword.text.toString())
        params["captcha"] = verification.text.toString()
        postData("/Pcenter/findpass", params, object : DialogCallback<ResponseBean<LoginResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                ToastUtils.showToast("" + response.body().msg)
                exitLogin()
            }
        })
    }

    fun exitLogin() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra("fouceLoginOut", "111")
        // CLEAR_TOP with SINGLE_TOP closes the screens above an existing MainActivity and hands it
        // this intent instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        UserUtils.clearAll()
        finish()
    }
}
