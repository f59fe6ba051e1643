/*
 * Carries payment fields (app, partner and prepay ids, nonce, timestamp, package, signature) as
 * nullable strings.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class PayWXResultBean(
    val pay_str: String?,
    val appid: String?,
    val noncestr: String?,
    val `package`: String?,
    val partnerid: String?,
    val prepayid: String?,
    val sign: String?,
    val timestamp: String?
) : Serializable{

}
