/*
 * Holds the Alipay app-pay trade response fields, all as nullable strings with snake_case names,
 * and is Serializable.
 */
package com.beldemex.qiaohl.utils

import java.io.Serializable

class ZFBResultDetailBean(
        val app_id: String?,
        val auth_app_id: String?,
        val charset: String?,
        val code: String?,
        val msg: String?,
        val out_trade_no: String?,
        val seller_id: String?,
        val timestamp: String?,
        val total_amount: String?,
        val trade_no: String?
) : Serializable
