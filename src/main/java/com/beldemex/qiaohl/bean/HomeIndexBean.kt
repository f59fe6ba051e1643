/*
 * Carries home data as four nullable lists: two of BannerInfo, then shop categories and shops.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class HomeIndexBean(
    val bannerInfo: ArrayList<BannerInfo>?,
    val bannerInfos: ArrayList<BannerInfo>?,
    val shopsCate: ArrayList<ShopsCate>?,
    val shopsInfo: ArrayList<ShopsInfo>?

):Serializable
