/*
 * Provides a bottom toolbar for formatting a slide element's text. It inflates its own layout,
 * looks up every control, builds a row of colour swatches and sends clicks to an OnSlideListener.
 * State comes in through two setters. setElement decides whether the spacing rows are shown, and
 * setElementAttrs re-tints every toggle icon and fills the size, spacing and font labels. Click
 * handlers tint icons ahead of time from the current attributes but never change those attributes,
 * so the caller has to push fresh attributes back through setElementAttrs to keep the toolbar in
 * step. Icons use three tints: normal, selected, and banned (at the lower limit).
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
import cc.norsavio.slidelib.bean.FontBean;

import java.util.ArrayList;
import java.util.List;

import listener.OnSlideListener;

/**
 * Acts as its own click listener: every toolbar control and every swatch wrapper is routed to
 * onClick, which tells them apart by view id and, for swatches, by tag.
 */
public class FontToolbarView extends LinearLayout implements View.OnClickListener {
    public View rootView;
    /**
     * Starts with a single entry whose family is the default-font label. addFonts extends it
     * without repeating a family name, and updateToolbarState reads it to decide whether the
     * element's font name is shown.
     */
    public List<FontBean> fontBeans; // 字体集合
    /**
     * Hex strings for the swatch row. Their order matches colorViews and the tags on the swatch
     * wrappers.
     */
    public List<String> colorHexes;
    /**
     * Side length in pixels of each swatch, computed once in initDefaults.
     */
    public int iconSize;
    /**
     * While null, onClick ignores every click, swatches included.
     */
    public OnSlideListener listener;
    /**
     * Formatting state of the current element. Any method that reads it handles null, either by
     * returning or by treating every style as not yet applied.
     */
    public ElementAttrsBean elementAttrs;
    /**
     * Only its type is read, to decide whether the spacing rows are visible.
     */
    public ElementBean element;
    public RelativeLayout boldLayout; // 加粗
    public ImageView boldIcon;
    public RelativeLayout italicLayout; // 斜体
    public ImageView italicIcon;
    public RelativeLayout underlineLayout; // 下划线
    public ImageView underlineIcon;
    public RelativeLayout strikeLayout; // 删除线
    public ImageView strikeIcon;
    public RelativeLayout alignLeftLayout; // 左对齐
    public ImageView alignLeftIcon;
    public RelativeLayout alignCenterLayout; // 居中
    public ImageView alignCenterIcon;
    public RelativeLayout alignRightLayout; // 右对齐
    public ImageView alignRightIcon;
    public RelativeLayout indentLayout; // 增加缩进
    public RelativeLayout outdentLayout; // 减小缩进
    public RelativeLayout unorderLayout; // 无序列表
    public ImageView unorderIcon;
    public RelativeLayout unorderNoneLayout; // 圆形
    public ImageView unorderNoneIcon;
    public RelativeLayout unorderSquareLayout; // 方正形
    public ImageView unorderSquareIcon;
    public RelativeLayout unorderCancelLayout; // 取消无序列表
    public ImageView unorderCancelIcon;
    public RelativeLayout listNumberLayout; // 数字有序列表
    public ImageView listNumberIcon;
    public RelativeLayout listLetterLayout; // 英文有序列表
    public ImageView listLetterIcon;
    public RelativeLayout listRomanLayout; // 罗马有序列表
    public ImageView listRomanIcon;
    public RelativeLayout orderCancelLayout; // 取消有序列表
    public ImageView orderCancelIcon;
    public RelativeLayout fontReduceLayout; // 字号减小
    public ImageView fontReduceIcon;
    public RelativeLayout fontAddLayout; // 字号增加
    public TextView fontSizeText; // 显示字号
    public RelativeLayout fontFaceLayout; // 文字字体
    public TextView fontFaceText;
    public RelativeLayout fontSpaceReduceLayout; // 字间距减小
    public ImageView fontSpaceReduceIcon;
    public RelativeLayout fontSpaceAddLayout; // 字间距增加
    public TextView fontSpaceText; // 显示字间距
    public RelativeLayout fontSpaceLayout;
    public RelativeLayout lineHeightLayout; // 行距选择
    public TextView lineHeightText; // 行距显示
    public RelativeLayout paragraphSpaceReduceLayout; // 段间距减小
    public ImageView paragraphSpaceReduceIcon;
    public RelativeLayout paragraphSpaceAddLayout; // 段间距增加
    public TextView paragraphSpaceText; // 显示段间距
    public RelativeLayout paragraphSpaceLayout;
    /**
     * Index-aligned with colorHexes. It stays null until initFontColors runs, and setFontColor
     * returns early while it is null.
     */
    public List<CircleShapView> colorViews;
    public LinearLayout fontColorsContainer;
    public RelativeLayout fontColorMoreLayout; // 更多字体颜色
    public ScrollView scrollView;
    /**
     * Must run after rootView is inflated and before any other method touches these fields. An id
     * missing from the layout leaves its field null, and the later calls on that field throw
     * NullPointerException.
     */
    public final void findViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        boldLayout = rootView.findViewById(R.id.rlToolBold);
        boldIcon = rootView.findViewById(R.id.ivToolBold);
        italicLayout = rootView.findViewById(R.id.rlToolItalic);
        italicIcon = rootView.findViewById(R.id.ivToolItalic);
        underlineLayout = rootView.findViewById(R.id.rlToolUnderline);
        underlineIcon = rootView.findViewById(R.id.ivToolUnderline);
        strikeLayout = rootView.findViewById(R.id.rlToolStrike);
        strikeIcon = rootView.findViewById(R.id.ivToolStrike);
        alignLeftLayout = rootView.findViewById(R.id.rlToolAlignLeft);
        alignLeftIcon = rootView.findViewById(R.id.ivToolAlignLeft);
        alignCenterLayout = rootView.findViewById(R.id.rlToolAlignCenter);
        alignCenterIcon = rootView.findViewById(R.id.ivToolAlignCenter);
        alignRightLayout = rootView.findViewById(R.id.rlToolAlignRight);
        alignRightIcon = rootView.findViewById(R.id.ivToolAlignRight);
        indentLayout = rootView.findViewById(R.id.rlToolIndent);
        outdentLayout = rootView.findViewById(R.id.rlToolOutdent);
        unorderCancelLayout = rootView.findViewById(R.id.rlToolUnorderCancel);
        unorderCancelIcon = rootView.findViewById(R.id.ivToolUnorderCancel);
        unorderLayout = rootView.findViewById(R.id.rlToolUnorder);
        unorderIcon = rootView.findViewById(R.id.ivToolUnorder);
        unorderNoneLayout = rootView.findViewById(R.id.rlToolUnorderNone);
        unorderNoneIcon = rootView.findViewById(R.id.ivToolUnorderNone);
        unorderSquareLayout = rootView.findViewById(R.id.rlToolUnorderSquare);
        unorderSquareIcon = rootView.findViewById(R.id.ivToolUnorderSquare);
        orderCancelLayout = rootView.findViewById(R.id.rlToolOrderCancel);
        orderCancelIcon = rootView.findViewById(R.id.ivToolOrderCancel);
        listNumberLayout = rootView.findViewById(R.id.rlToolListNumber);
        listNumberIcon = rootView.findViewById(R.id.ivToolListNumber);
        listLetterLayout = rootView.findViewById(R.id.rlToolListLetter);
        listLetterIcon = rootView.findViewById(R.id.ivToolListLetter);
        listRomanLayout = rootView.findViewById(R.id.rlToolListI);
        listRomanIcon = rootView.findViewById(R.id.ivToolListI);
        fontReduceLayout = rootView.findViewById(R.id.rlFontReduce);
        fontReduceIcon = rootView.findViewById(R.id.ivFontReduce);
        fontSizeText = rootView.findViewById(R.id.tvFontSize);
        fontAddLayout = rootView.findViewById(R.id.rlFontAdd);
        fontFaceLayout = rootView.findViewById(R.id.rlFontFace);
        fontFaceText = rootView.findViewById(R.id.tvFontFace);
        fontSpaceLayout = rootView.findViewById(R.id.rlFontSpace);
        fontSpaceReduceLayout = rootView.findViewById(R.id.rlFontSpaceReduce);
        fontSpaceReduceIcon = rootView.findViewById(R.id.ivFontSpaceReduce);
        fontSpaceText = rootView.findViewById(R.id.tvFontSpace);
        fontSpaceAddLayout = rootView.findViewById(R.id.rlFontSpaceAdd);
        fontColorsContainer = rootView.findViewById(R.id.llFontColors);
        fontColorMoreLayout = rootView.findViewById(R.id.rlToolFontColorMore);
        lineHeightLayout = rootView.findViewById(R.id.rlLineHeight);
        lineHeightText = rootView.findViewById(R.id.tvLineHeight);
        paragraphSpaceLayout = rootView.findViewById(R.id.rlParagraphSpace);
        paragraphSpaceReduceLayout = rootView.findViewById(R.id.rlParagraphSpaceReduce);
        paragraphSpaceReduceIcon = rootView.findViewById(R.id.ivParagraphSpaceReduce);
        paragraphSpaceText = rootView.findViewById(R.id.tvParagraphSpaceReduce);
        paragraphSpaceAddLayout = rootView.findViewById(R.id.rlParagraphSpaceAdd);
    }

    /**
     * Puts all three alignment icons back to the normal tint, so that after the caller tints one
     * of them, at most one looks selected.
     */
    public final void resetAlignIconColors() {
        alignLeftIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        alignCenterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        alignRightIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * Clears all eight list icons, including both cancel icons, so the caller can then highlight
     * exactly the one that matches the new list style.
     */
    public final void resetListIconColors() {
        orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        unorderIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        unorderNoneIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        unorderSquareIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        listNumberIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        listLetterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        listRomanIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
    }

    /**
     * Does nothing until both the layout and an element with a non-empty type exist. The type
     * match ignores case: "Text" shows the spacing rows, while "image" hides them.
     */
    public final void updateTextVisibility() {
        if(rootView == null || element == null || TextUtils.isEmpty(element.getType())) {
            return;
        }

        // Hides the rows first so that switching from a text element to any other type hides them
        // again.
        fontSpaceLayout.setVisibility(View.GONE);
        lineHeightLayout.setVisibility(View.GONE);
        paragraphSpaceLayout.setVisibility(View.GONE);
        if(element.getType().toLowerCase().equals("text")) {
            fontSpaceLayout.setVisibility(View.VISIBLE);
            lineHeightLayout.setVisibility(View.VISIBLE);
            paragraphSpaceLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires each fixed control to onClick. The swatch wrappers are wired separately in
     * initFontColors, because they are created in code and carry no layout id.
     */
    public final void bindClickListeners() {
        boldLayout.setOnClickListener(this);
        italicLayout.setOnClickListener(this);
        underlineLayout.setOnClickListener(this);
        strikeLayout.setOnClickListener(this);
        alignLeftLayout.setOnClickListener(this);
        alignCenterLayout.setOnClickListener(this);
        alignRightLayout.setOnClickListener(this);
        indentLayout.setOnClickListener(this);
        outdentLayout.setOnClickListener(this);
        unorderCancelLayout.setOnClickListener(this);
        unorderLayout.setOnClickListener(this);
        unorderNoneLayout.setOnClickListener(this);
        unorderSquareLayout.setOnClickListener(this);
        orderCancelLayout.setOnClickListener(this);
        listNumberLayout.setOnClickListener(this);
        listLetterLayout.setOnClickListener(this);
        listRomanLayout.setOnClickListener(this);
        fontReduceLayout.setOnClickListener(this);
        fontAddLayout.setOnClickListener(this);
        fontFaceLayout.setOnClickListener(this);
        fontSpaceReduceLayout.setOnClickListener(this);
        fontSpaceAddLayout.setOnClickListener(this);
        fontColorMoreLayout.setOnClickListener(this);
        lineHeightLayout.setOnClickListener(this);
        paragraphSpaceReduceLayout.setOnClickListener(this);
        paragraphSpaceAddLayout.setOnClickListener(this);
    }

    /**
     * Checks for null because the scroll view comes from a layout lookup.
     */
    public void scrollToTop() {
        if(scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Rebuilds every icon tint and label from elementAttrs. Each toggle is reset to the normal
     * tint and then re-selected only when its attribute says so, so no selection left over from an
     * earlier element survives.
     */
    public final void updateToolbarState() {
        if (elementAttrs == null || rootView == null) {
            return;
        }
        // The reset matters because the same view is reused for successive elements. Without it,
        // bold left on by the previous element would stay highlighted.
        boldIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        italicIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        underlineIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        strikeIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
        paragraphSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));

        // 加粗
        resetAlignIconColors();
        resetListIconColors();
        // Each style flag maps to its icon independently, so bold and italic can both be
        // highlighted at once.
        if (elementAttrs.isBold()) {
            boldIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }

        // 斜体
        if (elementAttrs.isEm()) {
            italicIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }

        // 下划线
        if (elementAttrs.isUnderline()) {
            underlineIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }

        // 删除线
        if (elementAttrs.isStrikethrough()) {
            strikeIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }

        // 对齐方式
        if(!TextUtils.isEmpty(elementAttrs.getAlign())) {
            if(elementAttrs.getAlign().toLowerCase().equals("left")) {
                alignLeftIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if(elementAttrs.getAlign().toLowerCase().equals("center")) {
                alignCenterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if(elementAttrs.getAlign().toLowerCase().equals("right")) {
                alignRightIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        }

        // 无序列表
        if(elementAttrs.isBulletList() && !TextUtils.isEmpty(elementAttrs.getListStyleType())) {
            if(elementAttrs.getListStyleType().toLowerCase().equals("disc")) {
                unorderIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if(elementAttrs.getListStyleType().toLowerCase().equals("circle")) {
                unorderNoneIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if(elementAttrs.getListStyleType().toLowerCase().equals("square")) {
                unorderSquareIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        }

        // 有序列表
        if(elementAttrs.isOrderedList() && !TextUtils.isEmpty(elementAttrs.getListStyleType())) {
            if(elementAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                listNumberIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if(elementAttrs.getListStyleType().toLowerCase().equals("lower-alpha")) {
                listLetterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            } else if(elementAttrs.getListStyleType().toLowerCase().equals("lower-roman")) {
                listRomanIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            }
        }

        // 取消列表
        if(!elementAttrs.isOrderedList() && !elementAttrs.isBulletList() && TextUtils.isEmpty(elementAttrs.getListStyleType())) {
            unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
        }

        // 字体颜色
        setFontColor(elementAttrs.getColor());
        // Any exception inside this block silently stops the remaining label updates. If the
        // font-size digits do not fit an int, for example, the spacing and font labels keep their
        // old text.
        try {
            // 字号
            fontReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            if(!TextUtils.isEmpty(elementAttrs.getFontsize())) {
                // Strips every non-digit before parsing, so "14px" becomes "14". A size with no
                // digits leaves the label unchanged.
                String fontSize = elementAttrs.getFontsize().replaceAll("\\D+","");
                if(!TextUtils.isEmpty(fontSize)) {
                    fontSizeText.setText(fontSize);
                    // 12 is the lower bound that onClick also enforces. A size of 12 shows the
                    // reduce icon banned, while 13 shows it at the normal tint.
                    if(Integer.valueOf(fontSize) <= 12) {
                        fontReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                    }
                }
            }

            // 字间距
            fontSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            // Zero or less bans the word-space reduce button. This matches onClick, which refuses
            // to go below 0.
            if(elementAttrs.getWordSpace() <= 0) {
                fontSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
            }
            fontSpaceText.setText(String.valueOf(elementAttrs.getWordSpace()));

            // 行间距
            lineHeightText.setText(String.valueOf(elementAttrs.getLineHeight()));

            // 段间距
            paragraphSpaceText.setText(String.valueOf(elementAttrs.getParagraphSpace()));
            // Same lower bound of 0 for paragraph spacing. The reduce icon was reset to normal at
            // the top of this method, so it stays normal for any positive value.
            if(elementAttrs.getParagraphSpace() <= 0) {
                paragraphSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
            }

            // 文字字体
            if(!TextUtils.isEmpty(elementAttrs.getFontname())) {
                boolean setDefaultFont = true;
                if(fontBeans != null && fontBeans.size() > 0) {
                    int firstSize = fontBeans.size();
                    for(int i = 0; i < firstSize; i++) {
                        if(fontBeans.get(i) != null && !TextUtils.isEmpty(fontBeans.get(i).getFamily())) {
                            if(fontBeans.get(i).getFamily().toLowerCase().equals(elementAttrs.getFontname().toLowerCase())) {
                                fontFaceText.setText(elementAttrs.getFontname());
                                setDefaultFont = false;
                                break;
                            }
                        }

                    }
                }
                if(setDefaultFont) {
                    fontFaceText.setText("默认字体");
                }
            } else {
                fontFaceText.setText("默认字体");
            }
        } catch (Exception e) {}
    }

    /**
     * Marks the swatch whose colour equals the given string. A null or empty colour leaves every
     * swatch unselected.
     */
    private void setFontColor(String color) {
        if (colorViews == null) {
            return;
        }

        if (!TextUtils.isEmpty(color)) {
            // The colour is passed through ColorUtils.normalizeColor before Color.parseColor reads
            // it. Color.parseColor throws IllegalArgumentException for strings it cannot read.
            color = ColorUtils.normalizeColor(color);
        }

        int size = colorViews.size();
        // Every swatch is deselected first, so a change of colour moves the selection instead of
        // adding to it. The six default hexes are distinct, so at most one swatch ends up
        // selected.
        for (int i = 0; i < size; i++) {
            colorViews.get(i).setSelected(false);
            if (colorViews.get(i) != null && !TextUtils.isEmpty(color) && colorViews.get(i).getPaintSelectColor() == Color.parseColor(color)) {
                colorViews.get(i).setSelected(true);
            }
        }
    }

    /**
     * Must run before initFontColors, which reads colorHexes and iconSize. The seeded font entry
     * uses the same text as the default-font label, so addFonts treats an incoming font with that
     * family as a duplicate.
     */
    public final void initDefaults() {
        fontBeans = new ArrayList<>();
        FontBean font = new FontBean();
        font.setFamily("默认字体");
        fontBeans.add(font);

        // Converts 23 dp with DensityUtils.dp2px and truncates the result to an int pixel size.
        iconSize = (int) DensityUtils.dp2px(getContext(), 23.0F);
        colorHexes = new ArrayList<>();
        colorHexes.add("#000000");
        colorHexes.add("#FF3300");
        colorHexes.add("#FF7800");
        colorHexes.add("#FFD900");
        colorHexes.add("#00AF50");
        colorHexes.add("#37D9F0");
    }

    /**
     * Builds one wrapper and one circular swatch per hex and appends them to fontColorsContainer.
     * Calling it again would append a second row and replace colorViews with the new swatches.
     */
    public final void initFontColors() {
        int size = colorHexes.size();
        colorViews = new ArrayList<>();
        // Zero width with weight 1 gives each wrapper an equal share of the row, so with six
        // colours each takes one sixth. All wrappers share this one params object.
        LinearLayout.LayoutParams itemWrapperLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        itemWrapperLayoutParams.weight = 1;
        for(int i = 0; i < size; i++) {
            RelativeLayout wpLayout = new RelativeLayout(getContext());
            wpLayout.setBackgroundResource(R.drawable.btn_touch_selector);
            wpLayout.setLayoutParams(itemWrapperLayoutParams);
            // The tag carries the colour back to onClick. For example, "font-color:#FF3300" is
            // stripped to "#FF3300" when that wrapper is tapped.
            wpLayout.setTag("font-color:" + colorHexes.get(i));

            CircleShapView view = new CircleShapView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            view.setLayoutParams(layoutParams);
            view.setPaintColor(Color.parseColor(colorHexes.get(i)));
            // Starts with the first colour, black, selected until attributes arrive.
            view.setSelected(i == 0);
            colorViews.add(view);
            wpLayout.addView(view);
            // The wrapper, not the circle, takes the click. It has no layout id, so onClick falls
            // through every id check to the tag branch.
            wpLayout.setOnClickListener(this);
            fontColorsContainer.addView(wpLayout);
        }
        // In the constructor, element and elementAttrs are still null, so both calls return at
        // once. They only have an effect if this method is called again later.
        updateTextVisibility();
        updateToolbarState();
    }

    public FontToolbarView(Context context) {
        this(context, null);
    }

    public FontToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating with a null parent ignores the root layout parameters from the XML, so
        // MATCH_PARENT parameters are set explicitly next.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_font_toolbar_view, null);
        LinearLayout.LayoutParams layoutConfig = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(layoutConfig);
        // The order is required: views are found before anything uses them, and the defaults are
        // set before the swatches are built from them. The inflated tree is attached last.
        findViews();
        initDefaults();
        initFontColors();
        bindClickListeners();
        addView(rootView);
    }

    /**
     * Every branch needs a listener. Tints are updated ahead of time from the current
     * elementAttrs, which is not changed here, so a second click before setElementAttrs is called
     * works from the same old state.
     */
    @Override
    public void onClick(View view) {
        if (listener == null) {
            return;
        }
        if (view.getId() == R.id.rlToolBold) {
            // Tints to the opposite of the current flag: bold already on shows normal, off shows
            // selected. With null attributes the tint is left alone, but applyBold is still
            // called.
            if (elementAttrs != null) {
                if (elementAttrs.isBold()) {
                    boldIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    boldIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }
            listener.applyBold();
        } else if (view.getId() == R.id.rlToolItalic) {
            if (elementAttrs != null) {
                if (elementAttrs.isEm()) {
                    italicIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    italicIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }
            listener.applyEmphasis();
        } else if (view.getId() == R.id.rlToolUnderline) {
            if (elementAttrs != null) {
                if (elementAttrs.isUnderline()) {
                    underlineIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    underlineIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }
            listener.applyUnderline();
        } else if (view.getId() == R.id.rlToolStrike) {
            if (elementAttrs != null) {
                if (elementAttrs.isStrikethrough()) {
                    strikeIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                } else {
                    strikeIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                }
            }
            listener.applyStrikethrough();
        } else if (view.getId() == R.id.rlToolAlignLeft) {
            // 判断当前状态
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getAlign()) || !elementAttrs.getAlign().toLowerCase().equals("left")) {
                resetAlignIconColors();
                // Icon显示对齐状态
                alignLeftIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setAlign("left");
            }
        } else if (view.getId() == R.id.rlToolAlignCenter) {
            // 判断当前状态
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getAlign()) || !elementAttrs.getAlign().toLowerCase().equals("center")) {
                resetAlignIconColors();
                // Icon显示对齐状态
                alignCenterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setAlign("center");
            }
        } else if (view.getId() == R.id.rlToolAlignRight) {
            // 判断当前状态
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getAlign()) || !elementAttrs.getAlign().toLowerCase().equals("right")) {
                resetAlignIconColors();
                // Icon显示对齐状态
                alignRightIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setAlign("right");
            }
        } else if (view.getId() == R.id.rlToolIndent) {
            listener.increaseIndent();
        } else if (view.getId() == R.id.rlToolOutdent) {
            listener.decreaseIndent();
        } else if (view.getId() == R.id.rlToolUnorderCancel) {
            // With no attributes the bullet list is cleared. Otherwise the current kind picks the
            // call, with bullet checked first. If neither list flag is set, nothing happens and no
            // icon changes.
            if(elementAttrs == null) {
                resetListIconColors();
                // Icon显示列表状态
                unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setBulletList("");
            } else {
                if(elementAttrs.isBulletList()) {
                    resetListIconColors();
                    unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    listener.setBulletList("");
                } else if(elementAttrs.isOrderedList()) {
                    resetListIconColors();
                    unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    listener.setOrderList("");
                }
            }
        } else if (view.getId() == R.id.rlToolUnorder) {
            // 判断当前状态
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("disc")) {
                resetListIconColors();
                // Icon显示列表状态
                unorderIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setBulletList("disc");
            }
        } else if (view.getId() == R.id.rlToolUnorderNone) {
            // 判断当前状态
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("circle")) {
                resetListIconColors();
                // Icon显示列表状态
                unorderNoneIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setBulletList("circle");
            }
        } else if (view.getId() == R.id.rlToolUnorderSquare) {
            // 判断当前状态
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("square")) {
                resetListIconColors();
                // Icon显示列表状态
                unorderSquareIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setBulletList("square");
            }
        } else if (view.getId() == R.id.rlToolOrderCancel) {
            // With attributes present this behaves exactly like the unordered cancel button. The
            // two differ only when attributes are null, where this one clears the ordered list
            // instead.
            if(elementAttrs == null) {
                resetListIconColors();
                // Icon显示列表状态
                unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setOrderList("");
            } else {
                if(elementAttrs.isBulletList()) {
                    resetListIconColors();
                    unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    listener.setBulletList("");
                } else if(elementAttrs.isOrderedList()) {
                    resetListIconColors();
                    unorderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    orderCancelIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    listener.setOrderList("");
                }
            }
        } else if (view.getId() == R.id.rlToolListNumber) {
            // 判断当前状态
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("decimal")) {
                resetListIconColors();
                // Icon显示列表状态
                listNumberIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setOrderList("decimal");
            }
        } else if (view.getId() == R.id.rlToolListLetter) {
            // 判断当前状态
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("lower-alpha")) {
                resetListIconColors();
                // Icon显示列表状态
                listLetterIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setOrderList("lower-alpha");
            }
        } else if (view.getId() == R.id.rlToolListI) {
            // 判断当前状态
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getListStyleType()) || !elementAttrs.getListStyleType().toLowerCase().equals("lower-roman")) {
                resetListIconColors();
                // Icon显示列表状态
                listRomanIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                listener.setOrderList("lower-roman");
            }
        } else if (view.getId() == R.id.rlFontReduce) {
            // Without attributes or a size, the decrease is always requested. Otherwise it is sent
            // only above 12: "13px" gives 13 and calls the listener, while "12px" or a size with
            // no digits does nothing.
            if (elementAttrs == null || TextUtils.isEmpty(elementAttrs.getFontsize())) {
                listener.decreaseFontSize();
            } else {
                String fontSize = elementAttrs.getFontsize().replaceAll("\\D+","");
                if(!TextUtils.isEmpty(fontSize)) {
                    if(Integer.valueOf(fontSize) > 12) {
                        listener.decreaseFontSize();
                    }
                }
            }
        } else if (view.getId() == R.id.rlFontAdd) {
            // No upper bound is checked here.
            listener.increaseFontSize();
        } else if (view.getId() == R.id.rlFontFace) {
            listener.onFontFaceRequested();
        } else if (view.getId() == R.id.rlFontSpaceReduce) {
            // The reduce button stops at 0. From 1, the label shows "0", the icon turns banned and
            // setWordSpace(0) is sent. With null attributes, nothing happens.
            if (elementAttrs != null && elementAttrs.getWordSpace() <= 0) {
                return;
            }
            if (elementAttrs != null) {
                fontSpaceText.setText(String.valueOf(elementAttrs.getWordSpace() - 1));
                if(elementAttrs.getWordSpace() - 1 == 0) {
                    fontSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                }
                listener.setWordSpace(elementAttrs.getWordSpace() - 1);
            }
        } else if (view.getId() == R.id.rlFontSpaceAdd) {
            if (elementAttrs != null) {
                fontSpaceText.setText(String.valueOf(elementAttrs.getWordSpace() + 1));
                // Going up from 0 re-enables the reduce icon that was banned at zero. From 0, the
                // label shows "1".
                if(elementAttrs.getWordSpace() == 0) {
                    fontSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                }
                listener.setWordSpace(elementAttrs.getWordSpace() + 1);
            }
        } else if (view.getId() == R.id.rlToolFontColorMore) {
            // Hands a fixed target string to the listener, which takes over choosing a colour
            // outside this toolbar.
            listener.onColorTargetSelected("fontsize");
        } else if (view.getId() == R.id.rlLineHeight) {
            listener.onLineHeightToolbarRequested();
        } else if (view.getId() == R.id.rlParagraphSpaceReduce) {
            // Mirrors word spacing with a floor of 0. The check for 1 runs before the subtraction,
            // so the icon is banned exactly when the value is about to reach 0.
            if (elementAttrs != null && elementAttrs.getParagraphSpace() <= 0) {
                return;
            }
            if (elementAttrs != null) {
                if(elementAttrs.getParagraphSpace() == 1) {
                    paragraphSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.ban_tool_icon_color));
                }
                paragraphSpaceText.setText(String.valueOf(elementAttrs.getParagraphSpace() - 1));
                listener.setParagraphSpace(elementAttrs.getParagraphSpace() - 1);
            }
        } else if (view.getId() == R.id.rlParagraphSpaceAdd) {
            if (elementAttrs != null) {
                // Leaving 0 re-enables the paragraph-spacing reduce icon.
                if(elementAttrs.getParagraphSpace() == 0) {
                    paragraphSpaceReduceIcon.setColorFilter(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                }
                paragraphSpaceText.setText(String.valueOf(elementAttrs.getParagraphSpace() + 1));
                listener.setParagraphSpace(elementAttrs.getParagraphSpace() + 1);
            }
        } else if (view.getTag() != null) {
            String tag = view.getTag().toString();
            if (!TextUtils.isEmpty(tag) && tag.startsWith("font-color:")) {
                tag = tag.replace("font-color:", "");
                if (!TextUtils.isEmpty(tag)) {
                    // Selects the swatch locally first, so the row updates before the listener
                    // acts. setFontColor also normalises the hex before comparing it.
                    setFontColor(tag);
                    listener.setFontColor(tag);
                }
            }
        }
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the element, then refreshes which spacing rows are visible.
     */
    public void setElement(ElementBean element) {
        this.element = element;
        updateTextVisibility();
    }

    /**
     * Main entry point for state. Every tint and label is recomputed from the new attributes, and
     * a null argument leaves the current display as it is.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        updateToolbarState();
    }

    /**
     * Appends each incoming font whose family is not already present, compared with case. Display
     * lookup ignores case, so "Arial" and "arial" can both be stored. A null entry, or one with an
     * empty family, never matches and is appended.
     */
    public void addFonts(List<FontBean> fonts) {
        if (fonts != null) {
            int secondSize = fonts.size();
            for (int i = 0; i < secondSize; i++) {
                boolean isAdd = true;
                // The size is reread on each outer pass, so a family repeated later in the same
                // incoming list is caught against the copy appended earlier.
                int firstSize = fontBeans.size();
                for (int j = 0; j < firstSize; j++) {
                    if (fonts.get(i) != null && fontBeans.get(j) != null && !TextUtils.isEmpty(fonts.get(i).getFamily()) && !TextUtils.isEmpty(fontBeans.get(j).getFamily())) {
                        if (fonts.get(i).getFamily().equals(fontBeans.get(j).getFamily())) {
                            isAdd = false;
                            break;
                        }
                    }
                }
                if (isAdd) {
                    fontBeans.add(fonts.get(i));
                }
            }
        }
        // Runs even when fonts is null. The refresh matters because a newly added family can turn
        // a default-font label into the element's real font name.
        updateToolbarState();
    }
}
