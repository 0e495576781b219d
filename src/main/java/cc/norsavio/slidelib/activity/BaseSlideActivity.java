/*
 * Hosts a slide editor drawn inside a SlideWebView and wraps it in native controls: a bottom
 * toolbar, an expandable area of tabbed tool panels, a loading overlay and soft-keyboard tracking.
 * Events from the page arrive through the OnSlideListener methods, which this class registers with
 * SlideBridge. They reach the UI thread either by storing data in currentElement or currentAttrs
 * and posting a message code from 30000 to 30010 to uiHandler, or through runOnUiThread. Shared
 * flags such as bottomExpanded, subToolbarOpen and keyboardVisible decide what
 * refreshBottomToolbarUI and refreshTopToolbarUI may change, while clicks and panel callbacks are
 * forwarded to matching SlideWebView methods. onCreate must call initWidgets, initData, initFonts
 * and initListeners in that order, because each step reads fields set by the step before.
 */
package cc.norsavio.slidelib.activity;

import util.ClipboardUtils;
import app.util.ColorUtils;
import app.util.DensityUtils;
import util.StatusBarUtils;
import app.util.ToastUtils;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.jsbridge.SlideBridge;
import keyboard.KeyboardUtils;
import config.FontConfig;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;
import cc.norsavio.slidelib.view.ColorToolbarView;
import cc.norsavio.slidelib.view.ExpandToolbarView;
import cc.norsavio.slidelib.view.FontToolbarView;
import cc.norsavio.slidelib.view.FontsSelectToolbarView;
import cc.norsavio.slidelib.view.GraphToolbarView;
import cc.norsavio.slidelib.view.ImageToolbarView;
import cc.norsavio.slidelib.view.LineHeightSetToolbarView;
import cc.norsavio.slidelib.view.ShapeSetToolbarView;
import cc.norsavio.slidelib.web.SlideWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import listener.OnSlideListener;

/**
 * Abstract base for slide screens: it acts as the click listener for every toolbar button, as the
 * page and panel listener, and as the graph panel listener. The final methods fix the toolbar
 * layout logic, so subclasses cannot override it.
 */
public abstract class BaseSlideActivity extends AppCompatActivity implements View.OnClickListener, OnSlideListener, GraphToolbarView.OnGraphToolbarListener {
    public LinearLayout webContainer;
    public RelativeLayout containerLayout, bottomToolbarLayout, handleMuneLayout, keyboardLayout, muneLayout, textLayout, imageLayout, graphLayout, fontReduceLayout, fontAddLayout, boldLayout, fontColorLayout, alignLeftLayout, alignCenterLayout, alignRightLayout, listUnorderLayout, listNumberLayout, forwardLayout, frontLayout, backwardLayout, backLayout, bottomExpandToolbarLayout;
    public LinearLayout defaultToolLayout, loadingLayout, styleLayout, shapeLayout, bottomExpandLayout, textToolLayout;
    public ImageView handleMuneIcon, keyboardIcon, muneIcon, textIcon, imageIcon, graphIcon, fontReduceIcon, fontAddIcon, boldIcon, fontColorIcon, alignLeftIcon, alignCenterIcon, alignRightIcon, listUnorderIcon, listNumberIcon, forwardIcon, frontIcon, backwardIcon, backIcon;
    public TextView loadingText, fontTextView, shapeTextView, addTextView, extTextView;
    /**
     * Filled in initData with the eighteen tool icons in a fixed order, from the keyboard icon
     * through the layer-order icons.
     */
    public List<ImageView> toolIcons;
    public View fontColorView;
    public ExpandToolbarView expandToolbar;
    public GraphToolbarView graphToolbar;
    public FontToolbarView fontToolbar;
    public ShapeSetToolbarView shapeSetToolbar;
    public ColorToolbarView colorToolbar;
    public LineHeightSetToolbarView lineHeightToolbar;
    public ImageToolbarView imageToolbar;
    public FontsSelectToolbarView fontsSelectToolbar;
    /**
     * Last element reported by onElementSelected; it stays null until the page selects something.
     * A type of "mark", or an empty type, is treated everywhere like having no selection.
     */
    public ElementBean currentElement;
    /**
     * Last attributes reported by onElementAttrsChanged, read by refreshAttrsUI and by the style
     * button handlers in onClick.
     */
    public ElementAttrsBean currentAttrs;
    public InputMethodManager inputMethodManager;
    public SlideWebView slideWebView;
    /**
     * keyboardVisible follows the layout listener; keyboardPending is set by a keyboard-button tap
     * and cleared after 1500 ms or once the keyboard opens; bottomExpanded marks the expand area
     * as open; subToolbarOpen marks a panel opened from a bottom button and blocks both refresh
     * methods; toolbarPinned comes from the image panel request; keyboardShown is set when player
     * mode completes and cleared when preview completes; activityReady gates mode switches, and
     * together with webReady it gates sendUpdate.
     */
    public boolean keyboardVisible = false, keyboardPending = false, bottomExpanded = false, subToolbarOpen = false, toolbarPinned = false, keyboardShown = false, slideCompleted = false, activityReady = false, webReady = false;
    /**
     * Tallest web view height, in pixels, at which showBottomExpandToolbar also subtracts the
     * navigation bar height; computed in initData.
     */
    public int maxToolbarHeight = 0;
    /**
     * fontsDirPath is the folder that loadFonts scans. titleBgColor is the status bar colour
     * restored when preview mode completes, and setTitleBgColor can replace it.
     */
    public String fontsDirPath, titleBgColor="#ffffff";

