/*
 * Holds one banner entry; every field is nullable and has no default, so each must be passed.
 */
package com.beldemex.qiaohl.bean

data class BannerInfo(
    val createtime: String?,
    val id: String?,
    val image_url: String?,
    val images: String?,
    val shop_id: String?,
    val title: String?,
    val type: Int?,
    val updatetime: String?
)
