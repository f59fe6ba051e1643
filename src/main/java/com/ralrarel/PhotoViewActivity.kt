/*
 * Declares a screen bound to the activity_photoview layout, whose initView and fouceLoginOut hooks
 * do nothing.
 */
package com.ralrarel

import android.os.Bundle
import com.ralrarel.base.BaseActivity

/**
 * 图片浏览
 */
class PhotoViewActivity : BaseActivity(R.layout.activity_photoview) {
    override fun initView(savedInstanceState: Bundle) {
    }
    override fun fouceLoginOut(msg: String?) {
    }
}
