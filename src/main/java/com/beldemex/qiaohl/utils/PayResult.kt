/*
 * Copies the status, result and memo entries of the map into fields, all null when the map itself
 * is null, and pulls the order number out of the result text on demand.
 */
package com.beldemex.qiaohl.utils

import android.text.TextUtils
import com.google.gson.Gson

/** The result map of Alipay's payV2; out_trade_no is read from its result JSON. */
class PayResult(rawResult: Map<String, String>?) {
    var resultStatus: String? = rawResult?.get("resultStatus")
    var result: String? = rawResult?.get("result")
    var memo: String? = rawResult?.get("memo")

    val out_trade_no: String?
        get() = if (TextUtils.isEmpty(result)) null else try {
            // Parsed anew on each read. A reply without the nested response object or its number
            // yields null through the safe calls, and unparsable text yields null through the
            // catch.
            Gson().fromJson(result, ZFBResultBean::class.java)?.alipay_trade_app_pay_response?.out_trade_no
        } catch (e: Exception) {
            null
        }

    override fun toString(): String = "resultStatus={$resultStatus};memo={$memo};result={$result}"
}
