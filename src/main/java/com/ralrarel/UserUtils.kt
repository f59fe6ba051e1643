/*
 * Keeps the signed-in user's details in SpUtils under fixed string keys, with a getter and a
 * setter for each key. Each getter reads with an empty-string default and returns the stored value
 * only when it is a String, so a missing key or a value of another type yields an empty string.
 * Login state is judged from the token alone. clearAll removes every key here except
 * home_drag_hidden.
 */
package com.ralrarel

import android.text.TextUtils
import com.ralrarel.utils.SpUtils

object UserUtils {
    /**
     * Returns true when the token's string form is non-empty. A non-String value is checked
     * through toString(), whereas getToken returns an empty string for such a value.
     */
    fun isLogin():Boolean{
        var token = SpUtils.getInstance().get("token","")
        if(token!=null&&!TextUtils.isEmpty(token.toString())){
            return true
        }
        return false
    }
    // 获取token
    fun getToken (): String {
        val value = SpUtils.getInstance().get("token", "")
        if (value != null && value is String) {
            return value
        }
        return ""
    }
    // 存储token
    fun setToken(value: String) {
        // The value is stored as given; storing an empty string here makes isLogin return false.
        SpUtils.getInstance().put("token", value)
    }
    fun getUserID (): String {
        val value = SpUtils.getInstance().get("userID", "")
        if (value != null && value is String) {
            return value
        }
        return ""
    }
    fun setUserID(value: String) {
        SpUtils.getInstance().put("userID", value)
    }
    fun getWxNo (): String {
        val value = SpUtils.getInstance().get("wxNo", "")
        if (value != null && value is String) {
            return value
        }
        return ""
    }
    fun setWxNo(value: String) {
        SpUtils.getInstance().put("wxNo", value)
    }
    fun getNickName (): String {
        val value = SpUtils.getInstance().get("nickName", "")
        if (value != null && value is String) {
            return value
        }
        return ""
    }
    fun setNickName(value: String) {
        SpUtils.getInstance().put("nickName", value)
    }
    fun getPhone (): String {
        val value = SpUtils.getInstance().get("phone", "")
        if (value != null && value is String) {
            return value
        }
        return ""
    }
    fun setPhone(value: String) {
        SpUtils.getInstance().put("phone", value)
    }
    fun getHeadImg (): String {
        val value = SpUtils.getInstance().get("headImg", "")
        if (value != null && value is String) {
            return value
        }
        return ""
    }
    fun setHeadImg(value: String) {
        SpUtils.getInstance().put("headImg", value)
    }
    fun getAddress (): String {
        val value = SpUtils.getInstance().get("address", "")
        if (value != null && value is String) {
            return value
        }
        return ""
    }
    fun setAddress(value: String) {
        SpUtils.getInstance().put("address", value)
    }
    /**
     * The keywords are kept as one string value; this object does not split or join them.
     */
    fun getSearchHistoryWords (): String {
        val value = SpUtils.getInstance().get("searchHistoryWords", "")
        if (value != null && value is String) {
            return value
        }
        return ""
    }

    //设置用户搜索历史记录关键字
    fun setSearchHistoryWords(value: String) {
        SpUtils.getInstance().put("searchHistoryWords", value)
    }
    /**
     * Uses the same String check as the other getters but drops the null test, since a null value
     * already fails 'is String'.
     */
    fun getHome_drag_hidden(): String {
        val value = SpUtils.getInstance().get("home_drag_hidden", "")
        return if (value is String) {
            value
        } else ""
    }
    fun setHome_drag_hidden(value: String) {
        SpUtils.getInstance().put("home_drag_hidden", value)
    }
    /**
     * home_drag_hidden is not removed here, so that value survives a call to clearAll.
     */
    fun clearAll(){
        SpUtils.getInstance().remove("userID") //userid
        SpUtils.getInstance().remove("token")  //token
        SpUtils.getInstance().remove("phone")
        SpUtils.getInstance().remove("nickName")
        SpUtils.getInstance().remove("headImg")
        SpUtils.getInstance().remove("address")
        SpUtils.getInstance().remove("searchHistoryWords")
        SpUtils.getInstance().remove("wxNo")
    }
    fun setDefalutInitValue(){
    }
}
