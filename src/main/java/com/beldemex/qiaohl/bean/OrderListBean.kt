/*
 * Describes one order in a list, with its addresses and shop entries. It uses the Gson
 * SerializedName annotation to bind noPay to a JSON key.
 */
package com.beldemex.qiaohl.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.ArrayList

/**
 * noPay defaults to 1 when the constructor omits it. address may be null, but shop and pay_type
 * must be present.
 */
data class OrderListBean(   @SerializedName("noPay")
        var noPay: Int=1,
        val id: String?,
        val order_num: String?,
        val order_time: Int,
        val pay_type: String,
        val order_total: String?,
        val add_id: String?,
        val order_state: Int,
        val address: ArrayList<Address>?,
        val shop:ArrayList<OrderListShop>,
        val price:String?):Serializable
