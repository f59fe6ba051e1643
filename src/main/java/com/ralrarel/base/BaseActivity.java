/*
 * Base screen for the app's activities. onCreate picks a layout with or without a title bar,
 * inflates the subclass layout into its content frame, looks up the right-side bar views, then
 * calls initView. The class also provides shared services: network helpers tagged with the
 * activity, error dialogs driven by handleError, photo, video and camera pickers, permission
 * prompts, and a location client that publishes sticky LocationEndEvent results over EventBus.
 * onDestroy cancels the tagged requests, clears disposables, unregisters from EventBus and
 * releases the location client.
 */
package com.ralrarel.base;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralrarel.Constants;
import com.ralrarel.R;
import com.ralrarel.event.ClearActivtyStackEvent;
import com.ralrarel.event.LocationEndEvent;
import com.ralrarel.exception.MyException;
import com.ralrarel.utils.AlertDialogUtils;
import com.ralrarel.utils.FcfrtAppBhUtils;
import com.ralrarel.utils.GlideEngine;
import com.ralrarel.utils.IAlertDialog;
import com.ralrarel.utils.ToastUtils;
import com.ralrarel.view.LoadingDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.utils.OkLogger;
import com.qmuiteam.qmui.arch.QMUIActivity;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.tbruyelle.rxpermissions3.Permission;
import com.tbruyelle.rxpermissions3.RxPermissions;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Subclasses pass their layout id to the constructor and put their setup in initView, which runs
 * only after the base layout and bar views exist. They also implement fouceLoginOut, and may
 * override onClick and onEnterKeyDown.
 */
public abstract class BaseActivity extends QMUIActivity implements View.OnClickListener, AMapLocationListener {
    /**
     * Layout id that onCreate inflates into the content frame; 0 means nothing is added.
     */
    private int layoutId = 0;
    protected FrameLayout rootContent;

    protected int testIndex = 0;
    //默认支持透明背景，状态栏黑色字体

    public boolean transBackGroud = true;
    /**
     * Read only when transBackGroud is true: true sets light status bar mode (dark icons), false
     * sets dark mode.
     */
    public boolean blackTopbarFont = true;
    /**
     * Filled in onCreate from R.string.rmb_sign_text, so it is still empty before then.
     */
    public String rmb = "";
    /**
     * Request codes a subclass can pass to openCamera or openPhoto to tell the two results apart.
     */
    public int FLAG_OPEN_CAMERA = 900;//打开相机
    public int FLAG_OPEN_GALLERY = 901;//打开相册

    /**
     * Looked up in onCreate; each may be null if the chosen base layout lacks that id.
     */
    public LinearLayout right_bar;
    public ImageView right_img;
    public TextView right_text;
    /**
     * Passed to setOnceLocation in initLocation; false keeps the client reporting on the 2000 ms
     * interval.
     */
    boolean onceLocation = false;
    AMapLocationClient locationClient = null;
    AMapLocationClientOption locationOption = null;

