/*
 * Groups the ordered products under one shop's id and name.
 */
package com.beldemex.qiaohl.bean

data class OrderBackMoneyShop(
    val product: List<OrderBackMoneyProduct>,
    val shop_id: Int,
    val shopname: String
)
