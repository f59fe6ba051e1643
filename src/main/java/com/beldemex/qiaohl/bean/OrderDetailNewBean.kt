/*
 * Holds one order's detail for a single shop, with its address and product list, and is
 * Serializable.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * Ids and amounts are nullable Strings, while order_time and order_state are plain non-null Ints.
 */
data class OrderDetailNewBean(
    //	订单id
    val id: String?,
    //	订单编号
    val order_num: String?,
    //	下单时间
    val order_time: Int,
    val pay_type: String,
    //	支付价格
    val order_total: String?,
    //	收货地址id
    val add_id: String?,
    val shop_id: String?,
    val order_state: Int,
    val address: Address?,
    val product: ArrayList<OrderListProduct>,
    val price: String?,
    val beizhu: String?,
    val shopname: String?
) : Serializable {
}
