/*
 * Holds one collected goods entry; goods defaults to 1 when omitted, and every other field must be
 * passed.
 */
package com.beldemex.qiaohl.bean

data class CollectionGoodsBean(
    val good_image: String?,
    val good_name: String?,
    val goods: Int? = 1,
    val id: String?,
    val product_id: String?,
    val sales_price: String?,
    val specList: String?,
    val switch: Int?
)
