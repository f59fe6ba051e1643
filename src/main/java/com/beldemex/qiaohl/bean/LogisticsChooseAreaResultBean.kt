package com.beldemex.qiaohl.bean

/**
 * Holds one entry with a start and end city and area, an id and com_name.
 */
data class LogisticsChooseAreaResultBean(
    val city_end: String,
    val city_start: String,
    val area_start: String,
    val area_end: String,
    val id: String,
    val com_name: String,
    var choose: Int = 0
)
