/*
 * Lets the user fill in a delivery address and post it to the server. initView decides between
 * adding and editing from the intent extra, fills the form when editing and wires the submit
 * button to save. save checks the fields, picks the endpoint and closes the screen only after the
 * server accepts.
 */
package com.beldemex.qiaohl.activity

import android.os.Bundle
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.Address
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.ToastUtils
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import kotlinx.android.synthetic.main.activity_add_address.*
import java.util.HashMap

/**
 * Adds an address, or edits the one passed as the extra "addressBean". RESULT_OK after a save
 * makes SetMyAddressListActivity reload its list.
 */
class SetAddAddressActivity : BaseUIActivity(R.layout.activity_add_address) {
    /**
     * Null while adding. When editing, initView sets it once, and it then both fills the form and
     * switches save to the edit endpoint.
     */
    var addressBean: Address? = null

    override fun initView(savedInstanceState: Bundle?) {
        if (intent != null && intent.hasExtra("addressBean")) {
            // The extra must be an Address; anything else makes this cast throw.
            addressBean = intent.getSerializableExtra("addressBean") as Address
        }
        setTitleWithBack(if (addressBean == null) "新增收货地址" else "编辑收货地址")
        addressBean?.let {
            // Null fields of the address show as empty text, so such an address still opens but
            // then fails the completeness check in save.
            et_name.setText(it.name ?: "")
            et_mobile.setText(it.mobile ?: "")
            et_pca_name.setText(it.pca_name ?: "")
            et_address.setText(it.address ?: "")
            // Only is_default == 1 ticks the box; any other value leaves it clear.
            cb_default.isChecked = it.is_default == 1
        }
        tv_to_submit.onClick {
            save()
        }
    }

    private fun save() {
        // All four text fields must be non-empty, while the checkbox is optional. Text of spaces
        // alone passes this check.
        if (et_name.text.isNullOrEmpty() || et_mobile.text.isNullOrEmpty()
            || et_pca_name.text.isNullOrEmpty() || et_address.text.isNullOrEmpty()) {
            ToastUtils.showToast("请填写完整信息")
            return
        }
        val map = HashMap<String, String>()
        map["name"] = et_name.text.toString()
        map["mobile"] = et_mobile.text.toString()
        map["pca_name"] = et_pca_name.text.toString()
        map["address"] = et_address.text.toString()
        // The flag goes as "1" or "0", the same values initView reads back from is_default.
        map["is_default"] = if (cb_default.isChecked) "1" else "0"
        var path = "/Pcenter/add_address"
        addressBean?.let {
            // Editing sends the same fields plus the id of the address being changed.
            map["id"] = it.id.toString()
            path = "/Pcenter/edit_address"
        }
        // Only onSuccess is overridden, so a failed request leaves the screen open, with the form
        // as typed and no result set.
        postData(path, map, object : DialogCallback<ResponseBean<Void>>(this) {
            override fun onSuccess(response: Response<ResponseBean<Void>>) {
                setResult(RESULT_OK)
                finish()
            }
        })
    }
}
