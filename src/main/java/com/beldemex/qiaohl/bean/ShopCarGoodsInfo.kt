/*
 * Holds one shopping-cart item as it comes from the server; only edit, number, user_note and
 * paytype are var, so only they can change after construction.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class ShopCarGoodsInfo(
    var edit: Boolean = false,
    val choose: Int,
    val createtime: String?,
    val ggname: String?,
    val id: String?,
    val image: String?,
    var number: Int = 0,
    val price: String?,
    val product_id: String?,
    val shop_id: String?,
    val shop_name: String?,
    val title: String?,
    val updatetime: String?,
    val user_id: String?,
    var user_note: String?,
    var paytype: String?
) : Serializable
