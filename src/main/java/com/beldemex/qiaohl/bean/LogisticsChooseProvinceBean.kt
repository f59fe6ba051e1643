/*
 * Pairs a province_start with a province_end, serializable through java.io.Serializable.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class LogisticsChooseProvinceBean(
    val province_start: String,
    val province_end: String
): Serializable
