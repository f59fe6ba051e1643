/*
 * Holds one shop entry as four nullable strings, with data-class value equality.
 */
package com.beldemex.qiaohl.bean

data class CollectionShopBean(
        val id: String?,
        val shop_id: String?,
        val shop_image: String?,
        val shop_name: String?
)
