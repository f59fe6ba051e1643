/*
 * Lets a user reset a password by phone. A tap on tv_getSMS checks the phone field, posts it to
 * /sms/send and, on success, starts a countdown that locks the phone field and the code button. A
 * tap on tv_submit checks the inputs locally and posts the phone, both passwords and the SMS code
 * to /Login/findpass. Both requests go through postData with a DialogCallback, and a successful
 * reset returns to LoginActivity and finishes this screen.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.LoginResultBean
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import kotlinx.android.synthetic.main.activity_forgotpwd.*
import java.util.HashMap
import java.util.concurrent.TimeUnit

class ForgotPwdActivity : BaseUIActivity(R.layout.activity_forgotpwd) {

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("")

        findViewById<TextView>(R.id.tv_getSMS).onClick {
            getSMS()
        }
        findViewById<TextView>(R.id.tv_submit).onClick {
            sumit()
        }
    }

    private fun getSMS(){
        // Only an empty phone field is rejected; the number's format is not checked here.
        if(username.text.isNullOrEmpty()){
            ToastUtils.showToast("手机号码无效")
            return
        }
        getMobileCode()
    }

    private fun getMobileCode() {
        val map = HashMap<String, String>()
        map["mobile"] = username.text.toString()
        map["event"] = "changepwd"
        // The countdown starts only in onSuccess, so a failed send leaves the code button enabled.
        postData("/sms/send",map,object :DialogCallback<ResponseBean<AResultBean>>(this@ForgotPwdActivity){
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast(""+response.body().msg)
                time(60)
            }

        })
    }

    private fun sumit(){
        if(username.text.isNullOrEmpty()){
            ToastUtils.showToast("手机号码无效")
            return
        }
        if(newPassword.text.isNullOrEmpty()){
            ToastUtils.showToast("请输入新密码")
            return
        }
        // TextUtils.equals compares the text content; the SMS code field is sent as typed, with no
        // local check.
        if(!TextUtils.equals(newPassword.text.toString(),password.text.toString())){
            ToastUtils.showToast("两次密码输入不一致")
            return
        }
        val map = HashMap<String, String>()
        map["tel"] = username.text.toString()
        map["password"] = password.text.toString()
        map["repassword"] = newPassword.text.toString()
        map["captcha"] = verification.text.toString()
        postData("/Login/findpass",map,object :DialogCallback<ResponseBean<LoginResultBean>>(this@ForgotPwdActivity){
            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                ToastUtils.showToast(""+response.body().msg)
                toMainActivituy()
            }

        })
    }
    private fun toMainActivituy(){
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP returns to an existing LoginActivity below this screen instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }

    /**
     * interval emits 0, 1, 2, … once a second, so the map gives count, count-1, …, and
     * take(count+1) stops after 0. With count 60, the label shows 60 down to 0 over 61 ticks, then
     * doOnComplete re-enables both views and restores the button text.
     */
    private fun time(count: Long) {
        username.isEnabled = false
        tv_getSMS.isEnabled = false
        // interval ticks off the main thread, so observeOn moves the emissions to the main thread
        // before the views are touched.
        addDisposable(
            Observable.interval(1, TimeUnit.SECONDS)
                .map {
                    count - it
                }
                .take(count+1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    tv_getSMS.isEnabled = true
                    username.isEnabled = true
                    tv_getSMS.text = "获取验证码"
                }.subscribe {
                    tv_getSMS.text = "" + it + "秒"
                })
    }
}
