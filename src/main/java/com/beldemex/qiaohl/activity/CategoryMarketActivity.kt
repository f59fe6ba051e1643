/*
 * Shows a two-pane market screen: a left list of categories loaded once from /Index/getMarket, and
 * a right, paged list of shops for whichever category is selected. Selection is kept as a bgcolor
 * flag on each CategoryBean, "1" for the selected item and "0" for the rest. LeftAdapter draws
 * rows from that flag, and getRightData reads it to choose cate_id. Each category tap and each
 * pull-to-refresh resets page to 1, clears rightList and fetches again, while load-more appends
 * the next page. The category request's onFinish triggers the first refresh, so shops load only
 * after categories are in place.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.CategoryBean
import com.beldemex.qiaohl.bean.ShopInfo
import com.beldemex.qiaohl.bean.ShopSearchResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_categor_market.*

class CategoryMarketActivity : BaseUIActivity(R.layout.activity_categor_market) {
    var leftAdapter: LeftAdapter? = null
    var rightAdapter: RightAdapter? = null
    var leftList = ArrayList<CategoryBean>()
    var rightList = ArrayList<ShopInfo>()
    // Next page to request from /Index/marketList. It starts at 1, is reset to 1 on refresh, and
    // rises by one only after a successful response.
    var page = 1
    // Optional category id taken from the intent. When it is non-empty, setLeftListData selects
    // the category whose id equals it instead of the first one.
    var chooseId: String? = null
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("市场")
        initRecyclerViewLeft()
        initRecyclerViewRight()
        initLeftViewData()
        if (intent != null && intent.hasExtra("chooseId")) {
            chooseId = intent.getStringExtra("chooseId")
        }
        // Refresh restarts paging from an empty list, while load-more requests the current page
        // and appends its shops to what is already shown.
        refreshLayout!!.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getRightData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                rightList.clear()
                rightAdapter!!.notifyDataSetChanged()
                getRightData()
            }
        })
        // If categories have not arrived yet, no item is marked "1", so getRightData returns
        // without sending a request. The autoRefresh in initLeftViewData's onFinish then loads the
        // first page.
        page = 1
        rightList.clear()
        rightAdapter!!.notifyDataSetChanged()
        getRightData()
    }

    private fun initRecyclerViewLeft() {
        leftAdapter = LeftAdapter(leftList)
        leftAdapter!!.bindToRecyclerView(recyclerView_left)
        recyclerView_left.layoutManager = LinearLayoutManager(this)
        recyclerView_left.adapter = leftAdapter
        leftAdapter!!.onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>?,
                view: View?,
                i: Int
            ) {
                // Clearing every flag before marking the tapped row keeps exactly one category
                // selected. autoRefresh then triggers onRefresh, which reloads shops for the new
                // selection from page 1.
                for ((i1) in leftList.withIndex()) {
                    leftList[i1].bgcolor= "0"
                }
                leftList[i].bgcolor= "1"
                leftAdapter!!.notifyDataSetChanged()
                refreshLayout!!.autoRefresh()
            }
        }
        leftAdapter!!.notifyDataSetChanged()
    }

    private fun initRecyclerViewRight() {
        rightAdapter = RightAdapter(rightList)
        rightAdapter!!.bindToRecyclerView(recyclerView_right)
        recyclerView_right.layoutManager = LinearLayoutManager(this)
        recyclerView_right.adapter = rightAdapter
        rightAdapter!!.notifyDataSetChanged()
        rightAdapter!!.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

            }
    }

    private fun initLeftViewData() {
        postData("/Index/getMarket",
            HashMap(),
            object : DialogCallback<ResponseBean<java.util.ArrayList<CategoryBean>>>(this) {
                override fun onSuccess(response: Response<ResponseBean<java.util.ArrayList<CategoryBean>>>) {
                    response.body()?.data?.let { setLeftListData(it) }
                }

                // This runs after both success and failure, so a refresh is attempted even when no
                // categories came back. In that case getRightData finds no selection and sends
                // nothing.
                override fun onFinish() {
                    super.onFinish()
                    refreshLayout!!.autoRefresh()
                }
            })
    }

    private fun setLeftListData(dataList :  java.util.ArrayList<CategoryBean>) {
        if (dataList.isEmpty()) return
        // The first category is selected by default, so [A, B, C] gets the flags 1, 0, 0.
        for ((i, shopIndustry) in dataList.withIndex()) {
            if (i == 0) {
                shopIndustry.bgcolor= "1"
                leftList.add(shopIndustry)
            } else {
                shopIndustry.bgcolor= "0"
                leftList.add(shopIndustry)
            }
        }
        // A chooseId overrides the default selection. If no id matches, every flag becomes "0" and
        // the right list stays empty, because getRightData then finds no selected category.
        if (!TextUtils.isEmpty(chooseId)) {
            for (bean in leftList) {
                if (TextUtils.equals(bean.id, chooseId)) {
                    bean.bgcolor= "1"
                } else {
                    bean.bgcolor= "0"
                }
            }
        }
        leftAdapter!!.notifyDataSetChanged()
        // The right list is requested by autoRefresh in onFinish.
    }

    private fun getRightData() {
        var id: String? = null
        // Takes the id of the first category flagged "1". With no flagged category, the method
        // returns before any request is built.
        for (categoryBean in leftList) {
            for (bean in leftList) {
                if (TextUtils.equals(bean.bgcolor, "1")) {
                    id = bean.id
                    break
                }
            }
        }
        if (id== null) return
        val params = HashMap<String, String>()
        params["cate_id"] = id
        params["page"] = page.toString()
        postData("/Index/marketList",
            params,
            object :
                JsonCallbackRefreshLayout<ResponseBean<ShopSearchResultBean>>(this, refreshLayout) {
                override fun onSuccess(response: Response<ResponseBean<ShopSearchResultBean>>) {
                    setRightListData(response.body().data?.list)
                    page++ // only a page that arrived moves the page on
                }

                // setRightListData only changes rightList, so the adapter is notified here. This
                // happens after success or failure, together with closing the header or footer.
                override fun onFinish() {
                    super.onFinish()
                    refreshLayout!!.closeHeaderOrFooter()
                    rightAdapter!!.notifyDataSetChanged()
                }
            })
    }

    private fun setRightListData(dataList: java.util.ArrayList<ShopInfo>?) {
        // An empty or null page marks the footer as having no more data.
        if (!dataList.isNullOrEmpty()) {
            for (business in dataList) {
                rightList.add(business)
            }
        } else {
            refreshLayout!!.finishLoadMoreWithNoMoreData()
        }
    }


    // Draws a category row from its bgcolor flag. "1" gets a white background and a visible
    // indicator line; any other value gets the F3F3F3 background with the line hidden.
    class LeftAdapter(data: List<CategoryBean>) :
        BaseQuickAdapter<CategoryBean, BaseViewHolder>(R.layout.item_category_text, data) {
        override fun convert(helper: BaseViewHolder, item: CategoryBean) {
            helper.setText(R.id.tv_category, item.name)
            val ll_context = helper.getView<LinearLayout>(R.id.ll_context)
            if (TextUtils.equals(item.bgcolor, "1")) {
                ll_context.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.white
                    )
                )
                val tv_category_line = helper.getView<View>(R.id.tv_category_line)
                tv_category_line.visibility = View.VISIBLE
            } else {
                ll_context.setBackgroundColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.color_F3F3F3
                    )
                )
                val tv_category_line = helper.getView<View>(R.id.tv_category_line)
                // INVISIBLE rather than GONE keeps the line's space, so rows have the same layout
                // whether they are selected or not.
                tv_category_line.visibility = View.INVISIBLE
            }
        }

    }

    class RightAdapter(data: List<ShopInfo>) :
        BaseQuickAdapter<ShopInfo, BaseViewHolder>(R.layout.activity_categor_market_item, data) {
        /**
         * Binds one shop row. Tapping the whole row opens ShopIndexActivity with the shop id
         * passed as the shopId extra.
         */
        override fun convert(helper: BaseViewHolder, item: ShopInfo) {
            helper.getView<View>(R.id.ll_context)
                .onClick {
                    mContext.startActivity(
                        Intent(
                            mContext,
                            ShopIndexActivity::class.java
                        ).putExtra("shopId", item.id.toString())
                    )
                }
            val leimu_title = item.leimu_title
            var title = ""

            // Joins the non-null leimu_title entries with commas, then drops the trailing comma.
            // For example, ["a", null, "b"] builds "a,b," and becomes "a,b". A null or all-null
            // list leaves "主营：" with nothing after it.
            if (leimu_title != null) {
                for (value in leimu_title) {
                    if(value!=null){
                        title+="${value},"
                    }
                }
            }
            if(title.isNotEmpty()){
                title = title.substring(0, title.length - 1)
            }
            //设置具体显示的内容
            helper.setText(R.id.tv_title, item.name)
                .setText(R.id.tv_address, item.address_detail)
                .setText(R.id.leimu_title, "主营：$title")
            val logo = helper.getView<ImageView>(R.id.logo_url)
            logo.displayImage(item.logo)
            // The cast requires mContext to be a BaseUIActivity, as CategoryMarketActivity is.
            // That activity provides showNavigationMapMenu, which receives the shop's latitude,
            // longitude and name.
            helper.getView<View>(R.id.tv_to_navigation).onClick {
                (mContext as BaseUIActivity).showNavigationMapMenu(
                    item.latitude,
                    item.longitude,
                    item.name
                )
            }
        }
    }
}
