/*
 * Describes one shop: coordinates and star stay strings, banner and leimu_title are non-null
 * lists, and tel is the only non-null string.
 */
package com.beldemex.qiaohl.bean

data class ShopDetailShopInfo(
    val address_detail: String?,
    val banner: List<String>,
    val id: String?,
    val images: String?,
    val latitude: String?,
    val leimu: String?,
    val leimu_title: List<String>,
    val logo: String?,
    val logo_url: String?,
    val longitude: String?,
    val tel: String,
    val name: String?,
    val star: String?,
    val status: String?
)
