/*
 * Nullable shop record; data-class equality compares every field, and only star and isTui can be
 * reassigned.
 */
package com.beldemex.qiaohl.bean

data class ShopInfo(val address_detail:String?,val id:String?,val latitude:String?,val leimu:String?
,val leimu_title:ArrayList<String>?,val logo:String?,val logo_url:String?,val longitude:String?,
val name:String?,val sort:String?,var star:String?,val tel:String?,var isTui:String?)
