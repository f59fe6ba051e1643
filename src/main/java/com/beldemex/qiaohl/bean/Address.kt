/*
 * Holds one address record as a Serializable data class; every Int field defaults to 0 when a
 * caller leaves it out.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * pca_name is the only var, so it alone can be reassigned after construction.
 */
data class Address(val address: String?,
                   val area_id: String?,
                   val city_id: String?,
                   val createtime: Int = 0,
                   val id: Int = 0,
                   val is_default: Int = 0,
                   val mobile: String?,
                   val name: String?,
                   var pca_name: String?,
                   val province_id: String?,
                   val updatetime: Int = 0,
                   val user_id: Int = 0) : Serializable
