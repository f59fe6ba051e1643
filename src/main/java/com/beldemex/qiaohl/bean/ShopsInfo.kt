/*
 * Smaller shop record with id, logo, name and star, all nullable.
 */
package com.beldemex.qiaohl.bean

data class ShopsInfo(val id : String?, val logo : String?, val logo_url : String?,
                     val name:String?, val star : String?)
