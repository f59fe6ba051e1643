/*
 * Holds one spec option's price, stock, sales and image as nullable text, and is serialized along
 * with GoodsDetailGoodsInfo.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class GoodsDetailGoodsSpec(
    val code: String?,
    val image: String?,
    val market_price: String?,
    val sales: String?,
    val sales_price: String?,
    val stock: String?,
    val value: List<String>,
): Serializable{

}
