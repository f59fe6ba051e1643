/*
 * Wraps an ArrayList of LogisticsChooseProvinceBean start and end pairs.
 */
package com.beldemex.qiaohl.bean

data class LogisticsChooseProvinceResultBean(
    val list: ArrayList<LogisticsChooseProvinceBean>
)
