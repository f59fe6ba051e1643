/*
 * Describes one order together with its address, refund and per-shop lists, and is declared
 * Serializable.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class OrderBackMoneyResultBean(
    val add_id: Int,
    val address: List<OrderBackMoneyAddres>,
    val id: Int,
    val order_num: String,
    val order_state: Int,
    val order_time: Int,
    val order_total: String,
    val pay_type: Int,
    val refund: List<OrderBackMoneyRefund>,
    val shop: List<OrderBackMoneyShop>
):Serializable
