/*
 * Lets the user pick a spec and quantity for the product passed in the intent, then either posts
 * it to the cart endpoint or opens order confirmation with a one-item order. initView reads the
 * product and fromType, shows either one confirm button or separate add-to-cart and buy buttons,
 * fills in image, prices and stock, and builds one tappable tag per spec. Tapping a tag records it
 * in specChoosed, swaps the displayed values for that spec's and rebinds the quantity buttons to
 * its stock. addCar and toBuy read the spec label, quantity and price back from the on-screen
 * TextViews, so they send whatever the last tag tap put there.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.GoodsDetailGoodsInfo
import com.beldemex.qiaohl.bean.GoodsDetailGoodsSpec
import com.beldemex.qiaohl.bean.ShopCarGoodsInfo
import com.beldemex.qiaohl.bean.ShopCarResultBean
import com.google.android.flexbox.FlexboxLayout
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.ToastUtils
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.math.BigDecimal

class GoodsDetailSpecActivity : BaseUIActivity(R.layout.activity_goods_detail_spec) {
    /**
     * Product read from the "goodsDetail" extra; the code after the intent is read dereferences it
     * with !!.
     */
    var goodsDetail: GoodsDetailGoodsInfo? = null
    /**
     * 0 shows both the add-to-cart and buy buttons; 1 makes the single confirm button add to cart
     * and 2 makes it buy; any other nonzero value shows the confirm button with no action.
     */
    var fromType = 0
    /**
     * Stays null until a spec tag is tapped; while it is null and the product has specs, addCar
     * and toBuy stop with a toast.
     */
    var specChoosed: GoodsDetailGoodsSpec? = null
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("")
        intent?.apply {
            goodsDetail = getSerializableExtra("goodsDetail") as GoodsDetailGoodsInfo
            fromType = getIntExtra("fromType", 0);
        }
        if (goodsDetail == null) {
            showDialogPanelWithFinish("未找到商品")
        }
        if (fromType == 0) {
            findViewById<TextView>(R.id.tv_confirm).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_addbuy).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tv_confirm).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_addbuy).visibility = View.GONE
            findViewById<TextView>(R.id.tv_confirm).onClick {
                if (fromType == 1) {
                    addCar()
                }
                if (fromType == 2) {
                    toBuy()
                }
            }
        }
       // These listeners are bound for every fromType but are only reachable when ll_addbuy is
       // visible.
       findViewById<TextView>(R.id.tv_addcar).onClick {
           addCar()
        }
        findViewById<TextView>(R.id.tv_buy).onClick {
           toBuy()
        }
        findViewById<ImageView>(R.id.tv_to_finish2).onClick {
            finish()
        }
        findViewById<QMUIRadiusImageView>(R.id.image_url).displayImage(goodsDetail!!.image_url)
        findViewById<TextView>(R.id.sales_price).text = goodsDetail!!.sales_price
        findViewById<TextView>(R.id.market_price).text = goodsDetail!!.market_price
        // Assigning flags replaces the paint's existing flags with only the strike-through flag.
        findViewById<TextView>(R.id.market_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        findViewById<TextView>(R.id.stock).text = goodsDetail!!.stock
        // Cleared first so the spec tags below are not added on top of earlier ones.
        findViewById<FlexboxLayout>(R.id.flex_goods_spec).removeAllViews()
        // True when specTableList is null or empty (a null list gives null != false), in which
        // case no spec is shown and the quantity buttons use the product-level stock.
        if (goodsDetail?.specTableList?.isEmpty() != false) {
            findViewById<TextView>(R.id.tv_choose_spec_txt).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_reduce).onClick {
                // Stock is parsed to Int on every tap, so non-numeric stock text throws here.
                changeNum(-1, goodsDetail!!.stock!!.toInt())
            }
            findViewById<ImageView>(R.id.iv_add).onClick {
                changeNum(1, goodsDetail!!.stock!!.toInt())
            }
        } else {
            for (spec in goodsDetail!!.goods_specLists) {
                val tagView = LayoutInflater.from(this).inflate(
                    R.layout.item_tag_search, null, false
                )
                // A tag shows only the first element of the spec's value.
                tagView.findViewById<TextView>(R.id.tv_tag).text = spec.value[0] + ""
                tagView.findViewById<TextView>(R.id.tv_tag).setOnClickListener {
                    specChoosed=spec;
                    // Every tag is reset to the unselected style before the tapped one is
                    // highlighted, so only one looks selected.
                    val count = findViewById<FlexboxLayout>(R.id.flex_goods_spec).childCount
                    for (i in 0 until count) {
                        val view = findViewById<FlexboxLayout>(R.id.flex_goods_spec).getChildAt(i)
                        val textView = (view.findViewById<TextView>(R.id.tv_tag))
                        textView.setTextColor(ContextCompat.getColor(this, R.color.color_222222))
                        textView.setBackgroundResource(R.drawable.shape_gray_f3f3f3_panel_radius100)
                    }
                    (it as TextView).setTextColor(ContextCompat.getColor(this, R.color.white))
                    it.setBackgroundResource(R.drawable.shape_red_panel_radius100)
                    findViewById<QMUIRadiusImageView>(R.id.image_url).displayImage(spec.image)
                    findViewById<TextView>(R.id.sales_price).setText(spec.sales_price)
                    findViewById<TextView>(R.id.market_price).setText(spec.market_price)
                    findViewById<TextView>(R.id.stock).text = "" + spec.stock
                    // This label is what addCar sends as ggname and toBuy puts into the order
                    // item.
                    findViewById<TextView>(R.id.tv_choose_txt).text = it.text.toString() + ""
                    // A spec with stock other than "0" rebinds both buttons to its own stock and
                    // resets the count to 1; a stock of "0" sets the count to 0, which changeNum
                    // will not move and which addCar and toBuy reject.
                    if (!TextUtils.equals(spec.stock, "0")) {
                        findViewById<ImageView>(R.id.iv_reduce).onClick {
                            changeNum(-1, spec.stock!!.toInt())
                        }
                        findViewById<ImageView>(R.id.iv_add).onClick {
                            changeNum(+1, spec.stock!!.toInt())
                        }
                        findViewById<TextView>(R.id.tv_buy_number).text = "1"
                    }else{
                        findViewById<TextView>(R.id.tv_buy_number).text = "0"
                    }

                }
                findViewById<FlexboxLayout>(R.id.flex_goods_spec).addView(tagView)
            }
        }
    }

    private fun toBuy() {
        // A spec must be chosen only when the product has specs; products without specs go
        // straight to the quantity check.
        if(!goodsDetail!!.goods_specLists.isNullOrEmpty()){
            if(specChoosed==null){
                ToastUtils.showToast("请先选择规格");
                return;
            }
        }
        // The count is compared as text, so only an exact "0" is rejected here.
        if (TextUtils.equals( findViewById<TextView>(R.id.tv_buy_number).text.toString(),"0")) {
            ToastUtils.showToast("请选择数量");
            return;
        }
        val brandAndGoods: HashMap<String, ArrayList<ShopCarGoodsInfo>> =
            HashMap<String, ArrayList<ShopCarGoodsInfo>>()
        val goods: ArrayList<ShopCarGoodsInfo> = ArrayList<ShopCarGoodsInfo>();
        // Quantity and price come from the displayed TextViews, so they reflect the last chosen
        // spec, or the product values when there are no specs.
        goods.add(
            ShopCarGoodsInfo(
                false,
                0,
                "",
                findViewById<TextView>(R.id.tv_choose_txt).text.toString(),
                goodsDetail?.id,
                goodsDetail?.image,
                findViewById<TextView>(R.id.tv_buy_number).text.toString().toInt(),
                findViewById<TextView>(R.id.sales_price).text.toString(),
                goodsDetail?.id,
                goodsDetail?.shop_id,
                goodsDetail?.shop_name,
                goodsDetail?.title,
                "", "","",""
            )
        )
        // The order holds a single shop entry, keyed by the shop name string.
        brandAndGoods.put("${goodsDetail?.shop_name}", goods)
        // The total is quantity times displayed sales price in BigDecimal, e.g. "3" × "12.50"
        // gives 37.50; price text that is not a number throws here.
        startActivity(
            Intent(this, OrderConfirmActivity::class.java).putExtra(
                "justBuyBean", ShopCarResultBean(
                    brandAndGoods,
                    "${
                        BigDecimal(findViewById<TextView>(R.id.tv_buy_number).text.toString()).multiply(
                            BigDecimal(findViewById<TextView>(R.id.sales_price).text.toString())
                        )
                    }",
                    null
                )
            )
        )
        // Closes the picker so going back from order confirmation skips it.
        finish()
    }

    private fun addCar() {
        if(!goodsDetail!!.goods_specLists.isNullOrEmpty()){
            if(specChoosed==null){
                ToastUtils.showToast("请先选择规格");
                return;
            }
        }
        if (TextUtils.equals( findViewById<TextView>(R.id.tv_buy_number).text.toString(),"0")) {
            ToastUtils.showToast("请选择数量");
            return;
        }
        // Sends product id, spec label, quantity and displayed price; the refresh layout is handed
        // to the callback together with this activity.
        postData("/Cart/add_cart",
            hashMapOf(
                Pair("product_id", goodsDetail!!.id),
                Pair("ggname", findViewById<TextView>(R.id.tv_choose_txt).text.toString() ?: ""),
                Pair("number", findViewById<TextView>(R.id.tv_buy_number).text.toString()),
                Pair("price", findViewById<TextView>(R.id.sales_price).text.toString()),
            ),
            object : JsonCallbackRefreshLayout<ResponseBean<Int>>(
                this,
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            ) {
                // On success the server message is toasted and the picker closes; no other result
                // handling is done here.
                override fun onSuccess(response: Response<ResponseBean<Int>>) {
                    ToastUtils.showToast(response.body().msg)
                    finish()
                }
            })
    }

    // Shifts the purchase count by addNumber, keeping it between 1 and stock; a count of 0 stays locked
    fun changeNum(addNumber: Int, stock: Int) {
        // Example: count 3 with stock 3 and +1 gives 4, which exceeds stock, so the text stays 3;
        // count 1 with -1 gives 0 and also stays.
        val num = findViewById<TextView>(R.id.tv_buy_number).text.toString().toInt()
        // A count of 0 means a spec with no stock was chosen, so neither button changes it.
        if (num == 0) {
            return
        }
        val nowNum = num + addNumber

        if (nowNum > stock) {
            return ;
        }
        if (nowNum <= 0) {
            return ;
        }
        // Only a count inside 1..stock is written back, so the displayed value always stays in
        // that range once it is nonzero.
        findViewById<TextView>(R.id.tv_buy_number).text = nowNum.toString() + ""
    }
}
