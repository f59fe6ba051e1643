/*
 * Shows one of four paged server lists in a single RecyclerView: shop favorites, goods favorites,
 * footprints or goods comments, chosen by the "listType" extra. initView builds the adapter, wires
 * pull-to-refresh and load-more, sets the title and starts the first fetch. getListData sends a
 * request for the current listType, and its callback appends wrapped items to the shared datalist
 * with a type tag. The nested adapter uses that tag to pick a layout and binder. Row delete
 * buttons call back into the activity through mContext, and a successful delete calls autoRefresh,
 * which reloads from page 1.
 */
package com.beldemex.qiaohl.activity

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.CollectionGoodsBean
import com.beldemex.qiaohl.bean.CollectionGoodsListResultBean
import com.beldemex.qiaohl.bean.CollectionShopBean
import com.beldemex.qiaohl.bean.CollectionShopListResultBean
import com.beldemex.qiaohl.bean.FootGoodsListBean
import com.beldemex.qiaohl.bean.FootGoodsListResultBean
import com.beldemex.qiaohl.bean.GoodsCommentListBean
import com.beldemex.qiaohl.bean.GoodsCommentListResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallback
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.displayImage
import com.ralrarel.utils.orOne
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.readystatesoftware.chuck.internal.support.DividerItemDecoration
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_common_list.*

class CommonListActivity : BaseUIActivity(R.layout.activity_common_list) {
    // listType picks both the request in getListData and the tag each row gets. It also picks the
    // title in initView. Any value outside 0..3 sends no request, so the list stays empty.
    var listType: Int = 0//0:店铺收藏。1：商品收藏。2，我的足迹。3：商品评价
    override fun initView(savedInstanceState: Bundle?) {
        // Without the extra, listType stays 0 and the screen shows shop favorites.
        if (intent.hasExtra("listType")) {
            listType = intent.getIntExtra("listType", 0)
        }
        setTitleWithBack("店铺收藏")
        // This must run before the listener is set and before the first fetch, because both reach
        // listActivityAdapter through !!, which throws if the adapter is still null.
        initRecyclerView()
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                // Pull-to-refresh starts over: the page goes back to 1 and the shared list is
                // emptied, and the list told so, before the first page is fetched again.
                datalist.clear()
                listActivityAdapter!!.notifyDataSetChanged()
                getListData()
            }

