/*
 * Runs a shop application form: typed fields, a category list picked on another screen, and five
 * images that are uploaded one at a time as each is chosen. A picked image goes from
 * onActivityResult to udpateImage, whose upload result fills one of the five url fields and that
 * image view. submitForm checks the typed fields, the category label and the required uploads,
 * asks for confirmation, and only then lets submitFormNet post everything. Images therefore have
 * to be uploaded before submitting, since the form sends the stored server urls and no local
 * files.
 */
package com.beldemex.qiaohl.activity

import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.base.BaseUIActivity
import com.beldemex.qiaohl.bean.CateResultBean
import com.beldemex.qiaohl.bean.UploadFileResultBean
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.ToastUtils
import com.ralrarel.utils.displayImage
import com.luck.picture.lib.PictureSelector
import com.lzy.okgo.model.Response
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import java.io.File

class CreateShopActivity : BaseUIActivity(R.layout.activity_createshop) {
    /**
     * Each of these five holds the url returned by /common/upload, not a local path. Each stays
     * null until that image's upload succeeds and is sent as-is, possibly null, by submitFormNet.
     */
    var shop_image: String? = null
    var idcard_true: String? = null
    var idcard_back: String? = null
    var idcard_with: String? = null
    var yyzz_images: String? = null


    /**
     * These are request codes passed to the picker menu. onActivityResult also accepts each code
     * plus one, so a code and its neighbour must not meet another code: 920 and 921 both lead to
     * idcard_true.
     */
    var flag_shop_image = 900
    var flag_idcard_true = 920
    var flag_idcard_back = 930
    var flag_idcard_with = 940
    var flag_yyzz_images = 950

    /**
     * Holds the current category choice. It goes out to the list screen as "tempCateList" and is
     * replaced whole when a result comes back under "cataList".
     */
    var tempCateList : ArrayList<CateResultBean> = arrayListOf()

    override fun initView(savedInstanceState: Bundle?) {
        setTitleWithBack("申请开店")
        findViewById<TextView>(R.id.to_agreement).onClick {
            startActivity(Intent(this@CreateShopActivity, AgreementActivity::class.java)
                    .putExtra("agreement_type", 4)
                    .putExtra("agreement_title", "巧货郎商城协议")
            )
        }
        findViewById<QMUIRadiusImageView>(R.id.iv_shop_image).onClick {
            showChooseCameraOrGalleryMenu(flag_shop_image)
        }

        findViewById<ImageView>(R.id.iv_idcard_true).onClick {
            showChooseCameraOrGalleryMenu(flag_idcard_true)
        }
        findViewById<ImageView>(R.id.iv_idcard_back).onClick {
            showChooseCameraOrGalleryMenu(flag_idcard_back)
        }
        findViewById<ImageView>(R.id.iv_idcard_with).onClick {
            showChooseCameraOrGalleryMenu(flag_idcard_with)
        }
        findViewById<ImageView>(R.id.iv_yyzz_images).onClick {
            showChooseCameraOrGalleryMenu(flag_yyzz_images)
        }
        findViewById<TextView>(R.id.tv_choose_gate).onClick {
            startActivity.launch(Intent(this@CreateShopActivity, CreateShopCateListActivity::class.java)
                    .putExtra("tempCateList", tempCateList)
            )
        }

        findViewById<TextView>(R.id.tv_to_submit).onClick {
            submitForm()
        }
    }

    override fun onOKActivityResult(activityResult: ActivityResult) {
        super.onOKActivityResult(activityResult)
        // The key read back here ("cataList") differs from the one sent out ("tempCateList"), so
        // both screens must keep these exact names.
        if (activityResult.resultCode == RESULT_OK && activityResult.data != null && activityResult.data?.hasExtra("cataList") == true) {
            tempCateList = activityResult.data?.getSerializableExtra("cataList") as ArrayList<CateResultBean>
            // Joins the names with commas and then drops the last one, so [A, B] gives "A,B," and
            // then "A,B". The label text built here is what submitFormNet later sends as category.
            var cate = ""
            tempCateList.forEach {
                cate += "${it.name},"
            }
            findViewById<TextView>(R.id.tv_choose_gate).text = cate.take(cate.length - 1)
        }
    }