    /**
     * resId becomes layoutId, so a subclass constructor passes its own layout here.
     */
    public BaseActivity(int resId) {
        layoutId = resId;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every onStart, so the finish listener is set again each time the activity
        // returns to the foreground; layouts without tv_to_finish are skipped.
        if (findViewById(R.id.tv_to_finish) != null) {
            findViewById(R.id.tv_to_finish).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A null state is replaced by an empty Bundle, so both super and initView always receive a
        // non-null Bundle.
        if (savedInstanceState == null) {
            super.onCreate(new Bundle());
        }else{
            super.onCreate(savedInstanceState);
        }

        // The cutout mode field exists only from API 28, so older devices skip this.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;// 启用刘海区

            getWindow().setAttributes(lp);
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Asks for storage permissions on every creation; the result arrives asynchronously
        // through requestSDPermissions' callback.
        requestSDPermissions();
        try {
            // Any exception from locking portrait is only printed, so creation continues.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//强制竖屏
        } catch (Exception e) {
            e.printStackTrace();
        }
        // transBackGroud picks the layout: with a title bar and a status bar mode, or the no-title
        // variant with the status bar left unchanged.
        if (transBackGroud) {
            if (blackTopbarFont) {
                QMUIStatusBarHelper.setStatusBarLightMode(this);
            } else {
                QMUIStatusBarHelper.setStatusBarDarkMode(this);
            }
            setContentView(R.layout.lb_activity_base_content);
        } else {
            setContentView(R.layout.lb_activity_base_content_notitile);
        }

        FrameLayout contentLayout = findViewById(R.id.content);

        // Inflating with a null parent means the subclass root's own layout params are not applied
        // inside the frame.
        if (layoutId != 0)
            contentLayout.addView(getLayoutInflater().inflate(layoutId, null));
        right_bar = findViewById(R.id.right_bar);
        right_img = findViewById(R.id.right_img);
        right_text = findViewById(R.id.right_text);

        rmb = getResources().getString(R.string.rmb_sign_text);
        // initView runs after the content and bar views exist, so subclasses can find their views
        // here.
        if (savedInstanceState == null) {
            initView(new Bundle());
        }else{
            initView(savedInstanceState);
        }
        // The isRegistered guard stops a second register call, which EventBus rejects, if this
        // code runs again for the same instance.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        // Battery optimization checks exist only from API 23, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            addWhiteList();
        }

    }

    /**
     * 添加电池白名单
     */
    public void addWhiteList() {
        // Asks the user only when the app is not yet ignoring battery optimizations, so the prompt
        // does not repeat once granted.
        if (!FcfrtAppBhUtils.isIgnoringBatteryOptimizations(this)) {//当前app未加入电池优化的白名单
            FcfrtAppBhUtils.requestIgnoreBatteryOptimizations(this);//弹窗 让用户选择是否加入电池优化白名单

        }
    }

