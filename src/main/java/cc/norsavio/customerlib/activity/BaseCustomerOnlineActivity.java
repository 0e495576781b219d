/*
 * Hosts a WebView customer-service chat page and bridges it to native features. onCreate fills the
 * views, and loadPageData builds two candidate page URLs from intent extras, app info and fields
 * that subclasses set in setupSubclassUi. It then asks a Retrofit service for online status; the
 * handler receives that result on its looper and loads either customerUrl or fallbackUrl. The
 * WebViewClient sends custom-scheme links to external apps or to the subclass hooks. The chrome
 * client turns page file requests into a bottom action list, a picture selector or the system
 * content picker, and each of these routes ends by passing a Uri array or null to the stored
 * fileChooserCallback.
 */
package cc.norsavio.customerlib.activity;

import app.util.ThemeUtils;
import app.util.UrlUtils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import cc.norsavio.customerlib.R;
import cc.norsavio.customerlib.api.CustomerAskService;
import cc.norsavio.customerlib.bean.CustomerArticleDataBean;
import cc.norsavio.customerlib.bean.QiyuCustomerOnlineBean;
import cc.norsavio.viewlib.view.BottomHandleListView;
import cc.norsavio.viewlib.view.PermissionView;
import cc.norsavio.viewlib.view.TopTitleView;

import com.google.gson.Gson;
import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnCallbackListener;
import com.luck.picture.lib.interfaces.OnPermissionDeniedListener;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.permissions.PermissionConfig;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.SandboxTransformUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.SimpleCallback;

import converter.RetrofitFactory;

import customer2.CustomerPrefs;

import picture.GlideImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * WebView 在线客服基础 Activity
 */
public abstract class BaseCustomerOnlineActivity extends AppCompatActivity implements TopTitleView.TopTitleListener, BottomHandleListView.OnBottomHandleListener, OnPermissionDeniedListener {

    /**
     * Filled from the layout by initViews; after that onReceivedTitle replaces its text with each
     * non-empty page title.
     */
    public TopTitleView titleView;
    public WebView webView;
    public ProgressBar progressBar;

    /**
     * Rebuilt by initRetrofit on every loadCustomerOnline call, so it always points at the base
     * URL stored at that moment.
     */
    public CustomerAskService askService;

    /**
     * Set only by the handler when message 20001 arrives; it stays null when the request failed or
     * returned an empty body.
     */
    public QiyuCustomerOnlineBean customerOnlineInfo;

    /**
     * Serialized with Gson into the goodsData query parameter; when the starting intent has no
     * "articleData" extra, loadPageData builds a default card instead.
     */
    public CustomerArticleDataBean articleData;
    /**
     * These three default to empty strings so that customerUrl gets empty parameters rather than
     * the text "null"; subclasses may set them in setupSubclassUi.
     */
    public String userName = "";
    public String userId = "";
    public String avatarUrl = "";
    /**
     * Taken from the "source" extra; loadPageData falls back to the app name when it is empty.
     */
    public String sourceName;
    /**
     * Taken from the "sourceUrl" extra, otherwise set to appInfoUrl; it is used only as the
     * default card's url.
     */
    public String sourceUrl;
    /**
     * Reused for several outgoing intents, so it only ever holds the last one built.
     */
    public Intent externalIntent;
    // 是否已经有响应（选择图片、选择文件...
    public Boolean optionChosen = false;
    public String appName;
    /**
     * 1 when the caller supplied a card and 0 for the default card; sent as the send query
     * parameter.
     */
    public int sendFlag = 0;
    /**
     * Appended to customerUrl as staffid without URL encoding.
     */
    public String staffId = "";
    /**
     * Set to true just before the camera tip is scheduled and to false by onDenied, so a denial
     * that arrives within the 300 ms delay stops the tip from showing.
     */
    public Boolean showPermissionTip = true;
    // 子类传入的图片路径
    public String pictureUrl = "";
    // 允许外部打开的附件格式
    public List<String> allowedExtensions;
    /**
     * Built in code by initViews and shown only as the custom content of the camera-permission tip
     * popup.
     */
    public PermissionView permissionView;
    /**
     * One view is reused for both menus: chooseFileSource swaps its list between imageActionList
     * and videoActionList.
     */
    public BottomHandleListView handleListView;
    // app相关信息
    public Map<String, String> appInfo;
    // ICP备案信息
    public Map<String, String> icpInfo;
    // 图片选择器配置
    public PictureSelectorStyle pickerStyle;
    /**
     * Only the camera tip popup is stored here, so dismissPopup closes that popup and no other.
     */
    public BasePopupView popupView;
    public MediaResultCallback mediaCallback;
    public UriToFileTransformEngine pickerImageLoader;
    public ImageEngine pickerEngine;
    /**
     * When non-empty, its JSON replaces appInfoUrl as the sourceUrl parameter of customerUrl.
     */
    public List<Map<String, String>> userInfoList;
    /**
     * Entries carry tags 1 and 2 (image) or 3 and 4 (video), which match the sourceType values
     * showMediaPicker handles.
     */
    public List<Map<String, Object>> imageActionList;
    public List<Map<String, Object>> videoActionList;
    /**
     * Registered in registerPickerLauncher during onCreate; openFilePicker would fail on null if
     * it ran before registration.
     */
    public ActivityResultLauncher pickFileLauncher;
    /**
     * 3 while the system file picker opened by openFilePicker is showing; the launcher callback
     * resets it to -1 after every result.
     */
    public int pendingPickType = -1;
    // 为了文件选择回调创建的变量
    public ValueCallback fileChooserCallback;
    /**
     * Last message posted to the handler; nothing else reads it.
     */
    public Message pendingMessage;
    /**
     * Kept so onDestroy can cancel the in-flight status request.
     */
    private Call<QiyuCustomerOnlineBean> customerOnlineCall;

