/*
 * Holds one refund record for an order, with its express details, two integer flags, reason texts
 * and times.
 */
package com.beldemex.qiaohl.bean

data class OrderBackMoneyRefund(
    val createtime: Int,
    val express_name: String,
    val express_number: String,
    val is_quxiao: Int,
    val is_tui: Int,
    val not_reason: String,
    val refund_explain: String,
    val updatetime: Int
)
