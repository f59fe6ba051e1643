/*
 * Holds three counts as nullable strings, so each may be null.
 */
package com.beldemex.qiaohl.bean

data class MineResultCount(
        val count_favorg: String?,
        val count_focus: String?,
        val count_hist: String?
)
