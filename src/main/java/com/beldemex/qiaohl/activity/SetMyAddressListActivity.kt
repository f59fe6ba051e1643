/*
 * Shows the user's shipping addresses and lets them add, edit, delete or mark one as default, or,
 * in choose mode, pick one to return to the caller. initView reads the mode, builds the adapter
 * and requests the list. getListData posts to the address list endpoint, refills datalist and
 * redraws the adapter in onFinish. Every action that changes data on the server (delete, set
 * default, or returning from the add or edit screen through onOKActivityResult) ends in another
 * full reload instead of a local edit of datalist.
 */
package com.beldemex.qiaohl.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CheckBox

import androidx.activity.result.ActivityResult
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.Address
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.ralrarel.bean.AResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.IAlertDialog
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshLoadMoreListener
import kotlinx.android.synthetic.main.activity_address_list.*

class SetMyAddressListActivity : BaseUIActivity(R.layout.activity_address_list) {
    // The adapter is given this same list instance in initRecyclerView, so clearing and refilling
    // it changes what the adapter shows once it is notified.
    var datalist = arrayListOf<MultiItemTypeListData>()
    var adapter: AddressListAdapter?= null

    /**
     * 0 地址管理 默认；1 地址选择
     */
    var isChoose=0
    // Runs with an OK result from a screen launched through startActivity, such as add or edit.
    // autoRefresh fires the onRefresh listener below, which reloads the list.
    override fun onOKActivityResult(activityResult: ActivityResult) {
        super.onOKActivityResult(activityResult)
        refreshLayout.autoRefresh()
    }
    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("收货地址")
        // Without this extra, isChoose stays 0 and the screen works as address management.
        if (intent!=null&&intent.hasExtra("isChoose")){
            isChoose=intent.getIntExtra("isChoose",0)
        }
        to_add.onClick {
            startActivity.launch(Intent(this@SetMyAddressListActivity, SetAddAddressActivity::class.java))
        }
        // This must run before getListData, because onFinish dereferences adapter with !!.
        initRecyclerView()
        refreshLayout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
            }
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getListData()
            }
        })
        getListData()
    }
    private fun getListData(){
        postData("/Pcenter/addresslist", hashMapOf(), object : DialogCallback<ResponseBean<ArrayList<Address>>>(this@SetMyAddressListActivity) {
            override fun onSuccess(response: Response<ResponseBean<ArrayList<Address>>>) {
                // 清空上一次的数据
                datalist.clear()
                // A missing body or data leaves datalist empty, because it was already cleared.
                response.body()?.let {
                    it.data?.let {
                        setDataList(it)
                    }
                }
            }

            override fun onFinish() {
                super.onFinish()
                refreshLayout.closeHeaderOrFooter()
                // onFinish runs after success or failure. On failure datalist was never cleared,
                // so the previous rows are redrawn.
                adapter!!.notifyDataSetChanged()
            }
        })
    }

    // Every address gets item type 0, the only type the adapter registers. An empty result marks
    // the footer as having no more data.
    fun setDataList(it: ArrayList<Address>) {
        if (it.size > 0) {
            for (address in it) {
                datalist.add(MultiItemTypeListData(address, 0))
            }
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData()
        }
    }

    private fun initRecyclerView() {
        adapter = AddressListAdapter(datalist)
        adapter?.bindToRecyclerView(recyclerView)
        recyclerView.setLayoutManager(LinearLayoutManager(this))
        recyclerView.setAdapter(adapter)
        adapter?.disableLoadMoreIfNotFullPage(recyclerView)
        adapter?.notifyDataSetChanged()
    }
    inner class AddressListAdapter(data: ArrayList<MultiItemTypeListData>) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        init {
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    // A null type throws here.
                    return entity.itemMultiType!!
                }
            }
            multiTypeDelegate.registerItemType(0, R.layout.activity_address_item)
        }
        override fun convert(helper: BaseViewHolder, item: MultiItemTypeListData) {
                if (item.itemMultiType == 0) {
                    initViewData(helper, item)
            }
        }

        private fun initViewData(helper: BaseViewHolder, item: MultiItemTypeListData) {
            val bean=item.bean as Address
            helper.setText(R.id.tv_name,bean.name)
                .setText(R.id.tv_phone,bean.mobile)
                .setText(R.id.address,bean.address)
            val isDefault=helper.getView<CheckBox>(R.id.is_default)
            // The default address shows checked and disabled, so tapping cannot unset it. Tapping
            // a non-default address posts it as the default and reloads the list, which rebinds
            // every row with the new flags.
            isDefault.isChecked=bean.is_default==1
            isDefault.isEnabled=bean.is_default!=1
            isDefault.onClick {
                setDefaultAddress(bean.id.toString())
            }
            val cb_choose=helper.getView<CheckBox>(R.id.cb_choose)
            // In choose mode (isChoose 1), tapping the row returns the Address under the "address"
            // extra with RESULT_OK and closes this screen.
            if (isChoose==1){
                cb_choose.visibility=View.GONE
                helper.getView<View>(R.id.ll_context).onClick {
                    val intent=Intent()
                    intent.putExtra("address",bean)
                    setResult(Activity.RESULT_OK,intent)
                    finish()
                }
            }else{
                cb_choose.visibility=View.VISIBLE
            }

            // Deletion runs only after the user confirms in the dialog.
            helper.getView<View>(R.id.item_delete).onClick {
                IAlertDialog(mContext, "确定删除地址？", DialogInterface.OnClickListener { di, i ->
                    deleteAddress(bean.id.toString())
                    di.dismiss()
                }).show()
            }
            helper.getView<View>(R.id.item_edit).onClick {
               // Passes the Address as "addressBean" and uses the same launcher as adding a new
               // address, so an OK result also triggers the reload.
               startActivity.launch(Intent(mContext,SetAddAddressActivity::class.java)
                   .putExtra("addressBean",bean))
            }
        }

    }

    // On success the whole list is fetched again instead of removing the row locally.
    fun deleteAddress(id: String) {
        postData("/Pcenter/del_address", hashMapOf("id" to id),
            object : DialogCallback<ResponseBean<AResultBean>>(this@SetMyAddressListActivity) {
                override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                    getListData()
                }
            })
    }

    fun setDefaultAddress(id: String) {
        postData("/Pcenter/default_address", hashMapOf("id" to id),
            object : DialogCallback<ResponseBean<AResultBean>>(this@SetMyAddressListActivity) {
                override fun onSuccess(response: Response<ResponseBean<AResultBean>>) {
                    getListData()
                }
            })
    }

}
