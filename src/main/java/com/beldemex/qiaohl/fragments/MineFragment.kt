/*
 * Shows a profile header above a two-column grid of hot goods, both as rows of one RecyclerView
 * whose backing list `datalist` holds exactly two entries. Row 0 carries a MineResultBean (or null
 * until loaded) and row 1 carries `hotGoodsList` itself, so appending goods changes that row
 * without replacing it. Startup and pull-to-refresh reset `page`, then getMineData fetches the
 * profile and, when that request finishes, chains initHotGoodsList. Load-more calls only
 * initHotGoodsList, which appends the next page and redraws the adapter.
 */
package com.beldemex.qiaohl.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.activity.CommonListActivity
import com.beldemex.qiaohl.activity.MainActivity
import com.beldemex.qiaohl.activity.OrderListActivity
import com.beldemex.qiaohl.activity.SetActivity
import com.beldemex.qiaohl.adapter.HotGoodsListAdapter
import com.beldemex.qiaohl.base.BaseAppFragment
import com.beldemex.qiaohl.bean.HotGoodsResultBean
import com.beldemex.qiaohl.bean.MineResultBean
import com.beldemex.qiaohl.bean.MineResultCount
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.PersonInfo
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.JsonCallbackRefreshLayout
import com.ralrarel.utils.displayImage
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.fragment_mine.*

import java.util.ArrayList
import java.util.HashMap

class MineFragment : BaseAppFragment() {
    companion object {
        fun newInstance(title: String? = null): MineFragment {
            val args = Bundle()
            args.putString("title", title)
            val fragment = MineFragment()
            fragment.arguments = args
            return fragment
        }
    }


    var adapter: MineFragmentAdapter? = null
    /**
     * Backing list handed to the adapter by reference, so index writes here show up after the next
     * notify.
     */
    var datalist: ArrayList<MultiItemTypeListData> = arrayListOf()
    /**
     * Starts at 1 and is reset to 1 before every full reload; getMineData sends it too.
     */
    var page = 1//获取商品的页码
    /**
     * The same instance is stored in datalist[1], so items appended here become the contents of
     * the hot goods row.
     */
    var hotGoodsList: ArrayList<MultiItemTypeListData> = arrayListOf()
    override fun initView(view: View, savedInstanceState: Bundle?) {
        // Must run first: the adapter is dereferenced with !! just below.
        initRecyclerView()
        datalist.run {
            clear()
            // Placeholder header with a null bean; convert then leaves the texts empty but still
            // wires the click handlers.
            add(MultiItemTypeListData(null, 0))
            add(MultiItemTypeListData(hotGoodsList, 1))
            adapter!!.notifyDataSetChanged()
        }
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clearing before reloading matters, otherwise page 1 items would be appended
                // after the old list.
                page = 1
                hotGoodsList.clear()
                getMineData()
            }

