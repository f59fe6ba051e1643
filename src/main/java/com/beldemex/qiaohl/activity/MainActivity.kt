/*
 * Hosts the app's bottom tab bar, swapping a fragment into the content panel for each tab. Both
 * initView and onNewIntent run initIntent, which binds the tab listeners, shows a new home
 * fragment and handles the forced-logout extra. The shopping-cart and mine tabs require a login;
 * otherwise they fall back to home and launch LoginActivity. Back presses are timed through
 * mExitTime.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.fragments.CategoryFragment
import com.beldemex.qiaohl.fragments.HomeFragment
import com.beldemex.qiaohl.fragments.MineFragment
import com.beldemex.qiaohl.fragments.ShopCarFragment
import com.ralrarel.UserUtils
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseUIActivity(R.layout.activity_main) {

    // Starts at zero, so the first Back press always shows the toast.
    private var mExitTime = 0L
    var home_drag_hidden = 1

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        initIntent(intent)
    }

    override fun initView(savedInstanceState: Bundle?) {
        requestSDPermissions()
        initIntent(intent)
    }

    // Each call reassigns all four listeners and shows home again, so a new intent resets the
    // screen to the home tab.
    private fun initIntent(intent: Intent?){
        main_bottom_home.setOnClickListener {
            showFragment(HomeFragment.newInstance())
        }
        main_bottom_category.setOnClickListener {
            showFragment(CategoryFragment.newInstance())
        }
        main_bottom_shopcar.setOnClickListener {
            // When logged out, home is re-checked so the tab bar matches the fragment actually
            // shown behind the login screen.
            if(!UserUtils.isLogin()){
                main_bottom_home.isChecked = true
                showFragment(HomeFragment.newInstance())
                startActivity(Intent(this,LoginActivity::class.java))
            }else{
                showFragment(ShopCarFragment.newInstance())
            }
        }
        main_bottom_mine.setOnClickListener {
            if(!UserUtils.isLogin()){
                main_bottom_home.isChecked = true
                showFragment(HomeFragment.newInstance())
                startActivity(Intent(this,LoginActivity::class.java))
            }else{
                showFragment(MineFragment.newInstance())
            }
        }
        showFragment(HomeFragment.newInstance())
        // Forced logout: go back to the home tab and open the login screen
        if(null!=intent){
            // The extra's value is ignored. Only its presence matters, and a second HomeFragment
            // replaces the one shown above.
            if(intent.hasExtra("fouceLoginOut")){
                main_bottom_home.isChecked = true
                showFragment(HomeFragment.newInstance())
                startActivity(Intent(this,LoginActivity::class.java))
            }
        }
    }
    var currentFragment: Fragment? = null
    internal fun showFragment(fragment: Fragment) {
        // The tag is the fragment's class name. Every switch, including a repeat of the same tab,
        // adds a back-stack entry.
        currentFragment = fragment
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.main_content_panel, fragment, fragment.javaClass.name).addToBackStack(null)
        fragmentTransaction.commit()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){

        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back must be pressed twice within two seconds to exit
        if(keyCode == KeyEvent.KEYCODE_BACK){
            // Presses at 10000 ms and 11500 ms differ by 1500, so the app finishes. Presses at
            // 10000 ms and 12500 ms differ by 2500, so the toast shows again and the timer
            // restarts.
            if(System.currentTimeMillis() - mExitTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
                mExitTime = System.currentTimeMillis()
            } else {
                finish()
            }
            // Back is consumed in both branches, so super never sees it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
