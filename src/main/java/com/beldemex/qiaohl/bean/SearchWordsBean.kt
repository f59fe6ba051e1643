/*
 * Pairs shop keyword strings with UserKeyword entries; neither list is nullable.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class SearchWordsBean(
    val shopKeywords: List<String>,
    val userKeywords: List<UserKeyword>
) : Serializable
