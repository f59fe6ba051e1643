/*
 * Shows the shopping cart. getShopDataList posts to "/Cart/cart" and rebuilds datalist, which has
 * one row per shop; each shop row hosts a nested list of that shop's goods. Checking a shop,
 * checking or changing a goods line, and deleting a line each post to a server endpoint. On
 * success, each of these reloads the whole cart instead of patching rows locally. Every reload
 * recomputes the price, the checkout label and the select-all box. The outer adapter shares
 * datalist by reference, so the list is cleared and the adapter notified to replace rows.
 * initRecyclerView must run before anything dereferences adapter.
 */
package com.beldemex.qiaohl.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.activity.GoodsDetailActivity
import com.beldemex.qiaohl.activity.OrderConfirmActivity
import com.beldemex.qiaohl.activity.ShopCarActivity
import com.beldemex.qiaohl.activity.ShopIndexActivity
import com.beldemex.qiaohl.base.BaseAppFragment
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.ShopCarGoodsInfo
import com.beldemex.qiaohl.bean.ShopCarResultBean
import com.beldemex.qiaohl.event.OnOrderSubmitEvent
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.displayImage
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener

import org.greenrobot.eventbus.Subscribe

class ShopCarFragment : BaseAppFragment() {
    companion object {
        /**
         * Stores the optional title in the arguments bundle under "title"; a null title is stored
         * as a null entry.
         */
        fun newInstance(title: String? = null): ShopCarFragment {
            val bundle = Bundle()
            bundle.putString("title", title)
            val fragment = ShopCarFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_shopcar
    /**
     * Each entry wraps one shop's goods list in its bean. The same list object is the outer
     * adapter's data, so clearing it and notifying the adapter is how the rows are replaced.
     */
    var datalist = ArrayList<MultiItemTypeListData>()
    var adapter: ShopCarAdapter? = null

    /**
     * INVISIBLE, not GONE, so the left bar keeps its space in the title bar whether shown or
     * hidden.
     */
    fun hideLeftBar(hide: Boolean) {
        if (hide) {
            userContent.findViewById<View>(R.id.left_bar).visibility = View.INVISIBLE
        } else {
            userContent.findViewById<View>(R.id.left_bar).visibility = View.VISIBLE
        }
    }

    /**
     * initRecyclerView comes first because the next lines use adapter with !!. The back bar is
     * shown only when the host is ShopCarActivity and hidden in any other host.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        initRecyclerView()
        datalist.clear()
        adapter!!.notifyDataSetChanged()
        if (getBaseActivity() is ShopCarActivity) {
            hideLeftBar(false)
        } else {
            hideLeftBar(true)
        }

        userContent.findViewById<TextView>(R.id.center_text).text = "购物车"
        userContent.findViewById<TextView>(R.id.center_text).visibility = View.VISIBLE

        userContent.findViewById<View>(R.id.right_bar).visibility = View.INVISIBLE


        // Load-more is disabled, so pull-to-refresh is the only gesture that reloads, and
        // onLoadMore is left empty.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {

                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    getShopDataList()
                }
            })
        val selectAllCB = requireView().findViewById<CheckBox>(R.id.cb_select_all)
        selectAllCB.onClick {
            selectAllGoods()
        }

        requireView().findViewById<TextView>(R.id.tv_total_number).onClick {
            // setListData appends the chosen count, so the text is exactly "结算" only when nothing
            // is chosen. The label text therefore decides between the toast and the confirm
            // screen. For example, "结算(3)" opens OrderConfirmActivity.
            if (!TextUtils.equals(requireView().findViewById<TextView>(R.id.tv_total_number).text.toString(),"结算")) {
                startActivity(Intent(baseActivity, OrderConfirmActivity::class.java))
            }else{
                ToastUtils.showToast("请至少选择一件商品")
            }
        }
        getShopDataList()
    }

    fun getShopDataList() {
        // The list is cleared when the reply arrives, so overlapping reloads do not add the cart
        // twice. onFinish notifies the adapter whether or not the call succeeded.
        val hashMap = HashMap<String, String>()
        // No parameters are sent; the cart is always loaded as a whole.
        baseActivity.postData("/Cart/cart", hashMap,object : JsonCallbackRefreshLayout<ResponseBean<ShopCarResultBean>>(baseActivity,requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)){
            override fun onSuccess(response: Response<ResponseBean<ShopCarResultBean>>) {
                // The reply may come after this tab was left and its view destroyed.
                if (view == null) return
                datalist.clear()
                // The total falls back to an empty string when the body, data or total is missing.
                requireView().findViewById<TextView>(R.id.sales_price)?.text = response.body()?.data?.total?:""
                requireView().findViewById<TextView>(R.id.tv_total_number)?.text = "结算"
                setListData(response.body()?.data)
            }
            override fun onFinish() {
                super.onFinish()
                if (view == null) return
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.closeHeaderOrFooter()
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    /**
     * A null result, like one with no info, adds no rows.
     */
    private fun setListData(result: ShopCarResultBean?) {
        // countNum sums the number field of chosen lines, not the count of lines, and allChosen
        // turns false at any unchosen line. For example, chosen lines with numbers 2 and 1 plus
        // one unchosen line give "结算(3)" and an unchecked select-all box.
        var countNum = 0
        var allChosen = true
        if (result?.info != null) {
            val datas = result.info
            // Each map entry becomes one shop row; the key is not used, and row order follows the
            // map's iteration order.
            for ((_, value) in datas!!) {
                datalist.add(MultiItemTypeListData(value,0))
                for (shopCarGoodsInfo in value) {
                    if (shopCarGoodsInfo.choose == 1) {
                        countNum += shopCarGoodsInfo.number
                    } else allChosen = false
                }
            }
        } else {
            // With no info, load-more is marked as having no more data.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishLoadMoreWithNoMoreData()
        }
        // The label counts the chosen pieces, "结算" alone when none is chosen.
        requireView().findViewById<TextView>(R.id.tv_total_number)?.text = if (countNum > 0) "结算($countNum)" else "结算"
        // Checked only when at least one piece is chosen and no line is unchosen, so an empty cart
        // leaves it unchecked.
        requireView().findViewById<CheckBox>(R.id.cb_select_all).isChecked = countNum > 0 && allChosen
    }

    private fun initRecyclerView() {
        adapter = ShopCarAdapter(datalist).apply {
            bindToRecyclerView(requireView().findViewById(R.id.recyclerView))
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(baseActivity)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun selectAllGoods() {
        // The box has already toggled when the click handler runs, so this reads the new state.
        val choose = requireView().findViewById<CheckBox>(R.id.cb_select_all).isChecked
        // Sends one chooseShop request per shop row, using its first line's shop_id, and rows with
        // an empty goods list are skipped. Each successful reply reloads the cart, so three shops
        // give three requests and three reloads.
        datalist.forEach { (it.bean as ArrayList<ShopCarGoodsInfo>).firstOrNull()?.let { g -> chooseShop(g.shop_id ?: "", choose) } }
    }

    /**
     * Outer adapter: each row is one shop, titled from its first goods line, with a nested list of
     * its goods below.
     */
    inner class ShopCarAdapter(data: ArrayList<MultiItemTypeListData>?) : BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(R.layout.fragment_shopcar_shoptitle, data) {
        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            val goods = item!!.bean as ArrayList<ShopCarGoodsInfo>
            // An empty group binds nothing.
            if (goods.isEmpty())return
            val goodsInfo = goods[0]
            helper!!.setText(R.id.shop_name, goodsInfo.shop_name)
            val cbShop = helper.getView<CheckBox>(R.id.cb_shop)
            // The shop box is checked when any one of its lines is chosen, whereas select-all
            // needs every line. shopId ends as the shop_id of the last line in the group.
            var choose = false
            var shopId = ""
            goods.forEach {
                shopId = it.shop_id ?: ""
                if (it.choose == 1)
                    choose = true
            }
            cbShop.isChecked = choose
            cbShop.visibility = View.VISIBLE
            var recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
            // A new nested adapter is built on every bind of the row, over the same goods list
            // held in datalist.
            var adapter = ShopCarGoodsAdapter(goods)
            adapter.bindToRecyclerView(recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(baseActivity)
            recyclerView.adapter = adapter

            helper.getView<View>(R.id.cb_shop).onClick {
                // The box has toggled before this runs, so the request carries the new state.
                chooseShop(shopId,helper.getView<CheckBox>(R.id.cb_shop).isChecked)
            }
            helper.getView<LinearLayout>(R.id.ll_shop).onClick {
                mContext.startActivity(Intent(mContext,ShopIndexActivity::class.java).putExtra("shopId",goodsInfo.shop_id))
            }
        }

    }
    /**
     * Sends the shop id with choose "1" or "0" to /Cart/chooses_cart. Only a successful reply
     * triggers the reload that redraws both list levels.
     */
    fun chooseShop( shopId: String, choose: Boolean) {
        val hashMap = HashMap<String, String>()
        hashMap["shop_id"] = shopId
        if (choose)
            hashMap["choose"] = "1"
        else
            hashMap.put("choose", "0")

        baseActivity.postData("/Cart/chooses_cart", hashMap, object : DialogCallback<ResponseBean<Int>>(baseActivity) {
            override fun onSuccess(response: Response<ResponseBean<Int>>) {
                getShopDataList()
            }
        })
    }
    /**
     * Inner adapter for one shop's goods. Each action posts one cart line by its id under
     * "cart_id", then reloads the whole cart through getShopDataList.
     */
    inner class ShopCarGoodsAdapter(data: ArrayList<ShopCarGoodsInfo>?) :
        BaseQuickAdapter<ShopCarGoodsInfo, BaseViewHolder>(R.layout.fragment_shopcar_shopgoods, data) {

        @SuppressLint("SetTextI18n")
        override fun convert(helper: BaseViewHolder?, item: ShopCarGoodsInfo?) {
            helper!!.getView<ImageView>(R.id.coverUrl)
                .displayImage(item!!.image)
            helper.getView<View>(R.id.coverUrl).onClick {
                mContext.startActivity(
                    Intent(mContext, GoodsDetailActivity::class.java).putExtra("goodsId", item.product_id)
                )
            }
            val cbGoods = helper.getView<CheckBox>(R.id.cb_goods)
            cbGoods.setChecked(item.choose == 1)
            cbGoods.setVisibility(View.VISIBLE)
            helper.setText(R.id.productTitle, item.title)
                .setText(R.id.tv_spec_name, item.ggname)
                .setText(R.id.tv_price, item.price)
            // The spec label is hidden when ggname is null or empty.
            if (item.ggname.isNullOrEmpty()) {
                helper.getView<View>(R.id.tv_spec_name).visibility = View.GONE
            } else {
                helper.getView<View>(R.id.tv_spec_name).visibility = View.VISIBLE
            }
            helper.getView<TextView>(R.id.tv_goods_count).text = item.number.toString()


            //减一个
            val num_add = helper.getView<ImageView>(R.id.num_add)
            val num_substract = helper.getView<ImageView>(R.id.num_substract)
            num_substract.onClick {
                // Both buttons pass the number shown at bind time; changeNum drops steps that
                // would bring it to zero.
                changeNum(item.id!!, -1, item.number)
            }
            num_add.onClick {
                changeNum(item.id!!, 1, item.number)
            }

            cbGoods.onClick {
                chooseGoods(item.id!!,cbGoods.isChecked)
            }
            val deleteTv = helper.getView<View>(R.id.right_menu_delete)
            deleteTv.onClick {
                //删除一个
                deleteGoods(item.id!!)
            }
            val menuLayout = helper.getView<EasySwipeMenuLayout>(R.id.menuLayout)
            // The child with id right is taken out of the swipe layout on every bind, and the
            // layout is redrawn.
            menuLayout.removeView(menuLayout.findViewById(R.id.right))
            menuLayout.invalidate()
        }

        /**
         * Removes one cart line; a successful reply reloads the cart.
         */
        fun deleteGoods(car_goods_id: String) {
            val hashMap = HashMap<String,String>()
            hashMap["cart_id"] = car_goods_id
            baseActivity.postData("/Cart/del_cart", hashMap,object : DialogCallback<ResponseBean<Int>>(baseActivity) {
                override fun onSuccess(response: Response<ResponseBean<Int>>) {
                    getShopDataList()
                }
            })
        }

        /**
         * Same pattern as chooseShop, but for a single line at /Cart/choose_cart.
         */
        fun chooseGoods(car_goods_id: String, choose: Boolean) {
            val hashMap = HashMap<String, String>()
            hashMap["cart_id"] = car_goods_id
            if (choose)
                hashMap["choose"] = "1"
            else
                hashMap.put("choose", "0")

            baseActivity.postData("/Cart/choose_cart", hashMap, object : DialogCallback<ResponseBean<Int>>(baseActivity) {
                override fun onSuccess(response: Response<ResponseBean<Int>>) {
                    getShopDataList()
                }
            })
        }
        /**
         * Quantities stop at 1: a current number of 0, or a result of 0 or less, sends nothing.
         * For example, 1 with -1 gives 0 and returns, while 2 with -1 posts types "0". An increase
         * posts its step as text, so +1 sends "1".
         */
        fun changeNum(car_goods_id: String, addNumber: Int, currentNumber: Int) {
            if (currentNumber == 0) return
            if (currentNumber + addNumber <= 0) {
                return
            }
            val hashMap = HashMap<String, String>()
            hashMap["cart_id"] = car_goods_id
            hashMap["types"] = if (addNumber == -1) "0" else addNumber.toString()

            baseActivity.postData("/Cart/set_cart", hashMap, object : DialogCallback<ResponseBean<Int>>(baseActivity) {
                override fun onSuccess(response: Response<ResponseBean<Int>>) {
                    getShopDataList()
                }
            })
        }
    }
    /**
     * Reloads the cart when an OnOrderSubmitEvent arrives, but only if the view still exists,
     * because getShopDataList calls requireView.
     */
    @Subscribe
    fun refreshShopCar(event: OnOrderSubmitEvent) {
        if (view == null) return
        getShopDataList()
    }
}
