/*
 * Holds one logistics detail record, mostly as strings, with an images list and an all list of
 * LogisticsDetailAll entries that carry the same end fields.
 */
package com.beldemex.qiaohl.bean

data class LogisticsDetailResultBean(
    val area_end: String,
    val area_start: String,
    val com_name: String,
    val end_name: String,
    val end_tel: String,
    val fuwu_tel: String,
    val id: String,
    val images: List<String>,
    val logoimage: String,
    val people_name: String,
    val start_jd: String,
    val start_name: String,
    val start_tel: String,
    val start_wd: String,
    val all:ArrayList<LogisticsDetailAll>
)
