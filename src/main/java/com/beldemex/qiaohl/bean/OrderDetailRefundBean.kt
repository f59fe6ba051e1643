/*
 * Holds one order's refund record as a Serializable value, so it can be written and read back
 * whole.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * Every text field is nullable, so readers must handle missing values. is_tui is the only field
 * that is never null.
 */
data class OrderDetailRefundBean(
        val refund_explain: String?,
        val express_number: String?,
        val express_name: String?,
        // 0 用户未申请退款，1 未邮寄，2 已邮寄，3 平台发货
        val is_tui:Int,
        val not_reason: String?,
        val is_quxiao: String?,
        val createtime: String?,
        val updatetime: String?
):Serializable
