/*
 * Groups three end-point strings: area_end, end_tel and end_name.
 */
package com.beldemex.qiaohl.bean

data class LogisticsDetailAll(
    val area_end: String,
    val end_tel: String,
    val end_name: String
)
