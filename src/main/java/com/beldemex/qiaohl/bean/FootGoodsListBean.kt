/*
 * Holds one goods entry as six nullable Serializable strings; specList is text, not a list.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class FootGoodsListBean(
    val good_image: String?,
    val good_name: String?,
    val goods_id: String?,
    val id: String?,
    val sales_price: String?,
    val specList: String?
) : Serializable
