/*
 * Provides shared screen behaviour for subclasses: a search field wired to a pull-refresh layout,
 * date pickers, a camera/gallery menu, map navigation through other apps, hot-search chips,
 * clipboard copy, forced logout and sharing through the wxapi SDK. Image picking runs in a set
 * order. initMulitImageRecyclerView binds a grid to mulitLocalMediaList, and its add cell opens
 * the camera/gallery menu. Picker results return to onActivityResult and change that list.
 * postMulitImage then uploads the local files one at a time through updateNext, and
 * getUpdateImageListString joins the collected paths. Sharing needs initWeChatShare first; each
 * share loads a thumbnail with Glide, squares it in bmpToByteArray and sends a request.
 */
package com.beldemex.qiaohl.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.MultiTypeDelegate
import com.beldemex.qiaohl.R
import com.beldemex.qiaohl.activity.LoginActivity
import com.beldemex.qiaohl.activity.MainActivity
import com.beldemex.qiaohl.bean.MineResultBean
import com.beldemex.qiaohl.bean.MultiItemTypeListData
import com.beldemex.qiaohl.bean.PersonInfo
import com.beldemex.qiaohl.bean.UploadFileResultBean
import com.beldemex.qiaohl.utils.MyWebViewClient
import com.google.android.flexbox.FlexboxLayout
import com.ralrarel.UserUtils
import com.ralrarel.base.BaseActivity
import com.ralrarel.bean.ResponseBean
import com.ralrarel.callbck.DialogCallback
import com.ralrarel.callbck.JsonCallback
import com.ralrarel.utils.AlertDialogUtils
import com.ralrarel.utils.IAlertDialog
import com.ralrarel.utils.ToastUtils
import com.ralrarel.utils.displayImage
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.lzy.okgo.model.Response
import com.lzy.okgo.utils.OkLogger
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.LinkedList

/**
 * Subclasses pass their layout id up to BaseActivity. They hook in by overriding onInputEnter,
 * onInputClear and onOKActivityResult.
 */
abstract class BaseUIActivity(userLayoutId: Int) : BaseActivity(userLayoutId) {
    /**
     * Draws the picked-image grid from MultiItemTypeListData items. itemMultiType chooses the
     * behaviour: 0 is the add cell, 1 is a LocalMedia picked on the device, 2 is a deletable
     * already-uploaded URL string, and 3 is a read-only URL string.
     */
    class MulitImageAdapter(data: ArrayList<MultiItemTypeListData>) :
        BaseQuickAdapter<MultiItemTypeListData, BaseViewHolder>(data) {
        /**
         * All four item types inflate the same layout. They differ only in what convert shows,
         * hides and makes clickable.
         */
        init {
            //关联
            multiTypeDelegate = object : MultiTypeDelegate<MultiItemTypeListData>() {
                override fun getItemType(entity: MultiItemTypeListData): Int {
                    //根据返回的itemType,来选择布局
                    return entity.itemMultiType
                }
            }
            //绑定布局
            multiTypeDelegate
                .registerItemType(0, R.layout.item_mulit_image_add)
                .registerItemType(1, R.layout.item_mulit_image_add)
                .registerItemType(2, R.layout.item_mulit_image_add)
                .registerItemType(3, R.layout.item_mulit_image_add)
        }

        /**
         * Child clicks are only registered here. The activity's OnItemChildClickListener gets the
         * view id and the adapter position and acts on them.
         */
        override fun convert(helper: BaseViewHolder, item: MultiItemTypeListData) {
            when (item.itemMultiType) {
                0 -> {
                    // The add cell keeps its delete icon's space but hides it. Only the image area
                    // reacts to taps, which opens the picker menu.
                    helper.getView<ImageView>(R.id.add_image_delete).visibility = View.INVISIBLE
                    helper.addOnClickListener(R.id.add_image)
                }
                1 -> {
                    //选择的图片
                    val imageView = helper.getView<ImageView>(R.id.add_image)
                    // A type-1 item must hold a LocalMedia, and types 2 and 3 must hold a String.
                    // Any other bean makes these casts throw.
                    val localMedia = item.bean as LocalMedia
                    // The compressed file is shown when one exists, so the preview matches the
                    // file postMulitImage uploads.
                    if (localMedia.isCompressed) {
                        imageView.displayImage(File(localMedia.compressPath))
                    } else {
                        imageView.displayImage(File(localMedia.path))
                    }
                    helper.addOnClickListener(R.id.add_image_delete)
                }
                2 -> {
                    //更新过来的图片
                    val imageView = helper.getView<ImageView>(R.id.add_image)
                    imageView.displayImage(item.bean as String)
                    helper.addOnClickListener(R.id.add_image_delete)
                }
                3 -> {
                    //更新过来的图片
                    val imageView = helper.getView<ImageView>(R.id.add_image)
                    imageView.displayImage(item.bean as String)
                    // A type-3 item gets no click listener and no delete icon, so the user cannot
                    // remove it from the grid.
                    helper.getView<View>(R.id.add_image_delete).visibility = View.GONE
                }
            }

        }
    }

