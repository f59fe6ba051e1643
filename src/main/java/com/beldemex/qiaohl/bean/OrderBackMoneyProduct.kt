package com.beldemex.qiaohl.bean

/**
 * 商品
 */
data class OrderBackMoneyProduct(val gg_name: String,
                                val id: Int,
                                val image: String,
                                val is_ping: Int,
                                val is_tui: Int,
                                val number: Int,
                                val price: String,
                                val product_id: Int,
                                val product_name: String,
                                val product_total: String)
