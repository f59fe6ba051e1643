/*
 * Groups cart items into lists keyed by string, with a mutable total and an optional address.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable
import java.util.ArrayList
import java.util.HashMap

class ShopCarResultBean(
    val info: HashMap<String, ArrayList<ShopCarGoodsInfo>>,
    var total: String?,
    val address: Address?
) : Serializable