    /**
     * Called on Enter in et_search_input, before smart_layout starts an auto refresh. A subclass
     * can update its query state here before loading starts.
     */
    open fun onInputEnter() {

    }

    /**
     * Called when Delete is pressed in an already-empty search field, again before the auto
     * refresh.
     */
    open fun onInputClear() {

    }

    /**
     * The key wiring is redone on every onStart and only attaches when the subclass layout has
     * both et_search_input and smart_layout.
     */
    override fun onStart() {
        super.onStart()
        val etSearchInput = findViewById<EditText>(R.id.et_search_input)
        val refreshLayout = findViewById<SmartRefreshLayout>(R.id.smart_layout)
        if (etSearchInput != null && refreshLayout != null) {
            etSearchInput.setOnKeyListener(object : View.OnKeyListener {
                override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                    // onKey fires for both key down and key up, so ENTER acts on the key up alone,
                    // once per press. Returning false lets the EditText still handle the key.
                    if (keyCode == KeyEvent.KEYCODE_ENTER && event?.action == KeyEvent.ACTION_UP) {
                        onInputEnter()
                        refreshLayout.autoRefresh()
                    }
                    // OnKeyListener runs before the EditText handles the key, so the text read
                    // here is the text before the delete. With "a" in the field, key-down still
                    // reads "a" and the EditText removes it; key-up then reads "" and triggers
                    // onInputClear and a refresh.
                    if (keyCode == KeyEvent.KEYCODE_DEL) {
                        val string = etSearchInput.text.toString()
                        if (string.isEmpty()) {
                            onInputClear()
                            refreshLayout.autoRefresh()
                        }
                    }
                    return false
                }
            })
        }
    }

    /**
     * These formats are shared by the activity. "HH" is the 24-hour field.
     * SimpleDateFormat is not thread-safe, so use them only on the main thread.
     */
    val simpleDateFormatyyyyMMdd = SimpleDateFormat("yyyy-MM-dd")
    val simpleDateFormatFull = SimpleDateFormat("yyyy-MM-dd HH:mm")
    val simpleDateFormatHHMM = SimpleDateFormat("HH:mm")
    /**
     * Mini-program shares send this type, the release type, in startWechatMiniProgramShare.
     */
    val wxMiniProgramMode: Int = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
    /**
     * Stays null until initWeChatShare runs. Every share method checks it first and shows the
     * not-installed toast while it is null.
     */
    var wxapi: IWXAPI? = null

    var latitude: String = ""
    var longitude: String = ""

    val ChooseAddress = 200


    /**
     * This is the same list object the grid adapter shows. Code that changes it must call
     * notifyDataSetChanged. When the grid is not full, index 0 holds the add cell (null bean, type
     * 0).
     */
    var mulitLocalMediaList = arrayListOf<MultiItemTypeListData>()
    /**
     * Filled by postMulitImage and updateNext. The first entry is the comma-joined list of kept
     * URL strings, and each later entry is one upload result.
     */
    var updateMulitFileFinishPathList = arrayListOf<String>()

    fun getUpdateImageListString(): String {
        // Every empty string is dropped. For example, ["", "a.jpg", "", "b.jpg"] becomes
        // "a.jpg,b.jpg".
        updateMulitFileFinishPathList.removeAll(listOf(""))
        // Kept URLs come before new uploads. Example: kept "a.jpg,b.jpg" plus one upload "c.jpg"
        // gives "a.jpg,b.jpg,c.jpg". With no kept URLs the first entry is "", which the line above
        // removes.
        return updateMulitFileFinishPathList.joinToString(",") { it }
    }

    /**
     * Registered in a property initializer, so the launcher exists before the activity starts, as
     * registerForActivityResult requires. Every result, whatever its code, goes to
     * onOKActivityResult.
     */
    val startActivity =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onOKActivityResult(result)
        }

    open fun onOKActivityResult(activityResult: ActivityResult) {

    }


    /**
     * 公共检查登录的方法
     */
    fun checkLogin(callBack: () -> Unit) {
        // A user who is not logged in is sent to LoginActivity. The callback is neither run nor
        // kept for after login.
        if (!UserUtils.isLogin()) {
            startActivity(Intent(this, LoginActivity::class.java))
        } else {
            callBack()
        }

    }

    /**
     * Runs the callback only when the request succeeds and both the body and its data are
     * non-null. On failure nothing is called back.
     */
    fun getUserInfo(callBack: (PersonInfo) -> Unit) {
        val map = HashMap<String, String>()
        map["page"] = "1"
        postData("/Pcenter/p_info", map, object : JsonCallback<ResponseBean<MineResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<MineResultBean>>) {
                // Only p_info from the result reaches the caller.
                response.body()?.data?.let { mineResultBean ->
                    callBack(mineResultBean.p_info)
                }

            }
        })
    }

    /**
     * Writes the picked date as yyyy-MM-dd into the TextView. This picker sets no date range.
     */
    fun showTimeDataSimpleDateFormatyyyyMMdd(timeTextView: TextView) {
        TimePickerBuilder(
            this
        ) { date, v -> timeTextView.text = simpleDateFormatyyyyMMdd.format(date) }
            .setSubmitColor(
                ContextCompat.getColor(
                    this,
                    R.color.text_color
                )
            )
            .setCancelColor(
                ContextCompat.getColor(
                    this,
                    R.color.text_color
                )
            )
            .build().show()
    }

    /**
     * Limits the picker to the range from 1950 up to now, writes the date into the TextView and
     * passes the same text to the callback.
     */
    fun showTimeDataSimpleDateFormatyyyyMMdd(timeTextView: TextView, callBack: (String) -> Unit) {
        val startDate = Calendar.getInstance()
        // Only the year changes, so the earliest date keeps today's month, day and time in 1950.
        startDate.set(Calendar.YEAR, 1950)
        val endDate = Calendar.getInstance()
        endDate.time = Date()

        TimePickerBuilder(
            this
        ) { date, v ->
            run {
                timeTextView.text = simpleDateFormatyyyyMMdd.format(date)
                callBack(timeTextView.text.toString())
            }

        }.setSubmitColor(
            ContextCompat.getColor(
                this,
                R.color.text_color
            )
        ).setCancelColor(
            ContextCompat.getColor(
                this,
                R.color.text_color
            )
        ).setRangDate(startDate, endDate).build().show()
    }

    /**
     * Request codes come from flag: the camera uses flag + 1 and the gallery uses flag. The grid
     * calls this with 800, which gives 801 for the camera and 800 for the gallery, matching
     * onActivityResult. A null maxSelectNum lets the gallery pick one item.
     */
    fun showChooseCameraOrGalleryMenu(flag: Int, maxSelectNum: Int? = null) {
        val dialog = AlertDialogUtils(
            this,
            R.layout.dialog_show_camera_gallery_menu,
            AlertDialogUtils.LayoutWithStyle.FULL_9_PART_10,
            Gravity.BOTTOM,
            "",
            null
        )
        dialog.show()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        // The camera path adds one picture per result, and onActivityResult trims the grid to 9.
        dialog.findViewById<View>(R.id.open_camera).setOnClickListener {
            //相机
            openCamera(flag + 1, false)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.open_gallery).setOnClickListener {
            //相册
            var selectNum = 0
            // The LocalMedia items already chosen go to openPhoto. The gallery result for 800
            // replaces all of them, so the returned selection is taken as the full set of local
            // picks.
            val originSelectList = arrayListOf<LocalMedia>()
            for (item in mulitLocalMediaList) {
                if (item.bean != null && item.bean !is String) {
                    originSelectList.add(item.bean as LocalMedia)
                }
                //已上传的图片占用可选数量
                if (item.bean is String) {
                    // URL strings count against the limit because they stay in the grid after a
                    // gallery result.
                    selectNum++
                }
            }
            // Example: maxSelectNum 9 with 2 uploaded URL strings allows 7 gallery picks.
            val max = if (maxSelectNum == null) 1 else maxSelectNum - selectNum
            openPhoto(flag, max, originSelectList)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.open_cancel).setOnClickListener {
            dialog.dismiss()
        }
    }

    /**
     * Package names checked by checkAppInstalled and used to pick which deep link to build.
     */
    val BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap"//百度地图包名
    val AUTONAVI_PACKAGENAME = "com.autonavi.minimap"
    val QQMAP_PACKAGENAME = "com.tencent.map"//腾讯地图包名


    /**
     * Each button hands the same destination to checkAppInstalled with one package name and closes
     * the menu, whether or not that app is present.
     */
    fun showNavigationMapMenu(latitude: String?, longitude: String?, addressName: String?) {
        val dialog = AlertDialogUtils(
            this,
            R.layout.dialog_navigation_menu,
            AlertDialogUtils.LayoutWithStyle.FULL_9_PART_10,
            Gravity.BOTTOM,
            "",
            null
        )
        dialog.show()
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.findViewById<View>(R.id.open_baidu).setOnClickListener {
            //百度
            checkAppInstalled(BAIDUMAP_PACKAGENAME, latitude, longitude, addressName)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.open_gaode).setOnClickListener {
            //高德
            checkAppInstalled(AUTONAVI_PACKAGENAME, latitude, longitude, addressName)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.open_tengxun).setOnClickListener {
            //腾讯
            checkAppInstalled(QQMAP_PACKAGENAME, latitude, longitude, addressName)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.open_cancel).setOnClickListener {
            //取消
            dialog.dismiss()
        }

    }

    //pkgName 包名 latitude 纬度 longitude经度
    fun checkAppInstalled(
        pkgName: String?,
        latitude: String?,
        longitude: String?,
        addressName: String?
    ) {
        // pkgName must be non-null. The !! throws before the lookup, and the catch only handles
        // NameNotFoundException.
        var packageInfo: PackageInfo? = null
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed.
            // packageInfo then stays null and the matching install toast is shown.
            packageInfo = packageManager.getPackageInfo(
                pkgName!!,
                0
            )//判断应用是否已安装
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        if (packageInfo == null) {
            if (pkgName == BAIDUMAP_PACKAGENAME) {
                ToastUtils.showToast("请安装百度地图")
            } else if (pkgName == AUTONAVI_PACKAGENAME) {
                ToastUtils.showToast("请安装高德地图")
            } else if (pkgName == QQMAP_PACKAGENAME) {
                ToastUtils.showToast("请安装腾讯地图")
            }
        } else {
            // Each installed app gets its own URI scheme carrying latitude, longitude and
            // addressName. Launch errors are caught and only logged, so a failed launch shows the
            // user nothing.
            if (pkgName == BAIDUMAP_PACKAGENAME) {
                try {
                    val intent: Intent
                    val uri =
                        Uri.parse("baidumap://map/geocoder?location=$latitude,$longitude&name=$addressName&coord_type=gcj02")
                    intent = Intent()
                    // This intent is aimed at the package directly. The other two rely on their
                    // URI scheme resolving to an app.
                    intent.setPackage(BAIDUMAP_PACKAGENAME)
                    intent.data = uri
                    startActivity(intent) // 启动调用
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else if (pkgName == AUTONAVI_PACKAGENAME) {
                try {
                    val uri =
                        Uri.parse("androidamap://route?sourceApplication=DemoApp&dlat=" + latitude + "&dlon=" + longitude + "&dname=" + addressName + "&dev=0&m=0&t=0");
                    val intent = Intent()
                    intent.setData(uri)
                    intent.addCategory("android.intent.category.DEFAULT")
                    startActivity(intent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            } else if (pkgName == QQMAP_PACKAGENAME) {
                try {
                    val uri =
                        Uri.parse("qqmap://map/routeplan?type=drive&to=" + addressName + "&tocoord=" + latitude + "," + longitude + "&referer=DemoApp");
                    val intent = Intent()
                    intent.setData(uri)
                    startActivity(intent)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    var mulitImageAdapter: MulitImageAdapter? = null;
    /**
     * Call this once per grid. Each call adds another add cell to mulitLocalMediaList, and the
     * adapter is built on that same list so later changes to it show after a notify.
     */
    fun initMulitImageRecyclerView(mulitImageRecyclerView: RecyclerView) {
        mulitLocalMediaList.add(MultiItemTypeListData(null, 0))
        mulitImageAdapter = MulitImageAdapter(mulitLocalMediaList)
        mulitImageAdapter!!.bindToRecyclerView(mulitImageRecyclerView)
        // The grid shows three columns, so the nine-item limit fills three rows.
        mulitImageRecyclerView.layoutManager = GridLayoutManager(this, 3)
        mulitImageRecyclerView.adapter = mulitImageAdapter
        mulitImageAdapter!!.notifyDataSetChanged()
        mulitImageAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                // 800 with a limit of 9 gives request 800 for the gallery and 801 for the camera.
                R.id.add_image -> {
                    showChooseCameraOrGalleryMenu(800, 9)
                }
                R.id.add_image_delete -> {
                    // position is the adapter position, which here equals the list index because
                    // the adapter holds this list.
                    mulitLocalMediaList.removeAt(position)
                    // A full grid has no add cell; a delete puts it back at the front.
                    if (mulitLocalMediaList.none { it.bean == null }) mulitLocalMediaList.add(0, MultiItemTypeListData(null, 0))
                    mulitImageAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Only RESULT_OK results are handled. Cancelled picks leave the grid unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> {
                when (requestCode) {
                    // A camera result is appended after the current items. Only the image MIME
                    // types listed below are kept.
                    801 -> {
                        val selectList: List<LocalMedia>? =
                            PictureSelector.obtainMultipleResult(data)
                        if (!selectList.isNullOrEmpty()) {
                            for (media in selectList) {
                                // realPath replaces path when present. A compressed file then
                                // takes priority over both.
                                if (media.realPath.isNullOrEmpty()) {
                                } else {
                                    media.path = media.realPath
                                }
                                if (media.isCompressed) {
                                    media.path = media.compressPath
                                }
                                val mimeType = media.mimeType
                                if (mimeType !== null) {
                                    when (mimeType) {
                                        "image/jpeg",
                                        "image/jpg",
                                        "image/png",
                                        "image/pjpeg",
                                        "image/x-png" -> {
                                            //添加图片成功
                                            mulitLocalMediaList.add(
                                                MultiItemTypeListData(
                                                    media,
                                                    1
                                                )
                                            )
                                        }
                                    }
                                }

                            }
                            if (mulitImageAdapter != null) {
                                mulitImageAdapter!!.notifyDataSetChanged()
                                // This drops index 0, which is the add cell while the grid has
                                // one. Example: add cell plus 8 images, then one camera shot,
                                // gives 10 items; removing index 0 leaves 9 images and no add
                                // cell.
                                if (mulitLocalMediaList.size > 9) {
                                    mulitLocalMediaList.removeAt(0)
                                }
                                mulitImageAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                    // A gallery result holds the whole local selection, so every LocalMedia and
                    // the add cell are removed first. URL strings stay. The new picks, images or
                    // mp4, are then appended.
                    800 -> {
                        val selectList: List<LocalMedia>? =
                            PictureSelector.obtainMultipleResult(data)
                        if (!selectList.isNullOrEmpty()) {

                            val removeArray = arrayListOf<MultiItemTypeListData>()
                            for (item in mulitLocalMediaList) {
                                if (item.bean is LocalMedia || item.bean == null) {
                                    removeArray.add(item)
                                }
                            }
                            // Removing through a separate list avoids changing mulitLocalMediaList
                            // while looping over it.
                            mulitLocalMediaList.removeAll(removeArray)
                            for (media in selectList) {
                                if (media.realPath.isNullOrEmpty()) {
                                } else {
                                    media.path = media.realPath
                                }
                                if (media.isCompressed) {
                                    media.path = media.compressPath
                                }
                                val mimeType = media.mimeType
                                if (mimeType !== null) {
                                    when (mimeType) {
                                        "image/jpeg",
                                        "image/jpg",
                                        "image/png",
                                        "image/pjpeg",
                                        "image/x-png",
                                        "video/mp4" -> {
                                            //添加图片成功
                                            mulitLocalMediaList.add(
                                                MultiItemTypeListData(
                                                    media,
                                                    1
                                                )
                                            )
                                        }
                                    }
                                }


                            }
                            if (mulitImageAdapter != null) {
                                mulitImageAdapter!!.notifyDataSetChanged()
                                // The add cell comes back at the front only below nine items.
                                // Example: 2 URL strings plus 3 picks gives 5 items and an add
                                // cell, 6 cells in all.
                                if (mulitLocalMediaList.size < 9) {
                                    mulitLocalMediaList.add(0, MultiItemTypeListData(null, 0))
                                }
                                mulitImageAdapter?.notifyDataSetChanged()
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * 更新回调
     */
    fun postMulitImage(callBackNext: () -> Unit) {
        //选择的图片

        val imgList = LinkedList<File>()
        // URL strings are already on the server and are only kept as text. LocalMedia items become
        // files to upload, using the compressed file when there is one.
        val urlList = arrayListOf<String>()
        // A new submit starts from no paths, so a failed or earlier one sends nothing twice.
        updateMulitFileFinishPathList.clear()
        // Items with a null bean, such as the add cell, are skipped.
        for (item in mulitLocalMediaList) {
            if (item.bean is LocalMedia) {
                val bean = item.bean as LocalMedia
                if (bean.isCompressed) {
                    imgList.add(File(bean.compressPath))
                } else {
                    imgList.add(File(bean.path))
                }
            }
            if (item.bean is String) {
                urlList.add(item.bean as String)
            }
        }
        imgList.let {
            // remove drops only the first empty string. Others stay in the joined text.
            urlList.remove("")
            val oldImgStringArray =
                urlList.joinToString(",") { it }
            // Example: kept URLs "a.jpg" and "b.jpg" become the single first entry "a.jpg,b.jpg".
            // With none, the entry is "", which getUpdateImageListString removes later.
            updateMulitFileFinishPathList.add(oldImgStringArray)
            // updateNext consumes the queue. callBackNext runs only after every file has had its
            // request.
            updateNext(it, callBackNext)
        }
    }

    /**
     * Uploads one file per request, in list order, and recurses from onFinish so the requests
     * never overlap.
     */
    fun updateNext(imageFileList: LinkedList<File>, callBackNext: () -> Unit) {
        if (imageFileList.isNotEmpty()) {
            // pop takes the head and shrinks the shared queue. Each recursive call therefore sees
            // one fewer file, and an empty queue ends the chain.
            val removeFirst = imageFileList.pop()
            val fileArray = arrayListOf<File>()
            fileArray.add(removeFirst)
            postDataWithFile(
                "/common/upload", HashMap(), "file", fileArray,
                object : DialogCallback<ResponseBean<UploadFileResultBean>>(this) {
                    override fun onSuccess(response: Response<ResponseBean<UploadFileResultBean>>) {

                        // A success with a null url adds "", which getUpdateImageListString later
                        // drops.
                        updateMulitFileFinishPathList.add(response.body().data.url?:"")
                    }

                    // onFinish moves the chain on after each request. A failed upload adds no path
                    // and the next file is still sent.
                    override fun onFinish() {
                        super.onFinish()
                        updateNext(imageFileList, callBackNext)
                    }
                })
        } else {
            // Reached when the queue is empty, including when no local files were picked, so the
            // callback also runs without any request.
            callBackNext()
        }
    }

    /**
     * Shows the given message. Confirming signs the user out and returns to MainActivity.
     */
    override fun fouceLoginOut(msg:String) {
        val dialog = AlertDialogUtils(this, 1)
        dialog.show()
        val tvTips = dialog.findViewById<TextView>(
            R.id.tv_tips_dialog_tips
        )
        tvTips.text = msg + ""

        dialog.findViewById<View>(R.id.tv_tips_dialog_confirm)
            .setOnClickListener {
                dialog.dismiss()
                // Stored user data is cleared before MainActivity starts, so it opens in a
                // logged-out state.
                UserUtils.clearAll()
                val intent = Intent(this, MainActivity::class.java)
                // CLEAR_TOP with SINGLE_TOP closes every activity above an existing MainActivity
                // and hands it the intent rather than making a new instance.
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP;
                // The extra lets MainActivity tell this forced logout apart from a normal start.
                intent.putExtra("fouceLoginOut",true)
                startActivity(intent)
                finish()

            }
    }

    /**
     * Rebuilds one tag view per key and passes the tapped key string to callBack.
     */
    fun setHotSearchKeyLayout(
        flexLayout: FlexboxLayout,
        keyList: ArrayList<String>?,
        callBack: (key: String) -> Unit
    ) {
        // A null list leaves the current chips and tag unchanged. An empty list clears the chips.
        if (keyList == null) {
            return
        }
        // The key list is kept on the layout's tag, so other code can read back which keys are
        // shown.
        flexLayout.tag = keyList
        flexLayout.removeAllViews()

        keyList.forEach {
            // The view is inflated without a parent, so its root layout params are not applied.
            // addView gives the FlexboxLayout defaults instead.
            val itemView = LayoutInflater.from(this)
                .inflate(R.layout.item_tag_search, null, false)
            itemView.findViewById<TextView>(R.id.tv_tag).text = it + ""
            itemView.findViewById<TextView>(R.id.tv_tag).setOnClickListener { _ ->
                callBack(it)
            }
            flexLayout.addView(itemView)
        }
    }

    fun copyText(copiedText: String) {
        val clipboard: ClipboardManager =
            getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip has no label, only the plain text.
        val clip: ClipData = ClipData.newPlainText(null, copiedText)
        clipboard.setPrimaryClip(clip)
        ToastUtils.showToast("复制成功")

    }

    /**
     * Must run before any share method. Until it does, wxapi is null and every share stops at the
     * not-installed toast.
     */
    fun initWeChatShare() {
        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        // 将该app注册到微信
        wxapi?.registerApp("YOUR_WECHAT_APP_ID")
    }

    /**
     * flag 0 sends to a chat, and any other value sends to the timeline. imageUrl is a path that
     * gets the fixed https host prepended.
     */
    fun wechatShare(
        flag: Int,
        shareUrl: String?,
        imageUrl: String?,
        title: String?,
        description: String?,
    ) {
        //flag为0，表示分享到好友，为1表示分享到朋友圈
        if (wxapi == null || !wxapi!!.isWXAppInstalled) {
            ToastUtils.showToast("你未安装微信.分享失败.")
            return
        }
        // This local replaces the parameter, so the loaded URL is always the host prefix followed
        // by the given path.
        val imageUrl =
            "https://app.shop.example/" + imageUrl

        OkLogger.v("_-------------------:" + imageUrl)
        // The share happens inside the listener once loading settles, not when submit returns. A
        // load failure shares the bundled default image instead, so every call reaches startShare.
        Glide
            .with(this)
            .asBitmap()
            .load(imageUrl)
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    val bitmap = BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.defalut_image,
                        null
                    )
                    startShare(bitmap, flag, shareUrl, title, description)
                    // Returning false lets Glide finish its own handling after the share is
                    // started.
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    startShare(resource, flag, shareUrl, title, description)
                    return false
                }
            }).submit(100, 150)


    }


    /**
     * Wraps shareUrl as a web page with title, description and a square JPEG thumbnail, then sends
     * it. bitmap must be non-null.
     */
    fun startShare(
        bitmap: Bitmap?,
        flag: Int,
        shareUrl: String?,
        title: String?,
        description: String?,
    ) {
        val webpage = WXWebpageObject()
        webpage.webpageUrl = shareUrl
        val msg = WXMediaMessage(webpage)
        msg.title = title
        msg.description = description
        // A recycled bitmap is only logged here. The thumbnail is still built from it.
        if (bitmap!!.isRecycled) {
            OkLogger.e("回收了")
        }
        // 压缩bitmap作为缩略图
        msg.thumbData = bmpToByteArray(
            bitmap,
            false
        )
        // 构造一个Req
        val req = SendMessageToWX.Req()
        // The current milliseconds label this request in the SDK's reply.
        req.transaction = System.currentTimeMillis().toString() // transaction字段用于唯一标识一个请求
        req.message = msg
        req.scene =
            if (flag == 0) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline
        // 调用api接口，发送数据到微信
        wxapi!!.sendReq(req)
    }

    /**
     * @param shareUrl 小程序分享链接
     * @param sharePath 小程序路径
     * @param imageUrl 分享图片加载链接
     * @param title 标题
     * @param description 内容
     */
    fun wechatMiniShare(
        shareUrl: String?,
        sharePath: String?,
        imageUrl: String?,
        title: String?,
        description: String?,
    ) {
        // imageUrl must be non-null. Both absolute http URLs on the share host and relative paths
        // end up as the same https URL. Example: "img/a.jpg" stays "img/a.jpg" after the replace,
        // and so does the http form after its prefix is stripped; both then get the https prefix.
        if (wxapi == null || !wxapi!!.isWXAppInstalled) {
            ToastUtils.showToast("你未安装微信.分享失败.")
            return
        }
        //去掉图片链接中的http域名前缀，再拼接https地址
        val imagePath =
            imageUrl!!.replace(
                "http://app.shop.example/",
                "",
                false
            )
        Log.i("imageUrl------->", imagePath)
        // The replace is case-sensitive, so a prefix in other letter case is not stripped.
        val lastImagrurl = "https://app.shop.example/" + imagePath
        OkLogger.v("_-------------------:" + sharePath)
        Log.i("imageUrl------->", lastImagrurl)
        // As in wechatShare, the share starts in the listener and uses the default image when
        // loading fails.
        Glide
            .with(this)
            .asBitmap()

            .load(lastImagrurl)
            .addListener(object : RequestListener<Bitmap> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap>?,
                    isFirstResource: Boolean,
                ): Boolean {
                    val bitmap = BitmapFactory.decodeResource(
                        resources,
                        R.mipmap.defalut_image,
                        null
                    )
                    startWechatMiniProgramShare(
                        bitmap,
                        shareUrl,
                        sharePath,
                        title,
                        description
                    )
                    return false
                }

                override fun onResourceReady(
                    resource: Bitmap,
                    model: Any?,
                    target: Target<Bitmap>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean,
                ): Boolean {
                    startWechatMiniProgramShare(
                        resource,
                        shareUrl,
                        sharePath,
                        title,
                        description
                    )
                    return false
                }
            }).submit(100, 150)
    }

    /**
     * 分享到微信小程序
     */
    private fun startWechatMiniProgramShare(
        bitmap: Bitmap?,
        shareUrl: String?,
        sharePath: String?,
        title: String?,
        description: String?,
    ) {
        // Checked again because this runs later, from Glide's listener.
        if (wxapi == null || !wxapi!!.isWXAppInstalled) {
            ToastUtils.showToast("你未安装微信.分享失败.")
            return
        }
        // webpageUrl is the fallback for clients that cannot open mini programs. userName and path
        // choose the program and page.
        val mp = WXMiniProgramObject()
        mp.webpageUrl = shareUrl // 兼容低版本的网页链接
        mp.miniprogramType = wxMiniProgramMode
        mp.userName =
            "YOUR_MINI_PROGRAM_ID" // 小程序原始id
        mp.path = sharePath // 小程序页面路径
        val msg = WXMediaMessage(mp)
        msg.title = title
        msg.description = description
        msg.thumbData = bmpToByteArray(
            bitmap!!,
            false
        ) // 小程序消息封面图片


        val req = SendMessageToWX.Req()
        req.transaction = buildTransaction("miniProgram")
        req.message = msg
        // Mini-program messages always go to a chat, never to the timeline.
        req.scene = SendMessageToWX.Req.WXSceneSession
        wxapi!!.sendReq(req)
    }

    /**
     * Prefixes the type to the current epoch milliseconds, so two calls within the same
     * millisecond get the same value.
     */
    fun buildTransaction(type: String): String {
        return type + System.currentTimeMillis()
    }

    /**
     * Returns a square JPEG of the bitmap's top-left corner. The side is the shorter dimension and
     * the pixels are not scaled.
     */
    fun bmpToByteArray(
        bmp: Bitmap,
        needRecycle: Boolean,
    ): ByteArray {
        val output = ByteArrayOutputStream()
        val mWidth: Int
        val mHeight: Int
        // Example: a 100-wide, 150-tall bitmap gives a 100x100 square, its top 100 rows.
        if (bmp.height > bmp.width) {
            mWidth = bmp.width
            mHeight = bmp.width
        } else {
            mWidth = bmp.height
            mHeight = bmp.height
        }
        // RGB_565 has no alpha, so transparent areas come out with no transparency in the
        // thumbnail.
        val result = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(result)
        val rect = Rect(0, 0, mWidth, mHeight)
        // The same rect as source and destination copies pixels one to one, which crops without
        // resizing.
        canvas.drawBitmap(bmp, rect, rect, null)
        // The source is recycled only on request. The share paths pass false, so the Glide bitmap
        // is left alone.
        if (needRecycle) {
            bmp.recycle()
        }
        // Quality 90 JPEG. The temporary square is recycled once its bytes are written.
        result.compress(Bitmap.CompressFormat.JPEG, 90, output)
        result.recycle()
        val result2 = output.toByteArray()
        try {
            output.close()
        } catch (e: Exception) {
            if (bmp.height > bmp.width) {
                bmp.width
            } else {
                bmp.height
            }
        }
        return result2
    }

    /**
     * Pages are laid out in a single column with JavaScript and network images on. Navigation goes
     * through MyWebViewClient.
     */
    fun initWebViewSet(webview_content: WebView) {
        webview_content.settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webview_content.settings.javaScriptEnabled = true
        webview_content.settings.blockNetworkImage = false
        // mixedContentMode exists only from API 21, so older devices skip it. Compatibility mode
        // lets some http content load inside https pages.
        if (Build.VERSION.SDK_INT >= 21) {
            webview_content.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webview_content.webViewClient =
            MyWebViewClient(webview_content)
    }

    fun showDialog() {
        val mDialog = IAlertDialog(this, "确定退出账号？"
        ) { dialog, _ -> dialog!!.dismiss() }
        mDialog.show()

    }

    fun pay_zfb(v: android.view.View) {
    }


}
