/*
 * Wraps two non-null HotGoodsRecord lists and a banner list in one serializable result.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class HotGoodsResultBean(
    val list: ArrayList<HotGoodsRecord>,
    val banner: ArrayList<ClearGoodsListBanner>,
    val goodsList:ArrayList<HotGoodsRecord>
):Serializable
