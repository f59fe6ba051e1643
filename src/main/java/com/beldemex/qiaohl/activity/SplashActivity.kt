/*
 * Splash screen that counts down three seconds, or can be skipped with a tap, and then opens
 * GuideActivity or MainActivity depending on a stored "firstOpen" flag.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.widget.TextView

import com.beldemex.qiaohl.R
import com.ralrarel.base.BaseActivity
import com.ralrarel.utils.SpUtils
import com.qmuiteam.qmui.kotlin.onClick

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable

import java.util.concurrent.TimeUnit

class SplashActivity : BaseActivity(R.layout.activity_splash) {


    override fun onCreate(savedInstanceState: Bundle?) {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Passes an empty Bundle in place of null, so super.onCreate always gets a non-null
        // Bundle.
        if (savedInstanceState == null)
            super.onCreate(Bundle())
        else
            super.onCreate(savedInstanceState)
        requestSDPermissions()
        initHomePage()

    }

    override fun initView(savedInstanceState: Bundle) {
        requestSDPermissions()
        time(3)
        findViewById<TextView>(R.id.close_splash).onClick {
                toMainActivituy()
        }
    }



    /**
     * With l = 3, the interval emits 0,1,2,3 one second apart, which map turns into 3,2,1,0.
     * take(4) then completes and navigates about four seconds after the start. The "0" prefix
     * yields labels such as "03秒".
     */
    fun time(l: Long) {
        addDisposable(Observable.interval(1, TimeUnit.SECONDS)//间隔时间
                .map { aLong -> l - aLong }//剩余秒数
                .take(l + 1)//发射次数
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete { toMainActivituy() }
                .subscribe({ aLong -> findViewById<TextView>(R.id.close_splash).setText("0" + aLong.toString() + "秒") })
        )

    }

    private fun toMainActivituy() {
        val intent: Intent
        // If the key was never stored, the default true sends the user to GuideActivity.
        val needGuide = SpUtils.getInstance().get("firstOpen",true) as Boolean
        if(needGuide) {
            intent = Intent(this, GuideActivity::class.java)
        }else{
            intent = Intent(this, MainActivity::class.java)
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        // Finishing the splash removes it from the back stack, so Back does not return to it.
        finish()

    }


    private fun initHomePage() {

    }

    override fun fouceLoginOut(msg: String) {
    }
}
