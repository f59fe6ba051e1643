/*
 * Account and security screen. Its two rows open the change-phone and change-password screens.
 * Each onResume refetches user info to show tel, so a number changed on the pushed screen appears
 * on return.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.PersonInfo
import com.qmuiteam.qmui.kotlin.onClick

class SetSafeActivity : BaseUIActivity(R.layout.activity_safe) {
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("账户与安全")
        findViewById<LinearLayout>(R.id.ll_changephone).onClick {
            startActivity(Intent(this, SetChangePhoneActivity::class.java))
        }
        findViewById<LinearLayout>(R.id.ll_changepwd).onClick {
            startActivity(Intent(this, SetChangePwdActivity::class.java))
        }
    }

    private fun initDataView(userBean: PersonInfo) {
        // A null tel shows as empty text.
        findViewById<TextView>(R.id.tv_myphone).text = userBean.tel ?: ""
    }

    override fun onResume() {
        super.onResume()
        getUserInfo {
            initDataView(it!!)
        }
    }
}
