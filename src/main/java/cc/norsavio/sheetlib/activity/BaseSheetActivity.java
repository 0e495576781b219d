/*
 * Hosts a spreadsheet editor drawn in a SheetWebView, and ties native panels, a sheet list, popups
 * and the soft keyboard to it. onCreate binds views, sets up the script path and starts loading
 * the sheet script, either from the files directory or through a background download, then runs
 * the subclass hooks. As SheetActionListener, it takes callbacks from the panels and from
 * SheetManager and mostly forwards them to the web view. Web-side callbacks update sheetNames,
 * sheetFlags and selection state on the UI thread. The shared flags webLoaded, editorReady and
 * sheetAddPending gate calls, and the *WhenReady methods re-post themselves through mainHandler
 * until the web side is ready.
 */
package cc.norsavio.sheetlib.activity;

import app.util.DensityUtils;
import app.util.FileUtils2;
import app.util.StringEncryptor;
import app.util.ToastUtils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sheetlib.R;
import cc.norsavio.sheetlib.view.SheetActionListener;
import cc.norsavio.sheetlib.view.SheetBaseFormulaView;
import cc.norsavio.sheetlib.view.SheetBaseView;
import cc.norsavio.sheetlib.view.SheetFormulaView;
import cc.norsavio.sheetlib.web.SheetWebView;
import cc.norsavio.viewlib.view.BottomHandleListView;

import com.lxj.xpopup.core.BasePopupView;

