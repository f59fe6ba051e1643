/*
 * Carries three separate, possibly null lists of ShopInfo as one Serializable result.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class ShopSearchResultBean(val shopList: ArrayList<ShopInfo>?,val list: ArrayList<ShopInfo>?,val tuiShopsList : ArrayList<ShopInfo>?) : Serializable
