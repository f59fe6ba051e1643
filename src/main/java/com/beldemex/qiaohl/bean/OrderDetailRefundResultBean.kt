/*
 * Wraps a single refund record, which may be null, in a Serializable holder.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class OrderDetailRefundResultBean( val refund: OrderDetailRefundBean?):Serializable
