package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * @describe 文件描述：商品的评价
 */

data class GoodsCommentListBean(
        val content: String,
        val createtime: String,
        val id: String,
        val image: ArrayList<String>,
        val star: String,
        val user_id: String,
        val user_img: String
):Serializable
