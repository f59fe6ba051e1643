/*
 * Wraps a list of OrderListBean entries as one serializable result.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class OrderListResultBean(val list: ArrayList<OrderListBean>) : Serializable
