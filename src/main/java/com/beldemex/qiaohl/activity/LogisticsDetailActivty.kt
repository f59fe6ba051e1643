/*
 * Shows the detail of one logistics record whose id arrives as the "logisticsID" intent extra.
 * initView reads the id, turns off refresh and load more, binds the list adapter, sets up sharing
 * and posts the id to "/Index/wuliuinfo". On success, setViewData flattens the result into
 * datalist: one header row (type 0), one row for each entry of `all` (type 1) and one footer row
 * (type 2). The inner EndListAdapter then picks a layout for each type. The header fills the
 * banner through the shared bannarList, and buttons in the rows lead to callUser, showShareMenu or
 * map navigation.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.LogisticsDetailAll
import com.beldemex.qiaohl.bean.LogisticsDetailResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import com.youth.banner.listener.OnBannerListener

class LogisticsDetailActivty : BaseUIActivity(R.layout.activity_common_list) {
    /**
     * Created in initRecyclerView; the !! uses in later methods depend on initView having run
     * first.
     */
    var adapter: EndListAdapter? = null


    /**
     * Stays null when the extra is absent; getLogisticsDetail then sends the text "null" as the
     * id, because toString is called on the nullable value.
     */
    var logisticsID: String? = null

    /**
     * Shared by reference with the adapter, so appending here and then calling
     * notifyDataSetChanged is what updates the screen.
     */
    val datalist = arrayListOf<MultiItemTypeListData>()

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("物流详情")
        if (intent != null && intent.hasExtra("logisticsID")) {
            logisticsID = intent.getStringExtra("logisticsID")
        }
        // Both gestures are off because the page loads its data only once, in initView.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        initRecyclerView()
        initWeChatShare()
        // Must come after initRecyclerView, because the success callback reaches adapter!! through
        // setViewData.
        getLogisticsDetail()
    }

    private fun initRecyclerView() {

        adapter = EndListAdapter(datalist)
        adapter!!.bindToRecyclerView(findViewById<RecyclerView>(R.id.recyclerView))
        findViewById<RecyclerView>(R.id.recyclerView)!!.layoutManager = LinearLayoutManager(this);
        findViewById<RecyclerView>(R.id.recyclerView)!!.adapter = adapter
        adapter!!.disableLoadMoreIfNotFullPage(findViewById<RecyclerView>(R.id.recyclerView))
        adapter!!.notifyDataSetChanged()
    }

    private fun getLogisticsDetail() {
        var map = HashMap<String, String>()
        map.put("id", logisticsID.toString())
        postData("/Index/wuliuinfo", map, object :
            DialogCallback<ResponseBean<LogisticsDetailResultBean>>(this@LogisticsDetailActivty) {
            override fun onSuccess(response: Response<ResponseBean<LogisticsDetailResultBean>>) {
                // A missing body or missing data skips setViewData, so the list stays empty.
                if (response.body()?.data != null) {
                    setViewData(response.body()?.data)
                }

            }
        })
    }


    private fun setViewData(logisticsBean: LogisticsDetailResultBean?) {
        // Example: a result with three `all` entries gives five rows, typed 0, 1, 1, 1, 2. The
        // header and footer both carry the whole result bean. Rows are appended, never replaced,
        // so a second call would add a second set.
        datalist.add(MultiItemTypeListData(logisticsBean, 0))
        if (logisticsBean?.all.isNullOrEmpty() == false) {
            logisticsBean?.all?.forEach {
                datalist.add(MultiItemTypeListData(it, 1))
            }
        }
        datalist.add(MultiItemTypeListData(logisticsBean, 2))
        adapter!!.notifyDataSetChanged()
    }


    /**
     * Holds the banner image URLs for the header row; initFirst refills it, and the banner adapter
     * is handed this same list object.
     */
    var bannarList = arrayListOf<String>()


    inner class EndListAdapter(data: ArrayList<MultiItemTypeListData>) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {


            // The row type is the number stored in each MultiItemTypeListData. The numbers 0 to 2
            // used in setViewData must therefore match the layouts registered below.
            setMultiTypeDelegate(object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            })

            multiTypeDelegate
                .registerItemType(0, R.layout.activity_logistics_detail)
                .registerItemType(
                    1,
                    R.layout.activity_logistics_detail_item
                )
                .registerItemType(
                    2,
                    R.layout.activity_logistics_detail_bottom
                )
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            // The casts rely on setViewData's pairing: type 1 holds a LogisticsDetailAll, while
            // types 0 and 2 hold a LogisticsDetailResultBean. Any other bean under these types
            // throws ClassCastException.
            when (item!!.itemMultiType) {
                0 -> {
                    initFirst(helper, item)
                }

                1 -> {
                    var all = item.bean as LogisticsDetailAll
                    helper!!.getView<TextView>(R.id.end_name).setText("终点：" + all.end_name)
                    helper.getView<TextView>(R.id.end_tel).setText("电话：" + (all.end_tel ?: ""))
                    // A missing end phone is passed as "", so the dialer opens with no number.
                    helper.getView<View>(R.id.end_tel_call).onClick {
                        callUser(all.end_tel ?: "")
                    }

                }

                2 -> {
                    var logisticsBean = item.bean as LogisticsDetailResultBean
                    helper!!.getView<TextView>(R.id.tv_to_share).onClick {
                        showShareMenu(logisticsBean)
                    }
                }
            }
        }


    }

    fun showShareMenu(logisticsBean: LogisticsDetailResultBean?) {
        // The path takes its id from the loaded result, not from the intent extra.
        var path =
            "/pages/index-page/wuliu/detail?isHome=false&id=" + logisticsBean!!.id
        Log.i("logo------->", logisticsBean.logoimage.toString())

        // The description is "start—end" built by string concatenation, so a null name appears as
        // the text "null".
        wechatMiniShare(
            "https://app.example/",
            path,
            logisticsBean.logoimage,
            logisticsBean.com_name,
            logisticsBean.start_name + "—" + logisticsBean.end_name
        )
    }

    fun callUser(phone: String?) {
        // Dialing happens only after the user confirms. ACTION_DIAL opens the dialer with the
        // number filled in; it does not place the call.
        var dialog = IAlertDialog(this@LogisticsDetailActivty, IAlertDialog.LayoutStyle.DEFAULT, Gravity.CENTER)
        dialog.setMessage("确定拨打电话？")
        dialog.setPositiveMsg("确定")
        dialog.setPositiveOnClickListener { dialog, which ->
            val intent = Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone)
            )
            startActivity(intent)
        }
        dialog.show()
    }

    var shop_top_banner_adapter: BannerImageAdapter<String>? = null

    fun initTopBanner(helper: BaseViewHolder?) {
        // A new adapter is built on every bind of the header row, each one wrapping the same
        // bannarList object.
        shop_top_banner_adapter = object : BannerImageAdapter<String>(bannarList) {
            override fun onBindView(
                holder: BannerImageHolder?,
                data: String?,
                position: Int,
                size: Int
            ) {
                // Exceptions from a null holder or a null URL are caught and printed, so one bad
                // entry does not break the bind; each image gets corners rounded with radius 30.
                try {
                    val requestManager = Glide.with(holder!!.itemView)
                    val requestOptions = RequestOptions.bitmapTransform(RoundedCorners(30))
                    requestManager
                        .load(data!!)
                        .apply(requestOptions)
                        .into(holder.imageView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        var shop_top_banner = helper!!.getView<Banner<String, BannerImageAdapter<String>>>(R.id.shop_top_banner)

        shop_top_banner!!.also {
            it.setAdapter(shop_top_banner_adapter)
            // Ties the banner to the activity's lifecycle and adds a dot indicator.
            it.addBannerLifecycleObserver(this@LogisticsDetailActivty)
                .setIndicator(CircleIndicator(this))
            // Tapping a banner image does nothing.
            it.setOnBannerListener(object : OnBannerListener<String> {
                override fun OnBannerClick(data: String?, position: Int) {
                }
            })
        }
    }


    private fun initFirst(helper: BaseViewHolder?, item: MultiItemTypeListData) {
        var logisticsBean = item.bean as LogisticsDetailResultBean

        //顶部banner
        bannarList.clear();
        // The list is cleared just before this check, so rebinding does not add the images again.
        // Null or empty images leave the banner with no pages.
        if (logisticsBean.images != null && logisticsBean.images.size > 0) {
            bannarList.addAll(logisticsBean.images)
        }
        // On the first bind the adapter is still null, so these calls are skipped and the
        // initTopBanner call at the end supplies the data. On later binds they refresh the
        // previous adapter before a new one replaces it.
        shop_top_banner_adapter?.setDatas(bannarList)
        shop_top_banner_adapter?.notifyDataSetChanged()


        helper!!.getView<TextView>(R.id.com_name).setText(logisticsBean.com_name ?: "")
        helper.getView<TextView>(R.id.area_start).setText(logisticsBean.area_start ?: "")
        helper.getView<TextView>(R.id.area_end).setText(logisticsBean.end_name ?: "")
        helper.getView<ImageView>(R.id.iv_logoimage).displayImage(logisticsBean.logoimage)
        helper.getView<TextView>(R.id.people_name).setText(logisticsBean.people_name ?: "")
        helper.getView<TextView>(R.id.start_name)
            .setText("起点：" + (logisticsBean.start_name ?: ""))
        helper.getView<TextView>(R.id.start_tel).setText("电话：" + (logisticsBean.start_tel ?: ""))

        // With no start phone the call button is hidden; otherwise it dials start_tel after
        // confirmation.
        if (!logisticsBean.start_tel.isNullOrEmpty()) {
            helper.getView<TextView>(R.id.start_tel_call).onClick {
                callUser(logisticsBean.start_tel)
            }
        } else {
            helper.getView<TextView>(R.id.start_tel_call).visibility = View.GONE
        }
        // Unlike start_tel, fuwu_tel is passed to callUser without an empty check.
        helper.getView<TextView>(R.id.to_call).onClick {
            callUser(logisticsBean.fuwu_tel)
        }
        val tv_to_navigation = helper.getView<TextView>(R.id.tv_to_navigation)
        tv_to_navigation.onClick {
            // The navigation target is the start point's start_jd and start_wd pair, labelled with
            // the company name.
            showNavigationMapMenu(
                logisticsBean.start_jd,
                logisticsBean.start_wd,
                logisticsBean.com_name
            )
        }

        // Runs last, so the new banner adapter is built only after bannarList has been refilled
        // for this item.
        initTopBanner(helper)
    }
}
