/*
 * Holds a name, mobile, address, area name and id, and none of these fields may be null.
 */
package com.beldemex.qiaohl.bean

data class OrderBackMoneyAddres(val address: String,
                                val id: Int,
                                val mobile: String,
                                val name: String,
                                val pca_name: String)
