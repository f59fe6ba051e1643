/*
 * Shows one product's detail page: it reads a goods id from the launching intent, fetches the
 * product, shop and recommendation data in one request, and fills an image banner and a two-row
 * list. Row 0 is a header layout holding price, shop card, a recommendation grid and a nested
 * comment preview; row 1 is a WebView showing the product's HTML description. Data flows from
 * getGoodsDetail to setViewData, which writes into the header view, replaces row 1, refreshes the
 * shared lists and then requests the comment preview. Favourite state lives in guanzhu and is
 * changed only after the matching server call succeeds.
 */
package com.beldemex.qiaohl.activity

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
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
import com.beldemex.qiaohl.bean.GoodsCommentListBean
import com.beldemex.qiaohl.bean.GoodsCommentListResultBean
import com.beldemex.qiaohl.bean.GoodsDetailGoodsInfo
import com.beldemex.qiaohl.bean.GoodsDetailGoodsTui
import com.beldemex.qiaohl.bean.GoodsDetailResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.google.android.material.appbar.AppBarLayout
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.displayImage
import com.ralrarel.utils.setText
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import kotlinx.android.synthetic.main.activity_goods_detail.*

class GoodsDetailActivity : BaseUIActivity(R.layout.activity_goods_detail) {
    // Created in initRecyclerView; code that dereferences it with !! is only reached after that
    // call.
    var adapter: GoodsDetailAdapter? = null
    // Favourite flag, 1 when the goods is collected and 0 otherwise; guanzhu() uses it to choose
    // between the add and remove requests.
    var guanzhu = 0
    var shop_top_banner_adapter: BannerImageAdapter<String>? = null
    // Reset to 1 on every refresh and on first load.
    var page = 1
    var goodsId: String? = ""
    // Backing list of the main adapter; initRecyclerView gives it exactly two rows, and
    // setViewData assumes index 1 exists.
    var datalist: ArrayList<MultiItemTypeListData> = ArrayList()
    // The banner adapter is built on this list, so it is cleared and refilled in place rather than
    // replaced.
    var bannarList: ArrayList<String> = ArrayList()
    // Shared by every RecommandGoodsListAdapter built while binding row 0, so filling it and
    // rebinding row 0 shows new recommendations.
    var tuijianGoodsList: ArrayList<GoodsDetailGoodsTui> = ArrayList()
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("")
        if (intent != null) {
            goodsId = intent.getStringExtra("goodsId")
        }
        // A null or empty id stops setup here, so no list, banner or request is created and the
        // dialog ends the screen.
        if (goodsId.isNullOrEmpty()) {
            showDialogPanelWithFinish("未找到该商品")
            return
        }
        // The list must exist before the refresh listener and the initial load below use
        // adapter!!.
        initRecyclerView()
        initTopBanner()
        val appbar = findViewById<AppBarLayout>(R.id.appBarLayout)
        appbar.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                // Fade the toolbar background in as the app bar collapses
                val scrollRange: Int = appBarLayout!!.getTotalScrollRange()
                val abs = Math.abs(verticalOffset)
                // Alpha is the share of the collapse range covered: with a range of 300 and an
                // offset of -150, 150 / 300 * 255 gives 127.
                if (abs <= scrollRange) {
                    findViewById<LinearLayout>(R.id.goods_top_toolbar_layout)
                        .setBackgroundColor(Color.argb((abs / scrollRange.toFloat() * 255).toInt(), 255, 255, 255));
                }
            }
        })
        // Only pull-to-refresh is used; the empty onLoadMore never fires while load-more is
        // disabled.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh re-fetches the whole product, which also refetches the comment preview
                // through setViewData.
                page = 1
                adapter!!.notifyDataSetChanged()
                getGoodsDetail()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
        })
        page = 1
        adapter!!.notifyDataSetChanged()

        getGoodsDetail()
        initWeChatShare()
    }

    private fun getGoodsDetail() {
        var map: HashMap<String, String?> = HashMap()
        map.put("goods_id", goodsId)
        // The callback is given the page's SmartRefreshLayout, the same pattern every request in
        // this class follows.
        this.postData("/Index/goodsInfo", map, object :
            JsonCallbackRefreshLayout<ResponseBean<GoodsDetailResultBean>>(
                this,
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            override fun onSuccess(response: Response<ResponseBean<GoodsDetailResultBean>>) {
                // Posted to the list, so it runs once the header row has been laid out.
                recyclerView.post { setViewData(response.body()?.data) }
            }

        })
    }

    fun getGoodsCommentList(shop_id: String, product_id: String) {
        var map: HashMap<String, String> = HashMap()
        // Always the first page with two entries, so the header shows at most two comments as a
        // preview.
        map.put("page", "1")
        map.put("page_size", "2")
        map.put("shop_id", shop_id)
        map.put("product_id", product_id)
        this.postData("/Index/goodspllist", map, object :
            JsonCallbackRefreshLayout<ResponseBean<GoodsCommentListResultBean>>(
                this,
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            override fun onSuccess(response: Response<ResponseBean<GoodsCommentListResultBean>>) {
                var data = response.body()?.data!!
                // With no comments the nested list keeps whatever it last showed.
                if (data.list.isNullOrEmpty()) {
                    return
                }
                initCommentList(data.list)
            }

        })
    }

    private fun setViewData(data: GoodsDetailResultBean?) {
        data!!
        // Only the exact string "1" marks the goods as collected; any other value or null leaves
        // it uncollected.
        if (TextUtils.equals(data.is_cang, "1"))
            guanzhu = 1
        else
            guanzhu = 0
        guanzhuStats()
        if (data.goodsInfo != null) {
            // The tap reads the shop phone at click time, falling back to an empty number when the
            // shop has none.
            findViewById<TextView>(R.id.tv_tocall).onClick {
                callUser(data.shopInfo?.tel ?: "")
            }


            // The shop name is copied into goodsInfo so the spec screen receives it in the same
            // extra.
            data.goodsInfo!!.shop_name = data.shopInfo?.name
            bannarList.clear()
            bannarList.addAll(data.goodsInfo!!.goods_images)
            shop_top_banner_adapter?.setDatas(bannarList)
            shop_top_banner_adapter?.notifyDataSetChanged()

            // Finds the header row's root view; this only works once row 0 is bound, which the
            // posted call in getGoodsDetail waits for.
            var topView = adapter!!.getViewByPosition(0, R.id.ll_goodsInfo)
            topView.setText(R.id.title, data.goodsInfo!!.title)
            topView.setText(R.id.market_price, data.goodsInfo!!.market_price)
            topView!!.findViewById<TextView>(R.id.market_price).paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            topView.setText(R.id.price, data.goodsInfo!!.sales_price)
            topView.setText(R.id.sales, "已售" + data.goodsInfo!!.sales + "件")
            topView.setText(R.id.server, data.goodsInfo!!.server)

            // Replaces the placeholder description row with the HTML text; the view only shows it
            // after the notifyDataSetChanged at the end of this method.
            if (datalist.get(1) != null) {
                datalist.set(1, MultiItemTypeListData(data.goodsInfo!!.desc, 1))
            }
            // The three spec-screen buttons differ only in fromType: absent here, 1 for
            // add-to-cart and 2 for buy now.
            topView.findViewById<TextView>(R.id.tv_choose_spec).onClick {
                startActivity(
                    Intent(this, GoodsDetailSpecActivity::class.java).putExtra(
                        "goodsDetail",
                        data.goodsInfo
                    )
                )
            }
            findViewById<TextView>(R.id.tv_add_shopcar).onClick {
                startActivity(
                    Intent(this, GoodsDetailSpecActivity::class.java).putExtra(
                        "goodsDetail",
                        data.goodsInfo
                    ).putExtra("fromType", 1)
                )
            }
            findViewById<TextView>(R.id.tv_buy).onClick {
                startActivity(
                    Intent(this, GoodsDetailSpecActivity::class.java).putExtra(
                        "goodsDetail",
                        data.goodsInfo
                    ).putExtra("fromType", 2)
                )
            }
            // Three separate header links all open the shop page for the same shop_id.
            topView.findViewById<TextView>(R.id.to_shop1)?.onClick {
                startActivity(
                    Intent(
                        this,
                        ShopIndexActivity::class.java
                    ).putExtra(
                        "shopId",
                        data.goodsInfo!!.shop_id
                    )
                )
            }
            topView.findViewById<TextView>(R.id.to_shop2)?.onClick {
                startActivity(
                    Intent(
                        this,
                        ShopIndexActivity::class.java
                    ).putExtra(
                        "shopId",
                        data.goodsInfo!!.shop_id
                    )
                )

            }
            topView.findViewById<TextView>(R.id.to_shop3)?.onClick {
                startActivity(
                    Intent(
                        this,
                        ShopIndexActivity::class.java
                    ).putExtra(
                        "shopId",
                        data.goodsInfo!!.shop_id
                    )
                )

            }
            // Opens the full comment list as list type 3, passing the shop and product ids used by
            // the preview request.
            topView.findViewById<TextView>(R.id.tv_to_commentlist)?.onClick {
                startActivity(
                    Intent(this, CommonListActivity::class.java).putExtra(
                        "listType",
                        3
                    ).putExtra("shop_id", data.goodsInfo!!.shop_id).putExtra(
                        "product_id",
                        data.goodsInfo!!.id
                    )
                )
            }
        }
        // Filled independently of goodsInfo, so a shop card can show even when goods data is
        // missing.
        if (data.shopInfo != null) {
            var topView = adapter!!.getViewByPosition(0, R.id.ll_goodsInfo)
            topView!!.findViewById<ImageView>(R.id.logo).displayImage(data.shopInfo?.logo)
            topView.setText(R.id.name, data.shopInfo?.name)
            topView.setText(R.id.star, "${data.shopInfo?.star}分")
            topView.setText(R.id.count, "共上架" + data.shopInfo?.count + "件商品")
            // Coordinates and name are passed as nullable values read when tapped.
            topView.findViewById<View>(R.id.tv_to_navigation).onClick {
                showNavigationMapMenu(
                    data.shopInfo?.latitude,
                    data.shopInfo?.longitude,
                    data.shopInfo?.name
                )
            }

        }
        // An empty or missing list keeps the previous recommendations instead of clearing them.
        if (data.goodsTui != null && !data.goodsTui.isNullOrEmpty()) {
            tuijianGoodsList.clear()
            tuijianGoodsList.addAll(data.goodsTui!!)
        }
        // Both favourite controls route to the same toggle.
        findViewById<ImageView>(R.id.tv_cang).onClick {
            guanzhu()
        }
        findViewById<TextView>(R.id.tv_cang2).onClick {
            guanzhu()
        }
        findViewById<ImageView>(R.id.tv_to_shopcar).onClick {
            startActivity(Intent(this, ShopCarActivity::class.java))
        }
        findViewById<ImageView>(R.id.tv_to_share).onClick {
            showShareMenu(data.goodsInfo)
        }
        // Rebinds both rows: row 0 rebuilds its recommendation grid from tuijianGoodsList and row
        // 1 loads the new description.
        adapter?.notifyDataSetChanged()
        // Issued last so the comment preview lands in the header after the rebind above.
        getGoodsCommentList(data.shopInfo?.id ?: "", goodsId ?: "")
    }

    // Picks the request from the current flag; the flag itself only flips in each request's
    // success callback.
    private fun guanzhu() {
        if (guanzhu == 1) {
            goodsfavoritesOff()
        } else
            goodsfavorites()
    }

    // Removal uses a different path and sends the id as product_id, while adding sends it as
    // goods_id.
    fun goodsfavoritesOff() {
        var map: HashMap<String, String?> = HashMap()
        map.put("product_id", goodsId)
        this.postData("/Pcenter/delprouduct", map, object :
            JsonCallbackRefreshLayout<ResponseBean<Int>>(
                this,
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            // Any success response clears the flag; the returned Int is not read.
            override fun onSuccess(response: Response<ResponseBean<Int>>) {
                guanzhu = 0
                guanzhuStats()
            }

        })
    }

    // Mirror of goodsfavoritesOff for adding the goods to the favourites.
    private fun goodsfavorites() {
        var map: HashMap<String, String?> = HashMap()
        map.put("goods_id", goodsId)
        this.postData("/Index/collectionGoods", map, object :
            JsonCallbackRefreshLayout<ResponseBean<Int>>(
                this,
                findViewById<SmartRefreshLayout>(R.id.refreshLayout)) {
            override fun onSuccess(response: Response<ResponseBean<Int>>) {
                guanzhu = 1
                guanzhuStats()
            }

        })
    }

    // Both favourite controls are redrawn from the flag alone, so it can be called any time the
    // flag changes.
    fun guanzhuStats() {
        if (guanzhu == 1) {
            findViewById<ImageView>(R.id.tv_cang).displayImage(R.mipmap.soucang)
            findViewById<TextView>(R.id.tv_cang2).setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources?.getDrawable(R.mipmap.star_comment_red, null),
                null,
                null
            )
            findViewById<TextView>(R.id.tv_cang2).setText("已收藏")
        } else {
            findViewById<ImageView>(R.id.tv_cang).displayImage(R.mipmap.star2)
            findViewById<TextView>(R.id.tv_cang2).setCompoundDrawablesWithIntrinsicBounds(
                null,
                resources?.getDrawable(R.mipmap.star2, null),
                null,
                null
            )
            findViewById<TextView>(R.id.tv_cang2).setText("收藏")

        }
    }

    // The adapter is attached to the RecyclerView before its two placeholder rows are added, then
    // notified once.
    private fun initRecyclerView() {
        adapter = GoodsDetailAdapter(datalist)
        adapter!!.bindToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter!!.disableLoadMoreIfNotFullPage(recyclerView)
        // Row 0 has a null bean because the header is filled directly through its view; row 1
        // starts with an empty description.
        datalist.add(MultiItemTypeListData(null, 0));
        datalist.add(MultiItemTypeListData("", 1));
        adapter!!.notifyDataSetChanged()
    }

    // Builds a fresh adapter over the given list on each call and attaches it to the recycler
    // nested in the header.
    fun initCommentList(commentList: ArrayList<GoodsCommentListBean>) {
        var topView = adapter!!.getViewByPosition(0, R.id.ll_goodsInfo)
        // If the header row is not bound there is nowhere to show comments, so the call does
        // nothing.
        var recyclerView =
            topView?.findViewById<RecyclerView>(R.id.recommed_recyclerView) ?: return
        var commentListAdapter =
            CommentListAdapter(commentList)
        commentListAdapter.bindToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = commentListAdapter
        // The divider is added once; a refresh rebinds the same RecyclerView.
        if (recyclerView.itemDecorationCount == 0) recyclerView.addItemDecoration(
            DividerItemDecoration(
                this, LinearLayoutManager(this).orientation,
                true
            )
        )
        commentListAdapter.notifyDataSetChanged()
    }

    // Each comment row gets its own four-column image grid.
    inner class CommentListAdapter(data: ArrayList<GoodsCommentListBean>) :
        BaseQuickAdapter<GoodsCommentListBean, BaseViewHolder>(
            R.layout.activity_mycollection_goods_comment,
            data
        ) {
        override fun convert(helper: BaseViewHolder?, item: GoodsCommentListBean?) {
            var imageRecyclerView = helper!!.getView<RecyclerView>(R.id.imageRecyclerView)
            // A comment without images passes a null list to the image adapter.
            var imageAdapter = CommentmageAdapter(
                item?.image
            )
            imageAdapter.bindToRecyclerView(imageRecyclerView)
            imageRecyclerView.layoutManager = GridLayoutManager(mContext, 4)
            imageRecyclerView.adapter = imageAdapter
            imageAdapter.notifyDataSetChanged()
        }
    }

    // Binds each image URL into one cell of a comment's image grid.
    class CommentmageAdapter(data: ArrayList<String>?) :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_mulit_image_smaill_add, data) {
        override fun convert(helper: BaseViewHolder?, item: String?) {
            helper!!.getView<ImageView>(R.id.add_image).displayImage(item)
        }
    }

    fun initTopBanner() {
        // The adapter reads bannarList directly, which is why setViewData mutates that list
        // instead of assigning a new one.
        shop_top_banner_adapter = object : BannerImageAdapter<String>(bannarList) {
            override fun onBindView(
                holder: BannerImageHolder?,
                data: String?,
                position: Int,
                size: Int
            ) {
                // Load failures, including a null holder or URL, are printed and the slide is left
                // empty instead of crashing.
                try {
                    Glide.with(holder!!.itemView)
                        .load(data!!)
                        .apply(RequestOptions.bitmapTransform(RoundedCorners(30)))
                        .into(holder.imageView)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        (shop_top_banner as com.youth.banner.Banner<String, BannerImageAdapter<String>>).setAdapter(shop_top_banner_adapter)
        // Ties the banner to this activity's lifecycle and adds a circle page indicator.
        shop_top_banner.addBannerLifecycleObserver(this)
        shop_top_banner.setIndicator(CircleIndicator(this))
        shop_top_banner.setOnBannerListener { data, position -> }
    }

    // Maps each row's itemMultiType to a layout: 0 is the goods header, 1 is the WebView
    // description.
    inner class GoodsDetailAdapter(data: ArrayList<MultiItemTypeListData>?) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {
            setMultiTypeDelegate(object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            })
            getMultiTypeDelegate().registerItemType(0, R.layout.activity_goods_detail_top)
                .registerItemType(1, R.layout.webview)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            when (item!!.itemMultiType) {
                0 -> {
                    // The grid is rebuilt on every bind, with three columns, over the shared
                    // recommendation list.
                    var recyclerView = helper!!.getView<RecyclerView>(R.id.recommed_goods_recyclerView)
                    var adapter = RecommandGoodsListAdapter(tuijianGoodsList)
                    adapter.bindToRecyclerView(recyclerView)
                    recyclerView.layoutManager = GridLayoutManager(mContext, 3)
                    recyclerView.adapter = adapter
                    adapter.disableLoadMoreIfNotFullPage(recyclerView)
                    adapter.notifyDataSetChanged()
                }
                1 -> {
                    // Row 1 always carries a String bean, set in initRecyclerView and replaced in
                    // setViewData.
                    var goodsDesc = item.bean as String
                    var webviewContent = helper!!.getView<WebView>(R.id.webview_content)
                    initWebViewSet(webviewContent)
                    // The HTML is loaded 400 ms after the WebView settings are applied, as
                    // text/html in UTF-8.
                    webviewContent.postDelayed({
                        webviewContent.loadData(
                            goodsDesc,
                            "text/html; charset=UTF-8",
                            null
                        )

                    }, 400)

                }
            }
        }
    }

    // Each tile opens another instance of this screen for the tapped goods.
    inner class RecommandGoodsListAdapter(data: ArrayList<GoodsDetailGoodsTui>) :
        BaseQuickAdapter<GoodsDetailGoodsTui, BaseViewHolder>(
            R.layout.item_shopdetail_recommand_goods,
            data
        ) {
        override fun convert(helper: BaseViewHolder?, item: GoodsDetailGoodsTui?) {
            var image = helper!!.getView<ImageView>(R.id.iv_goods_icon)
            image.displayImage(
                item!!.image_url
            )
            helper.setText(R.id.productTitle, item.title)
                .setText(R.id.productPrice, item.sales_price)
            helper.getView<View>(R.id.ll_context).onClick {
                // A null id becomes an empty string, which makes the new screen's initView show
                // the not-found dialog and finish.
                var id = item.id
                mContext.startActivity(
                    Intent(
                        mContext,
                        GoodsDetailActivity::class.java
                    ).putExtra("goodsId", id ?: "")
                )
            }
        }

    }


    // Shares a mini-program page whose path ends with the goods id, e.g. id 42 gives a path ending
    // in id=42; the title is used as both title and description.
    fun showShareMenu(goodsInfo: GoodsDetailGoodsInfo?) {
        wechatMiniShare(
            "https://app.goods-mall.example/",
            "/pages/shop/goods-detail?isHome=false&id=" + goodsInfo!!.id,
            goodsInfo!!.image,
            goodsInfo!!.title,
            goodsInfo!!.title
        )

    }

    fun callUser(phone: String?) {
        // Asks for confirmation first; ACTION_DIAL only opens the dialer with the number filled in
        // and does not place the call.
        var dialog = IAlertDialog(this, IAlertDialog.LayoutStyle.DEFAULT, Gravity.CENTER)
        dialog.setMessage("确定拨打电话？")
        dialog!!.setPositiveMsg("确定")
        dialog!!.setPositiveOnClickListener(DialogInterface.OnClickListener { di, i ->
            var intent = Intent(
                Intent.ACTION_DIAL,
                Uri.parse("tel:" + phone)
            );
            startActivity(intent)
        })
        dialog!!.show()
    }
}