    /**
     * The checks run in order and stop at the first failure with a toast. Only the length of the
     * phone number is checked here: it must be exactly 11 characters.
     */
    private fun submitForm() {
        if (findViewById<EditText>(R.id.tv_phone).text.isNullOrEmpty() || findViewById<EditText>(R.id.tv_phone).text.length != 11) {
            ToastUtils.showToast("请输入正确的手机号")
            return
        }
        if (findViewById<EditText>(R.id.tv_shopname).text.isNullOrEmpty()) {
            ToastUtils.showToast("请输入店铺名称")
            return
        }
        // The category is validated through its label, which only becomes non-empty once a
        // selection has come back in onOKActivityResult.
        if (findViewById<TextView>(R.id.tv_choose_gate).text.isNullOrEmpty()) {
            ToastUtils.showToast("请选择主营项目")
            return
        }
        if (findViewById<EditText>(R.id.tv_truename).text.isNullOrEmpty()) {
            ToastUtils.showToast("请输入真实姓名")
            return
        }
        if (findViewById<EditText>(R.id.tv_idcard).text.isNullOrEmpty()) {
            ToastUtils.showToast("请输入身份证号")
            return
        }
        // Of the five uploads, only shop_image and yyzz_images are required here.
        if (shop_image.isNullOrEmpty()) {
            ToastUtils.showToast("请选择店铺头像")
            return
        }
        if (yyzz_images.isNullOrEmpty()) {
            ToastUtils.showToast("请选择营业执照")
            return
        }
        if (!findViewById<CheckBox>(R.id.cb_agreement).isChecked) {
            ToastUtils.showToast("请勾选“已阅读并同意《货郎商城协议》”")
            return
        }
        // The network request runs only from the dialog's confirm callback.
        IAlertDialog(this, "确定提交申请？", { dialog, which -> submitFormNet() }).show()
    }

    fun submitFormNet() {
        postData("/Shops/postshopinfo", hashMapOf<String, String?>().apply {
            this["name"] = findViewById<EditText>(R.id.tv_shopname).text.toString()
            this["category"] = findViewById<TextView>(R.id.tv_choose_gate).text.toString()
            this["truename"] = findViewById<EditText>(R.id.tv_truename).text.toString()
            this["idcard"] = findViewById<EditText>(R.id.tv_idcard).text.toString()
            this["tel"] = findViewById<EditText>(R.id.tv_phone).text.toString()
            this["shop_image"] = shop_image
            this["idcard_true"] = idcard_true
            this["idcard_back"] = idcard_back
            this["idcard_with"] = idcard_with
            this["yyzz_images"] = yyzz_images
        }, object : DialogCallback<ResponseBean<ArrayList<CateResultBean>>>(this@CreateShopActivity) {
            override fun onSuccess(response: Response<ResponseBean<ArrayList<CateResultBean>>>) {
                ToastUtils.showToast(response.body().msg)
                finish()
            }
        })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first picked item is used, and a null or empty result does nothing.
        val selectList = PictureSelector.obtainMultipleResult(data) ?: return
        if (selectList.isNullOrEmpty()) return
        val localMedia = selectList[0]
        // The assignments run in order, so the later one wins: a compressed file beats realPath,
        // which beats the original path.
        if (!localMedia?.realPath.isNullOrEmpty()) {
            localMedia.path = localMedia.realPath
        }
        if (localMedia.isCompressed) {
            localMedia.path = localMedia.compressPath
        }
        // Each picker flag is answered on both flag and flag + 1
        if (requestCode == flag_shop_image || requestCode == (flag_shop_image + 1)) {
            udpateImage(flag_shop_image, File(localMedia.path))
        } else if (requestCode == flag_idcard_true || requestCode == (flag_idcard_true + 1)) {
            udpateImage(flag_idcard_true, File(localMedia.path))
        } else if (requestCode == flag_idcard_back || requestCode == (flag_idcard_back + 1)) {
            udpateImage(flag_idcard_back, File(localMedia.path))
        } else if (requestCode == flag_idcard_with || requestCode == (flag_idcard_with + 1)) {
            udpateImage(flag_idcard_with, File(localMedia.path))
        } else if (requestCode == flag_yyzz_images || requestCode == (flag_yyzz_images + 1)) {
            udpateImage(flag_yyzz_images, File(localMedia.path))
        }
    }

    /**
     * Uploads one file under the form key "file". On success, flag picks the target: url is stored
     * for submission and fullurl is shown in the thumbnail. flag must be one of the base codes,
     * not code plus one, or no branch matches. Only onSuccess is overridden here, so a failed
     * upload leaves the earlier value in place.
     */
    fun udpateImage(flag: Int, localMedia: File) {

        postDataWithFile("/common/upload", hashMapOf(), "file", arrayListOf(localMedia), object : DialogCallback<ResponseBean<UploadFileResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<UploadFileResultBean>>) {
                when (flag) {
                    flag_shop_image -> {
                        shop_image = response.body().data.url
                        findViewById<QMUIRadiusImageView>(R.id.iv_shop_image).displayImage(response.body().data.fullurl)
                    }

                    flag_idcard_true -> {
                        idcard_true = response.body().data.url
                        findViewById<ImageView>(R.id.iv_idcard_true).displayImage(response.body().data.fullurl)
                    }

                    flag_idcard_back -> {
                        idcard_back = response.body().data.url
                        findViewById<ImageView>(R.id.iv_idcard_back).displayImage(response.body().data.fullurl)
                    }

                    flag_idcard_with -> {
                        idcard_with = response.body().data.url
                        findViewById<ImageView>(R.id.iv_idcard_with).displayImage(response.body().data.fullurl)
                    }
                    flag_yyzz_images -> {
                        yyzz_images = response.body().data.url
                        findViewById<ImageView>(R.id.iv_yyzz_images).displayImage(response.body().data.fullurl)
                    }
                }

            }
        })
    }
}
