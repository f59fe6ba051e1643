/*
 * Handles sign-in by phone and password or by WeChat, and links to registration, password reset
 * and the service terms. A password login posts to /Login/login and stores the returned token
 * through UserUtils. A WeChat login receives a code in weChatLoginResult and posts it to
 * /Login/wxapplogin, which either yields a token for a registered user or sends the user to
 * RegisterActivity with the openid and access token. Each successful sign-in opens MainActivity
 * and finishes this screen.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.beldemex.qiaohl.App
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.bean.LoginResultBean
import com.ralrarel.UserUtils
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_login.*
import java.util.HashMap

class LoginActivity : BaseWXQQLoginActivity(R.layout.activity_login) {

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("")

        findViewById<TextView>(R.id.tv_loginsubmit).onClick {
            loginCheck()
        }
        findViewById<ImageView>(R.id.tv_openweixin).onClick {
            checkWXLogin()
        }
        findViewById<TextView>(R.id.tv_to_register).onClick {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_forgotPwd).onClick {
            startActivity(Intent(this, ForgotPwdActivity::class.java))
        }
        findViewById<TextView>(R.id.to_agreement).onClick {
            startActivity(
                Intent(this, AgreementActivity::class.java)
                    .putExtra("agreement_type", 4)
                    .putExtra("agreement_title", "巧货郎服务条款")
            )
        }
    }

    /**
     * There is no local validation; the fields are posted as typed, even when empty.
     */
    private fun loginCheck() {
        login()
    }

    private fun login() {
        val map = HashMap<String, String>()
        map["tel"] = et_username.text.toString()
        map["password"] = et_password.text.toString()
        postData("/Login/login", map,object :DialogCallback<ResponseBean<String>>(this@LoginActivity){
            override fun onSuccess(response: Response<ResponseBean<String>>) {
                // Stored user data is cleared before the new token is saved; saveUserInfo itself
                // also opens MainActivity.
                UserUtils.clearAll()
                ToastUtils.showToast(response.body().msg)
                saveUserInfo(response.body().data)
                toMainActivituy()
            }

        })
    }

    fun saveUserInfo(token:String){
        UserUtils.setToken(token)
        toMainActivituy()
    }

    fun checkLoginWithWeChat(appCode:String?){
        val map = HashMap<String, String?>()
        map["code"] = appCode
        postData(
            "/Login/wxapplogin", map,
            object : DialogCallback<ResponseBean<LoginResultBean>>(this@LoginActivity) {
                override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
                    val data = response.body().data
                    // An is_register of 1 saves the token; any other value opens registration,
                    // with null openid or access_token sent as empty strings. A null data body
                    // does nothing.
                    data?.let {
                        if(it.is_register==1){//已注册
                            saveUserInfo(data.token?:"")
                        }else{//未注册
                            this@LoginActivity.startActivity(
                                Intent(
                                    this@LoginActivity,
                                    RegisterActivity::class.java
                                ).putExtra("openid",data.openid?:"")
                                    .putExtra("access_token",data.access_token?:"")
                            )
                        }
                    }
                }
            })
    }

    override fun fouceLoginOut(msg: String?) {
    }

    override fun weChatLoginResult(wxCode: String) {
        // The code is posted only when App.currentActivity is this instance, so other
        // LoginActivity instances ignore it.
        if (App.currentActivity == this)
            checkLoginWithWeChat(wxCode)
    }

    private fun toMainActivituy(){
        val intent = Intent(this, MainActivity::class.java)
        // CLEAR_TOP with SINGLE_TOP clears the activities above an existing MainActivity and
        // reuses it instead of creating another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        finish()
    }
}