    /**
     * Activities are constructed on the main thread, so Looper.myLooper() binds this handler to
     * the UI looper. That lets background callbacks reach views by sending message codes here.
     */
    public Handler uiHandler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Cases 30000–30002 start a mode change, 30008–30010 react to the page reporting that
            // a change completed, and 30003–30007 carry keyboard, selection, attribute and paste
            // work.
            switch (msg.what) {
                // 切换到编辑模式
                case 30000:
                    switchEditorMode();
                    // Editor mode needs the expand toolbar container, which other modes may leave
                    // hidden, so it is made visible here.
                    if(bottomExpandToolbarLayout.getVisibility()!=View.VISIBLE){
                        bottomExpandToolbarLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                // 切换到播放模式
                case 30001:
                    setPlayerMode();
                    break;
                // 切换到预览模式
                case 30002:
                    setPreviewMode();
                    break;
                // 键盘弹出后显示工具栏
                case 30003:
                    showActionBar();
                    break;
                // 清除等待键盘标志
                case 30004:
                    keyboardPending = false;
                    break;
                // 刷新元素属性
                case 30005:
                    // Each panel receives the attributes before refreshAttrsUI repaints the bottom
                    // style icons, so the panels and the icons show the same state. Because
                    // currentAttrs is read when the message is handled rather than when it was
                    // sent, several queued messages all apply the newest value.
                    fontToolbar.setElementAttrs(currentAttrs);
                    shapeSetToolbar.setElementAttrs(currentAttrs);
                    lineHeightToolbar.setElementAttrs(currentAttrs);
                    colorToolbar.setElementAttrs(currentAttrs);
                    fontsSelectToolbar.setElementAttrs(currentAttrs);
                    refreshAttrsUI();
                    break;
                // 刷新选中元素
                case 30006:
                    // Only the three panels that depend on the element type are updated. The
                    // bottom row is rebuilt first, and then the tab row, which only changes while
                    // the expand area is open.
                    fontToolbar.setElement(currentElement);
                    shapeSetToolbar.setElement(currentElement);
                    colorToolbar.setElement(currentElement);
                    refreshBottomToolbarUI();
                    refreshTopToolbarUI();
                    break;
                // 粘贴剪切板内容
                case 30007:
                    handlePasteClipboard();
                    break;
                // 编辑模式完成
                case 30008:
                    // Editor completion brings back the bottom bar with the default insert tools,
                    // whatever element was selected before.
                    slideCompleted = true;
                    bottomToolbarLayout.setVisibility(View.VISIBLE);
                    defaultToolLayout.setVisibility(View.VISIBLE);
                    break;
                // 播放模式完成
                case 30009:
                    slideCompleted = false;
                    keyboardShown = true;
                    // Player mode uses a dark status bar. keyboardShown was set to true just
                    // above, which later lets 30010 skip hideToolbars and lets a back press return
                    // to preview.
                    StatusBarUtils.setStatusBarColor(BaseSlideActivity.this, "#1d1d1d", false);
                    break;
                // 预览模式完成
                case 30010:
                    // The toolbars are hidden only when preview was not entered from player mode;
                    // after player mode the current toolbar state is kept. Both flags are then
                    // cleared so the next transition starts fresh.
                    if (!keyboardShown) {
                        hideToolbars();
                    }
                    keyboardShown = false;
                    slideCompleted = false;
                    StatusBarUtils.setStatusBarColor(BaseSlideActivity.this, titleBgColor, true);
                    break;
                default:
                    break;
            }
        }
    };
    //键盘属性
    public int keyboardHeight = 0;

    @Override
    public void onElementSelected(ElementBean element) {
        // Stored before the message is posted, so the handler reads the element on the UI thread
        // whatever thread this callback was called on.
        currentElement = element;
        uiHandler.sendEmptyMessage(30006);
    }

    @Override
    public void onElementAttrsChanged(ElementAttrsBean attrs) {
        currentAttrs = attrs;
        uiHandler.sendEmptyMessage(30005);
    }

    @Override
    public void onShapeToolbarRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                graphToolbar.scrollToTop();
                showToolbarView(graphToolbar,getString(R.string.tool_shape));
            }
        });
    }

    @Override
    public void onImageToolbarRequested(Boolean pinned) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pinned flag is kept until hideBottomExpandToolbar or handleMuneToolbar
                // clears it.
                toolbarPinned = pinned;
                imageToolbar.scrollToTop();
                showToolbarView(imageToolbar,getString(R.string.tool_image));
            }
        });
    }

    @Override
    public void onLineHeightToolbarRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lineHeightToolbar.scrollToTop();
                showToolbarView(lineHeightToolbar,getString(R.string.line_height));
            }
        });
    }

    @Override
    public void onColorTargetSelected(String target) {
        // Nothing happens unless a target is given and an element with a type is selected. Both
        // "border" and "line" write the "border-color:" tag and differ only in title. An unknown
        // target sends an empty tag and title, and because showToolbarView skips empty titles, the
        // previous title text stays on screen.
        if (!TextUtils.isEmpty(target) && currentElement != null && !TextUtils.isEmpty(currentElement.getType())) {
            String title = "";
            String tag = "";
            if (target.equals("fontsize")) {
                title = getString(R.string.font_color);
                tag = "font-color:";
            } else if (target.equals("fill")) {
                title = getString(R.string.shape_bgcolor);
                tag = "bg-color:";
            } else if (target.equals("border")) {
                title = getString(R.string.shape_border_color);
                tag = "border-color:";
            } else if (target.equals("line")) {
                title = getString(R.string.shape_line_color);
                tag = "border-color:";
            }
            // The tag is set on the calling thread, while showing the panel is posted to the UI
            // thread.
            colorToolbar.setTAG(tag);
            String finalTitle = title;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    colorToolbar.scrollToTop();
                    showToolbarView(colorToolbar,finalTitle);
                }
            });
        }
    }

    @Override
    public void onGraphSelected(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Names listed in FontConfig.webFontNames are inserted as lines and every other
            // non-empty name as a shape; empty names are ignored.
            if (FontConfig.webFontNames.contains(name)) {
                insertLine(name);
            } else {
                insertShape(name);
            }
        }
    }

    @Override
    public void onFontFaceRequested() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fontsSelectToolbar.scrollToTop();
                showToolbarView(fontsSelectToolbar,getString(R.string.font_face));
            }
        });
    }

    @Override
    public void onPasteRequested() {
        uiHandler.sendEmptyMessage(30007);
    }

    @Override
    public void onFontsLoaded(List<FontBean> fonts) {
        // Null or empty lists are dropped. Otherwise the same list is added to both the font-face
        // selector and the font panel on the UI thread.
        if(fonts!=null && fonts.size()>0)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fontsSelectToolbar.addFonts(fonts);
                    fontToolbar.addFonts(fonts);
                }
            });
    }

    /**
     * 转换模式：编辑、播放、预览
     */
    @Override
    public void onModeChanged(HandleModeBean mode) {
        // A "switch" request is acted on only once activityReady is true; earlier requests are
        // dropped, not queued. A "complete" report is always handled. Any other type or action
        // does nothing.
        if (mode != null && !TextUtils.isEmpty(mode.getType()) && !TextUtils.isEmpty(mode.getAction())) {
            if (mode.getAction().equals("switch")) {
                if (activityReady) {
                    if (mode.getType().equals("editor")) {
                        uiHandler.sendEmptyMessage(30000);
                    } else if (mode.getType().equals("player")) {
                        uiHandler.sendEmptyMessage(30001);
                    } else if (mode.getType().equals("preview")) {
                        uiHandler.sendEmptyMessage(30002);
                    }
                }
            } else if (mode.getAction().equals("complete")) {
                if (mode.getType().equals("editor")) {
                    uiHandler.sendEmptyMessage(30008);
                } else if (mode.getType().equals("player")) {
                    uiHandler.sendEmptyMessage(30009);
                } else if (mode.getType().equals("preview")) {
                    uiHandler.sendEmptyMessage(30010);
                }
            }
        }
    }

    /**
     * Runs 50 ms after the keyboard opens (message 30003). Any selected element other than a mark
     * gets the style row and the keyboard button; without one the default row is shown. The
     * keyboard icon is tinted as selected.
     */
    public final void showActionBar() {
        handleMuneLayout.setVisibility(View.GONE);
        bottomExpandLayout.setVisibility(View.GONE);
        keyboardIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
        if (currentElement != null && !TextUtils.isEmpty(currentElement.getType()) && !currentElement.getType().equals("mark")) {
            styleLayout.setVisibility(View.VISIBLE);
            defaultToolLayout.setVisibility(View.GONE);
            shapeLayout.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.VISIBLE);
        } else {
            styleLayout.setVisibility(View.GONE);
            defaultToolLayout.setVisibility(View.VISIBLE);
            shapeLayout.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the expand area, restoring the web view after 10 ms, hides every panel, then hides
     * the whole bottom bar and each of its rows.
     */
    public final void hideToolbars() {
        hideBottomExpandToolbar(10);
        hideDefaultToolbar();
        keyboardLayout.setVisibility(View.GONE);
        bottomToolbarLayout.setVisibility(View.GONE);
        defaultToolLayout.setVisibility(View.GONE);
        styleLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        bottomExpandLayout.setVisibility(View.GONE);
    }

    /**
     * While a panel opened from a bottom button is showing, this returns at once so the open panel
     * is not replaced. Type "text" (in any case) gets the style row and keyboard button, any other
     * real element gets the layer-order row, and no selection or a mark gets the default insert
     * row.
     */
    public final void refreshBottomToolbarUI() {
        if (subToolbarOpen) {
            return;
        }
        if (currentElement != null && !TextUtils.isEmpty(currentElement.getType()) && !currentElement.getType().equals("mark")) {
            if (currentElement.getType().toLowerCase().equals("text")) {
                defaultToolLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.VISIBLE);
                shapeLayout.setVisibility(View.GONE);
                keyboardLayout.setVisibility(View.VISIBLE);
            } else {
                defaultToolLayout.setVisibility(View.GONE);
                styleLayout.setVisibility(View.GONE);
                shapeLayout.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.GONE);
            }
        } else {
            defaultToolLayout.setVisibility(View.VISIBLE);
            styleLayout.setVisibility(View.GONE);
            shapeLayout.setVisibility(View.GONE);
            keyboardLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the tab row of the open expand area, and does nothing while it is collapsed or a
     * bottom-opened panel is showing. The tags on the tab views carry the last chosen tab across
     * calls, because resetTopToolbarViews changes only visibility and colour. For example, if the
     * font tab was picked and a new text element is selected, the font tab is selected again
     * instead of the default.
     */
    public final void refreshTopToolbarUI() {
        if (!bottomExpanded || subToolbarOpen) {
            return;
        }
        handleMuneLayout.setVisibility(View.VISIBLE);
        handleMuneIcon.setImageResource(R.mipmap.icon_slide_toolbar_down_arrow);
        defaultToolLayout.setVisibility(View.GONE);
        styleLayout.setVisibility(View.GONE);
        shapeLayout.setVisibility(View.GONE);
        bottomExpandLayout.setVisibility(View.VISIBLE);
        textToolLayout.setVisibility(View.VISIBLE);
        extTextView.setVisibility(View.GONE);
        resetTopToolbarViews();
        if (currentElement != null && !TextUtils.isEmpty(currentElement.getType()) && !currentElement.getType().equals("mark")) {
            // Images, lines and every other type besides text and shape get only the shape tab,
            // relabelled for the type, plus the add tab. The add tab keeps its selection if it had
            // it; otherwise the shape tab is selected.
            if (!currentElement.getType().equals("text") && !currentElement.getType().equals("shape")) {
                shapeTextView.setVisibility(View.VISIBLE);
                if (currentElement.getType().equals("image")) {
                    shapeTextView.setText(R.string.tool_image);
                } else if (currentElement.getType().equals("line")) {
                    shapeTextView.setText(R.string.tool_line);
                } else {
                    shapeTextView.setText(R.string.tool_level);
                }
                if (addTextView.getTag() != null) {
                    selectTopToolView(addTextView);
                } else {
                    selectTopToolView(shapeTextView);
                }
            } else {
                fontTextView.setVisibility(View.VISIBLE);
                shapeTextView.setVisibility(View.VISIBLE);
                boolean selected = false;
                // The earlier selection wins in the order add, font, shape. Only when none was
                // tagged does the element type choose: text opens the font tab, and a shape opens
                // the font tab while the keyboard is up or the shape tab otherwise.
                if (addTextView.getTag() != null) {
                    selectTopToolView(addTextView);
                    selected = true;
                } else if (fontTextView.getTag() != null) {
                    selectTopToolView(fontTextView);
                    selected = true;
                } else if (shapeTextView.getTag() != null) {
                    selectTopToolView(shapeTextView);
                    selected = true;
                }
                if (currentElement.getType().equals("text")) {
                    shapeTextView.setText(R.string.tool_text);
                    if (!selected) {
                        selectTopToolView(fontTextView);
                    }
                } else {
                    shapeTextView.setText(R.string.tool_shape);
                    if (keyboardVisible) {
                        if (!selected) {
                            selectTopToolView(fontTextView);
                        }
                    } else {
                        if (!selected) {
                            selectTopToolView(shapeTextView);
                        }
                    }
                }
            }
        } else {
            // With no real selection only the add tab is shown, so it is selected.
            selectTopToolView(addTextView);
        }
    }

    /**
     *更新被选中元素的颜色配置项
     */
    public final void refreshAttrsUI() {
        // The colour string is first normalised by ColorUtils into a form that Color.parseColor
        // accepts, and an empty result leaves the swatch unchanged.
        if (currentAttrs != null && !TextUtils.isEmpty(currentAttrs.getColor())) {
            // 将格式化的16进制颜色转换为Android可以识别的
            String colorStr = ColorUtils.normalizeColor(currentAttrs.getColor());
            // 设置View背景颜色
            if (!TextUtils.isEmpty(colorStr)) {
                fontColorView.setBackgroundColor(Color.parseColor(colorStr));
            }
        }
        // All six toggle icons are reset to the default tint first, so only the states found in
        // currentAttrs below end up highlighted.
        boldIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        alignLeftIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        alignCenterIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        alignRightIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        listUnorderIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        listNumberIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        if (currentAttrs != null) {
            if (currentAttrs.isBold()) {
                boldIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
            }
            if (!TextUtils.isEmpty(currentAttrs.getAlign())) {
                if (currentAttrs.getAlign().toLowerCase().equals("left")) {
                    alignLeftIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                } else if (currentAttrs.getAlign().toLowerCase().equals("center")) {
                    alignCenterIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                } else if (currentAttrs.getAlign().toLowerCase().equals("right")) {
                    alignRightIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                }
            }
            // The bullet icon is lit only for a bullet list whose style is "disc", and the number
            // icon only for an ordered list whose style is "decimal"; other list styles leave both
            // icons unlit.
            if (currentAttrs.isBulletList()&&!TextUtils.isEmpty(currentAttrs.getListStyleType())) {
                if(currentAttrs.getListStyleType().toLowerCase().equals("disc")) {
                    listUnorderIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                }
            }
            if (currentAttrs.isOrderedList()&&!TextUtils.isEmpty(currentAttrs.getListStyleType())) {
                if(currentAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                    listNumberIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlToolHandleMune) {
            handleMuneToolbar();
        } else if (v.getId() == R.id.rlToolKeyboard) {
            // When the keyboard is closed, the pending flag asks the layout listener to fetch the
            // cursor position once the keyboard opens. Message 30004 clears the flag after 1500
            // ms, so a keyboard that opens later does not trigger the fetch.
            if (!keyboardVisible) {
                keyboardPending = true;
                uiHandler.sendEmptyMessageDelayed(30004, 1500);
            }
            showKeyboard();
        } else if (v.getId() == R.id.rlToolMune) {
            // Clearing the tab tags before expanding makes refreshTopToolbarUI choose the default
            // tab for the current element instead of the last one used.
            muneLayout.setVisibility(View.GONE);
            resetTopToolbarTAG();
            showBottomExpandToolbar();
            refreshTopToolbarUI();
        } else if (v.getId() == R.id.rlToolText) {
            insertText(0);
        } else if (v.getId() == R.id.rlToolImage) {
            // The order matters: the tab row is rebuilt while subToolbarOpen is still false, since
            // refreshTopToolbarUI returns early otherwise. The flag is then set and the image
            // panel replaces the tabs. The handle icon is set to the down arrow afterwards,
            // overriding the back arrow that showToolbarView sets, so the handle closes the whole
            // area.
            muneLayout.setVisibility(View.GONE);
            showBottomExpandToolbar();
            refreshTopToolbarUI();
            subToolbarOpen = true;
            showToolbarView(imageToolbar,getString(R.string.tool_image));
            handleMuneIcon.setImageResource(R.mipmap.icon_slide_toolbar_down_arrow);
        } else if (v.getId() == R.id.rlToolGraph) {
            muneLayout.setVisibility(View.GONE);
            showBottomExpandToolbar();
            refreshTopToolbarUI();
            subToolbarOpen = true;
            showToolbarView(graphToolbar,getString(R.string.tool_shape));
            handleMuneIcon.setImageResource(R.mipmap.icon_slide_toolbar_down_arrow);
        } else if (v.getId() == R.id.rlToolFontReduce) {
            if(currentAttrs!=null && !TextUtils.isEmpty(currentAttrs.getFontsize())){
                // Every non-digit is stripped from the size, so "24px" becomes 24 and one decrease
                // is sent, while "12px" gives 12 and nothing is sent. When no attributes or no
                // size are known, the decrease is sent without this check.
                String fontString = currentAttrs.getFontsize().replaceAll("\\D+","");
                if(!TextUtils.isEmpty(fontString)){
                    Integer fontSize = Integer.valueOf(fontString);
                    if(fontSize>12){
                        decreaseFontSize();
                    }
                }
            }else {
                decreaseFontSize();
            }
        } else if (v.getId() == R.id.rlToolFontAdd) {
            increaseFontSize();
        } else if (v.getId() == R.id.rlToolBold) {
            // The icon is flipped from the current bold state before the command is sent. When
            // onElementAttrsChanged later delivers new attributes, refreshAttrsUI repaints the
            // icon from them.
            if(currentAttrs!=null){
                if(currentAttrs.isBold()){
                    boldIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
                }else{
                    boldIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                }
            }
            applyBold();
        } else if (v.getId() == R.id.rlToolFontColor) {
            muneLayout.setVisibility(View.GONE);
            showBottomExpandToolbar();
            refreshTopToolbarUI();
            subToolbarOpen = true;
            showToolbarView(colorToolbar,getString(R.string.font_color));
            handleMuneIcon.setImageResource(R.mipmap.icon_slide_toolbar_down_arrow);
        } else if (v.getId() == R.id.rlToolAlignLeft) {
            // The command is sent only when the text is not already left-aligned; the other
            // alignment icons are not reset here.
            if (currentAttrs == null || TextUtils.isEmpty(currentAttrs.getAlign()) || !currentAttrs.getAlign().toLowerCase().equals("left")) {
                alignLeftIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setAlign("left");
            }
        } else if (v.getId() == R.id.rlToolAlignCenter) {
            if (currentAttrs == null || TextUtils.isEmpty(currentAttrs.getAlign()) || !currentAttrs.getAlign().toLowerCase().equals("center")) {
                alignCenterIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setAlign("center");
            }
        } else if (v.getId() == R.id.rlToolAlignRight) {
            if (currentAttrs == null || TextUtils.isEmpty(currentAttrs.getAlign()) || !currentAttrs.getAlign().toLowerCase().equals("right")) {
                alignRightIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setAlign("right");
            }
        } else if (v.getId() == R.id.rlToolListUnorder) {
            // Works as a toggle: an existing "disc" bullet list is cleared by sending an empty
            // style, and any other state sends "disc". The number list below works the same way
            // with "decimal".
            if (currentAttrs != null && currentAttrs.isBulletList() && !TextUtils.isEmpty(currentAttrs.getListStyleType()) && currentAttrs.getListStyleType().toLowerCase().equals("disc")) {
                listUnorderIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
                setBulletList("");
            }else{
                listUnorderIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setBulletList("disc");
            }
        } else if (v.getId() == R.id.rlToolListNumber) {
            if (currentAttrs != null && currentAttrs.isOrderedList() && !TextUtils.isEmpty(currentAttrs.getListStyleType()) && currentAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                listNumberIcon.setColorFilter(ContextCompat.getColor(this, R.color.default_tool_icon_color));
                setOrderList("");
            }else{
                listNumberIcon.setColorFilter(ContextCompat.getColor(this, R.color.select_tool_icon_color));
                setOrderList("decimal");
            }
        } else if (v.getId() == R.id.rlToolForward) {
            setOrder("up");
        } else if (v.getId() == R.id.rlToolFront) {
            setOrder("top");
        } else if (v.getId() == R.id.rlToolBackward) {
            setOrder("down");
        } else if (v.getId() == R.id.rlToolBack) {
            setOrder("bottom");
        } else if (v.getId() == R.id.tvToolFont) {
            selectTopToolView(fontTextView);
        } else if (v.getId() == R.id.tvToolShape) {
            selectTopToolView(shapeTextView);
        } else if (v.getId() == R.id.tvToolAdd) {
            selectTopToolView(addTextView);
        } else if (v.getId() == R.id.tvToolExt) {

        }
    }

    ////////////////////////////////////////基本函数///////////////////////////////////////////////////////////////
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout must be set before initWidgets looks up views. initData needs those views,
        // initFonts needs the fonts path from initData, and initListeners wires up everything
        // found so far.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_slide);
        initWidgets();
        initData();
        initFonts();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        if (SlideBridge.getInstance().slideListener == this) {
            SlideBridge.getInstance().setOnSlideListener(null);
        }
        super.onDestroy();
    }

    public void initWidgets() {
        containerLayout = (RelativeLayout) findViewById(R.id.rlContainer);
        webContainer = (LinearLayout) findViewById(R.id.llWebContainer);
        bottomToolbarLayout = (RelativeLayout) findViewById(R.id.rlBottomToolbar);
        slideWebView = (SlideWebView) findViewById(R.id.slideWebview);
        handleMuneLayout = (RelativeLayout) findViewById(R.id.rlToolHandleMune);
        handleMuneIcon = (ImageView) findViewById(R.id.ivToolHandleMune);
        keyboardLayout = (RelativeLayout) findViewById(R.id.rlToolKeyboard);
        keyboardIcon = (ImageView) findViewById(R.id.ivToolKeyboard);
        muneLayout = (RelativeLayout) findViewById(R.id.rlToolMune);
        muneIcon = (ImageView) findViewById(R.id.ivToolMune);
        //默认底部工具栏工具区域
        defaultToolLayout = (LinearLayout) findViewById(R.id.llToolDefault);
        textLayout = (RelativeLayout) findViewById(R.id.rlToolText);
        textIcon = (ImageView) findViewById(R.id.ivToolText);
        imageLayout = (RelativeLayout) findViewById(R.id.rlToolImage);
        imageIcon = (ImageView) findViewById(R.id.ivToolImage);
        graphLayout = (RelativeLayout) findViewById(R.id.rlToolGraph);
        graphIcon = (ImageView) findViewById(R.id.ivToolGraph);
        //样式底部工具栏工具区域
        styleLayout = (LinearLayout) findViewById(R.id.llToolStyle);
        fontReduceLayout = (RelativeLayout) findViewById(R.id.rlToolFontReduce);
        fontReduceIcon = (ImageView) findViewById(R.id.ivToolFontReduce);
        fontAddLayout = (RelativeLayout) findViewById(R.id.rlToolFontAdd);
        fontAddIcon = (ImageView) findViewById(R.id.ivToolFontAdd);
        boldLayout = (RelativeLayout) findViewById(R.id.rlToolBold);
        boldIcon = (ImageView) findViewById(R.id.ivToolBold);
        fontColorLayout = (RelativeLayout) findViewById(R.id.rlToolFontColor);
        fontColorIcon = (ImageView) findViewById(R.id.ivToolFontColor);
        fontColorView = findViewById(R.id.viewToolFontColor);
        alignLeftLayout = (RelativeLayout) findViewById(R.id.rlToolAlignLeft);
        alignLeftIcon = (ImageView) findViewById(R.id.ivToolAlignLeft);
        alignCenterLayout = (RelativeLayout) findViewById(R.id.rlToolAlignCenter);
        alignCenterIcon = (ImageView) findViewById(R.id.ivToolAlignCenter);
        alignRightLayout = (RelativeLayout) findViewById(R.id.rlToolAlignRight);
        alignRightIcon = (ImageView) findViewById(R.id.ivToolAlignRight);
        listUnorderLayout = (RelativeLayout) findViewById(R.id.rlToolListUnorder);
        listUnorderIcon = (ImageView) findViewById(R.id.ivToolListUnorder);
        listNumberLayout = (RelativeLayout) findViewById(R.id.rlToolListNumber);
        listNumberIcon = (ImageView) findViewById(R.id.ivToolListNumber);
        //层次底部工具栏工具区域
        shapeLayout = (LinearLayout) findViewById(R.id.llToolShape);
        forwardLayout = (RelativeLayout) findViewById(R.id.rlToolForward);
        forwardIcon = (ImageView) findViewById(R.id.ivToolForward);
        frontLayout = (RelativeLayout) findViewById(R.id.rlToolFront);
        frontIcon = (ImageView) findViewById(R.id.ivToolFront);
        backwardLayout = (RelativeLayout) findViewById(R.id.rlToolBackward);
        backwardIcon = (ImageView) findViewById(R.id.ivToolBackward);
        backLayout = (RelativeLayout) findViewById(R.id.rlToolBack);
        backIcon = (ImageView) findViewById(R.id.ivToolBack);
        //底部扩展工具栏Layout
        bottomExpandLayout = (LinearLayout) findViewById(R.id.llToolBottomExpand);
        textToolLayout = (LinearLayout) findViewById(R.id.llToolText);
        fontTextView = (TextView) findViewById(R.id.tvToolFont);
        shapeTextView = (TextView) findViewById(R.id.tvToolShape);
        addTextView = (TextView) findViewById(R.id.tvToolAdd);
        extTextView = (TextView) findViewById(R.id.tvToolExt);
        bottomExpandToolbarLayout = (RelativeLayout) findViewById(R.id.rlBottomExpandToolbar);
        //底部扩展页签工具栏
        expandToolbar = (ExpandToolbarView) findViewById(R.id.expandToolbarView);
        graphToolbar = (GraphToolbarView) findViewById(R.id.graphToolbarView);
        fontToolbar = (FontToolbarView) findViewById(R.id.fontToolbarView);
        shapeSetToolbar = (ShapeSetToolbarView) findViewById(R.id.shapeSetToolbarView);
        colorToolbar = (ColorToolbarView) findViewById(R.id.colorToolbarView);
        lineHeightToolbar = (LineHeightSetToolbarView) findViewById(R.id.lineHeightSetToolbarView);
        imageToolbar = (ImageToolbarView) findViewById(R.id.imageToolbarView);
        fontsSelectToolbar = (FontsSelectToolbarView) findViewById(R.id.fontsSelectToolbarView);
        //加载视图
        loadingLayout = (LinearLayout) findViewById(R.id.llLoading);
        loadingText = (TextView) findViewById(R.id.tvLoading);
        //默认隐藏扩展页签工具栏
        hideDefaultToolbar();
    }

    public void initData() {
        toolIcons = new ArrayList<>();
        toolIcons.add(keyboardIcon);
        toolIcons.add(muneIcon);
        toolIcons.add(textIcon);
        toolIcons.add(imageIcon);
        toolIcons.add(graphIcon);
        toolIcons.add(fontReduceIcon);
        toolIcons.add(fontAddIcon);
        toolIcons.add(boldIcon);
        toolIcons.add(fontColorIcon);
        toolIcons.add(alignLeftIcon);
        toolIcons.add(alignCenterIcon);
        toolIcons.add(alignRightIcon);
        toolIcons.add(listUnorderIcon);
        toolIcons.add(listNumberIcon);
        toolIcons.add(forwardIcon);
        toolIcons.add(frontIcon);
        toolIcons.add(backwardIcon);
        toolIcons.add(backIcon);

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses the full display height, not the window height. For example, with 2400 px, a
        // density of 3 (96 dp is 288 px) and a 72 px status bar, maxToolbarHeight is 2400 − 288 −
        // 72 = 2040.
        int windowHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        maxToolbarHeight = (int) (windowHeight - DensityUtils.dp2px(this, 48 * 2)) - DensityUtils.getStatusBarHeight();
        // Fonts are looked up under the app's internal files directory; loadFonts reads this path
        // on its worker thread.
        fontsDirPath = getFilesDir().getPath() + "/assets/norsavio/slide/fonts/";
    }

    public void initFonts() {
        loadFonts();
    }

    @Override
    public void setFontName(String value) {
        slideWebView.setFontName(value);
    }

    /**
     * Hands the newly found local fonts to the web view. The no-argument loadFonts calls this from
     * its background thread.
     */
    public void loadFonts(List<FontBean> fonts){
        slideWebView.setFonts(fonts);
    }

    /**
     * 扫描本地字体目录，加入尚未存在的字体
     */
    public void loadFonts() {
        // Directory scanning runs on a new thread so file access stays off the UI thread. Any
        // exception ends the scan silently, and no fonts are passed on.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<FontBean> fonts = new ArrayList<>();
                    File fontsDir = new File(fontsDirPath);
                    if (fontsDir.exists() && fontsDir.isDirectory()) {
                        List<FontBean> sysFonts;
                        // Fonts already in the selector panel are used as the list to dedupe
                        // against; without the panel the list is empty and every matching file is
                        // added.
                        if (fontsSelectToolbar != null) {
                            sysFonts = fontsSelectToolbar.getListFonts();
                        } else {
                            sysFonts = new ArrayList<>();
                        }
                        int sysFontCount = sysFonts.size();

                        String fontName;
                        int fontIndex;
                        for (File item : fontsDir.listFiles()) {
                            fontName = item.getName();

                            if (!TextUtils.isEmpty(fontName)) {
                                fontIndex = fontName.lastIndexOf(".");
                                // The dot must be past index 0, so a name like ".hidden" is
                                // skipped. For "My Font.TTF" the family becomes "My Font" and the
                                // suffix "TTF", which is lowercased before checking
                                // FontConfig.fontExtensions.
                                if (fontIndex > 0) {
                                    String suffix = fontName.substring(fontIndex + 1); //后缀名
                                    String name = fontName.substring(0, fontIndex); //文件名
                                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(suffix) && FontConfig.fontExtensions.contains(suffix.toLowerCase())) {
                                        fontIndex = 0;
                                        // Linear search for a known font with the same family.
                                        // Reaching sysFontCount means no match, so the file is
                                        // added with its absolute path as the URL.
                                        while (fontIndex < sysFontCount) {
                                            if (sysFonts.get(fontIndex) != null && sysFonts.get(fontIndex).getFamily().equals(name)) {
                                                break;
                                            }
                                            fontIndex++;
                                        }
                                        if (fontIndex == sysFontCount) {
                                            FontBean fontBean = new FontBean();
                                            fontBean.setFamily(name);
                                            fontBean.setUrl(item.getAbsolutePath());
                                            fonts.add(fontBean);
                                        }
                                    }
                                }
                            }
                        }
                        if (fonts.size() > 0) {
                            loadFonts(fonts);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    private void showKeyboard(){
        if (inputMethodManager != null) {
            // Toggles rather than forces the keyboard, so the result depends on its current state;
            // the button handler calls it whether or not the keyboard is visible.
            inputMethodManager.toggleSoftInput(0, 0);
        }
    }

    private void hideSoftInput() {
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            try {
                // Any exception, for example when no view has focus, is caught and the keyboard is
                // left as it is.
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 延迟请求光标位置
     */
    public void getCursorPositionAndShowKeyboard() {
        // The 50 ms delay gives the web view time to resize after the keyboard opens before the
        // cursor position is requested.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                slideWebView.requestCursorPosition();
            }
        }, 50);
    }

    public void initListeners() {
        // This activity is registered as the bridge listener, so page events reach the
        // OnSlideListener methods above.
        SlideBridge.getInstance().setOnSlideListener(this);
        webContainer.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        handleMuneLayout.setOnClickListener(this);
        keyboardLayout.setOnClickListener(this);
        muneLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        imageLayout.setOnClickListener(this);
        graphLayout.setOnClickListener(this);
        fontReduceLayout.setOnClickListener(this);
        fontAddLayout.setOnClickListener(this);
        boldLayout.setOnClickListener(this);
        fontColorLayout.setOnClickListener(this);
        alignLeftLayout.setOnClickListener(this);
        alignCenterLayout.setOnClickListener(this);
        alignRightLayout.setOnClickListener(this);
        listUnorderLayout.setOnClickListener(this);
        listNumberLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
        frontLayout.setOnClickListener(this);
        backwardLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        fontTextView.setOnClickListener(this);
        shapeTextView.setOnClickListener(this);
        addTextView.setOnClickListener(this);
        extTextView.setOnClickListener(this);
        expandToolbar.setOnSlideListener(this);
        graphToolbar.setOnGraphToolbarListener(this);
        fontToolbar.setOnSlideListener(this);
        shapeSetToolbar.setOnSlideListener(this);
        lineHeightToolbar.setOnSlideListener(this);
        colorToolbar.setOnSlideListener(this);
        imageToolbar.setOnSlideListener(this);
        fontsSelectToolbar.setOnSlideListener(this);
        addMenuExitCallback();
    }

    private void addMenuExitCallback() {
        // The callback is registered as enabled, so back presses are handled here rather than by
        // the default behaviour. They only act after player mode completed (keyboardShown),
        // switching to preview mode.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (keyboardShown) {
                    uiHandler.sendEmptyMessage(30002);
                }
            }
        });
    }

    ///////////////////////////////键盘监听///////////////////////////////
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            try {
                // The keyboard height is derived from the root view height minus the bottom of the
                // visible frame. For example, 2400 − 1500 = 900 counts as open, while a difference
                // of 0 or a small navigation bar gap of 250 or less counts as closed.
                Rect r = new Rect();
                webContainer.getWindowVisibleDisplayFrame(r);
                int screenHeight = webContainer.getRootView().getHeight();
                int heightDifference = screenHeight - r.bottom;
                //高度差超过250视为键盘弹出
                if (heightDifference > 250) {
                    // Once an open keyboard has been recorded, later layout passes return here,
                    // before keyboardHeight is overwritten, so the opening work below runs only
                    // once per keyboard appearance.
                    if (keyboardHeight > 250) {
                        return;
                    }
                    keyboardVisible = true;
                    setKeyboardStatus(1);
                    //保存键盘高度
                    KeyboardUtils.saveKeyboardHeight(BaseSlideActivity.this, heightDifference);
                    // Opening the keyboard collapses the expand area, restoring the web view after
                    // 250 ms, and the action bar is rebuilt through message 30003 50 ms later.
                    hideBottomExpandToolbar(250);
                    if (keyboardPending) {
                        getCursorPositionAndShowKeyboard();
                    }
                    keyboardPending = false;
                    uiHandler.sendEmptyMessageDelayed(30003, 50);
                } else {
                    // The page is told about the close only on the change from visible to hidden,
                    // not on every layout pass while the keyboard stays hidden.
                    if (keyboardVisible) {
                        setKeyboardStatus(0);
                    }
                    keyboardVisible = false;
                    keyboardIcon.setColorFilter(ContextCompat.getColor(BaseSlideActivity.this, R.color.default_tool_icon_color));
                }
                keyboardHeight = heightDifference;
            } catch (Exception e) {
            }
        }
    };

    ////////////////////////////////底部工具栏处理//////////////////////////////////////////

    public final void resetTopToolbarTAG() {
        // The tags mark which tab is selected; clearing all three lets the next selection fall
        // back to the per-element defaults in refreshTopToolbarUI.
        shapeTextView.setTag(null);
        fontTextView.setTag(null);
        addTextView.setTag(null);
    }

    /**
     * Hides the font and shape tabs and turns all tab colours to default, while the tags are kept
     * so that refreshTopToolbarUI can restore the last selection.
     */
    public final void resetTopToolbarViews() {
        fontTextView.setVisibility(View.GONE);
        shapeTextView.setVisibility(View.GONE);
        addTextView.setVisibility(View.VISIBLE);
        selectToolbarTextStyle();
        shapeTextView.setText(R.string.tool_text);
    }

    /**
     * Exactly one tab keeps a tag after this call, and exactly one of the shape-settings, font or
     * expand panels becomes visible, because every panel is hidden first.
     */
    public final void selectTopToolView(TextView view) {
        resetTopToolbarTAG();
        selectToolbarTextStyle();
        view.setTextColor(ContextCompat.getColor(this, R.color.select_tool_icon_color));
        view.setTag(true);
        //判断选中，显示不同的页签
        hideDefaultToolbar();
        if (view.getId() == R.id.tvToolShape) {
            shapeSetToolbar.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.tvToolFont) {
            fontToolbar.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.tvToolAdd) {
            expandToolbar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 收起底部扩展工具栏，延迟后恢复WebView高度
     */
    private void hideBottomExpandToolbar(long delay) {
        bottomExpanded = false;
        subToolbarOpen = false;
        toolbarPinned = false;
        muneLayout.setVisibility(View.VISIBLE);
        handleMuneLayout.setVisibility(View.GONE);
        bottomExpandLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        bottomExpandToolbarLayout.setLayoutParams(layoutParams);
        scrollToolbarsToTop();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                layoutParams.weight = 1;
                slideWebView.setLayoutParams(layoutParams);
            }
        }, delay);
    }

    public final void hideDefaultToolbar() {
        expandToolbar.setVisibility(View.GONE);
        graphToolbar.setVisibility(View.GONE);
        lineHeightToolbar.setVisibility(View.GONE);
        fontToolbar.setVisibility(View.GONE);
        shapeSetToolbar.setVisibility(View.GONE);
        colorToolbar.setVisibility(View.GONE);
        imageToolbar.setVisibility(View.GONE);
        fontsSelectToolbar.setVisibility(View.GONE);
    }

    public final void scrollToolbarsToTop() {
        expandToolbar.scrollToTop();
        graphToolbar.scrollToTop();
        lineHeightToolbar.scrollToTop();
        fontToolbar.scrollToTop();
        shapeSetToolbar.scrollToTop();
        colorToolbar.scrollToTop();
        imageToolbar.scrollToTop();
        fontsSelectToolbar.scrollToTop();
    }

    public final void selectToolbarTextStyle() {
        fontTextView.setTextColor(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        shapeTextView.setTextColor(ContextCompat.getColor(this, R.color.default_tool_icon_color));
        addTextView.setTextColor(ContextCompat.getColor(this, R.color.default_tool_icon_color));
    }

    public final void handleMuneToolbar() {
        //没有打开的子工具栏时收起扩展工具栏，否则返回页签
        if (graphToolbar.getVisibility() != View.VISIBLE && colorToolbar.getVisibility() != View.VISIBLE
                && lineHeightToolbar.getVisibility() != View.VISIBLE && imageToolbar.getVisibility() != View.VISIBLE
                && fontsSelectToolbar.getVisibility() != View.VISIBLE || subToolbarOpen) {
            hideBottomExpandToolbar(10);
            refreshBottomToolbarUI();
        } else {
            toolbarPinned = false;
            refreshTopToolbarUI();
        }
    }

    /**
     * 点击菜单后调用
     **/
    private void showBottomExpandToolbar() {
        bottomExpanded = true;
        // The expand area is given the navigation bar height as returned by KeyboardUtils, and the
        // web view is frozen at an explicit height with weight 0 so it does not resize.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, KeyboardUtils.getSavedKeyboardHeight(this));
        bottomExpandToolbarLayout.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        // With the keyboard closed and the web view at least maxToolbarHeight tall, the navigation
        // bar height is subtracted to make room. For example, a 2100 px view with a 130 px bar
        // becomes 1970 px when the maximum is 2040. Otherwise the current height is kept.
        if (keyboardHeight < 250 && slideWebView.getHeight() >= maxToolbarHeight) {
            layoutParams.height = slideWebView.getHeight() - KeyboardUtils.getSavedKeyboardHeight(this);
        } else {
            layoutParams.height = slideWebView.getHeight();
        }
        layoutParams.weight = 0;
        slideWebView.setLayoutParams(layoutParams);
        // Expanding the tool area always dismisses the keyboard.
        hideSoftInput();
    }

    /**
     * Shows one panel in place of the tab row and puts its title where the tabs were; an empty
     * title keeps the previous text. The back arrow on the handle lets handleMuneToolbar return to
     * the tabs.
     */
    public final void showToolbarView(View view,String title) {
        hideDefaultToolbar();
        view.setVisibility(View.VISIBLE);
        textToolLayout.setVisibility(View.GONE);
        extTextView.setVisibility(View.VISIBLE);
        if(!TextUtils.isEmpty(title)){
            extTextView.setText(title);
        }
        handleMuneLayout.setVisibility(View.VISIBLE);
        handleMuneIcon.setImageResource(R.mipmap.icon_slide_toolbar_back_arrow);
    }

    public final void handlePasteClipboard() {
        String contents = ClipboardUtils.getClipboardText(this);
        if(TextUtils.isEmpty(contents)) {
            //粘贴为空
            ToastUtils.show(this, getString(R.string.paste_no_content));
            return;
        }
        pasteSlide(contents);
    }

    /**
     * 显示加载页面
     */
    public void showLoadingView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * 隐藏加载页面
     */
    public void hideLoadingView() {
        // Hiding waits 150 ms, while showLoadingView is immediate, so a showLoadingView call within
        // 150 ms after hideLoadingView is still hidden by the pending runnable.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadingLayout.setVisibility(View.GONE);
            }
        }, 150);
    }

    /**
     * 设置加载页面样式
     */
    public void updateLoading(View view,int resId, String notice, int color) {
        loadingLayout.setBackgroundResource(resId);
        loadingText.setText(notice);
        loadingText.setTextColor(ContextCompat.getColor(this, color));
        // The view is appended on every call, so it must not already have a parent, or addView
        // throws.
        loadingLayout.addView(view);
    }

    /**
     * 设置标题栏背景色
     */
    public void setTitleBgColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return;
        }
        // The colour is kept for message 30010, which restores it to the status bar when preview
        // completes.
        titleBgColor = color;
        slideWebView.setTitleBgColor(color);
    }

    /////////////////////////////WebView 调用方法/////////////////////////////
    public void insertImage(String id, String url) {
        slideWebView.insertImage(id,url);
    }

    public void insertLine(String lineStyle) {
        slideWebView.insertLine(lineStyle);
    }

    public void insertShape(String shape) {
        slideWebView.insertShape(shape);
    }

    @Override
    public void insertText(int type) {
        slideWebView.insertText(type);
    }

    @Override
    public void increaseFontSize() {
        slideWebView.increaseFontSize();
    }

    @Override
    public void decreaseFontSize() {
        slideWebView.decreaseFontSize();
    }

    @Override
    public void setFontColor(String color) {
        slideWebView.setFontColor(color);
    }

    @Override
    public void setAlign(String align) {
        slideWebView.setAlign(align);
    }

    @Override
    public void setBorderColor(String color) {
        slideWebView.setBorderColor(color);
    }

    @Override
    public void setBorderStyle(String item) {
        slideWebView.setBorderStyle(item);
    }

    @Override
    public void setLineStyle(String item) {
        slideWebView.setLineStyle(item);
    }

    @Override
    public void setBorderWidth(int width) {
        slideWebView.setBorderWidth(width);
    }

    @Override
    public void setLineColor(String color) {
        slideWebView.setLineColor(color);
    }

    public void save(String name, Map<String, String> data) {
        slideWebView.save(name,data);
    }

    public void load(String name, Object data) {
        slideWebView.load(name,data);
    }

    public void replaceElement(String src, String target) {
        slideWebView.replaceElement(src,target);
    }

    @Override
    public void setLineHeight(float lineHeight) {
        slideWebView.setLineHeight(lineHeight);
    }

    @Override
    public void setFill(String fill) {
        slideWebView.setFill(fill);
    }

    public void sendUpdate(String command, Object data) {
        // While neither activityReady nor webReady is set, the same command is re-posted every 50
        // ms with the data captured; once either flag becomes true it is sent directly.
        if(!activityReady && !webReady){
            //页面未就绪时延迟重试
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendUpdate(command,data);
                }
            },50);
            return;
        }
        slideWebView.sendUpdate(command,data);
    }

    @Override
    public void setBulletList(String listStyle) {
        slideWebView.setBulletList(listStyle);
    }

    @Override
    public void setOrderList(String listStyle) {
        slideWebView.setOrderList(listStyle);
    }

    @Override
    public void setOrder(String value) {
        slideWebView.setOrder(value);
    }

    @Override
    public void applyBold() {
        slideWebView.applyBold();
    }

    @Override
    public void applyEmphasis() {
        slideWebView.applyEmphasis();
    }

    @Override
    public void applyStrikethrough() {
        slideWebView.applyStrikethrough();
    }

    @Override
    public void applyUnderline() {
        slideWebView.applyUnderline();
    }

    @Override
    public void increaseIndent() {
        slideWebView.increaseIndent();
    }

    @Override
    public void decreaseIndent() {
        slideWebView.decreaseIndent();
    }

    public void setPreview(Boolean value) {
        slideWebView.setPreview(value);
    }

    public void setPlayerMode() {
        slideWebView.setPlayerMode();
    }

    public void setPreviewMode() {
        slideWebView.setPreviewMode();
    }

    public void switchEditorMode() {
        slideWebView.setEditorMode();
    }

    /**
     * The layout listener passes 1 when the keyboard opens and 0 when it closes.
     */
    public void setKeyboardStatus(int status) {
        slideWebView.setKeyboardStatus(status);
    }

    public void pasteSlide(String content) {
        // Empty content is ignored here as well, although handlePasteClipboard already shows a
        // toast and returns for empty clipboard text.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        slideWebView.setPasteSlide(content);
    }

    @Override
    public void setOpacity(int opacity) {
        slideWebView.setOpacity(opacity);
    }

    public void setHistoryRestore(Boolean value) {
        //历史记录状态下发
        slideWebView.setHistoryRestore(value);
    }

    public void notifyLoaded() {
        slideWebView.notifyLoaded();
    }

    @Override
    public void setParagraphSpace(int space) {
        slideWebView.setParagraphSpace(space);
    }

    @Override
    public void setWordSpace(int space) {
        slideWebView.setWordSpace(space);
    }
}
