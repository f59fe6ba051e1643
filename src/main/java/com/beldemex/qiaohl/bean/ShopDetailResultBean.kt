/*
 * Wraps one non-null ShopDetailResultBeanList in a Serializable holder.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

class ShopDetailResultBean (
    val list: ShopDetailResultBeanList
):Serializable
