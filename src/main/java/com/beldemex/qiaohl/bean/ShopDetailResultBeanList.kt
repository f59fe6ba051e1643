/*
 * Carries a shop's goods list, a string focus flag and shop info.
 */
package com.beldemex.qiaohl.bean

data class ShopDetailResultBeanList(
    val goodsLsit: List<HotGoodsRecord>,
    val is_focus: String?,
    val shopInfo: ShopDetailShopInfo
)
