/*
 * Carries the same order fields as OrderListBean, minus noPay. The difference is that shop holds
 * one OrderListShop rather than a list of them.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable
import java.util.ArrayList

/**
 * Only address and the string fields other than pay_type may be null. order_time and order_state
 * are plain Ints.
 */
data class OrderListNewBean(  val id: String?,
                           val order_num: String?,
                           val order_time: Int,
                           val pay_type: String,
                           val order_total: String?,
                           val add_id: String?,
                           val order_state: Int,
                           val address: ArrayList<Address>?,
                           val shop:OrderListShop,
                           val price:String?):Serializable
