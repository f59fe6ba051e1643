/*
 * Pairs a category id with its name; either may be null.
 */
package com.beldemex.qiaohl.bean

data class ShopsCate(val id:String?,val name:String?)
