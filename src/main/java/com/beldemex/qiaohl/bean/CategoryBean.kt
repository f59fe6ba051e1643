/*
 * Holds a category with an image; name and bgcolor can be reassigned.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

data class CategoryBean(
    val id:String?,
    var name:String?,
    val image:String?,
    var bgcolor:String?
):Serializable
