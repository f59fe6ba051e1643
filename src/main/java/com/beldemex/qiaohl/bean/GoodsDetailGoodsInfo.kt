/*
 * Holds one goods record as a Serializable data value. Prices, stock, sales, view counts and
 * timestamps are kept as nullable text rather than numbers, so callers must parse them and handle
 * null. The image, server and spec lists are declared non-null.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * Serializing this class also serializes each GoodsDetailGoodsSpec in goods_specLists, which works
 * because that class implements Serializable too. shop_name is the only field that can be
 * reassigned after construction.
 */
data class GoodsDetailGoodsInfo(
    val category_id: String?,
    val category_top: String?,
    val createtime: String?,
    val deletetime: String?,
    val delivery_id: String?,
    val desc: String?,
    val goods_images: List<String>,
    val goods_server: List<String>,
    val goods_specLists: List<GoodsDetailGoodsSpec>,
    val id: String?,
    val image: String?,
    val image_url: String?,
    val images: String?,
    val is_tui: String?,
    val look: String?,
    val market_price: String?,
    val no_buy_yet: String?,
    val product_type: String?,
    val real_look: String?,
    val real_sales: String?,
    val sales: String?,
    val sales_price: String?,
    val server: String?,
    val shop_id: String?,
    var shop_name: String?,
    val sort: String?,
    val specList: String?,
    val specTableList: String?,

    val stock: String?,
    val switch: String?,
    val title: String?,
    val updatetime: String?,
    val use_spec: String?,
    val weigh: String?,

): Serializable {

}
