/*
 * A bottom toolbar that edits a slide element's fill, border or line color, border style and
 * width, opacity and stacking order. The constructor inflates the layout, binds its widgets,
 * builds one fill cell and one border cell per preset color, and makes this view the click handler
 * for all of them. setElement decides which sections show and whether the line or the border
 * attributes apply. setElementAttrs redraws the selections and values. A click updates the display
 * at once and forwards the change to the OnSlideListener, but never writes to elementAttrs, so the
 * display stays in step only when updated attrs come back through setElementAttrs.
 */
package cc.norsavio.slidelib.view;

import app.util.ColorUtils;
import app.util.DensityUtils;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;

import java.util.ArrayList;
import java.util.List;

import listener.OnSlideListener;

/**
 * Implements OnClickListener itself, so one onClick handles every fixed button by view ID and
 * every generated color cell by its string tag.
 */
public class ShapeSetToolbarView extends LinearLayout implements View.OnClickListener {

    /**
     * Holds the inflated content. updateVisibilityForElement and refreshAttrs null-check it,
     * though both constructors assign it before either of them runs.
     */
    public View rootView;
    // widgets
    public ScrollView scrollView;
    public RelativeLayout replaceImageContainer, replaceImageButton;
    public LinearLayout bgColorContainer, bgColorsLayout;
    public RelativeLayout bgColorMoreButton;
    public TextView colorNameText;
    public LinearLayout shapeContainer, borderColorsLayout;
    public RelativeLayout borderColorMoreButton;
    public TextView styleNameText;
    public RelativeLayout borderCancelButton;
    public ImageView borderCancelIcon;
    public RelativeLayout borderSolidButton;
    public ImageView borderSolidIcon;
    public RelativeLayout borderDashedButton;
    public ImageView borderDashedIcon;
    public TextView widthNameText;
    public RelativeLayout borderReduceContainer;
    public ImageView borderReduceIcon;
    public TextView borderWidthText;
    public RelativeLayout borderAddContainer;
    public RelativeLayout opacityContainer, opacityReduceContainer;
    public ImageView opacityReduceIcon;
    public TextView opacityText;
    public RelativeLayout opacityAddContainer;
    public ImageView opacityAddIcon;
    public RelativeLayout forwardContainer;
    public ImageView forwardIcon;
    public RelativeLayout frontContainer;
    public ImageView frontIcon;
    public RelativeLayout backwardContainer;
    public ImageView backwardIcon;
    public RelativeLayout backContainer;

    // 数据
    public ElementBean element;
    /**
     * Source of every displayed value. This class only reads it, so later clicks step from the new
     * value only after the attrs are replaced through setElementAttrs.
     */
    public ElementAttrsBean elementAttrs;
    /**
     * Color strings in the #RRGGBB or #AARRGGBB form that Color.parseColor accepts. The first
     * entry has an alpha of 00, which makes it fully transparent.
     */
    public List<String> presetColors;
    /**
     * Filled by buildColorViews in presetColors order, so index i here, in borderColorViews and in
     * presetColors all refer to the same color.
     */
    public List<CircleShapView> bgColorViews;
    public List<CircleShapView> borderColorViews;
    /**
     * Side of each color circle in pixels, converted from 23dp for the screen density. For
     * example, it is 46px at density 2.
     */
    public int iconSize;
    /**
     * Stays null until setOnSlideListener is called. While it is null, onClick ignores every
     * click, including the local display updates.
     */
    public OnSlideListener slideListener;

    public ShapeSetToolbarView(Context context) {
        this(context, null);
    }

    /**
     * Order matters. bindViews must run before buildColorViews, which adds cells to bgColorsLayout
     * and borderColorsLayout, and initDefaults must run before it to supply presetColors and
     * iconSize.
     */
    public ShapeSetToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so the layout root's own params are dropped. Explicit
        // MATCH_PARENT params are set next, before the view is added.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_shape_set_toolbar_view, null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutParams);

        bindViews();
        initDefaults();
        buildColorViews();
        setClickListeners();

