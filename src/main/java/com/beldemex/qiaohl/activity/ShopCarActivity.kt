/*
 * Shows a shopping-cart screen with only a titled back bar, and its fouceLoginOut override does
 * nothing.
 */
package com.beldemex.qiaohl.activity

import android.os.Bundle
import com.beldemex.qiaohl.R
import com.ralrarel.base.BaseActivity

class ShopCarActivity : BaseActivity(R.layout.activity_shopcar) {
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("购物车")
    }

    override fun fouceLoginOut(msg: String?) {

    }
}