            // Load-more reuses the current page. That value was already advanced by the previous
            // request's onSuccess.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getListData()

            }

        })
        // This replaces the title set above. For a listType outside 0..3 no branch matches, so the
        // earlier title stays.
        when (listType) {
            0 -> {
                setTitleWithBack("店铺收藏")
            }
            1 -> {
                setTitleWithBack("商品收藏")
            }
            2 -> {
                setTitleWithBack("我的足迹")
            }
            3 -> {
                setTitleWithBack("商品评价")
            }
        }

        // The first load starts from page 1 with an empty list. It goes through the same
        // getListData path as refresh and load-more.
        page = 1
        datalist.clear()
        getListData()

    }


    // This ArrayList is the same instance the adapter is built with in initRecyclerView. It must
    // be changed in place, never reassigned, or the adapter would keep showing the old list.
    var datalist = ArrayList<MultiItemTypeListData>()
    var listActivityAdapter: CommonListAdapter? = null
    // This is the page number the next request will send. It is sent as a string and moved on by
    // each request's onSuccess.
    var page = 1

    // Dispatch on listType. Each branch sends one request whose callback adds rows tagged with the
    // same number, so the tag always matches the bean type the adapter casts to.
    private fun getListData() {
        when (listType) {
            0 -> {
                getCollectionShopList()
            }
            1 -> {
                getCollectionGoodsList()
            }
            2 -> {
                getCollectionFootGoodsList()
            }
            3->{

                getGoodsCommentList()
            }
        }

    }
    // 获取商品评论列表
    fun getGoodsCommentList() {
        // Both extras may be missing, giving null. The map allows null values, and they are put
        // into it as they are.
        val shop_id = intent?.getStringExtra("shop_id")
        val product_id = intent?.getStringExtra("product_id")
        val map = HashMap<String, String?>()
        map["page"] = page.toString()
        map["shop_id"] = shop_id
        map["product_id"] = product_id
        // The response is parsed as ResponseBean<GoodsCommentListResultBean>. onSuccess appends
        // rows, and onFinish closes the header or footer and redraws the list.
        postData("/Index/goodspllist", map, object :
                JsonCallbackRefreshLayout<ResponseBean<GoodsCommentListResultBean>>(
                        this@CommonListActivity,
                        refreshLayout
                ) {
            override fun onSuccess(response: Response<ResponseBean<GoodsCommentListResultBean>>) {

                // An empty or null list (or null data) marks the footer as "no more data", and
                // later load-more attempts stop.
                if (response.body()?.data?.list.isNullOrEmpty())
                    refreshLayout.finishLoadMoreWithNoMoreData()
                else
                    response.body()?.data!!.list!!.forEach {
                        // Tag 3 sends each comment to the comment layout and to the convert branch
                        // that casts to GoodsCommentListBean.
                        datalist.add(MultiItemTypeListData(it, 3))
                    }
                page++ // only a page that arrived moves the page on


            }

            // This runs after the request ends, whether it succeeded or not. The page advances
            // in onSuccess, once per page that arrived, so the next load-more asks for the
            // following page: the first load sends page=1 and leaves page at 2.
            override fun onFinish() {
                super.onFinish()
                refreshLayout.closeHeaderOrFooter()
                listActivityAdapter!!.notifyDataSetChanged()

            }
        })
    }


    //获取店铺收藏
    fun getCollectionShopList() {


        // Only the page is sent for shop favorites. The shop request, like the goods and footprint
        // requests, shares the page counter with the other list types.
        val map = HashMap<String, String?>()
        map["page"] = page.toString()



        postData("/Pcenter/shoplist", map, object :
            JsonCallbackRefreshLayout<ResponseBean<CollectionShopListResultBean>>(
                this@CommonListActivity,
                refreshLayout
            ) {
            override fun onSuccess(response: Response<ResponseBean<CollectionShopListResultBean>>) {
                if (response.body()?.data?.list.isNullOrEmpty())
                    refreshLayout.finishLoadMoreWithNoMoreData()
                else
                    response.body()?.data!!.list!!.forEach {
                        // Tag 0 selects the shop row layout and the binder that casts to
                        // CollectionShopBean.
                        datalist.add(
                            MultiItemTypeListData(
                                it,
                                0
                            )
                        )
                    }
                page++ // only a page that arrived moves the page on


            }

            override fun onFinish() {
                super.onFinish()
                refreshLayout.closeHeaderOrFooter()
                listActivityAdapter!!.notifyDataSetChanged()

            }


        })

    }

    // 我的足迹
    fun getCollectionFootGoodsList() {


        val map = HashMap<String, String?>()
        map["page"] = page.toString()



        // The footprint list calls the same callback pattern as the other lists. Only the
        // endpoint, the result bean and the tag differ.
        postData("/Pcenter/fgoodslist", map, object :
            JsonCallbackRefreshLayout<ResponseBean<FootGoodsListResultBean>>(
                this@CommonListActivity,
                refreshLayout
            ) {
            override fun onSuccess(response: Response<ResponseBean<FootGoodsListResultBean>>) {
                if (response.body()?.data?.list.isNullOrEmpty())
                    refreshLayout.finishLoadMoreWithNoMoreData()
                else
                    response.body()?.data!!.list!!.forEach {
                        // Footprints use tag 2. That shares its layout with goods favorites, but
                        // its binder casts to FootGoodsListBean.
                        datalist.add(
                            MultiItemTypeListData(
                                it,
                                2
                            )
                        )
                    }
                page++ // only a page that arrived moves the page on


            }

            override fun onFinish() {
                super.onFinish()
                refreshLayout.closeHeaderOrFooter()
                listActivityAdapter!!.notifyDataSetChanged()

            }


        })

    }

    // 获取收藏商品列表
    fun getCollectionGoodsList() {


        val map = HashMap<String, String?>()
        map["page"] = page.toString()



        postData("/Pcenter/goodslist", map, object :
            JsonCallbackRefreshLayout<ResponseBean<CollectionGoodsListResultBean>>(
                this@CommonListActivity,
                refreshLayout
            ) {
            // Goods favorites drop entries whose goods equals 0, while a null goods is kept.
            // Example: a page of 10 with 2 such entries adds 8 rows, and page still goes up by
            // one.
            override fun onSuccess(response: Response<ResponseBean<CollectionGoodsListResultBean>>) {
                if (response.body()?.data?.list.isNullOrEmpty())
                    refreshLayout.finishLoadMoreWithNoMoreData()
                else
                    response.body()?.data!!.list!!.forEach {
                        // goods 为 0 的条目不显示
                        if (it.goods != null && it.goods == 0) {
                        } else
                            datalist.add(
                                MultiItemTypeListData(
                                    it,
                                    1
                                )
                            )
                    }
                page++ // only a page that arrived moves the page on


            }

            override fun onFinish() {
                super.onFinish()
                refreshLayout.closeHeaderOrFooter()
                listActivityAdapter!!.notifyDataSetChanged()

            }


        })


    }


    // The list is emptied first, and then the adapter is created around datalist and bound to
    // recyclerView, so later fetches only need to fill datalist and notify.
    private fun initRecyclerView() {
        datalist.clear()
        listActivityAdapter = CommonListAdapter(datalist)
        listActivityAdapter!!.bindToRecyclerView(recyclerView)
        // LinearLayoutManager(this) is vertical by default, so the divider is drawn between
        // vertically stacked rows.
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                this,
                LinearLayoutManager(this).orientation,
                false
            )
        )
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = listActivityAdapter
        listActivityAdapter!!.notifyDataSetChanged()
    }


    // The adapter binds all four row kinds. The layout and the binder are both chosen from each
    // item's itemMultiType.
    class CommonListAdapter(data: ArrayList<MultiItemTypeListData>?) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {

        init {
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {

                // The tag stored when the row was added becomes the view type, so a tag with no
                // registered layout cannot be inflated.
                override fun getItemType(entity: MultiItemTypeListData): Int {

                    return entity.itemMultiType

                }


            }

            // Tags 1 and 2 share one layout, and tags 0 and 3 each have their own.
            multiTypeDelegate
                .registerItemType(0, R.layout.activity_mycollection_shop_item)
                .registerItemType(1, R.layout.activity_mycollection_goods_item)
                .registerItemType(2, R.layout.activity_mycollection_goods_item)
                .registerItemType(3, R.layout.activity_mycollection_goods_comment)


        }

        /**
         * Each branch casts item.bean to the type that matches its tag. A bean wrapped with the
         * wrong tag would throw a ClassCastException here.
         */
        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            when (item!!.itemMultiType) {
                3 -> {
                    val bean = item.bean as GoodsCommentListBean
                    helper!!.setText(R.id.content,bean.content)
                            .setText(R.id.user_id,bean.user_id)
                            helper.getView<ImageView>(R.id.user_img).displayImage(bean.user_img)
                          // The star value goes through orOne and then toInt, so the bar only ever
                          // shows a whole number of stars.
                          helper.getView<RatingBar>(R.id.scorebar).rating = bean.star.orOne().toInt().toFloat()


                    // The comment's image URLs are copied, wrapped with tag 3 for
                    // MulitImageAdapter, and shown in a 3-column grid. A new inner adapter is
                    // built each time the row is bound.
                    var imgList = ArrayList<String>()
                    if (!bean.image.isNullOrEmpty()){
                        bean.image?.let { imgList.addAll(it) }
                    }
                    var dataList = ArrayList<MultiItemTypeListData>()
                    imgList.forEach {
                        dataList.add(MultiItemTypeListData(it, 3))
                    }
                    val mulitImageAdapter = BaseUIActivity.MulitImageAdapter(dataList)
                    val imageRecyclerView = helper.getView<RecyclerView>(R.id.imageRecyclerView)
                    mulitImageAdapter.bindToRecyclerView(imageRecyclerView)
                    imageRecyclerView.layoutManager = GridLayoutManager(mContext, 3)
                    imageRecyclerView.adapter = mulitImageAdapter
                    mulitImageAdapter.notifyDataSetChanged()

                }
                0 -> {
                    val bean = item.bean as CollectionShopBean
                    // Shop rows show the shop image and name and bind the delete and open actions.
                    helper!!.getView<ImageView>(R.id.image).displayImage(bean.shop_image)
                    helper.setText(R.id.title, bean.shop_name)
                    // Delete asks for confirmation first. Confirming calls deleteCollectionShop
                    // with bean.id, or an empty string when id is null. The cast means this
                    // adapter only works inside CommonListActivity.
                    helper.getView<View>(R.id.right_menu_delete).onClick {
                        IAlertDialog(
                            mContext,
                            "确定要删除？",
                            DialogInterface.OnClickListener { dialog, which ->
                                (mContext as CommonListActivity).deleteCollectionShop(bean.id ?: "")
                            }).show()


                    }
                    // Tapping the row opens ShopIndexActivity for bean.shop_id, passed as
                    // "shopId".
                    helper.getView<View>(R.id.content).onClick {
                        mContext.startActivity(
                            Intent(
                                mContext,
                                ShopIndexActivity::class.java
                            ).putExtra("shopId", bean.shop_id)
                        )
                    }
                }
                1 -> {
                    val bean = item.bean as CollectionGoodsBean
                    // Goods favorite rows bind the image, title and price.
                    helper!!.getView<ImageView>(R.id.coverUrl).displayImage(bean.good_image)
                    helper.setText(R.id.productTitle, bean.good_name).setText(
                        R.id.price,
                        bean.sales_price
                    )
                    // The description view in the shared goods layout is hidden for both goods
                    // favorites and footprints.
                    helper.getView<TextView>(R.id.productDesc).visibility = View.GONE
                    // Confirming deletes by product_id through deleteCollectionGoods, sending an
                    // empty string when it is null.
                    helper.getView<View>(R.id.right_menu_delete).onClick {
                        IAlertDialog(
                            mContext,
                            "确定要删除？",
                            DialogInterface.OnClickListener { dialog, which ->
                                (mContext as CommonListActivity).deleteCollectionGoods(bean.product_id ?: "")
                            }).show()


                    }
                    // Goods favorites open the detail screen keyed by product_id, the same key the
                    // delete uses.
                    helper.getView<View>(R.id.content).onClick {
                        mContext.startActivity(
                            Intent(
                                mContext,
                                GoodsDetailActivity::class.java
                            ).putExtra("goodsId", bean.product_id ?: "")
                        )
                    }

                }
                2 -> {
                    // Footprint rows bind like goods favorites but read FootGoodsListBean fields.
                    val bean = item.bean as FootGoodsListBean
                    helper!!.getView<ImageView>(R.id.coverUrl).displayImage(bean.good_image)
                    helper.setText(R.id.productTitle, bean.good_name).setText(
                        R.id.price,
                        bean.sales_price
                    )
                    helper.getView<TextView>(R.id.productDesc).visibility = View.GONE
                    // Footprint deletion passes bean.id, which deleteGoodsFoot sends as "good_id".
                    helper.getView<View>(R.id.right_menu_delete).onClick {
                        IAlertDialog(
                            mContext,
                            "确定要删除？",
                            DialogInterface.OnClickListener { dialog, which ->
                                (mContext as CommonListActivity).deleteGoodsFoot(bean.id ?: "")
                            }).show()


                    }
                    // Unlike the delete, which uses id, the detail screen is opened with goods_id.
                    helper.getView<View>(R.id.content).onClick {
                        mContext.startActivity(
                            Intent(
                                mContext,
                                GoodsDetailActivity::class.java
                            ).putExtra("goodsId", bean.goods_id ?: "")
                        )
                    }

                }

            }


        }
    }

    //删除足迹
    fun deleteGoodsFoot(id: String) {
        // This sends the footprint id under the key "good_id".
        var map = HashMap<String, String?>()
        map["good_id"] = id
        postData("/Pcenter/delfoot", map, object : JsonCallback<ResponseBean<AResultBean>>(this@CommonListActivity) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                // The list is only refreshed after a successful response. autoRefresh runs
                // onRefresh, which resets page to 1, clears datalist and fetches again for the
                // current listType.
                refreshLayout.autoRefresh()
            }

        })
    }

    //删除店铺收藏
    fun deleteCollectionShop(shop_id: String) {
        // This sends the id from the shop row under "shop_id".
        var map = HashMap<String, String?>()
        map["shop_id"] = shop_id
        postData("/Pcenter/delshops", map, object : JsonCallback<ResponseBean<AResultBean>>(this@CommonListActivity) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                // On success the list reloads from page 1 the same way as after deleting a
                // footprint. Nothing runs here on failure.
                refreshLayout.autoRefresh()
            }

        })
    }

    //删除收藏商品
    fun deleteCollectionGoods(product_id: String) {
        // This sends the product id under "product_id".
        var map = HashMap<String, String?>()
        map["product_id"] = product_id
        postData("/Pcenter/delprouduct", map, object : JsonCallback<ResponseBean<AResultBean>>(this@CommonListActivity) {
            override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                // On success the list reloads through autoRefresh and onRefresh, so the deleted
                // item drops out of the refetched first page.
                refreshLayout.autoRefresh()
            }

        })
    }
}