    // 子类在此设置用户信息、应用信息等
    public abstract void setupSubclassUi();

    public abstract void openAiPptPage(String pptUrl);

    public abstract void openAiToolsPage(String toolsUrl);

    /**
     * Created while the activity is constructed, so Looper.myLooper() is the main looper and
     * handleMessage runs on the UI thread where webView may be touched.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // 20001 is the only code handled; both the success path and the failure path of
            // enqueueCustomerOnline send it.
            if (msg.what == 20001) {
                // msg.obj is null after sendEmptyMessage, which leaves status true and loads
                // customerUrl.
                customerOnlineInfo = (QiyuCustomerOnlineBean) msg.obj;
                boolean status = true;
                try {
                    // 接口返回成功但首位客服状态不为 1 时使用备用链接
                    if (customerOnlineInfo != null && customerOnlineInfo.getStateCode() == 0 && customerOnlineInfo.getData() != null && (customerOnlineInfo.getData().getCode() == 200 || customerOnlineInfo.getData().getMessage().toLowerCase().equals("success")) && (customerOnlineInfo.getData().getList() == null || customerOnlineInfo.getData().getList().size() == 0 || customerOnlineInfo.getData().getList().get(0).getStatus() != 1)) {
                        // Example: stateCode 0, data code 200 and a first list entry with status 2
                        // select fallbackUrl. A null bean, a non-zero stateCode or a first entry
                        // with status 1 keep customerUrl.
                        status = false;
                    }
                } catch (Exception ex) {
                    // Any exception while reading the bean, such as a null message when code is
                    // not 200, also selects fallbackUrl.
                    status = false;
                }
                if (status) {
                    webView.loadUrl(customerUrl);
                } else {
                    webView.loadUrl(fallbackUrl);
                }
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Closes the camera tip so it is not left over the screen while the selector or another
        // activity covers this one.
        dismissPopup();
    }

    @Override
    public void onResume() {
        super.onResume();
        // 消息提醒归零
        CustomerPrefs.setUnreadMsgNum(this, 0);
    }

    @Override
    public void onDestroy() {
        // Drops pending 20001 messages and the delayed tip, dialog and color runnables so that
        // none of them touch the WebView after it is destroyed below.
        handler.removeCallbacksAndMessages(null);
        if (customerOnlineCall != null) {
            // A cancelled call reaches onFailure, which returns early because isCanceled is true,
            // so no message is posted after destruction.
            customerOnlineCall.cancel();
        }
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    // 图片选取回调
    public class MediaResultCallback implements OnResultCallbackListener<LocalMedia> {
        /**
         * Receives results from both camera and gallery selectors; at least one value reaches
         * deliverFileChooserResult, null when no item yields a path.
         */
        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // 消除popup库的弹出框
            dismissPopup();
            // Stays false when the list is empty or every item lacks a path; null is then
            // delivered so the page's file request is still answered.
            Boolean selectedFiles = false;
            if (result != null && result.size() > 0) {
                for (LocalMedia localMedia : result) {
                    String path = "";
                    if (localMedia != null) {
                        // Cropped output wins, then the real file path, then the raw path the
                        // selector reports.
                        if (!TextUtils.isEmpty(localMedia.getCutPath())) {
                            path = localMedia.getCutPath();
                        } else if (!TextUtils.isEmpty(localMedia.getRealPath())) {
                            path = localMedia.getRealPath();
                        } else if (!TextUtils.isEmpty(localMedia.getPath())) {
                            path = localMedia.getPath();
                        }
                    }
                    if (!TextUtils.isEmpty(path)) {
                        // 转换为 Uri 对象
                        selectedFiles = true;
                        Uri[] uris = {path.toLowerCase().startsWith("content://") ? Uri.parse(path) : Uri.fromFile(new File(path))};
                        // 通过回调 ValueCallback 将结果返回给 WebView
                        deliverFileChooserResult(uris);
                    }
                }
            }
            if (!selectedFiles) {
                deliverFileChooserResult(null);
            }
        }

        @Override
        public void onCancel() {
            dismissPopup();
            // A cancelled selector still has to answer the page's file request, so null is
            // delivered.
            deliverFileChooserResult(null);
        }
    }

    // 图片选取 - 1、3 打开相机，其余打开相册
    public final void showMediaPicker(int sourceType) {
        // 1 takes a photo and 3 records video; among the other values, 2 opens the gallery for
        // images and any other value, e.g. 4, opens it for video.
        if (sourceType == 1 || sourceType == 3) {
            // The explanatory tip is shown only while the camera permission is missing; the camera
            // opens below either way.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissionView.setTitleAndHint("相机权限」使用说明", "用于拍摄照片或视频，帮助您处理、插入、更换图片或视频，反馈客服等场景。");
                showPermissionTip = true;
                // The 300 ms delay gives a denial time to clear showPermissionTip before the tip
                // is built.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (showPermissionTip) {
                            popupView = new XPopup.Builder(BaseCustomerOnlineActivity.this)
                                    .isDestroyOnDismiss(true)
                                    .popupAnimation(PopupAnimation.TranslateFromTop)
                                    .asCustom(permissionView)
                                    .show();
                        }
                    }
                }, 300);
            }
            // The selector requests the permission itself and reports a refusal through onDenied,
            // which this activity implements.
            PictureSelector.create(this).openCamera(sourceType == 1 ? SelectMimeType.ofImage() : SelectMimeType.ofVideo())
                    .setSandboxFileEngine(pickerImageLoader).setPermissionDeniedListener(this).forResult(mediaCallback);
            return;
        }
        // Gallery results also go to mediaCallback, using the sandbox copy engine and Glide loader
        // set up in initPickerConfig.
        PictureSelector.create(this).openGallery(sourceType == 2 ? SelectMimeType.ofImage() : SelectMimeType.ofVideo())
                .setSelectorUIStyle(pickerStyle)
                .setImageEngine(pickerEngine)
                .setSandboxFileEngine(pickerImageLoader)
                .isPreviewFullScreenMode(true)
                .setSelectionMode(SelectModeConfig.SINGLE)
                .isFastSlidingSelect(true)
                .isPageSyncAlbumCount(true)
                .isDisplayCamera(true)
                .setSkipCropMimeType(PictureMimeType.ofGIF(), PictureMimeType.ofWEBP())
                .isMaxSelectEnabledMask(true)
                .isPreviewImage(true)
                .isPreviewZoomEffect(true)
                .isPreviewVideo(true)
                .isDirectReturnSingle(true)
                .isOpenClickSound(false)
                .forResult(mediaCallback);
    }

    // 关闭当前弹出框
    public final void dismissPopup() {
        // isShow guards against dismissing a popup that is already closed or was never shown.
        if (popupView != null && popupView.isShow()) {
            popupView.dismiss();
        }
    }

    // 打开链接中 url= 后面的地址
    public final void openEmbeddedUrl(String url) {
        // Everything after the last "url=" is taken as it is, without decoding, so an embedded
        // address that itself contains "url=" is cut at that inner occurrence.
        if (!TextUtils.isEmpty(url) && (url.lastIndexOf("url=") >= 0)) {
            String realUrl = url.substring(url.lastIndexOf("url=") + 4);
            if (!TextUtils.isEmpty(realUrl)) {
                Uri realUri = Uri.parse(realUrl);
                String scheme = realUri.getScheme();
                // Only http and https targets are opened in a browser; any other scheme is ignored
                // silently.
                if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW, realUri);
                    browseIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(browseIntent);
                }
            }
        }
    }

    /**
     * Each entry maps "name" to the menu label and "tag" to the sourceType later passed to
     * showMediaPicker.
     */
    public final void initHandleLists() {
        // 图片选择列表
        imageActionList = new ArrayList<>();
        Map<String, Object> pickPhotoSelected = new HashMap<>();
        pickPhotoSelected.put("name", "拍照");
        pickPhotoSelected.put("tag", 1);
        imageActionList.add(pickPhotoSelected);
        // The local map variable is reused for each new entry; each entry is a new HashMap, so
        // earlier entries keep their values.
        pickPhotoSelected = new HashMap<>();
        pickPhotoSelected.put("name", "从相册选择");
        pickPhotoSelected.put("tag", 2);
        imageActionList.add(pickPhotoSelected);
        // 选择视频列表
        videoActionList = new ArrayList<>();
        pickPhotoSelected = new HashMap<>();
        pickPhotoSelected.put("name", "录像");
        pickPhotoSelected.put("tag", 3);
        videoActionList.add(pickPhotoSelected);
        pickPhotoSelected = new HashMap<>();
        pickPhotoSelected.put("name", "从相册选择");
        pickPhotoSelected.put("tag", 4);
        videoActionList.add(pickPhotoSelected);
    }

    // 打开文件选择选项框
    public final void showHandleListPopup() {
        // onDismiss also runs after an item is picked, so optionChosen tells a real choice apart
        // from a plain close.
        new XPopup
                .Builder(BaseCustomerOnlineActivity.this)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        super.onDismiss(popupView);
                        // 未选择任何选项就关闭时，回传空结果
                        if (!optionChosen) {
                            deliverFileChooserResult((Uri[]) null);
                        }
                        // Reset so the next popup starts with no choice recorded.
                        optionChosen = false;
                    }
                })
                .asCustom(handleListView)
                .show();
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onMoreClick() {

    }

    @Override
    public void onItemSelected(int selectedIndex) {
        // Set before the picker opens so the popup's onDismiss does not answer the page with null;
        // the picker's own callback delivers the result instead.
        optionChosen = true;
        showMediaPicker(selectedIndex);
    }

    // 发送回调的选择文件
    public void deliverFileChooserResult(Uri[] results) {
        try {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(results);
            }
        } catch (Exception ex) {
            // 啥也不做
        }
    }

    /**
     * Needs pickFileLauncher from registerPickerLauncher; pendingPickType 3 marks the coming
     * launcher result as an answer for the page.
     */
    public void openFilePicker() {
        // 设置Intent来选择文件
        pendingPickType = 3;
        externalIntent = new Intent(Intent.ACTION_GET_CONTENT);
        externalIntent.setType("application/*");
        externalIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickFileLauncher.launch(externalIntent);
    }

    // 为 web 页面选择图片视频
    public final void chooseFileSource(int tag) {
        // Tag 3 opens the system picker, tag 1 shows the image menu, and any other tag, e.g. 2,
        // shows the video menu.
        if (tag == 3) {
            openFilePicker();
        } else {
            handleListView.setHandleList(tag == 1 ? imageActionList : videoActionList);
            showHandleListPopup();
        }
    }

    // 打开应用市场链接
    public final void openMarketLink(String marketLink) {
        if (!TextUtils.isEmpty(marketLink)) {
            Uri uri = Uri.parse(marketLink.replace("package", getPackageName()));
            externalIntent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(externalIntent);
        }
    }

    // 没有可处理链接的应用时不做任何事
    @Override
    public void startActivity(Intent intent) {
        try {
            super.startActivity(intent);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    // 处理文件选择的结果
    public final void handlePickerResult(ActivityResult result) {
        // A result without a data intent answers the page with null and shows an error toast, but
        // only for the file-picker flow.
        if (result.getData() == null) {
            if (pendingPickType == 3) {
                deliverFileChooserResult(null);
                showToast("选择文件错误！");
            }
            return;
        }
        // 获取所选文件的URI
        if (pendingPickType == 3) {
            // An intent without a Uri still answers the page, with null, so its file request does
            // not stay open.
            if (result.getData().getData() != null) {
                deliverFileChooserResult(new Uri[]{result.getData().getData()});
            } else {
                deliverFileChooserResult(null);
            }
        }
    }

    public final void showToast(String msg) {
        // Empty messages are skipped; otherwise the toast is posted to the UI thread so network or
        // other callback threads may call this.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseCustomerOnlineActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDenied(Fragment mFragment, String[] permissions, int type, OnCallbackListener<Boolean> chain) {
        showPermissionTip = false;
        String permissiontitle = "相册权限";
        List<String> pp = Arrays.asList(permissions);
        if (pp != null && pp.size() > 0) {
            // Camera is checked first, so a refusal covering both camera and audio is reported as
            // the camera permission; anything else keeps the album title.
            if (pp.contains(PermissionConfig.CAMERA[0])) {
                permissiontitle = "相机权限";
            } else if (pp.contains(Manifest.permission.RECORD_AUDIO)) {
                permissiontitle = "录音权限";
            }
        }
        dismissPopup();
        deliverFileChooserResult(null);
        // A final local copy is needed because the anonymous Runnable can only capture effectively
        // final variables.
        String tipName = permissiontitle;
        // The 100 ms delay lets the dismissed tip close before the confirm dialog opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 提示用户去设置中授权
                showPermissionDialog("授权提醒", "授权失败，请授予" + tipName, "取消", "去授权", Color.parseColor("#282828"), false, 1);
            }
        }, 100);
    }

    /**
     * Called by the dialog's cancel button; subclasses may override it for their own operationType
     * values.
     */
    public void onPermissionCancel(int operationType) {
        // 仅仅关闭，无进一步动作
    }

    // 打开系统权限设置
    public void openAppSettings(int operationType) {
        // Only operationType 1, the value onDenied passes, opens this app's settings page; other
        // values do nothing.
        if (operationType == 1) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Builds the "package:<applicationId>" data Uri that the application-details screen
            // expects.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    // 去设置权限对话框
    public void showPermissionDialog(String content, String description, String cancelText,
                                     String confirmText, int titleColor, boolean forceDismiss, int operationType) {
        // setPrimaryColor is global to XPopup, so the title color applies to this dialog and is
        // restored to #282828 afterwards.
        XPopup.setPrimaryColor(titleColor);
        XPopup.Builder builder = new XPopup.Builder(this);
        builder.setPopupCallback(new SimpleCallback() {
            @Override
            public void onDismiss(BasePopupView popupView) {
                super.onDismiss(popupView);
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        });
        builder.asConfirm(content, description, cancelText, confirmText, new OnConfirmListener() {
            @Override
            public void onConfirm() {
                openAppSettings(operationType);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {
                onPermissionCancel(operationType);
            }
        }, forceDismiss).show();
        // The restore also runs after 800 ms even while the dialog is still open, so popups built
        // later do not inherit titleColor.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }

    public final void goBackWebView() {
        // Without canGoBack the call would have no page to return to, so a first-page redirect
        // simply stays.
        if (webView.canGoBack()) {
            // 用于在WebView中返回上一个页面（后退操作）
            webView.goBack();
        }
    }

    /**
     * The call is stored before enqueue so onDestroy can cancel it at any point after this.
     */
    public final void enqueueCustomerOnline(Call<QiyuCustomerOnlineBean> call) {
        customerOnlineCall = call;
        call.enqueue(new Callback<QiyuCustomerOnlineBean>() {
            @Override
            public void onResponse(Call<QiyuCustomerOnlineBean> call, Response<QiyuCustomerOnlineBean> response) {
                // 接收的数据
                if (response != null && response.isSuccessful()) {
                    // 使用 Handler 切回主线程处理结果
                    pendingMessage = new Message();
                    if (response.body() == null || response.body() instanceof QiyuCustomerOnlineBean) {
                        pendingMessage.what = 20001;
                    }
                    pendingMessage.obj = response.body();
                    handler.sendMessage(pendingMessage);
                } else {
                    // A non-2xx response goes through the same path as a network error, with a
                    // null Throwable.
                    onFailure(call, null);
                }
            }

            @Override
            public void onFailure(Call<QiyuCustomerOnlineBean> call, Throwable t) {
                // Cancellation comes only from onDestroy here, and posting then would load a URL
                // into a destroyed WebView.
                if (call.isCanceled()) {
                    return;
                }
                // 请求失败时按无状态信息处理，加载客服链接
                handler.sendEmptyMessage(20001);
            }
        });
    }

    /**
     * Must run after initViews, since both views are null before that.
     */
    public final void bindListeners() {
        titleView.setOnTopTitleListener(this);
        handleListView.setOnBottomHandleListener(this);
    }

    public final void registerPickerLauncher() {
        // RESULT_OK goes to handlePickerResult; any other code answers a pending file request with
        // null. pendingPickType is reset in both cases.
        pickFileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    handlePickerResult(result);
                } else {
                    // 用户取消操作，需要调用deliverFileChooserResult传递null结果
                    if (pendingPickType == 3) {
                        deliverFileChooserResult(null);
                    }
                }
                pendingPickType = -1;
            }
        });
    }

    // 客服链接与备用的微信客服链接
    public String customerUrl;
    /**
     * Loaded when the status check finds the first agent's status is not 1; built in loadPageData.
     */
    public String fallbackUrl;

    /**
     * customerUrl and fallbackUrl must already be built, because the handler reads them when the
     * response arrives.
     */
    public final void loadCustomerOnline() {
        initRetrofit();
        enqueueCustomerOnline(askService.getCustomerOnline());
    }

    public final void initRetrofit() {
        // 1. 创建 OkHttpClient 实例
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();

        // 2. 使用自定义的 OkHttpClient 构建 Retrofit
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(CustomerPrefs.getBaseUrl(this))
                .addConverterFactory(RetrofitFactory.create())
                .client(okHttpClient) // 设置自定义的 OkHttpClient
                .build();

        // The service uses the 60-second timeouts set above and RetrofitFactory's converter for
        // the response bean.
        askService = retrofit.create(CustomerAskService.class);
    }

    // pickerStyle、pickerImageLoader、pickerEngine、mediaCallback
    public final void initPickerConfig() {
        // A default style with no customizations, used only by the gallery selector.
        pickerStyle = new PictureSelectorStyle();
        // 相册内容复制到沙盒（Android Q+）
        pickerImageLoader = (context, srcPath, mimeType, call) -> {
            // Copies the picked file into the app sandbox and returns both the source path and the
            // sandbox path to the selector.
            if (call != null) call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mimeType));
        };
        pickerEngine = GlideImageLoader.getInstance();
        // One callback instance serves camera and gallery, so both share the same result handling.
        mediaCallback = new MediaResultCallback();
    }

    // 设置WebView
    public final void setupWebView() {
        // 启用JavaScript支持
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置缓存模式
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // 启用数据库存储
        webView.getSettings().setDatabaseEnabled(true);
        // 启用 dom storage
        webView.getSettings().setDomStorageEnabled(true);
        // Wide viewport with overview mode lays pages out at their declared width and zooms out to
        // fit the screen.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // File access is turned on only on Android Q and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            webView.getSettings().setAllowFileAccess(true);
        }
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // 设置WebViewClient来处理页面加载事件
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageStarted shows the bar and this hides it, so the bar is visible only while
                // a page loads.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns true for every URL except those passed to super, so the WebView loads
                // nothing else itself: schemes become intents or subclass calls, and other links
                // open externally only for allowed extensions.
                if (!TextUtils.isEmpty(url)) {
                    if (url.startsWith("weixin://")) {
                        externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(externalIntent);
                        // For the kefu path the page also steps back one history entry, leaving
                        // the page that opened the link.
                        if (url.startsWith("weixin://biz/ww/kefu/")) {
                            goBackWebView();
                        }
                    } else if (url.startsWith("alipays://")) {
                        externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(externalIntent);
                    } else if (url.startsWith("market://")) {
                        // 打开应用市场
                        openMarketLink(url);
                    } else if (url.startsWith("mqqwpa://")) {
                        // 点击后打开QQ客服
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (url.startsWith("https://aippt")) {
                        // 交给子类处理
                        openAiPptPage(url);
                    } else if (url.startsWith("https://aitools")) {
                        // 交给子类处理
                        openAiToolsPage(url);
                    } else if (url.startsWith("wxcustomer://")) {
                        // 点击后打开微信客服
                        externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://biz/ww/kefu/" + CustomerPrefs.getWxCustomerUrl(BaseCustomerOnlineActivity.this)));
                        externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(externalIntent);
                    } else if (url.startsWith("tel:")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else if (url.startsWith("browse://")) {
                        openEmbeddedUrl(url);
                    } else {
                        // The default WebViewClient returns false, so URLs containing the stored
                        // qy URL, or equal to the stored customer URL, load inside the WebView.
                        if (url.indexOf(CustomerPrefs.getQyUrl(BaseCustomerOnlineActivity.this)) > -1 || url.equals(CustomerPrefs.getWxCustomerUrl(BaseCustomerOnlineActivity.this))) {
                            return super.shouldOverrideUrlLoading(view, url);
                        }
                        String path = Uri.parse(url).getPath();
                        int dotIndex = path != null ? path.lastIndexOf(".") : -1;
                        // Example: a path ending in /files/report.pdf gives ".pdf", checked as
                        // ".PDF", so allowedExtensions entries must be uppercase with the leading
                        // dot.
                        String ext = dotIndex >= 0 ? path.substring(dotIndex) : "";
                        if (!TextUtils.isEmpty(ext) && (allowedExtensions.contains(ext.toUpperCase()))) {
                            // 允许的附件格式交给外部应用打开
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                }
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl() != null && !TextUtils.isEmpty(request.getUrl().toString())) {
                    if (request.getUrl().toString().startsWith("weixin://")) {
                        // WeChat 链接
                        externalIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(externalIntent);
                        if (request.getUrl().toString().startsWith("weixin://biz/ww/kefu/")) {
                            goBackWebView();
                        }
                    } else if (request.getUrl().toString().startsWith("alipays://")) {
                        externalIntent = new Intent(Intent.ACTION_VIEW, request.getUrl());
                        externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(externalIntent);
                    } else if (request.getUrl().toString().startsWith("market://")) {
                        // 打开应用市场
                        openMarketLink(request.getUrl().toString());
                    } else if (request.getUrl().toString().startsWith("mqqwpa://")) {
                        // 点击后打开QQ客服
                        startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    } else if (request.getUrl().toString().startsWith("https://aippt")) {
                        // 交给子类处理
                        openAiPptPage(request.getUrl().toString());
                    } else if (request.getUrl().toString().startsWith("https://aitools")) {
                        // 交给子类处理
                        openAiToolsPage(request.getUrl().toString());
                    } else if (request.getUrl().toString().startsWith("wxcustomer://")) {
                        // 点击后打开微信客服
                        externalIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("weixin://biz/ww/kefu/" + CustomerPrefs.getWxCustomerUrl(BaseCustomerOnlineActivity.this)));
                        externalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(externalIntent);
                    } else if (request.getUrl().toString().startsWith("tel:")) {
                        startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                    } else if (request.getUrl().toString().startsWith("browse://")) {
                        openEmbeddedUrl(request.getUrl().toString());
                    } else {
                        if (request.getUrl().toString().indexOf(CustomerPrefs.getQyUrl(BaseCustomerOnlineActivity.this)) > -1 || request.getUrl().toString().equals(CustomerPrefs.getWxCustomerUrl(BaseCustomerOnlineActivity.this))) {
                            return super.shouldOverrideUrlLoading(view, request);
                        }
                        String path = request.getUrl().getPath();
                        int dotIndex = path != null ? path.lastIndexOf(".") : -1;
                        String ext = dotIndex >= 0 ? path.substring(dotIndex) : "";
                        if (!TextUtils.isEmpty(ext) && (allowedExtensions.contains(ext.toUpperCase()))) {
                            // 允许的附件格式交给外部应用打开
                            startActivity(new Intent(Intent.ACTION_VIEW, request.getUrl()));
                        }
                    }
                }
                return true;
            }
        });
        // 设置WebChromeClient来处理JavaScript事件
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                super.onPermissionRequest(request);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // newProgress runs from 0 to 100, the ProgressBar's default range.
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    titleView.setAppTitle(title);
                }
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                if (fileChooserParams != null && filePathCallback != null) {
                    Intent intent = fileChooserParams.createIntent();
                    // 保存回调以便稍后返回结果
                    fileChooserCallback = filePathCallback;
                    // 根据文件选择器的类型来选择相应的操作
                    if (intent.getType().toLowerCase().equals("image/*")) {
                        chooseFileSource(1);
                    } else if (intent.getType().toLowerCase().equals("video/*")) {
                        chooseFileSource(2);
                    } else if (intent.getType().equals("*/*")) {
                        chooseFileSource(3);
                    } else {
                        // 默认操作，不处理任何文件
                        filePathCallback.onReceiveValue(null);
                    }
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                    }
                }
                // Returning true tells the WebView that this code will answer through
                // filePathCallback.
                return true;
            }
        });
    }

    // titleView、webView、progressBar、permissionView、handleListView
    public final void initViews() {
        // These ids must exist in activity_base_customer_online, which onCreate inflates first.
        titleView = findViewById(R.id.topTitleView);
        webView = findViewById(R.id.webCustomer);
        progressBar = findViewById(R.id.progressBar);
        // The tip and menu views are built in code, not found in the layout, and XPopup shows them
        // as custom content.
        permissionView = new PermissionView(this);
        handleListView = new BottomHandleListView(this);
        // Track white, progress in the theme's colorPrimary; subclasses may call setProgressColors
        // later to change both.
        setProgressColors(Color.WHITE, ThemeUtils.getAttrColor(this, androidx.appcompat.R.attr.colorPrimary));
    }

    // 配置进度条颜色
    public void setProgressColors(int backgroundTintColor, int progressTintColor) {
        progressBar.setProgressBackgroundTintList(ColorStateList.valueOf(backgroundTintColor));
        progressBar.setProgressTintList(ColorStateList.valueOf(progressTintColor));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: views first, then loadPageData, which uses them and starts the request;
        // the picker setup and listeners follow.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_customer_online);
        initViews();
        loadPageData();
        setupPicker();
        bindListeners();
    }

    /**
     * Runs inside onCreate, so the intent extras and theme attributes are available here.
     */
    public void loadPageData() {
        titleView.setAppTitle(getString(R.string.customer_title));
        // 标题栏背景使用状态栏颜色
        titleView.setAppTitleBackground(ThemeUtils.getAttrColor(this, android.R.attr.statusBarColor));
        // A value of 0 means the theme does not use light status bar content, so the title text
        // and icons are switched to white.
        if (ThemeUtils.getAttrValue(this, android.R.attr.windowLightStatusBar)==0) {
            titleView.setAppTitleColor(ContextCompat.getColor(BaseCustomerOnlineActivity.this, cc.norsavio.viewlib.R.color.white));
            titleView.setIconColor(ContextCompat.getColor(BaseCustomerOnlineActivity.this, cc.norsavio.viewlib.R.color.white));
        }

        // 来源名称，从启动页面传递过来
        sourceName = getIntent().getStringExtra("source");
        // 来源链接，从启动页面传递过来
        sourceUrl = getIntent().getStringExtra("sourceUrl");
        // 聊天页面链接底部的商品卡片展示
        articleData = (CustomerArticleDataBean) getIntent().getSerializableExtra("articleData");
        // app名
        appName = getString(R.string.app_name);
        // Read before setupWebView so link handling can already see the allowed extensions.
        allowedExtensions = CustomerPrefs.getDownFormats(this);
        setupWebView();
        setupSubclassUi(); // 子类初始化
        // Built after setupSubclassUi so subclass-set appInfo and icpInfo are included; Gson
        // writes a null map as null.
        String appInfoUrl = "http://m.support.example/m/about-app.html?appInfo=" + new Gson().toJson(appInfo) + "&icpInfo=" + new Gson().toJson(icpInfo);
        if (TextUtils.isEmpty(sourceUrl)) {
            sourceUrl = appInfoUrl;
        }
        // 版本號
        PackageManager pm = this.getPackageManager();
        // Kept as the shown version when the package lookup throws.
        String version = "1.0.0";
        try {
            version = pm.getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // 啥也不做
        }
        // 没有传入卡片时使用默认卡片
        if (articleData == null) {
            articleData = new CustomerArticleDataBean();
            articleData.setSendByUser(0);
            articleData.setActionText("发送咨询");
            articleData.setActionTextColor("#fd3456");
            articleData.setTitle(appName);
            articleData.setDesc("v " + version);
            // pictureUrl must be set in setupSubclassUi to appear on the default card, since the
            // card is built after it.
            articleData.setPicture(pictureUrl);
            articleData.setNote("查看");
            articleData.setUrl(sourceUrl);
            sendFlag = 0;
        } else {
            sendFlag = 1;
        }
        if (TextUtils.isEmpty(sourceName))
            sourceName = appName;
        // Example: empty userName and userId 42 give name=&uid=42; name, avatar, source, sourceUrl
        // and the card JSON are encoded, while uid and staffid are appended as they are.
        customerUrl = CustomerPrefs.getCustomerUrl(this) + "?name=" + (TextUtils.isEmpty(userName) ? "" : UrlUtils.encode(userName)) + "&uid=" + userId + "&avatarUrl=" + (!TextUtils.isEmpty(avatarUrl) ? UrlUtils.encode(avatarUrl) : "") + "&source=" + UrlUtils.encode(sourceName) + "&sourceUrl=" + UrlUtils.encode(userInfoList != null && userInfoList.size() > 0 ? ("http://m.support.example/m/userinfo.html?userInfo=" + new Gson().toJson(userInfoList)) : appInfoUrl) + "&staffid=" + staffId + "&goodsData=" + UrlUtils.encode(new Gson().toJson(articleData)) + "&send=" + sendFlag;
        // The stored customer URL is encoded into the curl parameter of the fallback page.
        fallbackUrl = "http://m.support.example/m/customer-wx.html?curl=" + UrlUtils.encode(CustomerPrefs.getWxCustomerUrl(this));
        // Registered during onCreate, which satisfies the rule that activity-result launchers be
        // registered before the activity is started.
        registerPickerLauncher();
        // 请求客服在线状态，再决定加载哪个链接
        loadCustomerOnline();
        // 初始化拍照、相册选项列表
        initHandleLists();
    }

    /**
     * Must run before any picker opens, since showMediaPicker uses pickerStyle, pickerEngine,
     * pickerImageLoader and mediaCallback.
     */
    public final void setupPicker() {
        // 初始化使用样式等
        initPickerConfig();
    }
}
