/*
 * Describes one product line in an order, Java-serializable, with ids, price and quantity all held
 * as strings.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * Only noPay, is_ping and is_tui have defaults, so callers may omit them; product_total is the
 * only non-null String.
 */
data class OrderListProduct(var noPay:Int=1,
    val gg_name: String?,
    val id: String?,
    val image: String?,
    val number: String?,
    val price: String?,
    val product_id: String?,
    val product_name: String?,
    var order_id: String?,
    var order_num: String?,
    var shop_id: String?,
          var is_ping:Int=0,
                            var is_tui:Int=0,
    val product_total: String,
):Serializable
