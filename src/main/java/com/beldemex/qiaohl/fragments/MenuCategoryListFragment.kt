/*
 * Shows market categories as checkable tags and turns the checked ones into a shop search on the
 * host activity. getCategory posts to /Index/getMarket and passes a non-empty result to
 * setHotSearchKeyLayout. That method rebuilds the flexbox and stores each CategoryBean in its
 * CheckBox's tag. The submit button reads those tags back, joins the checked ids and resets the
 * host's list and paging fields before calling getShops. getCategory must run while the fragment
 * has a view, since its callback uses requireView.
 */
package com.beldemex.qiaohl.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.activity.SearchShopListActivity
import com.beldemex.qiaohl.base.BaseAppFragment
import com.beldemex.qiaohl.bean.CategoryBean
import com.google.android.flexbox.FlexboxLayout
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class MenuCategoryListFragment:BaseAppFragment() {

    var shopListActivity:SearchShopListActivity?=null
    override fun getLayoutId(): Int {
        return R.layout.fragment_category_menu
    }

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Both buttons are wired only when hosted by SearchShopListActivity; elsewhere they do
        // nothing, so the later !! on shopListActivity holds.
        if (baseActivity!=null&&baseActivity is SearchShopListActivity){
            shopListActivity=baseActivity as SearchShopListActivity
            requireView().findViewById<TextView>(R.id.tv_submitMenuValue).onClick {
                shopListActivity!!.closeDrawer()
                val categoryList:ArrayList<String> = ArrayList()
                if (requireView().findViewById<FlexboxLayout>(R.id.search_tag).childCount>0){
                    for (i in 0 until requireView().findViewById<FlexboxLayout>(R.id.search_tag).childCount) {
                        val cb = requireView().findViewById<FlexboxLayout>(R.id.search_tag).getChildAt(i).findViewById<CheckBox>(R.id.tv_tag)
                        if (cb.isChecked) {
                            val data = cb.tag
                            if (data != null){
                                // A checked category with a null id adds an empty string, which
                                // still takes a separator when joined; ids "3" and null give "3,".
                                categoryList.add((data as CategoryBean).id?:"")
                            }
                        }
                    }
                }
                // Checked ids "3" and "7" give "3,7"; with nothing checked the empty string is
                // still passed to getShops.
                val searchMenu = if (categoryList.isNotEmpty()) categoryList.joinToString(",") { it } else ""
                shopListActivity!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefreshAnimationOnly()
                // The list is cleared and page set to 1 before getShops, so the fetch starts from
                // page one with an empty list.
                shopListActivity!!.datalist.clear()
                shopListActivity!!.page=1
                shopListActivity!!.from=3
                // The same joined string is also kept on the host's intent under cateListId.
                shopListActivity!!.intent.putExtra("cateListId",searchMenu)
                shopListActivity!!.searchTitle="店铺"
                shopListActivity!!.getShops(searchMenu)
            }
            // Reset only closes the drawer and leaves every tag's checked state as it was.
            requireView().findViewById<TextView>(R.id.tv_resetMenuValue).onClick {
                shopListActivity!!.closeDrawer()
            }
        }

    }

    fun getCategory(){
        val param=HashMap<String,String>()
        baseActivity.postData("/Index/getMarket",param,object:DialogCallback<ResponseBean<ArrayList<CategoryBean>>>(baseActivity){
            override fun onSuccess(response: Response<ResponseBean<ArrayList<CategoryBean>>>) {
                response.body()?.data?.let {
                    val cateData: ArrayList<CategoryBean> = ArrayList()
                    // A null or empty list leaves the existing tags untouched.
                    if (!it.isNullOrEmpty()) {
                        cateData.addAll(it)
                        setHotSearchKeyLayout(requireView().findViewById(R.id.search_tag), cateData)
                    }
                }
            }

        })
    }
    /**
     * A null list returns without changes; otherwise all children are replaced and the whole list
     * is stored on the layout's tag.
     */
    fun setHotSearchKeyLayout(flexLayout:FlexboxLayout, keyList: ArrayList<CategoryBean>?){
        if (keyList==null) return
        flexLayout.tag=keyList
        flexLayout.removeAllViews()
        for (category in keyList){
            val itemView= LayoutInflater.from(activity).inflate(R.layout.item_tag_multi_choose, null, false)
            // plus("") always yields a String, so a null name is shown as the text null.
            itemView.findViewById<TextView>(R.id.tv_tag).text= category.name.plus("")
            // The submit handler reads this CategoryBean back from the CheckBox to get its id.
            itemView.findViewById<View>(R.id.tv_tag).tag=category
            itemView.findViewById<View>(R.id.tv_tag).setOnClickListener {
                onClick(it)
            }
            flexLayout.addView(itemView)
        }
    }

}
