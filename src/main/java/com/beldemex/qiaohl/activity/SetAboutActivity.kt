/*
 * Shows an about screen whose two entries each open `AgreementActivity`, passing `agreement_type`
 * 2 or 3 together with a display title, so that one screen can render different agreement texts.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.qmuiteam.qmui.kotlin.onClick

class SetAboutActivity:BaseUIActivity(R.layout.activity_set_about) {
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("关于货郎")
        findViewById<TextView>(R.id.tv_about).onClick {
            startActivity(Intent(this,AgreementActivity::class.java)
                .putExtra("agreement_type",2)
                .putExtra("agreement_title","货郎介绍")
            )
        }

        findViewById<LinearLayout>(R.id.tv_agreement).onClick {
            startActivity(Intent(this,AgreementActivity::class.java)
                .putExtra("agreement_type",3)
                .putExtra("agreement_title","隐私政策")
            )
        }
    }
}
