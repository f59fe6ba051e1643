/*
 * Registers a user by phone number. initView reads an optional openid and access_token from the
 * launching intent and wires three click handlers. The SMS button posts the mobile number to
 * /sms/send and, on success, starts a 60-second countdown. Submit asks for confirmation, validates
 * the form and posts the code to /sms/check; only if that succeeds does it post the registration
 * to /Login/register. A successful registration stores the returned token and opens MainActivity,
 * finishing this screen.
 */
package com.beldemex.qiaohl.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.LoginResultBean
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
import kotlinx.android.synthetic.main.activity_register.*
import java.util.HashMap
import java.util.concurrent.TimeUnit

class RegisterActivity : BaseUIActivity(R.layout.activity_register) {
    /**
     * Null unless the launching intent carries it; register sends an empty string instead when it
     * is null or empty.
     */
    var openid: String? = null
    var access_token:String?=null
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("")
        intent?.run {
            openid = getStringExtra("openid")
            access_token=getStringExtra("access_token")
        }
        tv_getSMS.onClick {
            getSMS()
        }
        zhucexieyi.onClick {
            startActivity(Intent(this, AgreementActivity::class.java).putExtra("agreement_type", 0).putExtra("agreement_title", "示例商城服务条款"))
        }
        tv_to_submit.onClick {
            // Validation runs only after the user confirms, so any empty-field toast appears after
            // the dialog closes.
            IAlertDialog(this, "确定提交注册？", DialogInterface.OnClickListener { dialog, which ->
                verificationCode()
            }).show()
        }
    }


    private fun getSMS() {
        // Only emptiness is checked, so any non-empty text is sent as the mobile number.
        if (mobile.text.isNullOrEmpty()) {
            ToastUtils.showToast("手机号码无效")
            return
        }
        getMobileCode()
    }

    private fun getMobileCode() {
        val map = HashMap<String, String>()
        map["mobile"] = mobile.text.toString()
        postData("/sms/send", map, object :
            DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast("" + response.body().msg)
                // The countdown starts only after the server reports success, so a failed send
                // leaves the button usable.
                time(60)
            }
        })

    }


     /**
      * The checks run in order (mobile, password, matching passwords) and each stops with a toast.
      * The verification field is not checked here and is sent as typed.
      */
     internal fun verificationCode() {
        if (mobile.text.isNullOrEmpty()) {
            ToastUtils.showToast("手机号码无效")
            return
        }
        if (password.text.isNullOrEmpty()) {
            ToastUtils.showToast("请输入密码")
            return
        }
        if (!TextUtils.equals(password.text.toString(), password2.text.toString())) {
            ToastUtils.showToast("两次密码输入不一致")
            return
        }
        val map = HashMap<String, String>()
        map["mobile"] = mobile.text.toString()
        map["captcha"] = verification.text.toString()
        postData("/sms/check", map, object :
             DialogCallback<ResponseBean<LoginResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                // Registration is chained here so it runs only after the server accepts the code.
                register()
            }
        })
    }

     fun register() {
        val map = HashMap<String, String?>()
        // Both keys are always present. When openid is null or empty, both are sent as empty
        // strings; otherwise access_token is sent as read, which may be null.
        if(openid.isNullOrEmpty()){
            map["openid"] =""
            map["access_token"]=""
        }else{
            map["openid"] =openid
            map["access_token"]=access_token
        }
        map["tel"] = mobile.text.toString()
        map["password"] = password.text.toString()
        map["repassword"] = password2.text.toString()
        postData("/Login/register", map, object :
             DialogCallback<ResponseBean<LoginResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                ToastUtils.showToast("" + response.body().msg)
                // A null token is stored as an empty string, and navigation to MainActivity still
                // happens.
                saveUserInfo(response.body().data.token ?: "")
            }
        })
    }

     fun saveUserInfo(token: String) {
        UserUtils.setToken(token)
        toMainActivituy()
    }

    private fun toMainActivituy() {
        val i = Intent(this, MainActivity::class.java)
        // Together these flags bring an existing MainActivity to the front and clear the
        // activities above it, instead of stacking a new instance.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP.or(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        startActivity(i)
        finish()
    }

    // Counts down from l seconds on the SMS button, keeping the inputs disabled until done
    private fun time(l: Long) {
        mobile.isEnabled = false
        tv_getSMS.isEnabled = false
        // interval emits 0, 1, 2, … once per second. With l = 60, l - it gives 60 down to 0, and
        // take(l + 1) completes after the 0 label, about 61 seconds in.
        addDisposable(Observable.interval(1, TimeUnit.SECONDS).map {
            l - it
        }.take(l + 1).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
            mobile.isEnabled = true
            tv_getSMS.isEnabled = true
            tv_getSMS.text = "获取验证码"
        }.subscribe {
            tv_getSMS.text = it.toString() + "秒"

        })
    }
}
