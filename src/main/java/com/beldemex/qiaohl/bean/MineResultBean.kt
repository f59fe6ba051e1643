package com.beldemex.qiaohl.bean

/**
 * 个人中心数据
 */
data class MineResultBean(val count:MineResultCount,val list:List<HotGoodsRecord>,val p_info:PersonInfo,val newinfo:NewInfo)
