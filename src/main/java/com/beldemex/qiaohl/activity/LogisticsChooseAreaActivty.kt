/*
 * Lets the user narrow logistics listings by picking a city, then an area, then a company entry in
 * three stacked lists, or run a keyword search that opens a results screen. initView reads the
 * province and tab from the intent, builds the three adapters and asks the server for the first
 * level. Clicking a city or area sends the choice back to the server to fill the next list, after
 * clearing the lists below it. currentTab picks the endpoint and whether start or end parameter
 * keys are sent, and the url set by the level query is reused by the keyword search. All three
 * lists share one adapter class that picks a row layout by item type 0, 1 or 2.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.LogisticsChooseAreaBean
import com.beldemex.qiaohl.bean.LogisticsChooseAreaResultBean
import com.beldemex.qiaohl.bean.LogisticsIndexResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.google.android.flexbox.FlexboxLayout
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_logistics_choosearea.*
import java.io.Serializable

class LogisticsChooseAreaActivty : BaseUIActivity(R.layout.activity_logistics_choosearea) {

    /**
     * Each list holds items tagged with the type of its level. The adapters are built from these
     * same list objects, and the code only clears and appends to them before calling
     * notifyDataSetChanged.
     */
    var cityList = ArrayList<MultiItemTypeListData>()
    var areaList = ArrayList<MultiItemTypeListData>()
    var companyList = ArrayList<MultiItemTypeListData>()
    var cityAdapter: MainAdapter? = null
    var areaAdapter: MainAdapter? = null
    var companyAdapter: MainAdapter? = null
    /**
     * The current location filter. Each click blanks the levels above the one chosen: clicking an
     * area sets province and city to empty strings.
     */
    var province: String? = null
    var city: String? = null
    var area: String? = null
    /**
     * 0 sends *_start keys to startwllist, 1 sends *_end keys to endwllist, 2 sends *_end keys to
     * namewllist. Any other value sends only the keyword and leaves url unchanged.
     */
    var currentTab: Int = 0
    /**
     * Overwritten by every level query and read by the keyword search, so a search posts to the
     * endpoint of the current tab.
     */
    var url = "/Index/startwllist"
    /**
     * initRecyclerView must run before the first query, because its success callback dereferences
     * all three adapters with !!.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("线路选择")
        // Without a province extra, province stays null and currentTab stays 0.
        if (intent != null && intent.hasExtra("province")) {
            province = intent.getStringExtra("province")
            currentTab = intent.getIntExtra("currentTab", 0)
            if (intent.hasExtra("locationName")) {
                locationName = intent.getStringExtra("locationName")
                tv_area_start.text = locationName
            }
        }
        initRecyclerView()

        // The default index 0 puts the first response into the city list.
        getwuliuseachQueryProvince()

        tv_submit_search.onClick {
            getwuliuseachQueryWuliuList()
        }
    }

    /**
     * Shown in the start field and passed to the results screen as area_start. It stays empty if
     * the intent carries no locationName.
     */
    var locationName: String? = ""
    /**
     * index chooses both the target list and the item type given to the returned rows: 0 for
     * cities, 1 for areas, 2 for companies. For tabs 1 and 2, province is put into the map as it
     * is, so it may be null.
     */
    private fun getwuliuseachQueryProvince(index: Int = 0) {
        val map = HashMap<String, String?>()
        when (currentTab) {
            0 -> {
                map["province_start"] = province ?: ""
                map["city_start"] = city ?: ""
                map["area_start"] = area ?: ""
                url = "/Index/startwllist"
            }
            1 -> {
                map["province_end"] = province
                map["city_end"] = city ?: ""
                map["area_end"] = area ?: ""
                url = "/Index/endwllist"
            }
            2 -> {
                map["province_end"] = province
                map["city_end"] = city ?: ""
                map["area_end"] = area ?: ""
                url = "/Index/namewllist"
            }
        }
        // The keyword is always empty here, so this query filters by location only.
        map["keyword"] = ""
        postData(
            url,
            map,
            object : DialogCallback<ResponseBean<LogisticsChooseAreaBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<LogisticsChooseAreaBean>>) {
                    // Results are appended, never replacing earlier ones; the click handlers clear
                    // the lower lists right after issuing the request. If data or list is null,
                    // nothing is added and no refresh happens.
                    response.body().data?.list?.let {
                        when (index) {
                            0 -> {
                                it.forEach { item ->
                                    cityList.add(MultiItemTypeListData(item, 0))
                                }
                            }
                            1 -> {
                                it.forEach { item ->
                                    areaList.add(MultiItemTypeListData(item, 1))
                                }
                            }
                            2 -> {
                                it.forEach { item ->
                                    companyList.add(MultiItemTypeListData(item, 2))
                                }
                            }
                        }
                        // All three adapters are refreshed whichever list received the rows.
                        cityAdapter!!.notifyDataSetChanged()
                        areaAdapter!!.notifyDataSetChanged()
                        companyAdapter!!.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * The enter key runs the same search as the submit button.
     */
    override fun onEnterKeyDown() {
        super.onEnterKeyDown()
        getwuliuseachQueryWuliuList()
    }

    /**
     * Sends the current tab's location keys as empty strings, so only the typed keyword filters
     * the results. On success it opens LogisticsIndexActivty with the returned list and
     * locationName.
     */
    private fun getwuliuseachQueryWuliuList() {
        val map = HashMap<String, String?>()
        when (currentTab) {
            0 -> {
                map["province_start"] = ""
                map["city_start"] = ""
                map["area_start"] = ""
            }
            1 -> {
                map["province_end"] = ""
                map["city_end"] = ""
                map["area_end"] = ""
            }
            2 -> {
                map["province_end"] = ""
                map["city_end"] = ""
                map["area_end"] = ""
            }
        }
        map["keyword"] = et_search_input.text.toString()
        postData(
            url,
            map,
            object : DialogCallback<ResponseBean<LogisticsIndexResultBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<LogisticsIndexResultBean>>) {
                    val intent =
                        Intent(this@LogisticsChooseAreaActivty, LogisticsIndexActivty::class.java)
                    // A null list passes through as a null extra; the cast throws if the list's
                    // runtime type is not Serializable.
                    intent.putExtra("datalist", response.body().data?.list as Serializable?)
                    intent.putExtra("area_start", locationName)
                    startActivity(intent)
                }
            })
    }

    /**
     * Only the city and area lists get item click listeners; company rows handle taps on their own
     * text view in convert.
     */
    private fun initRecyclerView() {
        recyclerView1.apply {
            cityAdapter = MainAdapter(cityList)
            cityAdapter!!.bindToRecyclerView(this)
            layoutManager = LinearLayoutManager(this@LogisticsChooseAreaActivty)
            adapter = cityAdapter
            cityAdapter!!.disableLoadMoreIfNotFullPage(this)
            // The chosen name is read from the row's TextView, not from its bean.
            cityAdapter!!.setOnItemClickListener { adapter, view, position ->
                (adapter.getViewByPosition(position, R.id.tv_cityname) as TextView).apply {
                    // With province blanked, the area query filters by the city name alone.
                    province = ""
                    city = text.toString()
                    getwuliuseachQueryProvince(1)
                    areaList.clear()
                    companyList.clear()
                    // mark only the clicked city as chosen
                    repeat(adapter.itemCount) {
                        (cityList[it].bean as LogisticsChooseAreaResultBean).choose = if (position == it) 1 else 0
                    }
                    // Refreshing all three moves the highlight and shows the cleared lower lists
                    // as empty.
                    cityAdapter!!.notifyDataSetChanged()
                    areaAdapter!!.notifyDataSetChanged()
                    companyAdapter!!.notifyDataSetChanged()
                }
            }
        }
        recyclerView2.apply {
            areaAdapter = MainAdapter(areaList)
            areaAdapter!!.bindToRecyclerView(this)
            layoutManager = LinearLayoutManager(this@LogisticsChooseAreaActivty)
            adapter = areaAdapter
            areaAdapter!!.disableLoadMoreIfNotFullPage(this)
            // Picking an area blanks province and city, so the company query filters by area
            // alone. Only the company list is cleared; the city list keeps its rows and highlight.
            areaAdapter!!.setOnItemClickListener { adapter, view, position ->
                (adapter.getViewByPosition(position, R.id.tv_cityname) as TextView).apply {
                    province = ""
                    city = ""
                    area = text.toString()
                    getwuliuseachQueryProvince(2)
                    companyList.clear()
                    // mark only the clicked area as chosen
                    repeat(adapter.itemCount) {
                        (areaList[it].bean as LogisticsChooseAreaResultBean).choose = if (position == it) 1 else 0
                    }
                    areaAdapter!!.notifyDataSetChanged()
                    companyAdapter!!.notifyDataSetChanged()
                }
            }
        }
        // No item click listener here; each company row's text view gets its own listener in
        // convert.
        recyclerView3.apply {
            companyAdapter = MainAdapter(companyList)
            companyAdapter!!.bindToRecyclerView(this)
            layoutManager = LinearLayoutManager(this@LogisticsChooseAreaActivty)
            adapter = companyAdapter
            companyAdapter!!.disableLoadMoreIfNotFullPage(this)
        }
    }

    /**
     * The item type chooses the layout: 0 uses item1, 1 uses item2, 2 uses item3. convert branches
     * on the same value, so each row must carry the bean fields its branch reads.
     */
    inner class MainAdapter(data: ArrayList<MultiItemTypeListData>) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            }
            multiTypeDelegate.apply {
                this.registerItemType(
                    0,
                    R.layout.activity_logistics_choosearea_item1
                )
                    .registerItemType(
                        1,
                        R.layout.activity_logistics_choosearea_item2
                    ).registerItemType(
                        2,
                        R.layout.activity_logistics_choosearea_item3
                    )
            }
        }

        /**
         * item and helper are asserted non-null; an item type other than 0, 1 or 2 binds nothing.
         */
        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            when (item!!.itemMultiType) {
                0 -> {
                    val bean: LogisticsChooseAreaResultBean =
                        item.bean as LogisticsChooseAreaResultBean
                    // Prefers city_start and falls back to city_end, so both start-tab and end-tab
                    // rows show a name. If city_start is null and city_end holds a name, city_end
                    // is shown.
                    val text = if (bean.city_start.isNullOrEmpty()) {
                        bean.city_end
                    } else
                        bean.city_start
                    helper!!.getView<TextView>(R.id.tv_cityname).apply {
                        this.text = text
                        // choose == 1 marks the selected row: red background with white text. Any
                        // other value gets the gray outline and dark text. Both branches set
                        // background and color, so a recycled row keeps no stale style.
                        if (bean.choose == 1) {
                            this.setBackgroundResource(R.drawable.shape_red_panel_radius4)
                            setTextColor(ContextCompat.getColor(mContext, R.color.white))
                        } else {
                            this.setBackgroundResource(R.drawable.shape_grayline_c3c3c3_whitepanel_radius4)
                            setTextColor(ContextCompat.getColor(mContext, R.color.color_222222))
                        }
                        // The tag container is hidden on city and area rows.
                        helper.getView<FlexboxLayout>(R.id.search_area_tag).visibility = View.GONE
                    }
                }
                1 -> {
                    val bean: LogisticsChooseAreaResultBean =
                        item.bean as LogisticsChooseAreaResultBean
                    // Same fallback as for cities, using area_start, then area_end.
                    val text = if (bean.area_start.isNullOrEmpty()) {
                        bean.area_end
                    } else
                        bean.area_start
                    helper!!.getView<TextView>(R.id.tv_cityname).apply {
                        this.text = text
                        if (bean.choose == 1) {
                            this.setBackgroundResource(R.drawable.shape_red_panel_radius4)
                            setTextColor(ContextCompat.getColor(mContext, R.color.white))
                        } else {
                            this.setBackgroundResource(R.drawable.shape_grayline_c3c3c3_whitepanel_radius4)
                            setTextColor(ContextCompat.getColor(mContext, R.color.color_222222))
                        }
                        helper.getView<FlexboxLayout>(R.id.search_area_tag).visibility = View.GONE
                    }
                }
                2 -> {
                    val bean: LogisticsChooseAreaResultBean =
                        item.bean as LogisticsChooseAreaResultBean
                    helper!!.getView<TextView>(R.id.tv_cityname).apply {
                        // Setting the listener on every bind replaces any earlier one on a
                        // recycled view, so a tap opens the detail screen for this row's id.
                        this.onClick {
                            startActivity(
                                Intent(
                                    mContext,
                                    LogisticsDetailActivty::class.java
                                ).putExtra("logisticsID", bean.id)
                            )
                        }
                        // highlight the chosen area in front of the company name
                        val strBuilder =
                            SpannableStringBuilder((area ?: "") + (bean.com_name ?: ""))
                        // The span covers the first area.length characters, which is the area
                        // prefix. With an area of length 2 and a company name of length 2, the
                        // text has 4 characters, and characters 0 to 2 get white text on a red
                        // background. A null or empty area gives a zero-length range, so nothing
                        // is highlighted. area is read from the activity at bind time, so rows
                        // bound after a new area click show the new prefix.
                        val textColorSpan = ForegroundColorSpan(
                            ContextCompat.getColor(
                                this@LogisticsChooseAreaActivty,
                                R.color.white
                            )
                        )
                        strBuilder.setSpan(textColorSpan, 0, (area ?: "").length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        val backgroundSpan = BackgroundColorSpan(
                            ContextCompat.getColor(
                                this@LogisticsChooseAreaActivty,
                                R.color.color_fa3837
                            )
                        )
                        strBuilder.setSpan(backgroundSpan, 0, (area ?: "").length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        this.text = strBuilder
                    }
                }
            }

        }

    }

}
