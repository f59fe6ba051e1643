/*
 * Runs a search entry screen: on start it fetches the user's past keywords and a hot-keyword list
 * from the server and draws each list as tappable tags in its own flexbox layout. Typed searches,
 * sent by the Enter key or the search button, open the shop result list or the goods result list
 * depending on `type`, which the two radio buttons set. Tapping any tag always opens the shop
 * result list. `historyList` and `hotList` are rebuilt on each successful fetch and redrawn
 * through `setHotSearchKeyLayout`. Clearing history empties the local list, redraws it, then posts
 * a delete request.
 */
package com.beldemex.qiaohl.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.SearchWordsBean
import com.google.android.flexbox.FlexboxLayout
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.callbck.JsonCallback
import com.ralrarel.utils.IAlertDialog
import com.lzy.okgo.utils.OkLogger
import com.qmuiteam.qmui.kotlin.onClick

class SearchIndexActivity:BaseUIActivity(R.layout.activity_searchindex) {
    /**
     * Filled only from `userKeywords` in `getHotWordsList`, so it stays empty until that response
     * arrives.
     */
    var historyList= java.util.ArrayList<String>()
    var hotList= java.util.ArrayList<String>()
    /**
     * 1 selects the shop search and 2 the goods search; the default 1 matches the shop radio
     * button checked at start, and only typed searches read it.
     */
    var type=1
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("")
        findViewById<RadioButton>(R.id.search_shop).isChecked=true
        // The first render uses the still-empty list; the tags appear once the fetch started below
        // succeeds and redraws this layout.
        setHotSearchKeyLayout(findViewById<FlexboxLayout>(R.id.search_history_tag), historyList) {
            chooseKeyWords(it)
        }

        findViewById<ImageView>(R.id.clear_search_history).onClick {
            historyList.clear()
            IAlertDialog(this,
                "确定要删除搜索记录？",
                DialogInterface.OnClickListener { dialog, _ ->
                    dialog.dismiss()
                    // The emptied list is redrawn before the delete request is sent, so the tags
                    // vanish without waiting for the server.
                    historyList.clear()
                    setHotSearchKeyLayout(findViewById<FlexboxLayout>(R.id.search_history_tag), historyList) {
                        chooseKeyWords(it)
                    }
                    deleSearchHistory()
                }).show()

        }

        findViewById<RadioButton>(R.id.search_goods).onClick {
            type=2
        }
        findViewById<RadioButton>(R.id.search_shop).onClick {
            type=1
        }


        getHotWordsList()
        // Returning false leaves the key event unconsumed, so the EditText still handles the key
        // itself.
        findViewById<EditText>(R.id.et_search_input).setOnKeyListener { _, keyCode, event ->
            OkLogger.e("--------调用：")
                if (keyCode == KeyEvent.KEYCODE_ENTER){
                    var searchStr=findViewById<EditText>(R.id.et_search_input).text.toString()
                    if (type==1){
                        // Shop searches carry an extra `from` of 1; goods searches send only the
                        // search text.
                        startActivity(Intent(this,SearchShopListActivity::class.java).putExtra("searchTitle",searchStr).putExtra("from",1))
                    }else{
                        startActivity(Intent(this,SearchGoodsListActivity::class.java).putExtra("searchTitle",searchStr))
                    }
                }
            return@setOnKeyListener false
        }

        findViewById<TextView>(R.id.tv_to_search).onClick {
            val searchStr=findViewById<EditText>(R.id.et_search_input).text.toString()
            if (type==1){
                startActivity(Intent(this,SearchShopListActivity::class.java).putExtra("searchTitle",searchStr).putExtra("from",1))
            }else{
                startActivity(Intent(this,SearchGoodsListActivity::class.java).putExtra("searchTitle",searchStr))
            }
        }
    }

    /**
     * Posts an empty parameter map, and the success handler does nothing, so the screen relies on
     * the local clear done before this call.
     */
    fun deleSearchHistory(){
        postData("/Index/del_keywords", HashMap<String, String>(),
            object : JsonCallback<ResponseBean<AResultBean>>(this) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<ResponseBean<AResultBean>>) {

                }
            })
    }

    /**
     * Uses the tag text, or the input's hint when the text is null or empty; the result is held
     * only in a local value.
     */
    fun toCategoryGoodsListActivity(works:String?)
    {
        val searchTitle: String?
        searchTitle = if (works == null || works.isEmpty()) {
            findViewById<EditText>(R.id.et_search_input).hint.toString()
        } else {
            works
        }

    }


    override fun onClick(v: View?) {
        super.onClick(v)
        // Only views with id `tv_tag` are handled; clicks on any other view reach only the
        // superclass.
        when(v!!.id){
            R.id.tv_tag -> {
                toCategoryGoodsListActivity((v as TextView).text.toString())
            }
        }
    }

    private fun getHotWordsList(){
        postData("/Index/index_search", HashMap<String, String>(),
            object : DialogCallback<ResponseBean<SearchWordsBean>>(this) {
                override fun onSuccess(response: com.lzy.okgo.model.Response<ResponseBean<SearchWordsBean>>) {
                  // When `data` is null both lists and layouts keep their previous contents.
                  var searchWords=response.body().data
                    if (searchWords!=null){
                        historyList.clear()
                        hotList.clear()
                        searchWords.userKeywords?.forEach {
                            // Blank entries are skipped, so `userKeywords` of "a", "" and "b"
                            // yield history tags "a" and "b".
                            if (!it.keywords.isNullOrEmpty()) {
                                historyList.add(it.keywords)
                            }
                        }

                        searchWords.shopKeywords?.let { hotList.addAll(it) }
                        setHotSearchKeyLayout(findViewById<FlexboxLayout>(R.id.search_history_tag), historyList) {
                            chooseKeyWords(it)
                        }

                        setHotSearchKeyLayout(findViewById<FlexboxLayout>(R.id.search_hot_tag), hotList) {
                            chooseKeyWords(it)
                        }
                    }
                }
            })
    }

    fun chooseKeyWords(key:String?)
    {
        // A null key is sent as an empty string.
        startActivity(Intent(this, SearchShopListActivity::class.java).putExtra("searchTitle", key?:"").putExtra("from",1))
    }
}
