/*
 * Holds two nullable URL strings, url and fullurl, as one Serializable value.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class UploadFileResultBean(val url: String?,val fullurl: String?) : Serializable