import com.lxj.xpopup.interfaces.OnInputConfirmListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import options.DefaultFontOptions;
import keyboard.KeyboardUtils;
import manager.SheetManager;
import com.lxj.xpopup.XPopup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSheetActivity extends AppCompatActivity implements BottomHandleListView.OnBottomHandleListener, SheetActionListener {
    public BasePopupView popup;
    public ActivityResultLauncher formulaLauncher;
    public JSONArray sheetInfos;
    public JSONArray sheetFlags;
    public List<String> sheetNames;
    public JSONObject selectionInfo;

    public RelativeLayout containerLayout;
    public SheetBaseView cellView;
    public SheetBaseView sheetListView;
    public SheetBaseView mainSheetView;
    public SheetBaseView styleTypeView;
    public SheetWebView sheetWebView;
    public InputMethodManager inputMethodManager;
    public LinearLayout webContainer;
    public RelativeLayout webViewLayout;

    public SheetBaseFormulaView formulaView;
    public SheetBaseView fontStyleView;
    public SheetBaseView cellStyleView;
    public SheetBaseView cellSettingView;
    public SheetBaseView addImageView;
    public TextView zoomScaleText;
    public RelativeLayout bottomToolbar;
    public RelativeLayout bottomToolbarContainer;
    /**
     * Subtracted, converted to pixels, from the screen height in initManagers to give
     * availableHeight.
     */
    public int toolbarHeightDp = 178;
    /**
     * Pixel height that resizeWebLayout compares against the web area's current height.
     */
    public int availableHeight = 0;
    public BottomHandleListView bottomHandleList;
    public String jsDirPath;
    public String filesPath;
    public String sheetScriptPath;
    /**
     * Upper bound on sheets checked by addSheet. setMaxSheetCount replaces it.
     */
    public int maxSheetCount = 9;
    /**
     * Index of the sheet last tapped in the list, or -1 before any tap. Rename and delete act on
     * this index.
     */
    public int selectedSheetPos = -1;
    /**
     * Last index reported by setActiveTab. setSheetIndex skips forwarding this same index, so a
     * switch the web side already reported is not sent back to it.
     */
    public int pendingSheetIndex = -1;
    /**
     * Becomes true when onScriptLoaded reports the script path as loaded, or when downloadScript
     * gives up. Either way the *WhenReady pollers stop waiting.
     */
    public Boolean webLoaded = false;
    public Handler mainHandler;
    /**
     * Only onEditorReady(true) sets this, and nothing in this class resets it to false.
     */
    public Boolean editorReady = false;
    /**
     * Debounce for addSheet. It is cleared by message 10001, sent 1500 ms after addSheet or 100
     * ms after setActiveTab, whichever is handled first.
     */
    public Boolean sheetAddPending = false;
    /**
     * Last gap measured between the root view's height and the bottom of the visible frame. A gap
     * above 250 px is treated as the keyboard being open.
     */
    public int keyboardHeight = 0;
    public ViewTreeObserver.OnGlobalLayoutListener keyboardListener;

    /**
     * The handler uses the looper of the thread that constructs the activity, normally the main
     * thread, so posted runnables may touch views.
     */
    public BaseSheetActivity() {
        mainHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                int id = msg.what;
                // Message 10001 only ever clears the add-sheet debounce flag.
                if (id == 10001) {
                    sheetAddPending = false;
                }
            }
        };
        // Watches layout passes to detect the soft keyboard. For example, a 2400 px root with a
        // visible frame ending at 1500 gives a gap of 900, which counts as open.
        keyboardListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                try {
                    Rect rect = new Rect();
                    webContainer.getWindowVisibleDisplayFrame(rect);
                    int rootViewHeight = webContainer.getRootView().getHeight();
                    int resetHeight = rootViewHeight - rect.bottom;
                    if (resetHeight > 250) {
                        // The return skips the update at the end, so while the keyboard stays open
                        // keyboardHeight keeps its first measured value. Only a closed-to-open
                        // change runs the steps below.
                        if (keyboardHeight > 250) return;
                        // Stores the height, scrolls the current cell into view, and collapses the
                        // toolbar so the keyboard replaces any open panel.
                        KeyboardUtils.saveKeyboardHeight(BaseSheetActivity.this, resetHeight);
                        scrollToCell();
                        restoreLayoutDelayed(250);
                    } else {
                        // With the keyboard closed, the style bar's KEYBOARD tool is shown as
                        // inactive.
                        setStyleTypeView(SheetBaseView.SheetToolAction.KEYBOARD, false);
                    }
                    keyboardHeight = resetHeight;
                } catch (Exception e) {
                }
            }

        };
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The order matters: sheetWebView must be bound before initManagers can load a cached
        // script into it, and subclass hooks see bound views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_sheet);
        bindViews();
        initManagers();
        initSheetData();
        initLayout();
        registerListeners();
    }

    @Override
    protected void onDestroy() {
        if (SheetManager.getInstance().listener == this) {
            SheetManager.getInstance().setOnSheetListener(null);
        }
        super.onDestroy();
    }

    private void registerListeners() {
        SheetManager.getInstance().setOnSheetListener(this);
        // Registered last because webContainer exists only after bindViews.
        webContainer.getViewTreeObserver().addOnGlobalLayoutListener(keyboardListener);
        registerBackCallback();
    }

    private void registerBackCallback() {
        // The callback is always enabled, so every back press goes to close() and the default back
        // handling never runs.
        getOnBackPressedDispatcher().addCallback(BaseSheetActivity.this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                close();
            }
        });
    }
    private void initManagers() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // For example, a 2400 px screen at density 3 minus 534 px of toolbar and an 80 px status
        // bar gives 1786.
        availableHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels - DensityUtils.dp2px(this, toolbarHeightDp)) - DensityUtils.getStatusBarHeight();
        initScriptPaths();
        downloadScript();
        // registerForActivityResult has to run before the activity starts, which calling it from
        // onCreate satisfies.
        registerFormulaResult();
    }

    private void registerFormulaResult() {
        formulaLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) { onFormulaResult(result);
                    }
                }
        );
    }

    private void initScriptPaths() {
        filesPath = BaseSheetActivity.this.getFilesDir().getPath();
        jsDirPath = filesPath + "/assets/norsavio/sheet/js/";
        // The cached file's name is built from StringEncryptor.encrypt of the remote object key
        // plus ".js", and downloadScript writes to this same path.
        sheetScriptPath = jsDirPath + StringEncryptor.encrypt("js/sheet/1.0.0/android/sheet.min.js") + ".js";
        if (!FileUtils2.isExistingDirectory(jsDirPath)) {
            FileUtils2.prepareParentDir(jsDirPath);
        }
    }

    /**
     * Panel fields are read after initWebView runs, so a subclass must assign them by then, either
     * in its constructor or in initWebView. Null panels are simply not added.
     */
    private void bindViews() {
        containerLayout = this.findViewById(R.id.rlContainer);
        webContainer = this.findViewById(R.id.llWebContainer);
        webViewLayout = this.findViewById(R.id.rlWebView);
        sheetWebView = this.findViewById(R.id.sheetWebview);
        zoomScaleText = this.findViewById(R.id.tvZoomScale);
        bottomToolbar = this.findViewById(R.id.rlBottomToolbar);
        bottomToolbarContainer = this.findViewById(R.id.rlBottomToolbarContainer);

        initWebView();
        sheetWebView.setFocusable(false);
        if (styleTypeView != null) {
            // Index 1 requires webContainer to already have a child. If all four views are set and
            // the layout's first child is W, the front of the container ends as mainSheetView,
            // sheetListView, W, cellView, styleTypeView.
            webContainer.addView(styleTypeView, 1);
            styleTypeView.setOnSheetListener(this);
        }
        if (cellView != null) {
            webContainer.addView(cellView, 1);
            cellView.setOnSheetListener(this);
        }
        if (sheetListView != null) {
            webContainer.addView(sheetListView, 0);
            sheetListView.setOnSheetListener(this);
        }
        if (mainSheetView != null) {
            webContainer.addView(mainSheetView, 0);
            mainSheetView.setOnSheetListener(this);
        }
        // One params object is shared by every bottom panel, so each one fills the width and wraps
        // its height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (fontStyleView != null) {
            fontStyleView.setLayoutParams(params);
            bottomToolbarContainer.addView(fontStyleView);
            fontStyleView.setOnSheetListener(this);
        }
        if (cellStyleView != null) {
            cellStyleView.setLayoutParams(params);
            bottomToolbarContainer.addView(cellStyleView);
            cellStyleView.setOnSheetListener(this);
        }
        if (cellSettingView != null) {
            cellSettingView.setLayoutParams(params);
            bottomToolbarContainer.addView(cellSettingView);
            cellSettingView.setOnSheetListener(this);
        }
        if (addImageView != null) {
            addImageView.setLayoutParams(params);
            bottomToolbarContainer.addView(addImageView);
            addImageView.setOnSheetListener(this);
        }
        // Defaults are created only when a subclass has not already supplied its own formula view
        // or handle list.
        if (formulaView == null) formulaView = new SheetFormulaView(this);
        formulaView.setOnSheetListener(this);
        if (bottomHandleList == null) {
            bottomHandleList = new BottomHandleListView(BaseSheetActivity.this);
            bottomHandleList.setHandleList(DefaultFontOptions.defaultHandleList);
        }
        bottomHandleList.setOnBottomHandleListener(BaseSheetActivity.this);
    }

    private void toggleKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    private void hideKeyboard() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                // If no view has focus, the resulting exception is swallowed and nothing is
                // hidden.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Pins the web area to a fixed pixel height with weight 0, so that showing a bottom panel does
     * not resize it, and sizes the toolbar to the navigation bar height. For example, with the
     * keyboard closed, a 1900 px web area, availableHeight 1786 and a 130 px nav bar, the web area
     * becomes 1770. restoreLayoutDelayed undoes this by giving the web area weight 1 again.
     */
    private void resizeWebLayout() {
        LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, KeyboardUtils.getSavedKeyboardHeight(BaseSheetActivity.this));
        bottomToolbar.setLayoutParams(toolbarParams);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        if (keyboardHeight < 250 && webViewLayout.getHeight() >= availableHeight) {
            webParams.height = webViewLayout.getHeight() - KeyboardUtils.getSavedKeyboardHeight(BaseSheetActivity.this);
        } else {
            webParams.height = webViewLayout.getHeight();
        }
        webParams.weight = 0;
        webViewLayout.setLayoutParams(webParams);
        hideKeyboard();
    }

    /**
     * 显示目标样式面板，目标与当前相同时切换软键盘
     */
    public final void switchStyleView(SheetBaseView.SheetToolAction current, SheetBaseView.SheetToolAction target) {
        // Every panel is hidden first, so at most the target panel ends up visible.
        hideSheetViews();
        if (current == target) {
            toggleKeyboard();
        } else {
            setStyleTypeView(target, true);
            resizeWebLayout();
            // Targets other than the four panels, such as KEYBOARD, only update the style bar and
            // the layout.
            switch (target) {
                case FONTSTYLE:
                    if (fontStyleView != null) fontStyleView.setVisibility(View.VISIBLE);
                    break;
                case CELLSTYLE:
                    if (cellStyleView != null) cellStyleView.setVisibility(View.VISIBLE);
                    break;
                case CELLSETTING:
                    if (cellSettingView != null) cellSettingView.setVisibility(View.VISIBLE);
                    break;
                case ADDIMAGE:
                    if (addImageView != null) addImageView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    }

    public final void setStyleTypeView(SheetBaseView.SheetToolAction action, Boolean visible) {
        if (styleTypeView != null) {
            styleTypeView.updateTools(action, visible);
        }
    }

    /**
     * The toolbar collapses to 0 height at once. After 50 ms the panels hide and the style bar
     * marks KEYBOARD active, and after the given delay (250 ms from the keyboard listener) the web
     * area gets weight 1 so it fills the space above the keyboard.
     */
    private void restoreLayoutDelayed(long delay) {
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        bottomToolbar.setLayoutParams(webParams);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideSheetViews();
                setStyleTypeView(SheetBaseView.SheetToolAction.KEYBOARD, true);
            }
        }, 50);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                webParams.weight = 1;
                webViewLayout.setLayoutParams(webParams);
            }
        }, delay);
    }

    private void hideSheetViews() {
        if (fontStyleView != null) fontStyleView.setVisibility(View.GONE);
        if (cellStyleView != null) cellStyleView.setVisibility(View.GONE);
        if (cellSettingView != null) cellSettingView.setVisibility(View.GONE);
        if (addImageView != null) addImageView.setVisibility(View.GONE);
    }

    public void requestSheetData() {
        sheetWebView.getSheetData();
    }
    public void setSheetCell(String cellId, String data) {
        sheetWebView.setCellImage(cellId, data);
    }
    public void deleteSheet(int index) {
        sheetWebView.setSheetDelete(index);
    }
    public void renameSheet(int index, String name) {
        sheetWebView.setSheetName(index, name);
    }
    /**
     * Re-posts itself every 50 ms until webLoaded, with no retry limit. It relies on
     * downloadScript or onScriptLoaded setting the flag, and meanwhile it shows the title on the
     * handle list.
     */
    public void setCellStyleWhenReady(String tag, String title) {
        if (webLoaded) {
            sheetWebView.importData(tag, title);
        } else {
            if (bottomHandleList != null) bottomHandleList.setHandleTitle(title);
            mainHandler.postDelayed(() -> setCellStyleWhenReady(tag, title), 50);
        }
    }
    public void setFontWhenReady(String fontKey, String title) {
        if (webLoaded) {
            sheetWebView.setThemeColor(fontKey, title);
        } else {
            mainHandler.postDelayed(() -> setFontWhenReady(fontKey, title), 20);
        }
    }
    public void setCellFormatWhenReady(int formatType, String tag, String title) {
        if (webLoaded) {
            sheetWebView.create(formatType, tag, title);
        } else {
            // The tab menu is titled with the sheet's name (tag), as in setCellStyleWhenReady,
            // not with its data.
            if (bottomHandleList != null) bottomHandleList.setHandleTitle(tag);
            mainHandler.postDelayed(() -> setCellFormatWhenReady(formatType, tag, title), 50);
        }
    }
    /**
     * This one waits on editorReady instead of webLoaded, and only onEditorReady(true) can release
     * it.
     */
    public void setCellWhenReady(String cellTag, String value) {
        if (editorReady) {
            sheetWebView.replaceCellImage(cellTag, value);
        } else {
            mainHandler.postDelayed(() -> setCellWhenReady(cellTag, value), 50);
        }
    }
    public final void showFormulaDialog(String cellId) {
        // The single formulaView instance is reused each time, retagged with the new cell. The
        // popup stays open on outside touches and moves up with the keyboard it opens.
        formulaView.setFormulaTag(cellId);
        new XPopup.Builder(BaseSheetActivity.this)
                .hasShadowBg(false)
                .dismissOnTouchOutside(false)
                .autoOpenSoftInput(true)
                .enableDrag(true)
                .moveUpToKeyboard(true)
                .asCustom(formulaView)
                .show();
    }
    public void saveSheet(String imagePaths) {
        sheetWebView.save(imagePaths);
    }
    public void setCellFormula(String cellId, String value) {
        sheetWebView.formula(cellId, value);
    }

    public abstract void initSheetData();

    public abstract void initLayout();

    public abstract void initWebView();

    public final void downloadScript() {
        File file = new File(sheetScriptPath);
        // A cached script is loaded right away on the calling thread, which is the main thread
        // when called from onCreate.
        if (file.exists()) {
            loadScript(sheetScriptPath);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = null;
                    // 通过反射获取OSS凭证并下载脚本
                    Method getTokenMethod = AliOssUtils.class.getDeclaredMethod("getToken", Context.class, String.class, Boolean.class);
                    // The token is requested through reflection. If it is null,
                    // TokenUtils.getToken is called and, when that returns non-null,
                    // AliOssUtils.getToken is retried exactly once.
                    Object tokenBean = getTokenMethod.invoke(null, BaseSheetActivity.this, "assets", Boolean.TRUE);
                    if (tokenBean == null) {
                        Object fallbackToken = TokenUtils.class.getDeclaredMethod("getToken", Context.class, String.class, String.class, int.class, int.class)
                                .invoke(null, BaseSheetActivity.this, "aliyun", "assets", 0, 0);
                        if (fallbackToken != null)
                            tokenBean = getTokenMethod.invoke(null, BaseSheetActivity.this, "assets", Boolean.TRUE);
                    }
                    if (tokenBean != null) {
                        is = (InputStream) AliOssUtils.class.getDeclaredMethod("down", Context.class, String.class, AliOssStsTokenBean.class, String.class)
                                .invoke(null, BaseSheetActivity.this, "assets", tokenBean, "js/sheet/1.0.0/android/sheet.min.js");
                        if (is != null) {
                            // The stream is copied in 1 KB chunks to a temporary file, which is
                            // moved to sheetScriptPath only once the copy is complete.
                            File tmpFile = new File(sheetScriptPath + ".tmp");
                            try (InputStream in = is; FileOutputStream fos = new FileOutputStream(tmpFile)) {
                                byte[] buffer = new byte[1024];
                                int count = 0;
                                while ((count = in.read(buffer)) != -1) {
                                    fos.write(buffer, 0, count);
                                }
                            } catch (Exception e) {
                                tmpFile.delete();
                                throw e;
                            }
                            if (!tmpFile.renameTo(file)) tmpFile.delete();
                        }
                    }
                    // The file is checked again after the attempt: if it exists, loadScript runs
                    // on this worker thread. Otherwise webLoaded is forced true so that pollers
                    // stop waiting.
                    if (file.exists()) {
                        loadScript(sheetScriptPath);
                    } else {
                        webLoaded = true;
                    }
                } catch (Exception e) {
                    // Any reflection or I/O exception also releases the pollers.
                    webLoaded = true;
                }
            }
        }).start();
    }

    public void loadScript(String flag) {
        sheetWebView.loadScript(flag);
    }
    public void showToast(String msg) {
        // Null or empty messages are dropped. Posting to the UI thread lets any thread call this.
        if (TextUtils.isEmpty(msg)) return;
        BaseSheetActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(BaseSheetActivity.this, msg);
            }
        });
    }
    public void showConfirmDialog(String title, String content, String cancelText, String confirmText, int color, boolean bottom, int code) {
        // bottom is passed through as the task's cancelable argument. After 800 ms the status bar
        // is set back to the same colour DialogShowListener applies.
        runOnUiThread(new ConfirmDialogTask(this, color, title, content, cancelText, confirmText, code, bottom));
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                XPopup.setPrimaryColor(Color.parseColor("#282828"));
            }
        }, 800);
    }
    public void onDialogConfirm(int code) {
        // Code 10004 comes from the delete prompt in onItemSelected, and confirming it deletes
        // the sheet at selectedSheetPos.
        if (code == 10004) {
            deleteSheet(selectedSheetPos);
        }
    }
    /**
     * Empty by default, so cancelling does nothing unless a subclass overrides this.
     */
    public void onDialogCancel(int code, String text) {
    }
    public void loadSheetNames() {
        // Re-checks every 10 ms, with no limit, until both sheetInfos and sheetFlags (the latter
        // set by onSheetFlags) are non-empty.
        if ((sheetInfos == null || sheetInfos.length() == 0) || (sheetFlags == null || sheetFlags.length() == 0)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadSheetNames();
                }
            }, 10);
            return;
        }
        // Names are built only once, while sheetNames is null. Later changes come through
        // setActiveTab, onSheetRenamed and onSheetRemoved.
        if (sheetNames == null) {
            sheetNames = new ArrayList<>();
            try {
                for (int i = 0, len = sheetFlags.length(); i < len; i++) {
                    // The first flag of 0 ends the scan, and entries without a name are skipped.
                    // For example, flags [1,1,0,1] with names A to D give [A, B]. A JSONException
                    // keeps whatever was collected so far.
                    if (sheetFlags.getInt(i) == 0) break;
                    if (sheetInfos.length() > i && sheetInfos.getJSONObject(i) != null && sheetInfos.getJSONObject(i).has("name")) {
                        sheetNames.add(sheetInfos.getJSONObject(i).getString("name"));
                    }
                }
            } catch (JSONException e) {
            }
            BaseSheetActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sheetListView.setListDatas(sheetNames);
                }
            });
        }
    }

    /**
     * Requires sheetNames to be loaded and selectedSheetPos to be a valid index, since the current
     * name is read to prefill the input.
     */
    public final void showRenameDialog() {
        popup = new XPopup.Builder(BaseSheetActivity.this).isDestroyOnDismiss(false).
                dismissOnTouchOutside(false)
                .dismissOnBackPressed(false)
                .autoOpenSoftInput(true)
                .asInputConfirm("Sheet名称", "",
                        sheetNames.get(selectedSheetPos),
                        "Sheet名称",
                        new OnInputConfirmListener() {
                            @Override
                            public void onConfirm(String text) {
                                if (TextUtils.isEmpty(text)) {
                                    showToast("请输入Sheet名称");
                                    return;
                                }
                                // Rejects a name held by another sheet but allows the current one.
                                // For example, with [A, B] and A selected, "B" is refused, while
                                // "A " passes, closes the popup and, once trimmed, counts as
                                // unchanged, so no rename happens.
                                if (sheetNames.contains(text) && (!text.trim().equals(sheetNames.get(selectedSheetPos)))) {
                                    showToast("Sheet名称已存在");
                                    return;
                                }
                                if (popup != null) popup.dismiss();
                                if (text.trim().equals(sheetNames.get(selectedSheetPos)))
                                    return;
                                // The untrimmed text is what gets sent to the web view.
                                renameSheet(selectedSheetPos, text);
                            }
                        }, null, 0, 15).show();
    }

    public void onFormulaResult(ActivityResult result) {
        if (result == null || result.getData() == null) return;
        Intent data = result.getData();
        // Only result code 10001 with a non-empty "tag" extra reopens the formula popup for that
        // cell. Any other result is ignored.
        if (result.getResultCode() == 10001) {
            String cell = data.getStringExtra("tag");
            if (!TextUtils.isEmpty(cell)) {
                showFormulaDialog(cell);
            }
        }
    }

    /**
     * Each override below takes its effect from the sheetWebView method it calls, whatever the
     * override is named.
     */
    @Override
    public void redo() {
        sheetWebView.redo();
    }

    @Override
    public void undo() {
        sheetWebView.undo();
    }

    @Override
    public void setBold() { // 加粗
        sheetWebView.setBold();
    }

    @Override
    public void moveToNextCell() {
        sheetWebView.setNextCell();
    }

    @Override
    public void setUnderline() {
        sheetWebView.setUnderline();
    }

    @Override
    public void setItalic() { // 斜体
        sheetWebView.setItalic();
    }

    @Override
    public void deleteCellImage() {
        sheetWebView.delCellImage();
    }

    @Override
    public void clearCell() { // 清空
        sheetWebView.clearCell();
    }

    @Override
    public void cancelEnter() {
        sheetWebView.cancelEnter();
    }

    @Override
    public void deleteColumn() {
        sheetWebView.deleteColumn();
    }

    @Override
    public void setVerticalTop() { // 靠上
        sheetWebView.setVerticalTop();
    }

    @Override
    public void setVerticalCenter() { // 居中
        sheetWebView.setVerticalCenter();
    }

    @Override
    public void setVerticalBottom() { // 靠下
        sheetWebView.setVerticalBottom();
    }

    @Override
    public void setJustifyLeft() { // 左对齐
        sheetWebView.setJustifyLeft();
    }

    @Override
    public void setJustifyCenter() { // 居中对齐
        sheetWebView.setJustifyCenter();
    }

    @Override
    public void setJustifyRight() { // 右对齐
        sheetWebView.setJustifyRight();
    }

    @Override
    public void unmergeCells() { // 取消合并
        sheetWebView.cancelRangeMerge();
    }

    @Override
    public void setEnter() {
        sheetWebView.setEnter();
    }

    @Override
    public void deleteRow() { // 删除行
        sheetWebView.deleteRow();
    }

    @Override
    public void toggleSoftKeyboard() {
        toggleKeyboard();
    }

    @Override
    public void scrollToCell() { // 滚动单元格
        sheetWebView.scrollCell();
    }

    @Override
    public void mergeCells() { // 合并单元格
        sheetWebView.setRangeMerge();
    }

    @Override
    public void openFormulaPicker() {
        // Does nothing until the editor reports ready. The result comes back through
        // onFormulaResult.
        if (editorReady) {
            Intent intent = new Intent(BaseSheetActivity.this, SheetFormulaActivity.class);
            formulaLauncher.launch(intent);
        }
    }

    @Override
    public void setFontSize(int size) {
        sheetWebView.setFontSize(size);
    }

    @Override
    public void setZoom(float size) {
        BaseSheetActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The percent is rounded up and snapped to 100 between 98 and 101. For example,
                // 1.005 becomes 101 and then shows as 100, while 1.25 shows as 125.
                int zoom = (int) (Math.ceil((size * 100)));
                zoom = zoom > 97 && zoom < 102 ? 100 : zoom;
                zoomScaleText.setText(zoom + "%");
                sheetWebView.setScale(size);
            }
        });
    }

    @Override
    public void setMaxSheetCount(int count) {
        maxSheetCount = count;
    }

    @Override
    public void onSheetRemoved(int index) {
        // The bounds check runs on the calling thread, and the removal runs on the UI thread.
        // sheetNames must already be loaded.
        if (index >= 0 && index < sheetNames.size()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sheetNames.remove(index);
                    // The previous sheet is selected, or sheet 0 when the first one was removed.
                    // For example, removing index 2 selects 1.
                    sheetListView.setSelectPos(index > 0 ? index - 1 : index);
                }
            });
        }
    }

    @Override
    public void onListItemClick(int position) {
        selectedSheetPos = position;
        // This is skipped inside setSheetIndex when position equals pendingSheetIndex.
        setSheetIndex(position);
        if (bottomHandleList != null) {
            if (keyboardHeight > 250) {
                hideKeyboard();
            }
            // The handle menu opens 100 ms later, after any keyboard hide request.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    new XPopup.Builder(BaseSheetActivity.this).asCustom(bottomHandleList).show();
                }
            }, 100);
        }
    }

    @Override
    public void onItemSelected(int position) {
        // The sheet-tab menu (opened by onListItemClick) sends 10001 for rename and 10004 for
        // delete. The delete confirmation carries 10004 back to onDialogConfirm.
        if (position == 10001) {
            showRenameDialog();
        } else if (position == 10004) {
            if (sheetNames.size() <= 1) {
                showToast("Sheet表仅一张无法删除！");
                return;
            }
            if (selectedSheetPos < sheetNames.size()) {
                showConfirmDialog("删除提醒", "确定删除当前Sheet表吗？", "取消", "删除", Color.parseColor("#fd3456"), false, 10004);
            }
        }
    }

    @Override
    public void addSheet() {
        // Ignored until the editor is ready, sheet data is loaded and the previous request has
        // cleared.
        if (!editorReady || sheetAddPending || sheetNames == null || sheetInfos == null || sheetInfos.length() <= 0)
            return;
        sheetAddPending = true;
        if (sheetNames.size() < maxSheetCount) {
            // Asking for the index one past the last sheet adds a sheet. For example, with 3
            // sheets and a maximum of 9, this calls setSheetIndex(3).
            setSheetIndex(sheetNames.size());
        } else
            showToast("Sheet表最多创建" + maxSheetCount + "张");
        // The debounce is set and cleared even when the limit is reached, so the limit toast
        // repeats at most once every 1.5 s.
        mainHandler.sendEmptyMessageDelayed(10001, 1500);
    }

    @Override
    public void toggleCellStylePanel(SheetBaseView.SheetToolAction action) {
        // If the current action is already CELLSTYLE, switchStyleView toggles the keyboard instead
        // of showing the panel.
        switchStyleView(action, SheetBaseView.SheetToolAction.CELLSTYLE);
    }

    @Override
    public void updateStyles(JSONObject data) {
        BaseSheetActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cellStyleView.setStyles(data);
            }
        });
    }

    @Override
    public void toggleImagePanel(SheetBaseView.SheetToolAction action) {
        switchStyleView(action, SheetBaseView.SheetToolAction.ADDIMAGE);
    }

    @Override
    public void onEditorReady(Boolean status) {
        // false is ignored, so once set, readiness stays true.
        if (status) editorReady = status;
    }

    @Override
    public void onSelectionReset(Boolean status) {
        if (status) {
            BaseSheetActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cellView.reset();
                    cellStyleView.setStyles(null);
                }
            });
        }
    }

    @Override
    public void onScaleState(String status) {
        if (!editorReady || TextUtils.isEmpty(status)) return;
        // "BEGINSCALE" shows the zoom label. Any other non-empty status hides it 500 ms later, and
        // only if it is visible.
        if (status.equals("BEGINSCALE")) {
            if (zoomScaleText.getVisibility() == View.GONE)
                zoomScaleText.setVisibility(View.VISIBLE);
        } else {
            if (zoomScaleText.getVisibility() == View.VISIBLE) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zoomScaleText.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }
    }

    @Override
    public void setFormulaFrozen(Boolean status) {
    }

    @Override
    public void setSheetName(String name) {
    }

    @Override
    public void setFrozen(Boolean status) {
    }

    @Override
    public void toggleCellSettingPanel(SheetBaseView.SheetToolAction action) {
        switchStyleView(action, SheetBaseView.SheetToolAction.CELLSETTING);
    }

    @Override
    public void onSelection(JSONObject data) {
        selectionInfo = data;
    }

    @Override
    public void onSheetRenamed(JSONObject data) {
        if (data == null) return;
        BaseSheetActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Renames the entry at index and selects it. The name must be non-empty, and
                    // the index must already be within sheetNames.
                    if (data.has("index") && data.has("name") && !TextUtils.isEmpty(data.getString("name"))) {
                        int index = data.getInt("index");
                        sheetNames.set(index, data.getString("name"));
                        sheetListView.setSelectPos(index);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    @Override
    public void onCellValue(String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cellView.setSelectedCellValue(text);
            }
        });
    }

    @Override
    public void setCellValue(String text) {
        sheetWebView.setCellValue(text);
    }

    @Override
    public void setCellBackgroundColor(String text) {
        sheetWebView.setBackgroundColor(text);
    }

    @Override
    public void setStrikeThrough() { // 删除线
        sheetWebView.setStrikeThrough();
    }

    @Override
    public void insertRow(int mode, int count) {
        sheetWebView.insertRow(mode, count);
    }

    @Override
    public void onScriptLoaded(JSONObject data) {
        try {
            // Handles the web side's load report. webLoaded changes only when the target matches
            // sheetScriptPath, ignoring case, and malformed data is swallowed.
            if (data == null || !data.has("target") || !data.has("loaded")) return;
            String target = data.getString("target");
            if (TextUtils.isEmpty(target)) return;
            if (target.toLowerCase().equals(sheetScriptPath.toLowerCase())) {
                webLoaded = data.getBoolean("loaded");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSheetFlags(JSONArray data) {
        sheetFlags = data;
    }

    @Override
    public void setFontColor(String text) {
        sheetWebView.setFontColor(text);
    }

    @Override
    public void setExtraData(JSONObject data) {
    }

    @Override
    public void setReadOnly(Boolean status) {
    }

    @Override
    public void setWrapText(Boolean status) {
    }

    @Override
    public void onCellName(String text) {
        if (!TextUtils.isEmpty(text)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cellView.setSelectCellTag(text);
                }
            });
        }
    }

    @Override
    public void setGridVisible(Boolean status) {
    }

    @Override
    public void onBorderChanged(String cellType, int row, String name) {
        sheetWebView.setRangeBorder(cellType, row, name);
    }

    @Override
    public void setMergeCells(JSONObject form) {
    }

    /**
     * Unlike bindViews, this assumes all five panels are set.
     */
    @Override
    public void onStyles(JSONObject styles) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fontStyleView.setStyles(styles);
                cellStyleView.setStyles(styles);
                cellSettingView.setStyles(styles);
                addImageView.setStyles(styles);
                mainSheetView.setStyles(styles);
            }
        });
    }

    @Override
    public void insertColumn(int mode, int count) {
        sheetWebView.insertColumn(mode, count);
    }

    @Override
    public void setActiveTab(int index) {
        // Recorded at once, before the UI post, so that setSheetIndex will not echo this index
        // back to the web view.
        pendingSheetIndex = index;
        BaseSheetActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An index within sheetInfos either selects an existing name or appends that
                // sheet's name. For example, with [A, B, C] and index 3 named D, the list becomes
                // [A, B, C, D] with 3 selected.
                if (sheetNames != null && sheetInfos != null && sheetInfos.length() > index) {
                    if (sheetNames.size() > index) {
                        sheetListView.setSelectPos(index);
                    } else {
                        try {
                            if (sheetInfos.getJSONObject(index).has("name")) {
                                sheetNames.add(sheetInfos.getJSONObject(index).getString("name"));
                                sheetListView.setSelectPos(index);
                            }
                        } catch (JSONException e) {
                        }
                    }
                    // Clears sheetAddPending after 100 ms, ahead of addSheet's 1500 ms fallback.
                    // An out-of-range index leaves the flag to that fallback.
                    mainHandler.sendEmptyMessageDelayed(10001, 100);
                }
            }
        });
    }

    @Override
    public void onEditCell(String status) {
        BaseSheetActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only opens the keyboard, since toggling while it is open would close it.
                if (keyboardHeight < 250) toggleKeyboard();
            }
        });
    }

    @Override
    public void applyFormula(String cellId, String formula) {
        if (TextUtils.isEmpty(cellId) || TextUtils.isEmpty(formula)) return;
        // For example, ("B2", "sum(a1:a3)") is sent as ("b2", "SUM(A1:A3)").
        setCellFormula(cellId.toLowerCase(), formula.toUpperCase());
    }

    @Override
    public void toggleFontStylePanel(SheetBaseView.SheetToolAction action) {
        switchStyleView(action, SheetBaseView.SheetToolAction.FONTSTYLE);
    }

    @Override
    public void setSheetIndex(int index) {
        // After setActiveTab(2), a request for index 2 is not forwarded until a different tab is
        // reported.
        if (index != pendingSheetIndex) sheetWebView.setSheetIndex(index);
    }

    @Override
    public void setPrintable(Boolean status) {
    }

    @Override
    public void setHideMode(SheetBaseView.SheetToolAction action) {
    }

    @Override
    public void setToolMode(SheetBaseView.SheetToolAction action) {
    }

    @Override
    public void setNavHeight(int height) {
    }

    @Override
    public void setColumnWidth(int width) {
    }

    @Override
    public void onAttachResume() {
    }

    @Override
    public void onDialogBack() {
    }

    @Override
    public void onActivityResume() {
    }

    @Override
    public void setToolbarColor(int color) {
    }

    @Override
    public void setMessage(String text) {
    }

}
