/*
 * Shows one shop's page: a header with the shop's details and banner, a follow button, and a
 * two-column grid of its goods loaded page by page from /Index/shopInfo. Every reload (first open,
 * pull-to-refresh, Enter in the search field, a new sort tab) sets page to 1, clears datalist and
 * calls getShopData. Load-more calls getShopData with page as the last success left it.
 * getShopData sends shop_id, order, page and keyword, passes the result to setListData, and
 * notifies the adapter when the request finishes. guanzhu is set both by each shop response and by
 * the follow/unfollow calls, and guanzhuStats redraws the button from it.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.adapter.HotGoodsListAdapter
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.ShopDetailResultBean
import com.beldemex.qiaohl.bean.ShopDetailResultBeanList
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.activity_shopindex.*

class ShopIndexActivity : BaseUIActivity(R.layout.activity_shopindex) {

    // Read from the "shopId" extra in initView. If it is empty, initView shows a dialog and
    // returns before any listener or request is set up.
    var shopId = ""

    // Sort code sent as "order": 0 to 2 come from the first three tabs, and 3 or 4 from the fourth
    // tab, which toggles between them.
    var order: Int = 0
    // 1 when the shop is followed, 0 otherwise. guanzhu() reads it to choose between the follow
    // and unfollow requests.
    var guanzhu = 0

    // Next page to request. It is reset to 1 before each reload and raised after each successful
    // response, so setListData sees 1 only for the first page of a reload.
    var page: Int = 1

    // Goods rows handed to the adapter. The list is cleared on reload and appended in setListData,
    // and the adapter is notified in onFinish.
    var datalist: ArrayList<MultiItemTypeListData> = arrayListOf()

    var adapter: HotGoodsListAdapter? = null


    // Built in initTopBanner over bannarList; its data is replaced from shopInfo.banner on each
    // first-page response.
    var shop_top_banner_adapter: BannerImageAdapter<String>? = null
    var bannarList = arrayListOf<String>()

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("")
        initWeChatShare()
        if (intent != null) {
            shopId = intent.getStringExtra("shopId") ?: ""
        }
        if (shopId.isEmpty()) {
            showDialogPanelWithFinish("找不到店铺")
            return
        }
        // Both adapters must exist before the first getShopData, because onFinish dereferences
        // adapter with !!.
        initRecyclerView()
        initTopBanner()
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // The list is cleared before the request is sent, so the grid is already emptied
                // when onFinish notifies the adapter, even if the request fails.
                page = 1
                datalist.clear()
                getShopData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Keeps datalist and the current page, so the next page's goods are appended after
                // the existing ones.
                getShopData()
            }

        })
        page = 1
        datalist.clear()
        getShopData()
        tv_shop_guanzhu.onClick {
            guanzhu()
        }
        tv_to_logistics.onClick {
            startActivity(Intent(this, LogisticsChooseProvinceActivty::class.java))
        }
        // Enter with non-empty text restarts the list with the search keyword. Through the window,
        // BaseActivity consumes the key down, so only the key up reaches here. Returning false
        // lets the key event carry on to the field's default handling. Clearing the field does not
        // trigger a reload by itself; the next request sends an empty keyword.
        et_search_input.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (!TextUtils.isEmpty(et_search_input.text.toString())) {
                        page = 1
                        datalist.clear()
                        getShopData()
                    }
                }
                return false
            }

        })
    }


    // The state flips only in the success callbacks below, so a failed request leaves the button
    // unchanged.
    private fun guanzhu() {
        if (guanzhu == 0) {
            followShop()
        } else {
            unfollowShop()
        }
    }

    private fun followShop() {
        var map: HashMap<String, String> = HashMap()
        map["shop_id"] = shopId
        postData("/Index/collectionShop", map, object : JsonCallbackRefreshLayout<ResponseBean<Int>>(this, refreshLayout) {
            override fun onSuccess(response: Response<ResponseBean<Int>>) {
                guanzhu = 1
                guanzhuStats()
            }
        })
    }

    private fun unfollowShop() {
        var map: HashMap<String, String> = HashMap()
        map["shop_id"] = shopId
        postData("/Pcenter/delshops", map, object : JsonCallbackRefreshLayout<ResponseBean<Int>>(this, refreshLayout) {
            override fun onSuccess(response: Response<ResponseBean<Int>>) {
                guanzhu = 0
                guanzhuStats()
            }
        })
    }


    private fun getShopData() {
        var map: HashMap<String, String> = HashMap()
        map["shop_id"] = shopId
        map["order"] = order.toString()
        map["page"] = page.toString()
        // Always the field's current text; an empty field sends an empty keyword.
        map["keyword"] = if (et_search_input.text.toString().length > 0) et_search_input.text.toString() else ""
        postData("/Index/shopInfo", map, object : JsonCallbackRefreshLayout<ResponseBean<ShopDetailResultBean>>(this, refreshLayout) {
            override fun onSuccess(response: Response<ResponseBean<ShopDetailResultBean>>) {
                // A response without data or list skips setListData but still advances page.
                response.body()?.data?.list?.let { setListData(it) }
                page++ // only a page that arrived moves the page on
            }

            // OkGo calls onFinish after success and after failure alike, so the grid is redrawn
            // either way.
            override fun onFinish() {
                super.onFinish()
                adapter!!.notifyDataSetChanged()
            }
        })

    }

    private fun setListData(result: ShopDetailResultBeanList?) {
        // The header, banner and button handlers are refreshed only from the first page of a
        // reload; later pages add goods only.
        if (page == 1) {
            var shopInfo = result!!.shopInfo
            if (shopInfo != null) {
                tv_to_call.onClick {
                    callUser(shopInfo.tel)
                }
                logo_url.displayImage(shopInfo.logo_url)
                name.setText(shopInfo.name ?: "")
                scorebar.setRating(shopInfo.star!!.toFloat())
                tv_star.setText(shopInfo.star + "分")
                address_detail.setText(shopInfo.address_detail + "")

                // Joins the non-null category titles with commas and then drops the trailing
                // comma. For example, ["A", null, "B"] builds "A,B," and ends as "A,B". A missing
                // or all-null list leaves only the label prefix.
                var leimutitle = ""
                if (shopInfo.leimu_title != null) {
                    for (value in shopInfo.leimu_title) {
                        if (value != null) {
                            leimutitle += value + ","
                        }
                    }
                }
                if (leimutitle.isNotEmpty()) {
                    leimutitle = leimutitle.substring(0, leimutitle.length - 1)
                }
                tv_leimu_title.setText("主营商品：" + leimutitle)
                tv_to_navigation.onClick {
                    showNavigationMapMenu(shopInfo.latitude, shopInfo.longitude, shopInfo.name)
                }
                tv_share.onClick {
                    // The share uses this shop's id in the mini-program path and the category line
                    // just shown as its description.
                    var path = "/pages/shop/index?isHome=false&id=" + shopInfo.id
                    wechatMiniShare("https://app.shop.example/", path, shopInfo.logo, shopInfo.name, tv_leimu_title.text.toString())
                }
                bannarList.clear()
                bannarList.addAll(shopInfo.banner)
                shop_top_banner_adapter?.setDatas(bannarList)
                shop_top_banner_adapter?.notifyDataSetChanged()
            }
        }
        // Follow state is read from every page, not only the first. Only "1" counts as followed;
        // any other value, null included, sets 0.
        if (TextUtils.equals(result!!.is_focus, "1")) {
            guanzhu = 1
        } else {
            guanzhu = 0
        }
        guanzhuStats()
        var goodsLsit = result.goodsLsit
        // An empty or missing goods list ends paging by marking load-more as having no more data;
        // otherwise each record becomes a row of item type 0.
        if (goodsLsit == null || goodsLsit.isEmpty()) {
            refreshLayout.finishLoadMoreWithNoMoreData()
        } else {
            for (record in goodsLsit) {
                datalist.add(MultiItemTypeListData(record, 0))
            }
        }
    }

    // Followed shows the outlined style with no icon; not followed shows the filled red style with
    // the follow icon at the start.
    fun guanzhuStats() {
        if (guanzhu == 1) {
            tv_shop_guanzhu.setText("已关注")
            tv_shop_guanzhu.setTextColor(ContextCompat.getColor(this, R.color.text_color))
            tv_shop_guanzhu.setBackgroundResource(R.drawable.shape_line_red_white_panel_radius100)
            tv_shop_guanzhu.setCompoundDrawables(null, null, null, null)
        } else {
            tv_shop_guanzhu.setText("关注")
            tv_shop_guanzhu.setTextColor(ContextCompat.getColor(this, R.color.white))
            tv_shop_guanzhu.setBackgroundResource(R.drawable.shape_red_panel_radius100)
            tv_shop_guanzhu.setCompoundDrawablesWithIntrinsicBounds(resources.getDrawable(R.mipmap.guanzhu, null), null, null, null)
        }
    }

    // Takes the tapped sort view. It first resets all four labels to gray and both arrows to their
    // plain images, then highlights only the chosen one. A null or unknown view leaves order
    // unchanged but still reloads.
    fun chooseOrder(view: View?) {
        var mainColor = ContextCompat.getColor(this, R.color.text_color)
        var grayColor = ContextCompat.getColor(this, R.color.color_222222)
        this.order1.setTextColor(grayColor)
        this.order2.setTextColor(grayColor)
        this.order3.setTextColor(grayColor)
        this.order4.setTextColor(grayColor)
        arrow_up.displayImage(R.mipmap.arrow_up)
        arrow_down.displayImage(R.mipmap.arrow_down)
        when (view?.id) {
            com.beldemex.qiaohl.R.id.order1 -> {
                order = 0
                this.order1.setTextColor(mainColor)
            }
            com.beldemex.qiaohl.R.id.order2 -> {
                order = 1
                this.order2.setTextColor(mainColor)
            }
            com.beldemex.qiaohl.R.id.order3 -> {
                order = 2
                this.order3.setTextColor(mainColor)
            }
            com.beldemex.qiaohl.R.id.order4 -> {
                OkLogger.e("order:" + order)
                // The fourth tab toggles its direction. From any other order the first tap gives 3
                // with the up arrow red, the next tap gives 4 with the down arrow red, and a third
                // tap returns to 3.
                if (order == 3) {
                    order = 4
                    arrow_down.displayImage(R.mipmap.arrow_down_red)
                } else {
                    order = 3
                    arrow_up.displayImage(R.mipmap.arrow_up_red)
                }
                this.order4.setTextColor(mainColor)
            }
        }
        // Any order change restarts from page 1 with an empty list.
        page = 1
        datalist.clear()
        getShopData()
    }


    private fun initRecyclerView() {
        adapter = HotGoodsListAdapter(datalist)
        adapter!!.bindToRecyclerView(recyclerView)
        // Two columns per row.
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        recyclerView.adapter = adapter
        adapter!!.disableLoadMoreIfNotFullPage(recyclerView)
        adapter!!.notifyDataSetChanged()
        // Shown by the adapter while datalist is empty.
        adapter!!.setEmptyView(View.inflate(this, R.layout.empty_norecord, null))
    }

    fun initTopBanner() {
        shop_top_banner_adapter = object : BannerImageAdapter<String>(bannarList) {
            override fun onBindView(holder: BannerImageHolder?, data: String?, position: Int, size: Int) {
                // Loads each banner URL with corners rounded by 30 pixels.
                Glide.with(holder!!.itemView).load(data!!).apply(RequestOptions.bitmapTransform(RoundedCorners(30))).into(holder.imageView)
            }

        }
        (shop_top_banner as com.youth.banner.Banner<String, BannerImageAdapter<String>>).setAdapter(shop_top_banner_adapter)
        // Ties the banner to this activity's lifecycle.
        shop_top_banner.addBannerLifecycleObserver(this)
        shop_top_banner.setIndicator(CircleIndicator(this))
        shop_top_banner.setOnBannerListener { any, position ->
        }
    }

    fun callUser(phone: String?) {
        // Asks for confirmation before anything happens.
        var dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.DEFAULT, Gravity.CENTER)
        dialog.setMessage("确定拨打电话？")
        dialog.setPositiveMsg("确定")
        dialog.setPositiveOnClickListener { dialog, which ->
            var intent = Intent()

// 设置动作

            intent.action = Intent.ACTION_DIAL
// 设置数据
            intent.data = Uri.parse("tel:" + phone)
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call there.
            startActivity(intent)

        }
        dialog.show()
    }

}
