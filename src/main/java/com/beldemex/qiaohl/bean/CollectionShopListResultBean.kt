package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * @describe 文件描述：商家收藏
 */
class CollectionShopListResultBean(
        val list: ArrayList<CollectionShopBean>?) : Serializable
