/*
 * Collects a report (description, contact name, contact number and up to three picked images) and
 * sends it to a server. Picks from the gallery land in selectedPaths and redraw three image slots.
 * On submit, each image without a URL is uploaded to object storage on its own thread, and each
 * finished upload records its URL in uploadedUrls, keyed by file name. submitReport sends only
 * once every selected path has a non-empty URL. The server reply reaches the handler as message
 * 20001, which closes the screen or shows the failure toast.
 */
package cc.norsavio.baselib.activity;

import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.FileUtils2;
import app.util.PasswordValidator;
import app.util.ThemeUtils;
import app.util.ToastUtils;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.baselib.R;
import cc.norsavio.baselib.api.BaseApiAskService;
import cc.norsavio.baselib.bean.ReportReceiveBean;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.oslib.utils.NativeUtils;

import com.luck.picture.lib.entity.LocalMedia;

import com.luck.picture.lib.basic.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.config.SelectMimeType;
import com.luck.picture.lib.config.SelectModeConfig;
import com.luck.picture.lib.engine.CompressFileEngine;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.engine.UriToFileTransformEngine;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.luck.picture.lib.style.PictureSelectorStyle;
import com.luck.picture.lib.utils.SandboxTransformUtils;

import picture.GlideImageLoader;
import picture.ImageCompressor;

