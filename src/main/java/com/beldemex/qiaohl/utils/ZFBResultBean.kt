/*
 * Wraps the Alipay app-pay result around its trade response details.
 */
package com.beldemex.qiaohl.utils

import java.io.Serializable

data class ZFBResultBean(val alipay_trade_app_pay_response: ZFBResultDetailBean?) : Serializable
