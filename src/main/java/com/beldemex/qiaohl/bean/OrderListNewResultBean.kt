/*
 * Serializable result holding a non-null list of OrderListNewBean orders.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable
import java.util.ArrayList

data class OrderListNewResultBean(   val list: ArrayList<OrderListNewBean>):Serializable