        addView(rootView);
    }

    public final void initDefaults(){
        iconSize = (int) DensityUtils.dp2px(getContext(), 23f);
        presetColors = new ArrayList<>();
        presetColors.add("#00000000");
        presetColors.add("#000000");
        presetColors.add("#FF3300");
        presetColors.add("#FF7800");
        presetColors.add("#FFD900");
        presetColors.add("#00AF50");
    }

    public final void bindViews(){
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        replaceImageContainer = rootView.findViewById(R.id.rlReplaceImageContainer);
        replaceImageButton = rootView.findViewById(R.id.rlReplaceImage);

        bgColorContainer = rootView.findViewById(R.id.llBgColorContainer);
        bgColorsLayout = rootView.findViewById(R.id.llBgColors);
        bgColorMoreButton = rootView.findViewById(R.id.rlToolBgColorMore);
        colorNameText = rootView.findViewById(R.id.tvToolColorName);

        shapeContainer = rootView.findViewById(R.id.llToolShapeContainer);
        borderColorsLayout = rootView.findViewById(R.id.llBorderColors);
        borderColorMoreButton = rootView.findViewById(R.id.rlToolBorderColorMore);
        styleNameText = rootView.findViewById(R.id.tvToolStyleName);
        borderCancelButton = rootView.findViewById(R.id.rlToolBorderCancel);
        borderCancelIcon = rootView.findViewById(R.id.ivToolBorderCancel);
        borderSolidButton = rootView.findViewById(R.id.rlToolBorderSolid);
        borderSolidIcon = rootView.findViewById(R.id.ivToolBorderSolid);
        borderDashedButton = rootView.findViewById(R.id.rlToolBorderDashed);
        borderDashedIcon = rootView.findViewById(R.id.ivToolBorderDashed);
        widthNameText = rootView.findViewById(R.id.tvToolWidthName);
        borderReduceContainer = rootView.findViewById(R.id.rlBorderReduce);
        borderReduceIcon = rootView.findViewById(R.id.ivBorderReduce);
        borderWidthText = rootView.findViewById(R.id.tvBorderWidth);
        borderAddContainer = rootView.findViewById(R.id.rlBorderAdd);

        opacityContainer = rootView.findViewById(R.id.rlOpacityContainer);
        opacityReduceContainer = rootView.findViewById(R.id.rlOpacityReduce);
        opacityReduceIcon = rootView.findViewById(R.id.ivOpacityReduce);
        opacityText = rootView.findViewById(R.id.tvOpacity);
        opacityAddContainer = rootView.findViewById(R.id.rlOpacityAdd);
        opacityAddIcon = rootView.findViewById(R.id.ivOpacityAdd);

        forwardContainer = rootView.findViewById(R.id.rlToolForward);
        forwardIcon = rootView.findViewById(R.id.ivToolForward);
        frontContainer = rootView.findViewById(R.id.rlToolFront);
        frontIcon = rootView.findViewById(R.id.ivToolFront);
        backwardContainer = rootView.findViewById(R.id.rlToolBackward);
        backwardIcon = rootView.findViewById(R.id.ivToolBackward);
        backContainer = rootView.findViewById(R.id.rlToolBack);
    }

    /**
     * Resets the three border style icons to the normal tint. Callers do this before highlighting
     * one, so only the chosen style stays highlighted.
     */
    public final void tintBorderIcons() {
        borderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * Resets both opacity buttons to the normal tint. setOpacity then greys out whichever end has
     * been reached.
     */
    public final void tintOpacityIcons() {
        opacityReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        opacityAddIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    // 根据元素类型显示工具
    public final void updateVisibilityForElement() {
        if (rootView == null) {
            return;
        }

        // Hides every section and resets the labels and cancel button to their border variants
        // first. Switching from a line element to another type therefore leaves no line labels
        // behind. With no element or an empty type, everything stays hidden.
        replaceImageContainer.setVisibility(GONE);
        bgColorContainer.setVisibility(GONE);
        shapeContainer.setVisibility(GONE);
        opacityContainer.setVisibility(GONE);

        colorNameText.setText(R.string.shape_border_color);
        styleNameText.setText(R.string.shape_border_style);
        widthNameText.setText(R.string.shape_border_width);
        borderCancelButton.setVisibility(VISIBLE);

        if (element == null || TextUtils.isEmpty(element.getType())) {
            return;
        }

        // text and shape are matched case-sensitively, while image and line are lowercased first.
        // For example, "Line" gets the line variant, but "Shape" shows no section.
        if (element.getType().equals("text") || element.getType().equals("shape")) {
            bgColorContainer.setVisibility(VISIBLE);
            shapeContainer.setVisibility(VISIBLE);
            opacityContainer.setVisibility(VISIBLE);
        } else if (element.getType().toLowerCase().equals("image")) {
            replaceImageContainer.setVisibility(VISIBLE);
        } else if (element.getType().toLowerCase().equals("line")) {
            // Line elements reuse the border controls under line labels and without the cancel
            // option. Fill, image and opacity stay hidden for them.
            colorNameText.setText(R.string.shape_line_color);
            styleNameText.setText(R.string.shape_line_style);
            widthNameText.setText(R.string.shape_line_width);
            borderCancelButton.setVisibility(GONE);
            shapeContainer.setVisibility(VISIBLE);
        }
    }

    // 刷新属性显示
    public final void refreshAttrs(){
        // Runs only once attributes exist. During construction elementAttrs is still null, so the
        // call from buildColorViews returns here.
        if (elementAttrs == null || rootView == null) return;

        // 背景色显示
        setBgColor(elementAttrs.getFill());

        // 重置边框图标
        borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        // Resets the reduce-width icon, both opacity icons and all style icons to the normal tint
        // first. The checks below only ever add a highlight or a disabled tint and never clear
        // one.
        tintOpacityIcons();
        tintBorderIcons();

        // 设置边框颜色/样式
        String borderColor = elementAttrs.getLineColor();
        String borderStyle = elementAttrs.getLineStyle();
        int borderWidth = elementAttrs.getLineWidth();
        // Line elements read the line attributes, and every other case, including a null element
        // or an empty type, reads the border ones. setElement does not call this method, so set
        // the element before its attrs when the type changes between line and another type.
        if (element == null || TextUtils.isEmpty(element.getType()) || !element.getType().equals("line")) {
            borderColor = elementAttrs.getBorderColor();
            borderStyle = elementAttrs.getBorderStyle();
            borderWidth = elementAttrs.getBorderWidth();
        }
        setBorderColor(borderColor);
        // Style matching ignores case, so "SOLID" highlights solid. An empty style highlights
        // cancel, and any other non-empty value highlights nothing.
        if (!TextUtils.isEmpty(borderStyle)) {
            if (borderStyle.toLowerCase().equals("solid")) {
                borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if (borderStyle.toLowerCase().equals("dashed")) {
                borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        } else {
            borderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }


        // 显示边框宽度
        borderWidthText.setText(String.valueOf(borderWidth));
        // A width of zero or less greys out the reduce button, matching the floor that onClick
        // keeps.
        if (borderWidth <= 0) {
            borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
        }

        // 设置透明度
        int opacity = Math.round(elementAttrs.getOpacity() * 100f);
        // Opacity is stored as a fraction and handled as a rounded percent. For example, 0.35
        // becomes 35, which setOpacity shows as "0.35".
        setOpacity(opacity);
    }

    /**
     * Clears every fill selection, then selects the cell whose color equals the given code after
     * ColorUtils.normalizeColor and Color.parseColor. Colors are compared as integers, so
     * "#ff3300" matches the "#FF3300" cell. An empty or null code leaves every cell unselected.
     */
    private void setBgColor(String bgColorCode){
        if (bgColorViews == null) return;
        if (!TextUtils.isEmpty(bgColorCode)) {
            bgColorCode = ColorUtils.normalizeColor(bgColorCode);
        }

        int size = bgColorViews.size();
        for (int i = 0;i < size;i++) {
            bgColorViews.get(i).setSelected(false);
            if (bgColorViews.get(i) != null &&
                    !TextUtils.isEmpty(bgColorCode) &&
                    bgColorViews.get(i).getPaintSelectColor() == Color.parseColor(bgColorCode)) {
                bgColorViews.get(i).setSelected(true);
            }
        }
    }

    public final void buildColorViews() {
        // Builds one fill cell and one border cell per preset color. For example, six presets give
        // six equal-width cells in each row.
        int totalCount = presetColors.size();
        bgColorViews = new ArrayList<>();
        borderColorViews = new ArrayList<>();
        // One params object is shared by all cells. Width 0 with weight 1 splits the row evenly,
        // and -1 is MATCH_PARENT height.
        LayoutParams layoutParams = new LayoutParams(0, -1);
        layoutParams.weight = 1;
        for (int i = 0;i < totalCount;i++) {
            // 背景颜色
            RelativeLayout bgColorContainer = new RelativeLayout(getContext());
            bgColorContainer.setBackgroundResource(R.drawable.btn_touch_selector);
            bgColorContainer.setLayoutParams(layoutParams);
            // The tag carries the color to onClick, which strips the prefix. For example,
            // "bg-color:#FF3300" sends "#FF3300" to setFill.
            bgColorContainer.setTag("bg-color:"+presetColors.get(i));

            CircleShapView bgColorView = new CircleShapView(getContext());
            // Centers an iconSize square in the cell. The matching border circle below reuses the
            // same params.
            RelativeLayout.LayoutParams rlpItem = new RelativeLayout.LayoutParams(iconSize, iconSize);
            rlpItem.addRule(RelativeLayout.CENTER_IN_PARENT);
            bgColorView.setLayoutParams(rlpItem);
            bgColorView.setPaintColor(Color.parseColor(presetColors.get(i)));
            // The second flag is true only for the first preset.
            bgColorView.setState(false, (i==0));

            bgColorViews.add(bgColorView);
            bgColorContainer.addView(bgColorView);
            // The container, not the circle, receives the click, so onClick reads the tag set on
            // the container.
            bgColorContainer.setOnClickListener(this);
            bgColorsLayout.addView(bgColorContainer);

            // 边框颜色
            RelativeLayout borderColorContainer = new RelativeLayout(getContext());
            borderColorContainer.setBackgroundResource(R.drawable.btn_touch_selector);
            borderColorContainer.setLayoutParams(layoutParams);
            borderColorContainer.setTag("border-color:"+presetColors.get(i));

            CircleShapView borderColorView = new CircleShapView(getContext());
            borderColorView.setLayoutParams(rlpItem);
            borderColorView.setPaintColor(Color.parseColor(presetColors.get(i)));
            borderColorView.setState(false, (i==0));

            borderColorViews.add(borderColorView);
            borderColorContainer.addView(borderColorView);
            borderColorContainer.setOnClickListener(this);
            borderColorsLayout.addView(borderColorContainer);
        }
        // Applies the current element and attrs. When called from the constructor both are still
        // null, so the sections end hidden and refreshAttrs exits early.
        updateVisibilityForElement();
        refreshAttrs();
    }

    /**
     * Registers the fixed buttons. The color cells already got this listener in buildColorViews.
     */
    public final void setClickListeners() {
        replaceImageButton.setOnClickListener(this);
        bgColorMoreButton.setOnClickListener(this);
        borderColorMoreButton.setOnClickListener(this);
        borderCancelButton.setOnClickListener(this);
        borderSolidButton.setOnClickListener(this);
        borderDashedButton.setOnClickListener(this);
        borderReduceContainer.setOnClickListener(this);
        borderAddContainer.setOnClickListener(this);
        opacityReduceContainer.setOnClickListener(this);
        opacityAddContainer.setOnClickListener(this);
        forwardContainer.setOnClickListener(this);
        frontContainer.setOnClickListener(this);
        backwardContainer.setOnClickListener(this);
        backContainer.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Without a listener every click is dropped, so the toolbar's own highlights do not change
        // either.
        if (slideListener == null) {
            return;
        }
        if (v.getId() == R.id.rlReplaceImage) {
            slideListener.onImageToolbarRequested(true);
        } else if (v.getId() == R.id.rlToolBgColorMore) {
            slideListener.onColorTargetSelected("fill");
        } else if (v.getId() == R.id.rlToolBorderColorMore) {
            // The more-colors button targets "line" for line elements and "border" otherwise. Fill
            // has its own button with the "fill" target.
            if (element !=null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                slideListener.onColorTargetSelected("line");
            } else {
                slideListener.onColorTargetSelected("border");
            }
        } else if (v.getId() == R.id.rlToolBorderCancel) {
            // Acts only when a border style is set or the attrs are missing, so a second cancel
            // does nothing. It reports through setBorderStyle because the button is hidden for
            // lines.
            if (elementAttrs == null || !TextUtils.isEmpty(elementAttrs.getBorderStyle())) {
                tintBorderIcons();
                borderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                slideListener.setBorderStyle("");
            }
        } else if (v.getId() == R.id.rlToolBorderSolid) {
            // A click on the style already set does nothing. Missing attrs or an empty style count
            // as unset, so the style is applied. Unlike refreshAttrs, this comparison is
            // case-sensitive.
            if (element !=null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getLineStyle())) {
                    if (!elementAttrs.getLineStyle().equals("solid")) {
                        tintBorderIcons();
                        borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                        slideListener.setLineStyle("solid");
                    }
                } else {
                    tintBorderIcons();
                    borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setLineStyle("solid");
                }
            } else {
                if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getBorderStyle())) {
                    if (!elementAttrs.getBorderStyle().equals("solid")) {
                        tintBorderIcons();
                        borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                        slideListener.setBorderStyle("solid");
                    }
                } else {
                    tintBorderIcons();
                    borderSolidIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setBorderStyle("solid");
                }
            }
        } else if (v.getId() == R.id.rlToolBorderDashed) {
            // Follows the same rules as the solid branch, using "dashed" as the target style.
            if (element !=null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getLineStyle())) {
                    if (!elementAttrs.getLineStyle().equals("dashed")) {
                        tintBorderIcons();
                        borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                        slideListener.setLineStyle("dashed");
                    }
                } else {
                    tintBorderIcons();
                    borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setLineStyle("dashed");
                }
            } else {
                if (elementAttrs != null && !TextUtils.isEmpty(elementAttrs.getBorderStyle())) {
                    if (!elementAttrs.getBorderStyle().equals("dashed")) {
                        tintBorderIcons();
                        borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                        slideListener.setBorderStyle("dashed");
                    }
                } else {
                    tintBorderIcons();
                    borderDashedIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    slideListener.setBorderStyle("dashed");
                }
            }
        } else if (v.getId() == R.id.rlBorderReduce) {
            // Width stops at zero. The click acts only while the stored width is positive, and
            // reaching 0 greys out the reduce icon. For example, width 1 becomes 0 and the button
            // turns grey.
            if (element !=null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                if (elementAttrs != null && elementAttrs.getLineWidth() > 0) {
                    if (elementAttrs.getLineWidth() - 1 == 0) {
                        borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                    }
                    // Only the label changes locally, and elementAttrs keeps the old width. A
                    // second click before new attrs arrive therefore sends the same value again.
                    borderWidthText.setText(String.valueOf(elementAttrs.getLineWidth() - 1));
                    slideListener.setBorderWidth(elementAttrs.getLineWidth() - 1);
                }
            } else {
                if (elementAttrs != null && elementAttrs.getBorderWidth() > 0) {
                    if (elementAttrs.getBorderWidth() - 1 == 0) {
                        borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                    }
                    borderWidthText.setText(String.valueOf(elementAttrs.getBorderWidth() - 1));
                    slideListener.setBorderWidth(elementAttrs.getBorderWidth() - 1);
                }
            }
        } else if (v.getId() == R.id.rlBorderAdd) {
            // Widening has no upper limit. Stepping up from 0 restores the normal tint on the
            // reduce icon that the floor had greyed out.
            if (element !=null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                if (elementAttrs != null) {
                    borderWidthText.setText(String.valueOf(elementAttrs.getLineWidth() + 1));
                    if (elementAttrs.getLineWidth() == 0) {
                        borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                    }
                    slideListener.setBorderWidth(elementAttrs.getLineWidth() + 1);
                }
            } else {
                if (elementAttrs != null) {
                    borderWidthText.setText(String.valueOf(elementAttrs.getBorderWidth() + 1));
                    if (elementAttrs.getBorderWidth() == 0) {
                        borderReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                    }
                    slideListener.setBorderWidth(elementAttrs.getBorderWidth() + 1);
                }
            }
        } else if (v.getId() == R.id.rlOpacityReduce) {
            // Opacity steps by one percent within 0 to 100. For example, stored 0.35 shows 0.34
            // after a reduce. Both icons are re-tinted first, so a limit reached earlier is
            // cleared before setOpacity marks the new one.
            if (elementAttrs != null) {
                int opacity = Math.round(elementAttrs.getOpacity() * 100f);
                if (opacity > 0) {
                    tintOpacityIcons();
                    setOpacity(opacity - 1);
                    slideListener.setOpacity(opacity - 1);
                }
            }
        } else if (v.getId() == R.id.rlOpacityAdd) {
            // From 99 an add reaches 100, which setOpacity shows as "1.0" while greying the add
            // icon. At 100, clicks are ignored.
            if (elementAttrs != null) {
                int opacity = Math.round(elementAttrs.getOpacity() * 100f);
                if (opacity < 100) {
                    tintOpacityIcons();
                    setOpacity(opacity + 1);
                    slideListener.setOpacity(opacity + 1);
                }
            }
        } else if (v.getId() == R.id.rlToolForward) {
            // Stacking commands map as forward to "up", front to "top", backward to "down" and
            // back to "bottom".
            slideListener.setOrder("up");
        } else if (v.getId() == R.id.rlToolFront) {
            slideListener.setOrder("top");
        } else if (v.getId() == R.id.rlToolBackward) {
            slideListener.setOrder("down");
        } else if (v.getId() == R.id.rlToolBack) {
            slideListener.setOrder("bottom");
        } else if (v.getTag() != null) {
            String colorTag = v.getTag().toString();
            if (TextUtils.isEmpty(colorTag)){
                return;
            }

            if (colorTag.startsWith("bg-color:")) { // 背景色
                String sValue = colorTag.replace("bg-color:","");
                if (!TextUtils.isEmpty(sValue)) {
                    // The selection is updated locally at once, then the preset string is sent
                    // unchanged as the fill.
                    setBgColor(sValue);
                    slideListener.setFill(sValue);
                }
            } else if (colorTag.startsWith("border-color:")) { // 边框色
                String sValue = colorTag.replace("border-color:","");
                if (!TextUtils.isEmpty(sValue)) {
                    setBorderColor(sValue);
                    // Border color cells set the line color for line elements and the border color
                    // otherwise.
                    if (element != null && !TextUtils.isEmpty(element.getType()) && element.getType().equals("line")) {
                        slideListener.setLineColor(sValue);
                    } else {
                        slideListener.setBorderColor(sValue);
                    }
                }
            }
        }
    }

    /**
     * Scrolls the toolbar back to its top edge. It does nothing if the scroll view was not found
     * in the layout.
     */
    public void scrollToTop(){
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Formats a percent as a decimal from 0 to 1: 0 gives "0", 100 gives "1.0", 35 gives "0.35",
     * 50 drops the trailing zero to "0.5", and 5 gives "0.05". Only the limit icons are greyed
     * here, so callers reset the tints beforehand.
     */
    private void setOpacity(int percent){
        if (percent <= 0) {
            opacityText.setText("0");
            opacityReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
        } else if (percent == 100) {
            opacityAddIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
            opacityText.setText("1.0");
        } else if (percent >= 10) {
            if (percent % 10 > 0) {
                opacityText.setText("0."+percent);
            } else {
                opacityText.setText("0."+percent/10);
            }
        } else {
            opacityText.setText("0.0"+percent);
        }
    }

    /**
     * Uses the same selection rule as setBgColor on the border row, which serves both border and
     * line colors.
     */
    private void setBorderColor(String borderColorCode){
        if (borderColorViews == null) return;
        if (!TextUtils.isEmpty(borderColorCode)) {
            borderColorCode = ColorUtils.normalizeColor(borderColorCode);
        }

        int size = borderColorViews.size();
        for (int i = 0;i < size;i++) {
            borderColorViews.get(i).setSelected(false);
            if (borderColorViews.get(i) != null &&
                    !TextUtils.isEmpty(borderColorCode) &&
                    borderColorViews.get(i).getPaintSelectColor() == Color.parseColor(borderColorCode)) {
                borderColorViews.get(i).setSelected(true);
            }
        }
    }

    /**
     * Only refreshes which sections are visible. The displayed values follow on the next
     * setElementAttrs or refreshAttrs.
     */
    public void setElement(ElementBean element) {
        this.element = element;
        updateVisibilityForElement();
    }

    /**
     * Replaces the attrs and redraws every value. Passing updated attrs back after each change
     * lets the next step start from the new value.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        refreshAttrs();
    }

    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }
}
