package com.ralrarel.bean

import java.io.Serializable

/**
 * 问询记录用的商品详情返回的bean
 */
class ChatRecordGoodsInfoResultBean(val acceptId: String?, val coverUrl: String?, val createTime: String?, val fromPrice: String?, val id: String?, val price: String?,val productId:String?,val productTitle:String?,val sendId:String?,val statusVal:String?) :
    Serializable
