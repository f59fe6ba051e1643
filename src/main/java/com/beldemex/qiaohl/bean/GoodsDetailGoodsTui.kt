/*
 * Holds one entry of a goods-detail list, with nullable id, image, price and title strings.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class GoodsDetailGoodsTui(
    val id: String?,
    val image: String?,
    val image_url: String?,
    val sales_price: String?,
    val title: String?
) : Serializable