    /**
     * Clears FLAG_ALT_FOCUSABLE_IM on the UI thread so an input field can bring up the soft
     * keyboard.
     */
    public void displayKeyBoad() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // require focus and keyboard appearing behaviour works.
                Window window = BaseActivity.this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            }
        });
    }

    @Subscribe
    public void onEventMainThread(ClearActivtyStackEvent e) {

    }

    /**
     * 设置标题
     *
     * @param title
     */
    protected void setTitle(String title) {
        // Does nothing when the layout has no center_text; a null title is shown as the text
        // "null".
        if (findViewById(R.id.center_text) != null) {
            TextView tv_title = findViewById(R.id.center_text);
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title + "");
        }
    }

    /**
     * 设置标题，并显示返回按钮
     *
     * @param title
     */
    protected void setTitleWithBack(String title) {
        setTitle(title);
        // Shows the back arrow and makes the left bar finish the activity, only when left_img
        // exists.
        if (findViewById(R.id.left_img) != null) {
            findViewById(R.id.left_img).setVisibility(View.VISIBLE);
            findViewById(R.id.left_bar).setOnClickListener((v) -> finish());
        }
    }

    /**
     * 根据id 设置textview的文字
     *
     * @param id
     * @param value
     */
    protected void setTextById(int id, String value) {
        // Skips missing ids; concatenation turns a null value into the text "null".
        if (findViewById(id) != null) {
            TextView tv = findViewById(id);
            tv.setText("" + value);
        }
    }

    /**
     * 初始化view布局
     *
     * @param savedInstanceState 保存的状态
     */
    protected abstract void initView(Bundle savedInstanceState);

    /**
     * Called by handleError when a MyException carries code 401, with that error's message.
     */
    public abstract void fouceLoginOut(String errorMsg);

    /**
     * Last dialog from netBackErrorDialogPanel; handleError checks it to avoid stacking error
     * dialogs.
     */
    AlertDialogUtils dialog;

    /**
     * 404 is checked before the exception type, so a 404 with a timeout exception still shows the
     * 404 text. For MyException, code 1 shows a dialog, 401 goes to fouceLoginOut, and any other
     * code shows a toast. Other exception types show nothing.
     */
    public <T> void handleError(Response<T> response) {
        if (response == null)
            return;
        if (response.getException() != null)
            response.getException().printStackTrace();

        int code = response.code();//错误编码
        // Only netBackErrorDialogPanel sets this field, so a dialog from showDialogPanelWithFinish
        // does not block later errors.
        if (dialog != null && dialog.isShowing())
            return;//已经有一个正在显示的错误提示了 就不要再弹了
        if (code == 404) {
            netBackErrorDialogPanel("404 连接服务器失败");

        } else if (response.getException() instanceof SocketTimeoutException) {
            Log.d("JsonCallback", "请求超时");
            netBackErrorDialogPanel("请求超时");
        } else if (response.getException() instanceof ConnectException) {
            Log.d("JsonCallback", "连接服务器失败");
            netBackErrorDialogPanel("连接服务器失败");
        } else if (response.getException() instanceof MyException) {
            int exceptionCode = ((MyException) response.getException()).getErrorBean().code;
            switch (exceptionCode) {
                case 1:
                    // On the no-title layout, confirming the code 1 dialog also finishes the
                    // activity.
                    if (!transBackGroud)
                        showDialogPanelWithFinish(((MyException) response.getException()).getErrorBean().msg);
                    else
                        netBackErrorDialogPanel(((MyException) response.getException()).getErrorBean().msg);
                    break;
                case 401:
                    fouceLoginOut(((MyException) response.getException()).getErrorBean().msg);
                    break;
                default:
                    if (!transBackGroud)
                        ToastUtils.showToast(((MyException) response.getException()).getErrorBean().msg);
                    else
                        ToastUtils.showToast(((MyException) response.getException()).getErrorBean().msg);
                    break;
            }
        }
    }

    /**
     * 100 dp converted to pixels, for example 300 px on a display with density 3.
     */
    protected int backViewInitOffset() {
        return QMUIDisplayHelper.dp2px(this, 100);
    }

    public void showDialogPanelWithFinish(String msg) {
        // Kept in a local, so the dialog field and handleError's duplicate check never see it.
        AlertDialogUtils dialog = new AlertDialogUtils(this, 1);
        dialog.show();
        TextView tips = dialog.findViewById(R.id.tv_tips_dialog_tips);
        tips.setText("" + msg);
        dialog.findViewById(R.id.tv_tips_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                finish();
            }
        });
    }

    public void netBackErrorDialogPanel(String msg) {
        // Stored in the field so that, while it shows, handleError returns early.
        dialog = new AlertDialogUtils(this, 1);
        dialog.show();
        TextView tips = dialog.findViewById(R.id.tv_tips_dialog_tips);
        tips.setText("" + msg);
        dialog.findViewById(R.id.tv_tips_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming also hides the loading dialog and calls the hideProgressActivity
                // hook, ending any loading state tied to the failed request.
                dialog.dismiss();
                hideProgressDialog();
                hideProgressActivity();
            }
        });

    }

    /**
     * Routes clicks from each listed id that exists to this activity's onClick; missing ids and a
     * null array are ignored.
     */
    public void addOnClickListeners(int... ids) {
        if (ids != null) {
            for (int id : ids) {
                if (findViewById(id) != null) {
                    findViewById(id).setOnClickListener(this);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * 取消请求、订阅和定位
     */
    @Override
    protected void onDestroy() {
        // Each request helper tags its call with this activity, so this cancels every request
        // still running for it.
        OkGo.getInstance().cancelTag(this);
        clearDisposable();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Created the first time addDisposable is called; clearDisposable leaves it null if nothing
     * was ever added.
     */
    public CompositeDisposable mCompositeDisposable;

    public void addDisposable(Disposable disposable) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(disposable);
    }

    /**
     * clear disposes every added item but keeps the container usable for new additions.
     */
    public void clearDisposable() {
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
        }
    }

    public void hideProgressDialog() {
        // Dismisses whatever LoadingDialog.getInstance returns for this activity, unless it is
        // null.
        if (LoadingDialog.getInstance(this) != null) {
            LoadingDialog.getInstance(this).dismiss();
        }
    }

    /**
     * Empty hook, called when an error dialog is confirmed.
     */
    public void hideProgressActivity() {

    }

    /**
     * Copies map into a BaseParamMap, logs it as JSON and sends it as query params to
     * Constants.server() + "api" + interfaces; for example "/user/info" becomes server +
     * "api/user/info".
     */
    public <T> void getData(String interfaces, HashMap<String, String> map, Callback<T> jsonCallback) {
        BaseParamMap params = new BaseParamMap();
        params.putAll(map);
        OkLogger.e(interfaces + "参数:" + new Gson().toJson(params));
        OkGo.<T>get(Constants.server() + "api" + interfaces)
                .headers("Content-Type", "application/json; charset=utf-8")
                .params(params)
                .tag(this)
                .execute(jsonCallback);
    }

    public <T> void postData(String interfaces, HashMap<String, String> map, Callback<T> jsonCallback) {
        BaseParamMap params = new BaseParamMap();
        params.putAll(map);
        OkLogger.e(interfaces + "参数:" + new Gson().toJson(params));
        PostRequest<T> result = OkGo.<T>post(Constants.server() + "api" + interfaces)
                .tag(this);
        // Only a non-empty parameter set switches the request to multipart; with no params the
        // POST goes out without them.
        if(params.size() > 0) {
            result.getParams().put(params);
            result.isMultipart(true);
        }
        result.execute(jsonCallback);
    }

    /**
     * All files go under the single key filekey through putFileParams, next to the text params in
     * one multipart request.
     */
    public <T> void postDataWithFile(String interfaces, HashMap<String, String> map, String filekey, ArrayList<File> files, Callback<T> jsonCallback) {
        BaseParamMap params = new BaseParamMap();
        params.putAll(map);
        OkLogger.e(interfaces + "参数:" + new Gson().toJson(params));
        PostRequest<T> result = OkGo.<T>post(Constants.server() + "api" + interfaces)
                .tag(this)
                .isMultipart(true);
        result.getParams().put(params);
        result.getParams().putFileParams(filekey, files);
        result.execute(jsonCallback);
    }

    /**
     * Each file gets an indexed key: filekey "imgs" with two files becomes "imgs[0]" and
     * "imgs[1]", each sent with its file name. A null or empty list sends only the text params.
     */
    public <T> void postDataWithFiles(String interfaces, HashMap<String, String> map, String filekey, ArrayList<File> files, Callback<T> jsonCallback) {
        BaseParamMap params = new BaseParamMap();
        params.putAll(map);
        OkLogger.e(interfaces + "参数:" + new Gson().toJson(params));
        PostRequest<T> result = OkGo.<T>post(Constants.server() + "api" + interfaces)
                .tag(this)
                .isMultipart(true);
        result.getParams().put(params);
        if (files != null && files.size() > 0) {
            for (int i = 0; i < files.size(); i++) {
                result.getParams().put(filekey + "[" + i +"]", files.get(i), files.get(i).getName());
            }
        }
        result.execute(jsonCallback);
    }

    //高德静态图片
    public <T> void getMapImage(String param, Callback<T> jsonCallback) throws UnsupportedEncodingException {
        OkGo.<T>get("https://restapi.amap.com/v3/staticmap")
                .headers("Content-Type", "application/json; charset=utf-8")
                .params("location", param)
                .params("zoom", 14)
                .params("size", "300*200")
                .params("markers", "mid,,A:" + param)
                .params("key", "")//申请的key
                .tag(this)
                .execute(jsonCallback);
    }

    //打开相册选择图片
    public void openPhoto(int requestcode, int maxCount, List<LocalMedia> imgs) {
        // The permission request is not awaited; the picker opens straight away whatever the user
        // answers.
        requestPhotoPermissions();//强制检测权限
        // Copying the passed list pre-selects earlier picks without the picker holding the
        // caller's list; null starts with no selection.
        List<LocalMedia> selectionData = new ArrayList<LocalMedia>();
        if(imgs != null) {
            selectionData.addAll(imgs);
        }
        BaseApplication.Companion.initApp();
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(maxCount)
                .selectionMode(PictureConfig.MULTIPLE)
                .isCamera(false)
                .selectionData(selectionData)
                .isSingleDirectReturn(true)
                .isWeChatStyle(true)
                .isCompress(true)
                .minimumCompressSize(1000)
                .compressSavePath(Constants.CACHE_DIR_TEMP)
                .loadImageEngine(GlideEngine.createGlideEngine())
                .forResult(requestcode);
    }
    //打开相机拍摄照片
    public void openCamera(int requestcode, boolean crop) {
        requestPhotoPermissions();//强制检测权限
        BaseApplication.Companion.initApp();
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .isCamera(true)
                .isWeChatStyle(true)
                .isEnableCrop(crop)
                .isSingleDirectReturn(true)
                .minimumCompressSize(3000)
                .compressSavePath(Constants.CACHE_DIR_TEMP)
                .selectionMode(PictureConfig.SINGLE)
                .forResult(requestcode);
    }
    //打开相机拍摄视频
    public void openCameraWithVideo(int requestcode) {
        requestPhotoPermissions();//强制检测权限
        BaseApplication.Companion.initApp();
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofVideo())
                .isCamera(true)
                .isWeChatStyle(true)
                .recordVideoSecond(15)
                .videoMaxSecond(15)
                .isSingleDirectReturn(true)
                .minimumCompressSize(3000)
                .compressSavePath(Constants.CACHE_DIR_TEMP)
                .selectionMode(PictureConfig.SINGLE)
                .forResult(requestcode);
    }

    /**
     * requestEach emits once per permission, so this callback runs for each one; two denials open
     * two failure dialogs.
     */
    public void requestSDPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)//读写SD
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            //去初始化
                            BaseApplication.Companion.initApp();
                        } else {
                            requestPerFailed(getResources().getString(R.string.app_name) + "需要SD文件存储权限，请到设置开启权限允许");
                        }
                    }
                });
    }

    /**
     * Same per-permission handling as requestSDPermissions, for the audio, wake lock and storage
     * set.
     */
    public void requestVoicePermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE)//录音、读写SD
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            //去初始化
                            BaseApplication.Companion.initApp();
                        } else {
                            requestPerFailed(getResources().getString(R.string.app_name) + "需要语音和文件存储权限，请到设置开启权限允许");
                        }
                    }
                });
    }

    /**
     * Called by initLocation before the client starts; the client does not wait for this result.
     */
    public void requestLocationPermissions() {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)//定位、读写SD
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            BaseApplication.Companion.initApp();
                        } else {
                            requestPerFailed(getResources().getString(R.string.app_name) + "需要定位权限，请到设置开启权限允许");
                        }
                    }
                });
    }
    //请求相机、SD读写权限
    public void requestPhotoPermissions() {
        // Used by the three picker methods, which open the picker without waiting for this result.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.requestEach(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)//拍摄照片
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        if (permission.granted) {
                            BaseApplication.Companion.initApp();
                        } else {
                            requestPerFailed(getResources().getString(R.string.app_name) + "需要相册和文件存储权限，请到设置开启权限允许");
                        }
                    }
                });
    }

    private IAlertDialog iAlertBaseDialog = null;

    /**
     * Each call builds a new dialog and replaces the field, so only the latest is still
     * referenced.
     */
    public void requestPerFailed(String msg) {
        iAlertBaseDialog = new IAlertDialog(this, IAlertDialog.LayoutStyle.SINGLEBUTTON, Gravity.CENTER);
        iAlertBaseDialog.setMessage(msg);
        iAlertBaseDialog.setPositiveMsg("确定");
        iAlertBaseDialog.show();
    }

    public LoadingDialog loadingDialog;

    /**
     * Updates the status text of loadingDialog and returns silently when the dialog, its window or
     * the text view is missing.
     */
    public void setDialogTextStr(String msg) {
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.getWindow() == null) {
            return;
        }
        TextView textView = loadingDialog.getWindow().findViewById(R.id.status_msg);
        if (textView == null) {
            return;
        }
        textView.setText(msg);
    }

    //显示网络图片
    public void displayImage(String url, ImageView imageView) {
        // Relative paths get the server prefix, for example "upload/a.png" becomes
        // Constants.server() + "upload/a.png"; empty or http URLs are passed on unchanged.
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = Constants.server() + url;//设置我们的图片前缀
        }
        // Uses the application context, so Glide does not tie the load to this activity's
        // lifecycle.
        Glide.with(getApplicationContext()).load(url).placeholder(R.drawable.loading_image).into(imageView);
    }

    public void onEnterKeyDown() {
    }

    /**
     * Only the Enter key-down is intercepted, and onEnterKeyDown runs for it before the focus
     * check. In a single-line EditText the key is consumed; in a multi-line one, or with other
     * focus, it passes on.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (KeyEvent.KEYCODE_ENTER == event.getKeyCode()
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            OkLogger.e("-------------回车键按下");
            onEnterKeyDown();
            View focus = getWindow().getDecorView().findFocus();

            if (focus instanceof EditText) {
                EditText edit = (EditText) focus;
                OkLogger.e("-------------" + edit.getHint() + "    ");
                OkLogger.e("-------------" + edit.getInputType() + "    ");
                OkLogger.e("-------------" + EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE + "    ");
//              131072为多行输入框
                if ((edit.getInputType() & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) > 0) {
                    return super.dispatchKeyEvent(event);//多行输入框，回车可换行
                }
                //当前为编辑框并且非多行，拦截回车
                return true;
            }

        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * 读取版本号 适配android 9.0以上的api
     */
    public long getVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = this.getPackageManager()
                .getPackageInfo(this.getPackageName(), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ||
                "P".equals(Build.VERSION.CODENAME)) { // "P"为安卓9.0预览版
            return packageInfo.getLongVersionCode();
        } else {
            return packageInfo.versionCode;
        }
    }

    /**
     * Restarts location: the earlier client is destroyed, then a listener-bound client made with
     * the app context is created and destroyed again. The client that stays uses the activity
     * context, high accuracy, the SignIn purpose and a 2000 ms interval. stopLocation before
     * startLocation restarts an already active client.
     */
    public void initLocation() {
        //定位
        requestLocationPermissions();
        // An earlier client is released before a new one takes its place, so onDestroy's release
        // reaches every client made here.
        if (locationClient != null) locationClient.onDestroy();
        locationClient = new AMapLocationClient(getApplicationContext());
        locationClient.setLocationListener(this);
        locationClient.onDestroy();
        locationClient = new AMapLocationClient(this);
        locationOption = new AMapLocationClientOption();
        locationOption.setOnceLocation(onceLocation);
        // 设置定位监听
        locationClient.setLocationListener(this);
        // 设置为高精度定位模式
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置定位参数
        locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        locationClient.stopLocation();
        locationClient.startLocation();
    }

    /**
     * Results are posted as sticky events, so subscribers that register later still get the latest
     * outcome. Error code 0 sends the success event with the location attached; any other code
     * sends a failure event. A null location posts nothing.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                sb.append("定位成功" + "\n");
                sb.append("定位类型: " + aMapLocation.getLocationType() + "\n");
                sb.append("经    度    : " + aMapLocation.getLongitude() + "\n");
                sb.append("纬    度    : " + aMapLocation.getLatitude() + "\n");
                sb.append("区            : " + aMapLocation.getDistrict() + "\n");
                sb.append("地    址    : " + aMapLocation.getAddress() + "\n");
                sb.append("getAoiName  : " + aMapLocation.getAoiName() + "\n");
                OkLogger.e(sb.toString());
                LocationEndEvent ev = new LocationEndEvent(true);
                ev.amapLocation = aMapLocation;
                EventBus.getDefault().postSticky(ev);
            } else {
                EventBus.getDefault().postSticky(new LocationEndEvent(false));
                OkLogger.e("定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo());
            }
        }

    }
}
