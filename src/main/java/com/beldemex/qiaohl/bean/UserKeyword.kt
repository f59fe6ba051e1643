/*
 * Ties a keywords string and a user_id to an id, all nullable.
 */
package com.beldemex.qiaohl.bean

data class UserKeyword(val id: String?, val keywords: String?, val user_id: String?)
