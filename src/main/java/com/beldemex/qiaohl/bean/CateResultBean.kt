/*
 * Holds a category that a picker view can list; choosed starts at 0.
 */
package com.beldemex.qiaohl.bean

import com.contrarywind.interfaces.IPickerViewData

import java.io.Serializable

/**
 * 类型
 */
data class CateResultBean(val id:String?,val name : String,var choosed:Int = 0): Serializable, IPickerViewData {
    /**
     * Shows name in the picker; name is non-null, so this never returns null.
     */
    override fun getPickerViewText(): String {
        return name
    }

}
