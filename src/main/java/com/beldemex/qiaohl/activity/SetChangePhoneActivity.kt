/*
 * Lets the user replace the account phone number in two round trips. Requesting a code sends the
 * typed number to /sms/send with event changemobile. On success it locks the number fields and
 * runs a countdown on the code button. Submitting sends the number and code to /sms/check with the
 * same event, and only its success triggers /Pcenter/changetel with the old and new numbers. The
 * old number comes from the mobile field, which onResume fills from getUserInfo.
 */
package com.beldemex.qiaohl.activity

import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.LoginResultBean
import com.beldemex.qiaohl.bean.PersonInfo
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Action
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Function
import java.util.HashMap
import java.util.concurrent.TimeUnit

class SetChangePhoneActivity : BaseUIActivity(R.layout.activity_change_phone) {
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("修改手机号")
        findViewById<TextView>(R.id.tv_submit).onClick {
            verificationCode()
        }
        findViewById<TextView>(R.id.tv_getSMS).onClick {
            getSMS()
        }
    }

    private fun getSMS() {
        val text = findViewById<EditText>(R.id.mobile_new).text
        // Only emptiness is checked, so any non-empty text is sent as the number.
        if(text == null || text.isEmpty()){
            ToastUtils.showToast("手机号码无效")
            return
        }
        getMobileCode()
    }

    override fun onResume() {
        super.onResume()
        getUserInfo{
            initDataView(it!!)
        }
    }

    private fun initDataView(it: PersonInfo) {
        findViewById<TextView>(R.id.mobile).text = it.tel?:""
    }

    private fun verificationCode() {
        val text = findViewById<EditText>(R.id.mobile_new).text
        if(text == null || text.isEmpty()){
            ToastUtils.showToast("手机号码无效")
            return
        }
        val captcha = findViewById<EditText>(R.id.verification).text
        if(captcha == null || captcha.isEmpty()){
            ToastUtils.showToast("请输入验证码")
            return
        }
        val map = HashMap<String, String>()
        map["mobile"] = findViewById<EditText>(R.id.mobile_new).text.toString()
        // This is the same event string that getMobileCode sends with /sms/send.
        map["event"] = "changemobile"
        map["captcha"] = findViewById<EditText>(R.id.verification).text.toString()
        postData("/sms/check", map, object : DialogCallback<ResponseBean<LoginResultBean>>(this) {

            override fun onSuccess(response: Response<ResponseBean<LoginResultBean>>) {
               // changetel runs only after /sms/check succeeds, and it reads both numbers from the
               // views again at that moment.
               changetel()
            }
        })
    }

    private fun changetel(){
        val map = HashMap<String, String>()
        // The old number is taken from the displayed text, so it is empty if user info has not
        // loaded yet or tel was null.
        map["tel"] = findViewById<TextView>(R.id.mobile).text.toString()
        map["newtel"] = findViewById<EditText>(R.id.mobile_new).text.toString()
        postData("/Pcenter/changetel", map, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast(""+response.body().msg)
                finish()
            }
        })
    }

    private fun getMobileCode() {
        val map = HashMap<String, String>()
        map["mobile"] = findViewById<EditText>(R.id.mobile_new).text.toString()
        map["event"] = "changemobile"
        postData("/sms/send", map, object : DialogCallback<ResponseBean<AResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                ToastUtils.showToast(""+response.body().msg)
                // Another code cannot be requested from the button for this many seconds.
                time(60)
            }
        })
    }

    /**
     * Trace with time 60: interval emits 0, 1, 2 and so on one second apart, and map turns these
     * into 60, 59, 58. take(61) stops after 0, so the button first shows 60秒 after one second and
     * is enabled again about 61 seconds after the call.
     */
    private fun time(time:Long){
        findViewById<TextView>(R.id.mobile).isEnabled = false
        findViewById<TextView>(R.id.tv_getSMS).isEnabled = false
        // The new number is locked as well, so while the countdown runs it cannot differ from the
        // number the code was sent to.
        findViewById<EditText>(R.id.mobile_new).isEnabled = false
        // Counts down from time to 0 once per second, then re-enables the inputs
        addDisposable(
            Observable.interval(1, TimeUnit.SECONDS)
                .map(Function<Long, Long> { aLong -> (time-aLong) })
                .take( time +1)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(Action {
                    // This runs on the main thread because observeOn comes before doOnComplete in
                    // the chain.
                    findViewById<TextView>(R.id.mobile).isEnabled = true
                    findViewById<EditText>(R.id.mobile_new).isEnabled = true
                    findViewById<TextView>(R.id.tv_getSMS).isEnabled = true
                    findViewById<TextView>(R.id.tv_getSMS).text = "获取验证码"
                })
                .subscribe(Consumer {
                    findViewById<TextView>(R.id.tv_getSMS).text = "${it}秒"
                })
        )
    }
}
