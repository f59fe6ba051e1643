/*
 * Carries only an order number, which stays null when not supplied.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class OrderConfirmResultBean (
    //订单号
    val order_num: String? = null
):Serializable {

}
