/*
 * Wraps a serializable list of logistics index entries in one object.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable
import java.util.ArrayList

class LogisticsIndexResultBean(val list:ArrayList<LogisticsIndexBean>):Serializable
