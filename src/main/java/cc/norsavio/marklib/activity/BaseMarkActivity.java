/*
 * Hosts a web-based rich-text editor with a top view, a bottom view and three panels (typeface,
 * paragraph, image) that fill the area below the editor. It leaves building those views to a
 * subclass. onCreate runs a fixed order: inflate the layout, find the views and let the subclass
 * build and attach the toolbar views, compute the available height and the script path, then load
 * the script file or start downloading it. After that come the subclass hooks initToolbar and
 * onInitData, and only then the JsBridge, global-layout and back-press listeners. Toolbar views
 * and the bridge call in through the MarkToolbarController methods, which mostly forward to the
 * MarkWebView. The ready and scriptLoaded flags gate insertions, some of which retry every 50 ms.
 * The measured keyboard height and the saved keyboard height decide how the panel area and the web
 * view are sized.
 */
package cc.norsavio.marklib.activity;

import app.util.DensityUtils;
import app.util.FileUtils2;
import app.util.StringEncryptor;

import keyboard.KeyboardUtils;
import bridge.JsBridge;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cc.norsavio.marklib.R;
import cc.norsavio.marklib.view.MarkBaseView;
import cc.norsavio.marklib.view.MarkToolbarController;
import cc.norsavio.marklib.web.MarkWebView;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.TokenUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseMarkActivity extends AppCompatActivity implements MarkToolbarController {
    /**
     * Delay passed to scrollEditorTo by scrollEditor, and only once ready is true.
     */
    public int refreshDelay = 500;
    //region 容器与编辑器
    public RelativeLayout containerLayout;
    public LinearLayout webContainer;
    public MarkWebView webView;
    // endregion
    //region 底部工具栏区域
    public RelativeLayout bottomToolbar;
    public RelativeLayout bottomToolbarContainer;
    /**
     * Converted to pixels and subtracted from the screen height when availableHeight is computed
     * in initEnvironment.
     */
    public int toolbarHeightDp = 108;
    // endregion
    //region 顶部工具栏
    public MarkBaseView topView;
    // endregion
    //region 底部工具栏
    public MarkBaseView bottomView;
    //endregion
    //region 字体样式工具栏
    public MarkBaseView typefacePanel;
    // endregion
    //region 段落样式工具栏
    public MarkBaseView paragraphPanel;
    // endregion
    //region 图片工具栏
    public MarkBaseView imagePanel;
    // endregion
    //region 输入法
    public InputMethodManager inputMethodManager;
    // endregion
    //region 运行状态标志
    public Boolean ready             = false;
    /**
     * ready is set only by setReady(true) and gates insertHtml, scrollEditor and loadUrl.
     * scriptLoaded is set when the bridge reports this scriptPath as loaded, or forced true when
     * the download path fails, and gates insertImage.
     */
    public Boolean scriptLoaded      = false;
    // endregion
    //region 可用高度与 Handler
    public int availableHeight = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity; all
     * delayed focus, resize and retry runnables are posted here.
     */
    public Handler handler     = new Handler();
    //endregion
    //region 脚本路径与目录
    public String basePath;
    public String jsDirectory;
    public String scriptPath;
    // endregion
    public int keyboardHeight              = 0;
    /**
     * Detects the soft keyboard from the visible frame. For example, a root height of 2340 and a
     * visible bottom of 1540 give 800, which is above 250, so the keyboard counts as open. Any
     * exception, including one from a missing bottomView in dispatchMarkState, is swallowed so the
     * layout pass is never disturbed.
     */
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        //region 键盘展开与收起处理
        @Override
        public void onGlobalLayout() {
            try {
                Rect r = new Rect();
                getWebContainer(BaseMarkActivity.this).getWindowVisibleDisplayFrame(r);
                int screenHeight = getWebContainer(BaseMarkActivity.this).getRootView().getHeight();
                int keyboardHeight = screenHeight - r.bottom;
                // 高度差超过 250 视为软键盘已弹出
                if (keyboardHeight > 250) {
                    if (getKeyboardHeight(BaseMarkActivity.this) > 250) {
                        // Already open: returning here skips both the resize and
                        // setKeyboardHeight, so the resize runs once per opening rather than on
                        // every layout pass.
                        return;
                    }
                    // The height is persisted so that updateLayoutHeights can later size the panel
                    // area to match the keyboard even while the keyboard is hidden.
                    KeyboardUtils.saveKeyboardHeight(BaseMarkActivity.this, keyboardHeight);
                    delayKeyboardResize(BaseMarkActivity.this, 250L);
                } else {
                    dispatchMarkState(BaseMarkActivity.this, MarkBaseView.ToolAction.SOFTKEYBOARD, Boolean.FALSE);
                }
                // Small values such as 0 are stored too, which resets the guard above so the next
                // opening triggers a resize again.
                setKeyboardHeight(BaseMarkActivity.this, keyboardHeight);
            } catch (Exception exception) {
            }
        }
    };
    //endregion
    //  region 初始化视图组件
    public abstract void initToolbar();
    /**
     * Called from initViews before anything is attached; a subclass must assign topView,
     * bottomView and the panels here, and any field left null is simply skipped.
     */
    public abstract void initEditorViews();
    //endregion

    private void initViews() {
        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        webContainer = (LinearLayout) findViewById(R.id.llWebContainer);
        webView = (MarkWebView)findViewById(R.id.markWebview);
        bottomToolbar = (RelativeLayout) findViewById(R.id.rlBottomToolbar);
        bottomToolbarContainer = (RelativeLayout) findViewById(R.id.rlBottomToolbarContainer);
        // 添加容器
        initEditorViews();
        if (bottomView != null) {
            // bottomView goes in at index 1 first and topView at index 0 afterwards, so topView
            // ends up first and bottomView shifts to index 2, after the container's original first
            // child.
            webContainer.addView(bottomView,1);
            bottomView.setOnMarkListener(this);
        }
        if (topView != null) {
            webContainer.addView(topView,0);
            topView.setOnMarkListener(this);
        }

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; this one params object is shared by all
        // three panels.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-1, -2);
        if (typefacePanel != null) {
            typefacePanel.setLayoutParams(layoutParams);
            bottomToolbarContainer.addView(typefacePanel);
            typefacePanel.setOnMarkListener(this);
        }
        if (paragraphPanel != null) {
            paragraphPanel.setLayoutParams(layoutParams);
            bottomToolbarContainer.addView(paragraphPanel);
            paragraphPanel.setOnMarkListener(this);
        }
        if (imagePanel != null) {
            imagePanel.setLayoutParams(layoutParams);
            bottomToolbarContainer.addView(imagePanel);
            imagePanel.setOnMarkListener(this);
        }
    }

    /**
     * Runs after initToolbar and before registerListeners, so bridge and layout callbacks cannot
     * arrive during it.
     */
    public abstract void onInitData();

    // 初始化环境（输入法、尺寸、路径）
    private void initEnvironment() {
        inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Pixels left for the editor. For example, 2400 px of screen minus 108 dp at density 3
        // (324 px) minus an 80 px status bar gives 1996. updateLayoutHeights compares the web view
        // height against this value.
        availableHeight = (int) (Resources.getSystem().getDisplayMetrics().heightPixels - DensityUtils.dp2px(this, toolbarHeightDp)) - DensityUtils.getStatusBarHeight();
        // Order matters: downloadScript reads scriptPath, so the paths must be prepared first.
        prepareScriptPaths();
        downloadScript();
    }

    /**
     * If no view has focus, getCurrentFocus yields null and the resulting exception is caught, so
     * the call silently does nothing.
     */
    private void hideKeyboard() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {}
        }
    }

    private void registerListeners() {
        JsBridge.getInstance().setOnMarkListener(this);
        webContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        registerBackCallback();
    }

    //region 准备脚本目录
    private void prepareScriptPaths() {
        basePath = getFilesDir().getPath();
        jsDirectory = basePath + "/assets/norsavio/mark/js/";
        // The file name comes from the transformed remote object key plus ".js"; whether this file
        // exists decides between loading it and downloading it.
        scriptPath = jsDirectory + StringEncryptor.encrypt("js/mark/1.0.0/android/norsavio-mark.min.js") + ".js";
        if (!FileUtils2.isExistingDirectory(jsDirectory)) {
            FileUtils2.prepareParentDir(jsDirectory);
        }
    }
    //endregion

    private void registerBackCallback() {
        // The callback is enabled and bound to this activity's lifecycle, so a back press is
        // consumed and routed to goBack instead of the default finishing behaviour.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                goBack();
            }
        } );
    }

    public void reloadEditor() {
        webView.redo();
    }


    /**
     * Highlights an action on bottomView only, so bottomView must be non-null whenever this runs.
     */
    public final void applyMarkState(MarkBaseView.ToolAction toolAction, Boolean enable) {
        bottomView.highlightAction(toolAction, enable);
    }

    public void setEditable(int mode) {
        webView.setContenteditable(mode);
    }

    @Override
    public void toggleParagraphPanel(MarkBaseView.ToolAction type) {
        // Paragraph mode: a PARAGRAPH action toggles the keyboard, and any other action opens the
        // paragraph panel.
        switchMarkState(type, MarkBaseView.ToolAction.PARAGRAPH);
    }

    public void clearEditor() {
        webView.undo();
    }

    @Override
    public void insertText(String text) {
    }

    @Override
    public void applyJsonStyle(JSONObject jsonObject) {
    }

    // 切换输入法显示
    public final void toggleKeyboard() {
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    @Override
    public void onScriptLoaded(JSONObject jsonObject) {
        // The bridge reports that a script has loaded. Only a target equal to scriptPath, compared
        // case-insensitively, updates the flag; other targets, missing keys and JSON errors are
        // ignored.
        try {
            if (jsonObject != null) {
                if (jsonObject.has("target") && jsonObject.has("loaded")) {
                    String targetScriptPath = jsonObject.getString("target");
                    if (!TextUtils.isEmpty(targetScriptPath) && targetScriptPath.toLowerCase().equals(scriptPath.toLowerCase())) {
                        scriptLoaded = jsonObject.getBoolean("loaded");
                    }
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Keyboard opened: the panel area collapses to 0 height at once. After 50 ms the panels are
     * hidden and the bottom view is told the keyboard is up. After animationDuration the web view
     * takes weight 1 so it fills whatever space remains; the layout listener passes 250 ms and
     * onKeyboard(false) passes 150 ms.
     */
    public final void resizeForKeyboard(long animationDuration) {
        LinearLayout.LayoutParams toolbarParams = new LinearLayout.LayoutParams(-1, 0);
        bottomToolbar.setLayoutParams(toolbarParams);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hidePanels();
                dispatchMarkState(BaseMarkActivity.this, MarkBaseView.ToolAction.SOFTKEYBOARD, Boolean.TRUE);
            }
        }, 50L);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(-1, 0);
                webParams.weight = 1.0f;
                getWebView(BaseMarkActivity.this).setLayoutParams(webParams);
            }
        }, animationDuration);
    }

    /**
     * Unlike loadUrl there is no retry, so HTML sent before ready is dropped. Only position 0
     * schedules a focus.
     */
    public void insertHtml(String html, int position) {
        if (ready) {
            webView.insertHtml(html, position);
            if (position == 0) {
                scheduleEditorFocus();
            }
        }
    }

    @Override
    public void setReady(boolean isReady) {
        // Only true has an effect: it marks the editor ready, requests the markdown on the UI
        // thread and focuses the editor. false does nothing.
        if (isReady) {
            ready = true;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fetchMarkdown();
                }
            });
            focusEditorOnUi();
        }
    }

    @Override
    public void setBlockQuote() {
        webView.setBlockQuote();
    }

    @Override
    public void scrollEditor() {
        if (ready) {
            // Scrolls the editor by refreshDelay, and only once ready.
            scrollEditorTo(refreshDelay);
        }
    }

    @Override
    public void toggleSoftKeyboard() {
        toggleKeyboard();
    }

    @Override
    public void insertImageJson(JSONObject jsonObject) {

    }

    @Override
    public void setStyles(JSONArray jsonArray) {
        // Posted to the UI thread because it touches views; both panels receive the same array.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != typefacePanel)
                    typefacePanel.setStyles(jsonArray);
                if (null != paragraphPanel)
                    paragraphPanel.setStyles(jsonArray);
            }
        });
    }

    @Override
    public void setVisible(boolean visible) {

    }

    @Override
    public void undo() {
        clearEditor();
    }

    @Override
    public void toggleImagePanel(MarkBaseView.ToolAction type) {
        // Image mode: an ADDIMAGE action toggles the keyboard, and any other action opens the
        // image panel.
        switchMarkState(type, MarkBaseView.ToolAction.ADDIMAGE);
    }

    @Override
    public void setHeadingLevel(int level) {
        webView.setHeadSize(level);
    }

    @Override
    public void toggleStrike() {
        webView.setStrike();
    }

    @Override
    public void toggleBold() {
        webView.setBold();
    }

    @Override
    public void toggleItalic() {
        webView.setItalic();
    }

    @Override
    public void setFontColor(String color) {
        webView.setFontColor(color);
    }

    @Override
    public void toggleUnderline() {
        webView.setUnderline();
    }

    @Override
    public void setOutdent() {
        webView.setOutdent();
    }

    @Override
    public void setIndent() {
        webView.setIndent();
    }

    @Override
    public void setUnorderedList() {
        webView.setUnorderedList();
    }

    @Override
    public void setBackgroundColor(String color) {
        webView.setBackgroundColor(color);
    }

    /**
     * Static accessors like this one let the anonymous listener and runnables read and write the
     * activity's fields through an explicit instance.
     */
    public static int getKeyboardHeight(BaseMarkActivity baseMarkActivity) {
        return baseMarkActivity.keyboardHeight;
    }

    public static String getScriptPath(BaseMarkActivity baseMarkActivity) {
        return baseMarkActivity.scriptPath;
    }

    public static LinearLayout getWebContainer(BaseMarkActivity baseMarkActivity) {
        return baseMarkActivity.webContainer;
    }

    /**
     * Retries every 50 ms with no limit until scriptLoaded is true; the download path forces the
     * flag true on failure so that the loop can end.
     */
    public void insertImage(String path, String alt, int maxWidth) {
        if (scriptLoaded) {
            webView.insertImage(path, alt);
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    insertImage(path, alt, maxWidth);
                }
            }, 50L);
        }
    }

    public void requestEditorFocus() {
        webView.focus();
    }

    public void fetchMarkdown() {
        webView.getMarkdown();
    }

    @Override
    public void setTaskList() {
        webView.setTaskList();
    }

    public void scrollEditorTo(int delay) {
        webView.scrollTo(0, delay);
    }

    public static MarkWebView getWebView(BaseMarkActivity baseMarkActivity) {
        return baseMarkActivity.webView;
    }

    public static void setKeyboardHeight(BaseMarkActivity baseMarkActivity, int height) {
        baseMarkActivity.keyboardHeight = height;
    }

    @Override
    public void toggleTypefacePanel(MarkBaseView.ToolAction type) {
        // Typeface mode: a TYPEFACE action toggles the keyboard, and any other action opens the
        // typeface panel.
        switchMarkState(type, MarkBaseView.ToolAction.TYPEFACE);
    }

    @Override
    public void setSpellCheck(boolean spellcheck) {
    }

    /**
     * Gives the WebView view focus at once, then 50 ms later asks the editor content itself to
     * take focus.
     */
    public void focusEditorOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getWebView(BaseMarkActivity.this).requestFocus();
                showEditor(BaseMarkActivity.this);
            }
        });
    }

    public static void showEditor(BaseMarkActivity baseMarkActivity) {
        baseMarkActivity.scheduleEditorFocus();
    }

    /**
     * The 50 ms delay lets the preceding layout or content change settle before the editor is
     * focused.
     */
    public final void scheduleEditorFocus() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                requestEditorFocus();
            }
        }, 50L);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_mark);
        initViews();
        initEnvironment();
        initToolbar();
        onInitData();
        registerListeners();
    }

    @Override
    public void setJustify(String align) {
        webView.setJustify(align);
    }

    public final void hidePanels() {
        if (typefacePanel != null) {
            typefacePanel.setVisibility(View.GONE);
        }
        if (paragraphPanel != null) {
            paragraphPanel.setVisibility(View.GONE);
        }
        if (imagePanel != null) {
            imagePanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void redo() {
        reloadEditor();
    }

    @Override
    public void onKeyboard(boolean shown) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!shown) {
                    delayKeyboardResize(BaseMarkActivity.this, 150L);
                }
            }
        });
    }

    public void insertLink(String url, String text) {
        webView.insertLink(url, text);
        scheduleEditorFocus();
    }

    public static void hideToolbarPanels(BaseMarkActivity baseMarkActivity) {
        baseMarkActivity.hidePanels();
    }

    public static void dispatchMarkState(BaseMarkActivity baseMarkActivity, MarkBaseView.ToolAction toolAction, Boolean enable) {
        baseMarkActivity.applyMarkState(toolAction, enable);
    }

    /**
     * An existing script file is loaded directly on the calling thread. Otherwise a worker thread
     * fetches a token, downloads the file and then loads it, and any failure falls back to marking
     * the script as loaded.
     */
    public final void downloadScript() {
        File scriptFile = new File(scriptPath);
        if (scriptFile.exists()) {
            loadScript(scriptPath);
        } else {
            // 本地没有脚本时，通过反射获取 OSS 令牌并下载
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int okCode = AliOssUtils.OK_CODE;
                        Method method;
                        Object tokenResult = (method = AliOssUtils.class
                                .getDeclaredMethod("getToken", new Class[] { Context.class, String.class, Boolean.class }))
                                .invoke(null,  BaseMarkActivity.this, "assets", Boolean.valueOf(true));
                        // If the first token call returns null, TokenUtils.getToken is tried, and
                        // only when that call returns non-null is the first call repeated once.
                        if (tokenResult == null)
                            if (TokenUtils.class.getDeclaredMethod("getToken", new Class[] { Context.class, String.class, String.class, int.class, int.class })
                                    .invoke(null, BaseMarkActivity.this, "aliyun", "assets", Integer.valueOf(0), Integer.valueOf(0)) != null)
                                tokenResult = method.invoke(null, new Object[] { BaseMarkActivity.this, "assets", Boolean.valueOf(true) });
                        if (tokenResult != null) {
                            // The downloaded stream is copied to a temporary file, which is moved
                            // to scriptPath only once the copy is complete.
                            InputStream inputStream = (InputStream)(method = AliOssUtils.class
                                    .getDeclaredMethod("down", new Class[] { Context.class, String.class, AliOssStsTokenBean.class, String.class }))
                                    .invoke(null, new Object[] {  BaseMarkActivity.this, "assets",  tokenResult, "js/mark/1.0.0/android/norsavio-mark.min.js" });
                            if (inputStream != null) {
                                File tempFile = new File(getScriptPath(BaseMarkActivity.this) + ".tmp");
                                FileOutputStream fileOutputStream = null;
                                try {
                                    fileOutputStream = new FileOutputStream(tempFile);
                                    // The stream is copied in 1024-byte chunks until read returns -1,
                                    // which signals the end of the stream.
                                    byte[] buffer = new byte[1024];
                                    int bytesRead;
                                    while ((bytesRead = inputStream.read(buffer)) != -1)
                                        fileOutputStream.write(buffer, 0, bytesRead);
                                    fileOutputStream.close();
                                    fileOutputStream = null;
                                    tempFile.renameTo(scriptFile);
                                } finally {
                                    if (fileOutputStream != null) {
                                        try { fileOutputStream.close(); } catch (Exception e) {}
                                    }
                                    try { inputStream.close(); } catch (Exception e) {}
                                    tempFile.delete();
                                }
                            }
                        }
                        // The existence check is repeated because the download may have produced
                        // nothing.
                        if (scriptFile.exists()) {
                            loadScript(getScriptPath(BaseMarkActivity.this));
                        } else {
                            // No script means the bridge will never report a load, so the flag is
                            // forced true to release the insertImage retry loops.
                            setScriptLoaded( BaseMarkActivity.this, Boolean.TRUE);
                        }
                    } catch (Exception exception) {
                        setScriptLoaded( BaseMarkActivity.this, Boolean.TRUE);
                    }
                }
            }).start();
        }
    }

    public void loadScript(String filePath) {
        webView.loadScript(filePath);
    }

    /**
     * Opens a panel in the keyboard's place: the panel area gets the saved keyboard height, and
     * the web view gets a fixed height with weight 0. The web view shrinks only when the keyboard
     * is hidden (height below 250) and the view is at least availableHeight tall. For example, a
     * 2000 px view with an 800 px saved height and availableHeight 1996 becomes 1200 px; otherwise
     * its current height is kept. The keyboard is then hidden.
     */
    public final void updateLayoutHeights() {
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(-1, KeyboardUtils.getSavedKeyboardHeight(this).intValue());
        bottomToolbar.setLayoutParams(containerParams);
        LinearLayout.LayoutParams webParams = new LinearLayout.LayoutParams(-1, 0);
        if (!(keyboardHeight >= 250 || this.webView.getHeight() < availableHeight)) {
            webParams.height = this.webView.getHeight() - KeyboardUtils.getSavedKeyboardHeight(this).intValue();
        } else {
            webParams.height = this.webView.getHeight();
        }
        webParams.weight = 0.0F;
        this.webView.setLayoutParams(webParams);
        hideKeyboard();
    }



    public static void setScriptLoaded(BaseMarkActivity baseMarkActivity, Boolean scriptLoaded) {
        baseMarkActivity.scriptLoaded = scriptLoaded;
    }

    @Override
    public void setOrderedList() {
        webView.setOrderedList();
    }

    @Override
    public void setFontSize(float size) {
        webView.setFontSize(size);
    }

    @Override
    public void setLine() {
        webView.setLine();
    }

    /**
     * Waits for ready by reposting itself every 50 ms with no limit, then focuses the editor after
     * inserting.
     */
    public void loadUrl(String imgUrl, String alt) {
        if (ready) {
            webView.insertImage(imgUrl, alt);
            scheduleEditorFocus();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUrl(imgUrl, alt);
                }
            }, 50L);
        }
    }

    public void postMessage(String method, Map<String, String> params, String tag) {
        webView.save(method, params, tag);
    }

    public static void delayKeyboardResize(BaseMarkActivity baseMarkActivity, long delay) {
        baseMarkActivity.resizeForKeyboard(delay);
    }

    /**
     * Shared handler for the three panel modes. Every panel is hidden first. When the action
     * equals the mode, the keyboard is toggled and the editor refocused; otherwise the mode is
     * highlighted, the layout is resized and only that mode's panel is shown. For example,
     * toggleTypefacePanel(PARAGRAPH) shows the typeface panel, while
     * toggleTypefacePanel(TYPEFACE) toggles the keyboard.
     */
    public final void switchMarkState(MarkBaseView.ToolAction toolAction, MarkBaseView.ToolAction mode) {
        hidePanels();
        if (toolAction == mode) {
            toggleKeyboard();
            webView.requestFocus();
            scheduleEditorFocus();
        } else {
            applyMarkState(mode, true);
            updateLayoutHeights();
            if (mode == MarkBaseView.ToolAction.TYPEFACE) {
                if (typefacePanel != null) {
                    typefacePanel.setVisibility(View.VISIBLE);
                }
            } else if (mode == MarkBaseView.ToolAction.PARAGRAPH) {
                if (paragraphPanel != null) {
                    paragraphPanel.setVisibility(View.VISIBLE);
                }
            } else if (mode == MarkBaseView.ToolAction.ADDIMAGE && imagePanel != null) {
                imagePanel.setVisibility(View.VISIBLE);
            }
        }
    }

}
