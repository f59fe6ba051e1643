/*
 * Pairs a nullable bean of any type with an integer item type; Java serialization succeeds only if
 * that bean is itself serializable.
 */
package com.beldemex.qiaohl.bean

import java.io.Serializable

/**
 * Describe:多类型的多条目
 */
data class MultiItemTypeListData(var bean: Any?,
                            var itemMultiType:Int):Serializable{
    companion object {
        /**
         * 条目类型
         */
        const val FIRST = 0
        const val SECOND = 1
        const val THREED = 2
        const val FOUR = 3
        const val FIVE = 4
        const val SIX = 5
        const val SEVEN = 6
        const val EIGHT = 7
        const val NINE = 8
        /**
         * Type codes run 0 to 8 in sequence, but HUNDRED jumps to 100.
         */
        const val HUNDRED = 100
    }
}
