package com.beldemex.qiaohl.bean

/**
 * @describe 文件描述：评价列表
 */
data class GoodsCommentListResultBean(
        val list: ArrayList<GoodsCommentListBean>
)
