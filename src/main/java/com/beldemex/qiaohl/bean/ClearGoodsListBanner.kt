/*
 * Holds one banner; all three fields are non-null and must be supplied.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class ClearGoodsListBanner(
    val banner_name: String,
    val id: Int,
    val image: String
):Serializable
