/*
 * Carries one logistics index entry; images is a single String here, unlike the list in
 * LogisticsDetailResultBean, and the class is Serializable.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class LogisticsIndexBean(
    val area_end: String,
    val area_start: String,
    val com_name: String,
    val id: String,
    val images: String,
    val logoimage: String,
    val start_name: String,
    val latitude: String,
    val longitude: String,
    val start_tel: String
):Serializable
