/*
 * Order details; pay_time defaults to 0, and the other fields may be null.
 */
package com.beldemex.qiaohl.bean

data class NewInfo(val order_num: String?, val order_state: String?, val pay_time: Int = 0, val image: String?)
