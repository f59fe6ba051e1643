/*
 * Groups the goods info, the non-null goodsTui list, the is_cang string and the shop info of one
 * goods-detail result.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class GoodsDetailResultBean(
    val goodsInfo: GoodsDetailGoodsInfo?,
    val goodsTui: List<GoodsDetailGoodsTui>,
    val is_cang: String?,
    val shopInfo: GoodsDetailShopInfo?
) : Serializable
