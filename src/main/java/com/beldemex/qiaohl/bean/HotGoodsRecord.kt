/*
 * Holds one goods record; its prices, sort and look are all nullable strings.
 */
package com.beldemex.qiaohl.bean

data class HotGoodsRecord(
    val id: String?,
    val image: String?,
    val image_url: String?,
    val market_price: String?,
    val sales_price: String?,
    val sort: String?,
    val title: String?,
    val look: String?
)
