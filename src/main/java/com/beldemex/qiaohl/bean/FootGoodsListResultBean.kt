package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * @describe 文件描述：我的足迹
 */
class FootGoodsListResultBean(
        val list: ArrayList<FootGoodsListBean?>?) : Serializable
