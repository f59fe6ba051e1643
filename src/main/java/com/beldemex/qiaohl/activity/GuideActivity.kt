/*
 * Shows two full-screen guide images in a ViewPager. Tapping the first image pages forward;
 * tapping the second image or the jumpToEnd label opens MainActivity. The firstOpen preference is
 * set to false on that path and again in onDestroy, so leaving the guide any other way also counts
 * as seen.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.utils.ViewPagerAdapter
import com.ralrarel.utils.SpUtils
import com.qmuiteam.qmui.kotlin.onClick
import java.util.ArrayList

class GuideActivity :  BaseUIActivity(R.layout.activity_guide) {
    private var adapter:ViewPagerAdapter?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before the content view is set, so this call comes
        // ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState ?: Bundle())
    }

    override fun initView(savedInstanceState: Bundle) {
        adapter = ViewPagerAdapter()
        val viewList = ArrayList<View>()
        viewList.add(createImageView(R.mipmap.guide_activity1_bg))
        viewList.add(createImageView(R.mipmap.guide_activity2_bg))
        adapter?.setViewList(viewList)
        findViewById<ViewPager>(R.id.vp_guide).adapter = adapter
        findViewById<TextView>(R.id.jumpToEnd).onClick {
            toNext()
        }
    }
    /**
     * The page's role comes from drawableId: guide_activity2_bg is treated as the last page, and
     * any other image advances the pager by one with a smooth scroll.
     */
    private fun createImageView(drawableId:Int):ImageView{
        val imageView = ImageView(this)
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        imageView.layoutParams = params
        imageView.setImageResource(drawableId)
        imageView.setOnClickListener {
            if(drawableId == R.mipmap.guide_activity2_bg){
                toNext()
            }else{
                findViewById<ViewPager>(R.id.vp_guide).setCurrentItem(findViewById<ViewPager>(R.id.vp_guide).currentItem + 1,true)
            }
        }
        return imageView
    }
    fun toNext(){
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        startActivity(intent)
        SpUtils.getInstance().put("firstOpen",false)
        finish()

    }
    override fun onDestroy() {
        // Also written here, so leaving by back or by any other finish still marks the guide as
        // shown.
        SpUtils.getInstance().put("firstOpen",false)
        super.onDestroy()
    }
}
