/*
 * Binds home-page goods records into a multi-type list in which only item type 0 is registered,
 * and that type inflates item_home_goods. Each row shows a cover image, a title, a sale price and
 * a struck-through market price. The market price is hidden when fromway is non-empty. Tapping the
 * row opens GoodsDetailActivity with the record's id.
 */
package com.beldemex.qiaohl.adapter

import android.content.Intent
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.activity.GoodsDetailActivity
import com.beldemex.qiaohl.bean.HotGoodsRecord
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.ralrarel.utils.displayImage
import com.qmuiteam.qmui.kotlin.onClick

class HotGoodsListAdapter(
        data : ArrayList<MultiItemTypeListData> ,
        var fromway:String? =null
) : BaseQuickAdapter<MultiItemTypeListData , BaseViewHolder>(data){
    init {
        //必须放在super的后面
        multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
            override fun getItemType(entity : MultiItemTypeListData): Int {
                return entity.itemMultiType
            }

        }
        multiTypeDelegate.registerItemType(0 , R.layout.item_home_goods)
    }
    override fun convert(helper : BaseViewHolder? , item : MultiItemTypeListData?) {
        // item must be non-null here, and an item type other than 0 leaves the row unbound.
        when (item!!.itemMultiType) {
            0 -> initViewData(helper , item)
        }
    }

    /**
     * 首页的型号 初始化及点击操作
     */
    private fun initViewData(helper : BaseViewHolder? , item : MultiItemTypeListData?) {
        // bean must be a HotGoodsRecord; any other value, or null, makes this cast throw.
        val bean = item?.bean as HotGoodsRecord
        helper!!.getView<View>(R.id.ll_context).apply {
            onClick {
                mContext.startActivity(Intent(mContext , GoodsDetailActivity::class.java).putExtra("goodsId" , bean.id ?: ""))
            }
        }
        helper.getView<ImageView>(R.id.coverUrl_image).apply {
            displayImage(bean.image_url)
            // image_url loads first and image replaces it when image is non-empty, so image_url
            // a.jpg with image b.jpg ends up showing b.jpg.
            if (!bean.image.isNullOrEmpty()){
                displayImage(bean.image)
            }
        }
        helper.apply {
            setText(R.id.productTitle , bean.title?:"")
            setText(R.id.current_price , bean.sales_price?:"")
            setText(R.id.market_price , bean.market_price?:"")
            getView<TextView>(R.id.market_price).apply { paint.flags = Paint.STRIKE_THRU_TEXT_FLAG }
            // setGone with false makes the view GONE, so any non-empty fromway removes the market
            // price from the row; a null or empty fromway keeps it visible.
            if (!fromway.isNullOrEmpty()) {
                setGone(R.id.market_price , false)
            } else {
                setVisible(R.id.market_price , true)
            }
        }
    }
}