import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import callback.OssHandleCallback;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ReportActivity extends BaseActivity {

    /**
     * Builds the date folder of each remote object key in the form yyyy-MM-dd.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Local paths of picked images in slot order: index 0 fills slot one, and so on.
     * addSelectedPath keeps it at three or fewer. It is created in open, and paths are ignored
     * while it is null.
     */
    public List<String> selectedPaths;
    /**
     * Maps a file name (the text after the last "/") to its uploaded URL. An empty value marks an
     * upload that was started but has no URL yet. Two paths with the same file name share one
     * entry.
     */
    public Map<String, String> uploadedUrls;

    public EditText descEdit;
    public TextView wordCountView;
    public LinearLayout imagesLayout;
    public RelativeLayout imageOneLayout;
    public ImageView imageOne;
    public ImageView imageOneClear;
    public RelativeLayout imageTwoLayout;
    public ImageView imageTwo;
    public ImageView imageTwoClear;
    public RelativeLayout imageThreeLayout;
    public ImageView imageThree;
    public ImageView imageThreeClear;

    public RelativeLayout uploadPictureLayout;
    public RelativeLayout addPictureLayout;

    public EditText contactEdit;
    public EditText contactNoEdit;
    public Button submitButton;

    /**
     * Despite the names, imageEngine holds the picker's UI style and cropEngine holds the image
     * loader. All four are set in start2 and handed to the picker in openPicker.
     */
    public PictureSelectorStyle imageEngine;
    public ImageEngine cropEngine;
    public CompressFileEngine compressEngine;
    public UriToFileTransformEngine resultLoader;

    public ResultCallback resultCallback;

    /**
     * Bound to the looper of the thread that builds the activity, so finish and the toasts run
     * there. Only what 20001 is handled. A reply with state code 0 counts as success; a null reply
     * or any other code shows the failure toast.
     */
    public Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 20001) {
                receiveBean = (ReportReceiveBean) msg.obj;
                if (receiveBean != null && receiveBean.getStateCode() == 0) {
                    ToastUtils.show(ReportActivity.this, "提交成功");
                    finish();
                    dismissLoadingPopup();
                } else {
                    // 提交失败
                    showSubmitFailed();
                }
            }
        }
    };

    /**
     * The last reply read by the handler. message is replaced for every response.
     */
    public ReportReceiveBean receiveBean;
    public Message message;

    @Override
    public void setupContentView() {
        setContentView(R.layout.activity_report);
    }

    @Override
    public void bindViews() {
        descEdit = findViewById(R.id.etReportDesc);
        wordCountView = findViewById(R.id.tvReportWordNum);
        imagesLayout = findViewById(R.id.llUploadImages);
        imageOneLayout = findViewById(R.id.rlUploadImgOne);
        imageOne = findViewById(R.id.ivUploadImgOne);
        imageOneClear = findViewById(R.id.ivUploadImgOneClear);
        imageTwoLayout = findViewById(R.id.rlUploadImgTwo);
        imageTwo = findViewById(R.id.ivUploadImgTwo);
        imageTwoClear = findViewById(R.id.ivUploadImgTwoClear);
        imageThreeLayout = findViewById(R.id.rlUploadImgThree);
        imageThree = findViewById(R.id.ivUploadImgThree);
        imageThreeClear = findViewById(R.id.ivUploadImgThreeClear);

        uploadPictureLayout = findViewById(R.id.rlUploadPicture);
        addPictureLayout = findViewById(R.id.rlAddPicture);

        contactEdit = findViewById(R.id.etContact);
        contactNoEdit = findViewById(R.id.etContactNo);
        submitButton = findViewById(R.id.btnSumbit);

        // All slots start hidden; refreshImages decides what shows once images exist.
        imagesLayout.setVisibility(View.GONE);
        imageOneLayout.setVisibility(View.GONE);
        imageTwoLayout.setVisibility(View.GONE);
        imageThreeLayout.setVisibility(View.GONE);
    }

    @Override
    public void start2() {
        // Builds the engines once, so every openPicker call reuses them.
        imageEngine = new PictureSelectorStyle();
        cropEngine = GlideImageLoader.getInstance();
        compressEngine = new ImageCompressor();
        // Copies a picked content:// item into the app sandbox (Android Q+)
        resultLoader = (context, srcPath, mimeType, call) -> {
            if (call != null) call.onCallback(srcPath, SandboxTransformUtils.copyPathToSandbox(context, srcPath, mimeType));
        };

        resultCallback = new ResultCallback();
    }

    /**
     * A pick beyond three is dropped silently. For example, with three paths held, a fourth call
     * changes nothing.
     */
    public final void addSelectedPath(String path) {
        if (selectedPaths != null && selectedPaths.size() < 3) selectedPaths.add(path);
    }

    /**
     * Keeps the first non-empty URL per name. The empty placeholder from uploadFileIfNeeded may be
     * overwritten, but a second real URL for the same name is not. An empty name is ignored.
     */
    public final void putUploadUrl(String imgName, String url) {
        if (TextUtils.isEmpty(imgName)) return;

        if (uploadedUrls == null) uploadedUrls = new HashMap<>();

        if (!uploadedUrls.containsKey(imgName) || TextUtils.isEmpty(uploadedUrls.get(imgName))) {
            uploadedUrls.put(imgName, url);
        }
    }

    /**
     * Single selection with direct return, so each pick hands one item to ResultCallback. GIF and
     * WEBP skip cropping, and a camera tile is offered.
     */
    public final void openPicker() {
        PictureSelector.create(this)
                .openGallery(SelectMimeType.ofImage())
                .setSelectorUIStyle(imageEngine)
                .setImageEngine(cropEngine)
                .setCompressEngine(compressEngine)
                .setSandboxFileEngine(resultLoader)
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
                .forResult(resultCallback);
    }

    /**
     * The remote key is package name, date folder and file name. For example, ".../abc.jpg"
     * becomes "<package>/<yyyy-MM-dd>/abc.jpg". On failure the placeholder stays empty, so the
     * next submit tap uploads this file again.
     */
    public final void uploadImage(final String path, AliOssStsTokenBean token) {
        if (TextUtils.isEmpty(path) || token == null) return;
        final String fileName = path.substring(path.lastIndexOf("/")+1);
        String remotePath = getPackageName() + "/" + DateUtils.formatDate(DateUtils.now(), dateFormat) + "/" + fileName;
        AliOssUtils.upload(this, "report", token, remotePath, path, new OssHandleCallback() {
            @Override
            public void onFailure(int type, OSSRequest request, Exception e) {
                super.onFailure(type, request, e);
                // 图片上传失败
                showSubmitFailed();
            }

            @Override
            public void onSuccess(OSSRequest request, OSSResult response) {
                super.onSuccess(request, response);
                if (request == null) return;
                // The request object is cast to PutObjectRequest to read the uploaded object
                // path. Each success then tries a submit, and only the last image to finish
                // actually sends.
                recordUploadUrl((PutObjectRequest) request, token);
                submitReport();
            }
        });
    }

    /**
     * Walks selectedPaths in order and returns on the first path whose file name has no non-empty
     * URL. Empty paths are skipped. For example, URLs a and b give "a,b,".
     */
    public final void submitReport() {
        StringBuilder imgUrlsBuilder = new StringBuilder();
        if (selectedPaths.size() > 0) {
            for (String path : selectedPaths) {
                if (!TextUtils.isEmpty(path)) {
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    if (uploadedUrls != null && uploadedUrls.containsKey(fileName) && !TextUtils.isEmpty(uploadedUrls.get(fileName)))
                        imgUrlsBuilder.append(uploadedUrls.get(fileName)).append(",");
                    else {
                        return;
                    }
                }
            }
        }

        // The header carries the platform, the current time, and a state value computed from that
        // same time.
        Map<String, String> header = new HashMap<>();
        long now = DateUtils.now();
        header.put("sys", "android");
        header.put("timestamp", "" + now);
        try {
            // The state value comes from NativeUtils through reflection, with the timestamp as its
            // argument. Any exception is swallowed and the header is sent without "state".
            Method method = NativeUtils.class.getDeclaredMethod("getObjConfigState", String.class);
            header.put("state", method.invoke(null, "" + now).toString());
        } catch (Exception e) {
        }

        Map<String, String> params = new HashMap<>();
        params.put("desc", descEdit.getText().toString());
        params.put("contact", contactEdit.getText().toString());
        params.put("contactNo", contactNoEdit.getText().toString());
        params.put("project", getPackageName());
        if (!TextUtils.isEmpty(imgUrlsBuilder.toString())) {
            // 去掉最后一个","
            String imgUrls = imgUrlsBuilder.toString().substring(0, imgUrlsBuilder.length() - 1);
            params.put("imgUrls", imgUrls);
        }

        // Type 0 marks the request; its result comes back through onResponse or onFailure.
        Call<ReportReceiveBean> call = apiService.reportReceive(header, params);
        request(call, 0);
    }

    @Override
    public void onResponse(Response response, int type, Object object) {
        super.onResponse(response, type, object);
        if (response.isSuccessful() && response.body() != null) {
            message = new Message();
            message.obj = response.body();
            if (response.body() instanceof ReportReceiveBean) message.what = 20001;
            handler.sendMessage(message);
        } else onFailure(null, type, object);
    }

    /**
     * Runs on the UI thread, so upload threads and storage callbacks can call it directly. It
     * hides the loading popup shown by the submit tap.
     */
    public final void showSubmitFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissLoadingPopup();
                ToastUtils.show(ReportActivity.this, "提交失败，请重试！");
            }
        });
    }

    @Override
    public void onFailure(Throwable throwable, int type, Object object) {
        super.onFailure(throwable, type, object);
        // 当网络请求失败时
        showSubmitFailed();
    }

    /**
     * Resets every slot and then reveals them by count. With two paths, slots one and two show,
     * the add tile hides and the upload tile stays. A third path also hides the upload tile. Each
     * image is decoded from its file path.
     */
    public final void refreshImages() {
        addPictureLayout.setVisibility(View.VISIBLE);
        imagesLayout.setVisibility(View.GONE);
        imageOneLayout.setVisibility(View.GONE);
        imageTwoLayout.setVisibility(View.GONE);
        imageThreeLayout.setVisibility(View.GONE);
        uploadPictureLayout.setVisibility(View.VISIBLE);
        if (selectedPaths.size() > 0) {
            imagesLayout.setVisibility(View.VISIBLE);
            addPictureLayout.setVisibility(View.GONE);
            imageOneLayout.setVisibility(View.VISIBLE);
            imageOne.setImageBitmap(BitmapFactory.decodeFile(selectedPaths.get(0)));
        }
        if (selectedPaths.size() > 1) {
            imageTwoLayout.setVisibility(View.VISIBLE);
            imageTwo.setImageBitmap(BitmapFactory.decodeFile(selectedPaths.get(1)));
        }
        if (selectedPaths.size() > 2) {
            imageThreeLayout.setVisibility(View.VISIBLE);
            imageThree.setImageBitmap(BitmapFactory.decodeFile(selectedPaths.get(2)));
            uploadPictureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The key is the object key's last segment, which matches the file name uploadImage used. The
     * URL is the token's base URL followed by the full object key.
     */
    public final void recordUploadUrl(PutObjectRequest result, AliOssStsTokenBean tokenBean) {
        if (result != null && !TextUtils.isEmpty(result.getObjectKey())) {
            String key = result.getObjectKey().substring(result.getObjectKey().lastIndexOf("/")+1);
            String url = tokenBean.getBaseUrl() + result.getObjectKey();
            putUploadUrl(key, url);
        }
    }

    /**
     * Fetches a token on a new thread, then uploads only when the file name has no non-empty URL
     * yet. A missing token ends this path with the failure toast.
     */
    public final void uploadFileIfNeeded(final String path) {
        if (TextUtils.isEmpty(path)) return;
        // 启动子线程上传
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean tokenBean = TokenUtils.getAliOssStsToken(ReportActivity.this, "report");
                if (tokenBean == null) {
                    // 获取上传授权失败
                    showSubmitFailed();
                    return;
                }
                // 尝试上传
                String fileName = path.substring(path.lastIndexOf("/") + 1);
                if (uploadedUrls == null || !uploadedUrls.containsKey(fileName) || TextUtils.isEmpty(uploadedUrls.get(fileName))) {
                    // 未上传过
                    putUploadUrl(fileName, "");
                    uploadImage(path, tokenBean);
                }
            }
        }).start();
    }

    @Override
    public void initRetrofit() {
        // Creates the apiService that submitReport calls.
        apiService = createApi("https://api.service.example/", BaseApiAskService.class, true);
    }

    @Override
    public void open() {
        setAppTitle(getString(R.string.my_report));

        titleView.setAppTitleBackground(ThemeUtils.getAttrColor(this, android.R.attr.statusBarColor));
        // A value of 0 means the status bar is not light, so the title text and icons are switched
        // to white.
        if (ThemeUtils.getAttrValue(this, android.R.attr.windowLightStatusBar) == 0) {
            // 如果不是浅色，就修改标题栏文字图标颜色为白色
            titleView.setAppTitleColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
            titleView.setIconColor(ContextCompat.getColor(this, cc.norsavio.viewlib.R.color.white));
        }

        // The submit button gets a theme-coloured background only when a primary colour string is
        // found; otherwise the layout's background stays.
        String primaryColor = ThemeUtils.getStringAttr(this, androidx.appcompat.R.attr.colorPrimary);
        if (!TextUtils.isEmpty(primaryColor)) {
            StateListDrawable drawable = new StateListDrawable();
            GradientDrawable defaultDrawable = new GradientDrawable();
            defaultDrawable.setColor(Color.parseColor(primaryColor));
            defaultDrawable.setCornerRadius(DensityUtils.dp2px(this, 5.0F));
            // The negative state id matches any state that is not pressed.
            drawable.addState(new int[]{-android.R.attr.state_pressed}, defaultDrawable);
            GradientDrawable pressedDrawable = new GradientDrawable();
            // Prefixing "b5" adds an alpha byte. For example, "#3F51B5" becomes "#b53F51B5", the
            // same colour at about 71% opacity.
            pressedDrawable.setColor(Color.parseColor(primaryColor.replace("#", "#b5")));
            pressedDrawable.setCornerRadius(DensityUtils.dp2px(this, 5.0F));
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            submitButton.setBackground(drawable);
        }
        selectedPaths = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Removing an entry shifts the later paths down before the redraw. For example, clearing
        // slot one with three images moves image two into slot one.
        if (v.getId() == R.id.ivUploadImgOneClear) {
            if (selectedPaths.size() > 0) {
                // This deletes the file on disk only when it lies in the app's own data folder,
                // so a photo picked from the gallery stays on the device.
                if (selectedPaths.get(0).startsWith(getFilesDir().getParent() + "/")) FileUtils2.deleteRecursively(selectedPaths.get(0));
                selectedPaths.remove(0);
                refreshImages();
            }
        } else if (v.getId() == R.id.ivUploadImgTwoClear) {
            if (selectedPaths.size() > 1) {
                if (selectedPaths.get(1).startsWith(getFilesDir().getParent() + "/")) FileUtils2.deleteRecursively(selectedPaths.get(1));
                selectedPaths.remove(1);
                refreshImages();
            }
        } else if (v.getId() == R.id.ivUploadImgThreeClear) {
            if (selectedPaths.size() > 2) {
                if (selectedPaths.get(2).startsWith(getFilesDir().getParent() + "/")) FileUtils2.deleteRecursively(selectedPaths.get(2));
                selectedPaths.remove(2);
                refreshImages();
            }
        } else if (v.getId() == R.id.rlUploadPicture) {
            openPicker();
        } else if (v.getId() == R.id.rlAddPicture) {
            openPicker();
        } else if (v.getId() == R.id.btnSumbit) {
            // The checks run in order, and the first one that fails shows its toast and stops the
            // submit.
            if (TextUtils.isEmpty(descEdit.getText())) ToastUtils.show(ReportActivity.this, "请输入举报内容");
            else if (TextUtils.isEmpty(contactEdit.getText())) ToastUtils.show(ReportActivity.this, "请输入联系姓名");
            else if (TextUtils.isEmpty(contactNoEdit.getText())) ToastUtils.show(ReportActivity.this, "请输入联系号码");
            else if (!PasswordValidator.isValidPhone(contactNoEdit.getText().toString())) ToastUtils.show(ReportActivity.this, "联系号码格式错误");
            else {
                // The loading popup is hidden either by the success handler or by
                // showSubmitFailed.
                showLoading("提交中...");
                if (selectedPaths.size() > 0) {
                    for (String path : selectedPaths) {
                        // Starts one thread per image, so uploads finish in any order, and each
                        // upload's success callback tries submitReport again.
                        uploadFileIfNeeded(path);
                    }
                }
                // Sends at once when there are no images or every image was uploaded by an
                // earlier tap; otherwise it returns and the last upload sends.
                submitReport();
            }
        }
    }

    @Override
    public void setupListeners() {
        // Shows the current length over 200. For example, 57 characters read "57/200"; the limit
        // is not enforced here.
        descEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                wordCountView.setText((TextUtils.isEmpty(s) ? 0 : s.length()) + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        imageOneClear.setOnClickListener(this);
        imageTwoClear.setOnClickListener(this);
        imageThreeClear.setOnClickListener(this);

        uploadPictureLayout.setOnClickListener(this);
        addPictureLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    /**
     * Receives picker results on each successful pick. A cancel leaves the selection unchanged.
     */
    public class ResultCallback implements OnResultCallbackListener<LocalMedia> {

        @Override
        public void onResult(ArrayList<LocalMedia> result) {
            // Each media item takes the first non-empty of the cut, real and content path. Items
            // where all three are empty are skipped.
            if (result != null && result.size() > 0) {
                for (LocalMedia media : result) {
                    String path = "";
                    if (media != null) {
                        if (!TextUtils.isEmpty(media.getCutPath())) {
                            path = media.getCutPath();
                        } else if (!TextUtils.isEmpty(media.getRealPath())) {
                            path = media.getRealPath();
                        } else if (!TextUtils.isEmpty(media.getPath())) {
                            path = media.getPath();
                        }
                    }
                    // Redraws after each added path, so the slots match selectedPaths even when
                    // several items arrive.
                    if (!TextUtils.isEmpty(path)) {
                        addSelectedPath(path);
                        refreshImages();
                    }
                }
            }
        }

        @Override
        public void onCancel() {

        }
    }
}
