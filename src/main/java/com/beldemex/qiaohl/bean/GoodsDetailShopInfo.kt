/*
 * Holds a shop's details for a goods detail; count, star and coordinates are nullable strings.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class GoodsDetailShopInfo(
    val count: String?,
    val id: String?,
    val latitude: String?,
    val logo: String?,
    val longitude: String?,
    val name: String?,
    val star: String?,
    val tel: String?
) : Serializable
