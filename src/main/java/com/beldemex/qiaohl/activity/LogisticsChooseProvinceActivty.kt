/*
 * Lets the user pick a logistics route by origin, destination or logistics company, and each tab
 * has its own list endpoint stored in url. Switching tabs swaps url, the label and the hint, then
 * reloads the province list into datalist. The adapter shares datalist and draws the single
 * returned row as a flexbox of province tags. Tapping a tag opens the area screen, and submitting
 * the search box posts the typed keyword to the same url and opens the results screen with the
 * returned list. locationName is set only by a successful location event, so until then it is
 * passed on empty.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.LogisticsChooseProvinceBean
import com.beldemex.qiaohl.bean.LogisticsChooseProvinceResultBean
import com.beldemex.qiaohl.bean.LogisticsIndexResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.flexbox.FlexboxLayout
import com.ralrarel.bean.ResponseBean
import com.ralrarel.bean.TabEntity
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.event.LocationEndEvent
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick

import java.io.Serializable

import kotlinx.android.synthetic.main.activity_logistics_chooseprovince.*

import org.greenrobot.eventbus.Subscribe

class LogisticsChooseProvinceActivty : BaseUIActivity(R.layout.activity_logistics_chooseprovince) {
    var adapter: ChooseAreaAdapter?=null
    /**
     * Shared by reference with ChooseAreaAdapter, so clearing or adding here changes what the list
     * shows once the adapter is notified.
     */
    var datalist=ArrayList<MultiItemTypeListData>()
    private val allTabEntity = ArrayList<CustomTabEntity>()
    /**
     * Starts on the origin endpoint, the same value tab 0 sets, so the first load before any tab
     * change queries origins.
     */
    var url="/Index/startwllist"
    var locationName=""
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("线路选择")
        initRecyclerView()
        initLocation()
        allTabEntity.clear()
        allTabEntity.add(TabEntity("0", " 始发地 ", 0, 0))
        allTabEntity.add(TabEntity("1", "目的地", 0, 0))
        allTabEntity.add(TabEntity("2", "物流公司", 0, 0))
        topTabLayout?.setTabData(allTabEntity)
        topTabLayout?.notifyDataSetChanged()
        topTabLayout?.invalidate()
        topTabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when(position){
                    0->{
                        url="/Index/startwllist"
                        tv_changetext.setText("始发地")
                        et_search_input.setHint("请输入始发地")
                    }
                    1->{
                        url="/Index/endwllist"
                        tv_changetext.setText("目的地")
                        et_search_input.setHint("请输入目的地")
                    }
                    2->{
                        url="/Index/namewllist"
                        tv_changetext.setText("物流公司")
                        et_search_input.setHint("请输入物流公司")
                    }
                }
                // Clears the input so a keyword typed on the previous tab is not searched against
                // the new tab's endpoint.
                et_search_input.setText("")
                getwuliuseachQueryProvince()
            }

            override fun onTabReselect(position: Int) {

            }
        })
        getwuliuseachQueryProvince()
        tv_submit_search.onClick {
            getwuliuseachQueryWuliuList()
        }
    }

    /**
     * datalist is emptied before the request and redrawn only in onFinish, so a failed request
     * leaves the list empty.
     */
    private fun getwuliuseachQueryProvince() {
        datalist.clear()
        // Tab 0 fills the origin keys and tabs 1 and 2 fill the destination keys, and every value
        // here, keyword included, is sent empty.
        var map=HashMap<String,String?>().apply {
            when(topTabLayout.currentTab){
                0->{
                    put("province_start","")
                    put("city_start","")
                    put("area_start","")
                }
                1,2->{
                    put("province_end","")
                    put("city_end","")
                    put("area_end","")
                }
            }
            put("keyword","")
            // Inside apply, this is the map, so postData sends the map built above.
            postData(url, this, object : DialogCallback<ResponseBean<LogisticsChooseProvinceResultBean>>(this@LogisticsChooseProvinceActivty){
                override fun onSuccess(response: Response<ResponseBean<LogisticsChooseProvinceResultBean>>) {
                    // One row of type 0 holds the whole list. If data or list is null, the row is
                    // still added and setFlexboxProLayout returns without drawing tags.
                    datalist.add(MultiItemTypeListData(response.body().data?.list,0))
                }

                // onFinish runs after success or error, so the adapter sees the cleared list even
                // when nothing was added.
                override fun onFinish() {
                    super.onFinish()
                    adapter?.notifyDataSetChanged()
                }
            })
        }
    }

    override fun onEnterKeyDown() {
        super.onEnterKeyDown()
        getwuliuseachQueryWuliuList()
    }

    /**
     * Runs from the submit button and from the enter key. It sends the same keys as the province
     * load but with the typed keyword, and it reads the reply as a LogisticsIndexResultBean.
     */
    private fun getwuliuseachQueryWuliuList() {
        var map=HashMap<String,String?>().apply {
            when(topTabLayout.currentTab){
                0->{
                    put("province_start","")
                    put("city_start","")
                    put("area_start","")
                }
                1,2->{
                    put("province_end","")
                    put("city_end","")
                    put("area_end","")
                }
            }
            put("keyword","")
            // Replaces the empty keyword put on the line above, so an empty box sends an empty
            // keyword.
            put("keyword",et_search_input.text.toString())
            postData(url, this, object : DialogCallback<ResponseBean<LogisticsIndexResultBean>>(this@LogisticsChooseProvinceActivty){
                override fun onSuccess(response: Response<ResponseBean<LogisticsIndexResultBean>>) {
                    // Passes the returned list as a Serializable extra, which is null when the
                    // reply has no data, together with locationName as area_start.
                    startActivity(Intent(this@LogisticsChooseProvinceActivty,LogisticsIndexActivty::class.java)
                        .putExtra("datalist",response.body().data?.list as Serializable?)
                        .putExtra("area_start",locationName))
                }
            })
        }
    }


    private fun initRecyclerView() {
        // The adapter is built over datalist, and the load methods only change datalist and then
        // notify the adapter.
        adapter= ChooseAreaAdapter(datalist)
        adapter!!.bindToRecyclerView(recyclerView)
        recyclerView!!.layoutManager= LinearLayoutManager(this)
        recyclerView!!.adapter=adapter
        adapter!!.disableLoadMoreIfNotFullPage(recyclerView)
        adapter!!.notifyDataSetChanged()
    }

    inner class ChooseAreaAdapter(data:ArrayList<MultiItemTypeListData>) : BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {
            setMultiTypeDelegate(object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            })
            // Only type 0 has a layout registered, which matches the only type the province load
            // creates.
            multiTypeDelegate.registerItemType(0,R.layout.activity_logistics_choosearea_item2)
        }
        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            if (item!!.itemMultiType == 0) {
                helper!!.getView<TextView>(R.id.tv_cityname).visibility = View.GONE
                // Casts the row's bean back to the province list. A null bean stays null and is
                // handled by setFlexboxProLayout.
                var dataList=item.bean as ArrayList<LogisticsChooseProvinceBean>?
                setFlexboxProLayout(helper!!.getView(R.id.search_area_tag), dataList){
                    mContext.startActivity(
                        Intent(mContext,LogisticsChooseAreaActivty::class.java)
                            .putExtra("currentTab",topTabLayout.getCurrentTab())
                            .putExtra("province", it)
                            .putExtra("locationName", locationName)
                    )
                }
            }
        }
        /**
         * Rebuilds the flexbox from scratch. It removes the old tag views, then inflates one
         * item_choose_province view per bean with its name as text.
         */
        fun setFlexboxProLayout(flexLayout: FlexboxLayout, keyList: java.util.ArrayList<LogisticsChooseProvinceBean>?, callBack: (province:String) -> Unit) {
            // With a null list the method returns before removeAllViews, so the flexbox keeps
            // whatever tags it already had.
            if (keyList == null) {
                return
            }
            flexLayout.setTag(keyList)
            flexLayout.removeAllViews()
            keyList.forEachIndexed { index, bean ->
                var keyName:String=""
                // Tab 0 shows province_start, while tabs 1 and 2 both show province_end. For
                // example, a bean with province_start A and province_end B shows A on tab 0 and B
                // on tabs 1 and 2.
                when(topTabLayout.currentTab){
                    0->{
                        keyName= bean.province_start
                    }
                    1,2->{
                        keyName= bean.province_end
                    }
                }
                val view = LayoutInflater.from(mContext).inflate(R.layout.item_choose_province, null, false)
                view.findViewById<TextView>(R.id.tv_tag).text=""+keyName

                // keyName is declared inside the loop body, so each listener passes its own tag's
                // name rather than the last one.
                view.findViewById<TextView>(R.id.tv_tag).setOnClickListener(View.OnClickListener {
                    callBack(keyName)
                })
                flexLayout.addView(view)
            }
        }
    }
    /**
     * Receives location results through EventBus. A failed event leaves the label and locationName
     * unchanged.
     */
    @Subscribe
    fun onLocationEndEvent(event: LocationEndEvent) {
        if (event.isSuccess) {
            // On a successful location event the origin label is filled in with the located city,
            // and locationName copies it so later screens receive it.
            tv_area_start.setText(event.amapLocation.city)
            locationName=tv_area_start.text.toString()
        }
    }

}