            // Load-more does not refresh the profile; it asks for whatever page the last success
            // left.
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                initHotGoodsList()
            }

        })
        page = 1
        hotGoodsList.clear()
        getMineData()
        (activity as MainActivity).initWeChatShare()

    }

    private fun getMineData() {
        val params: HashMap<String, String> = HashMap()
        params["page"] = page.toString()
        // Row 0 is replaced here but not redrawn; the notify comes later from initHotGoodsList.
        baseActivity.postData("/Pcenter/p_info", params, object : JsonCallbackRefreshLayout<ResponseBean<MineResultBean>>(baseActivity, refreshLayout) {
            override fun onSuccess(response: Response<ResponseBean<MineResultBean>>) {
                // With no data in the body, the previous header (or the null placeholder) stays in
                // place.
                response.body()?.data?.run {
                    datalist[0] = MultiItemTypeListData(response.body()?.data, 0)
                }
            }

            // OkGo calls onFinish after success or error, so the goods list loads even if the
            // profile request fails.
            override fun onFinish() {
                super.onFinish()
                initHotGoodsList()
                // Closes the refresh header or footer as soon as the profile call ends, before the
                // goods request has answered.
                refreshLayout?.closeHeaderOrFooter()
            }
        })
    }

    private fun initHotGoodsList() {

        val params: HashMap<String, String> = HashMap()
        params["page"] = page.toString()
        baseActivity.postData("/Index/index_goods", params, object : JsonCallbackRefreshLayout<ResponseBean<HotGoodsResultBean>>(baseActivity, refreshLayout) {
            override fun onSuccess(response: Response<ResponseBean<HotGoodsResultBean>>) {
                // The page advances only on success, so a failed request asks for the same page
                // again; after the first load page is 2.
                page++
                response.body()?.data?.run {
                    this.list?.takeIf { it != null }?.run {
                        for (item in this) {
                            // Each goods item is wrapped with type 0 for the inner
                            // HotGoodsListAdapter; the outer adapter only sees datalist.
                            hotGoodsList.add(MultiItemTypeListData(item, 0))
                        }
                    }
                }
            }

            override fun onFinish() {
                super.onFinish()
                // Runs on failure as well, redrawing both the header updated by getMineData and
                // the enlarged goods row.
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    private fun initRecyclerView() {
        adapter = MineFragmentAdapter(datalist, this)
        // The adapter is bound and also set explicitly together with a vertical layout manager.
        adapter!!.bindToRecyclerView(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(baseActivity)
        recyclerView.adapter = adapter
    }

    /**
     * Two-type adapter: type 0 binds the profile header and its navigation buttons, type 1 builds
     * a nested grid for the goods.
     */
    inner class MineFragmentAdapter(data: ArrayList<MultiItemTypeListData>?, mineFragment: MineFragment) : BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        var currentFragment: MineFragment? = mineFragment

        init {
            // Row type comes straight from itemMultiType: 0 maps to the header layout, 1 to the
            // hot goods layout.
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    return entity.itemMultiType
                }
            }
            multiTypeDelegate
                    .registerItemType(0, R.layout.fragment_mine_head)
                    .registerItemType(1, R.layout.item_hotgoods_listview)
        }

        override fun convert(helper: BaseViewHolder?, item: MultiItemTypeListData?) {
            when (item!!.itemMultiType) {
                0 -> {
                    // Texts and avatar are filled only once real profile data exists.
                    if (item.bean != null) {
                        val bean = item.bean as MineResultBean
                        val p_info: PersonInfo = bean.p_info
                        val count: MineResultCount = bean.count
                        helper!!.setText(R.id.name, p_info.user_name).setText(R.id.hongluoid, "货郎号：${p_info.hlid}")
                                .setText(R.id.count_hist, count.count_hist).setText(R.id.count_focus, count.count_focus).setText(R.id.count_favorg, count.count_favorg)
                        displayImage(helper.getView<ImageView>(R.id.imgicon), p_info.user_img)
                    }
                    helper!!.getView<View>(R.id.toset).onClick {
                        mContext.startActivity(Intent(mContext, SetActivity::class.java))
                    }
                    helper.getView<View>(R.id.to_collection).onClick {
                        mContext.startActivity(Intent(mContext, CommonListActivity::class.java).putExtra("listType", 0))
                    }
                    helper.getView<View>(R.id.to_collection_goods).onClick {
                        mContext.startActivity(Intent(mContext, CommonListActivity::class.java).putExtra("listType", 1))
                    }
                    helper.getView<View>(R.id.to_zuji_goods).onClick {
                        mContext.startActivity(Intent(mContext, CommonListActivity::class.java).putExtra("listType", 2))
                    }
                    // One Intent is shared by the six order buttons; each click overwrites the
                    // "type" extra before starting, e.g. pay_type3 sends 2 and to_order_list sends
                    // 100.
                    val toOrderListIntent = Intent(mContext, OrderListActivity::class.java)
                    helper.getView<View>(R.id.to_order_list).onClick {
                        toOrderListIntent.putExtra("type", 100)
                        mContext.startActivity(toOrderListIntent)
                    }
                    helper.getView<View>(R.id.pay_type1).onClick {
                        toOrderListIntent.putExtra("type", 0)
                        mContext.startActivity(toOrderListIntent)
                    }
                    helper.getView<View>(R.id.pay_type2).onClick {
                        toOrderListIntent.putExtra("type", 1)
                        mContext.startActivity(toOrderListIntent)
                    }
                    helper.getView<View>(R.id.pay_type3).onClick {
                        toOrderListIntent.putExtra("type", 2)
                        mContext.startActivity(toOrderListIntent)
                    }
                    helper.getView<View>(R.id.pay_type4).onClick {
                        toOrderListIntent.putExtra("type", 3)
                        mContext.startActivity(toOrderListIntent)
                    }
                    helper.getView<View>(R.id.pay_type5).onClick {
                        toOrderListIntent.putExtra("type", 4)
                        mContext.startActivity(toOrderListIntent)
                    }
                    helper.getView<View>(R.id.tv_share).onClick {
                        showShareMenu()
                    }
                }
                1 -> {
                    // Every rebind of row 1 rebuilds its nested list.
                    initGoodsRecyclerView(helper, item)
                }
            }
        }

        fun initGoodsRecyclerView(helper: BaseViewHolder?, item: MultiItemTypeListData) {
            // The bean here is the hotGoodsList instance placed in datalist[1], cast without a
            // type check.
            val listData = item.bean as ArrayList<MultiItemTypeListData>
            val recyclerView = helper!!.getView<RecyclerView>(R.id.recyclerView_hotgoods_listview)
            // A new inner adapter is created on each bind, so its content always reflects the
            // current hotGoodsList.
            val mAdapter = HotGoodsListAdapter(listData, "show")
            mAdapter.bindToRecyclerView(recyclerView)
            // Two columns per row.
            recyclerView.layoutManager = GridLayoutManager(mContext, 2)
            recyclerView.adapter = mAdapter
        }

    }

    /**
     * Casts the host to MainActivity, as initView does before initWeChatShare, so this fragment
     * works only inside MainActivity.
     */
    fun showShareMenu() {
        (activity as MainActivity).wechatMiniShare("https://app.shop.example/", "/pages/index/index", "/assets/img/publicImg/logo.png", "好物铺", "好物铺")
    }

    /**
     * This layout supplies refreshLayout and recyclerView reached through the synthetic imports.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_mine
    }
}
