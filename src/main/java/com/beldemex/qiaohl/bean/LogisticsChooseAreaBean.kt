/*
 * Wraps a non-null list of LogisticsChooseAreaResultBean entries for choosing an area.
 */
package com.beldemex.qiaohl.bean

data class LogisticsChooseAreaBean(
    val list: ArrayList<LogisticsChooseAreaResultBean>
)
