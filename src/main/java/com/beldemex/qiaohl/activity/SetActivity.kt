/*
 * Settings screen whose rows open child screens and whose logout row asks for confirmation first.
 * Each onResume reloads the user record through getUserInfo and fills the header. Logout posts
 * /user/logout and, when that call finishes, returns to MainActivity, clears UserUtils and closes
 * this screen.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.PersonInfo
import com.ralrarel.UserUtils
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallback
import com.ralrarel.utils.displayImage
import com.ralrarel.utils.IAlertDialog
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView

class SetActivity : BaseUIActivity(R.layout.activity_set) {
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("设置")

        findViewById<LinearLayout>(R.id.to_set_myinfo).onClick {
            startActivity(Intent(this@SetActivity, SetMyInfoActivity::class.java))
        }
        findViewById<TextView>(R.id.to_set_addresslist).onClick {
            startActivity(Intent(this@SetActivity, SetMyAddressListActivity::class.java))
        }
        findViewById<TextView>(R.id.to_feedback).onClick {
            startActivity(Intent(this@SetActivity, FeedBackActivity::class.java))
        }
        findViewById<TextView>(R.id.to_safe).onClick {
            startActivity(Intent(this@SetActivity, SetSafeActivity::class.java))
        }
        findViewById<TextView>(R.id.exit_logo).onClick {
            // Nothing is sent until the user confirms in the dialog.
            IAlertDialog(this@SetActivity,"确定退出账号？") { _, _ ->
                exitLoginNet()
            }.show()
        }
        findViewById<LinearLayout>(R.id.to_agreement).onClick {
            startActivity(Intent(this@SetActivity, SetAboutActivity::class.java))
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the screen, not only on creation, so the header is
        // refreshed after a child screen closes.
        getUserInfo{
            initDataView(it!!)
        }
    }

    private fun initDataView(userBean: PersonInfo) {
        findViewById<QMUIRadiusImageView>(R.id.userhead).displayImage(
            userBean.user_img,
            R.mipmap.temphead
        )
        findViewById<TextView>(R.id.user_name).text = userBean.user_name ?: ""
        // With a null hlid the label still shows, followed by an empty value.
        findViewById<TextView>(R.id.hlid).text = "货郎号：${userBean.hlid ?: ""}"
    }

    fun exitLoginNet(){
        postData("/user/logout", HashMap<String, String>(), object :
            JsonCallback<ResponseBean<AResultBean>>(this){
            override fun onFinish() {
                super.onFinish()
                // Logout continues from onFinish while onSuccess is empty, so the local session
                // ends whatever the response body holds.
                exitLogin()
            }
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
            }
        })
    }

    fun exitLogin(){
        val intent = Intent(this@SetActivity, MainActivity::class.java)
        intent.putExtra("fouceLoginOut", "111");
        // With CLEAR_TOP and SINGLE_TOP, activities above an existing MainActivity are removed and
        // this intent goes to that instance instead of a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        // Stored user data is cleared after navigation starts and before this screen finishes.
        UserUtils.clearAll()
        finish()
    }
}
