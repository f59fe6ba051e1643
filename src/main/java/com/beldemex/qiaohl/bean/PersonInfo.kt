/*
 * Holds a user's profile fields, all nullable strings; unlike its siblings, not Serializable.
 */
package com.beldemex.qiaohl.bean

data class PersonInfo(val hlid: String?,
    val user_id: String?,
    val user_img: String?,
    val user_name: String?,val tel:String?)
