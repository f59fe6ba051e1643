/*
 * Holds a user's profile as nullable string properties, each set to null at construction since the
 * class takes no constructor parameters.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class UserDetailBean : Serializable {
    /**
     * Values that look numeric, such as latitude, longitude and countIn, are still strings, so
     * callers must parse them.
     */
    val address: String? = null
    val birthday: String? = null
    val city: String? = null
    val countIn: String? = null
    val distince: String? = null
    val district: String? = null
    /**
     * The only var in the class, so headImg is the one field Kotlin code can change after
     * creation.
     */
    var headImg: String? = null
    val id: String? = null
    val idPics: String? = null
    val isIdentification: String? = null
    val latitude: String? = null
    val longitude: String? = null
    val memo: String? = null
    val nbrowse: String? = null
    val nickName: String? = null
    val nlike: String? = null
    val nproduct: String? = null
    val nrequire: String? = null
    val onlineProduct: String? = null
    val password: String? = null
    val phone: String? = null
    val province: String? = null
    val realName: String? = null
    val sex: String? = null
    val state: String? = null
    val street: String? = null
    val wxKey: String? = null
    val wxNo: String? = null
}
