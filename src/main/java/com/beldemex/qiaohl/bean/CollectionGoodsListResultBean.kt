/*
 * Wraps a nullable ArrayList of collected goods entries in a Serializable result.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class CollectionGoodsListResultBean(
    val list: ArrayList<CollectionGoodsBean>?
):Serializable{
}
