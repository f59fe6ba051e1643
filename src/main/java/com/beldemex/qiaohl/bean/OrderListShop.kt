/*
 * Groups an order's products under one shop, with a mutable integer order state.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class OrderListShop(
    val product: ArrayList<OrderListProduct>,
    val shop_id: String?,
    val shopname: String?,
    var order_state:Int
):Serializable
