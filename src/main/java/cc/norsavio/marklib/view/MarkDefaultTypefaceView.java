/*
 * Renders the text-style panel of a rich-text toolbar and keeps it in sync with the style at the
 * cursor. The constructor inflates the layout, binds views, fills the size and colour value lists,
 * builds one tappable cell per value, and then attaches click listeners; this order matters
 * because bindViews already calls applyDefaultTint, while fontSizeViews and colorViews are still
 * null. Taps go through onClick to markListener. Style arrays come back through setStyles, which
 * resets local state and re-highlights the matching icons, heading, size cell and colour circle.
 */
package cc.norsavio.marklib.view;

import app.text.FontSizes;
import app.util.ColorUtils;
import app.util.DensityUtils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.marklib.R;
import cc.norsavio.viewlib.view.ColorCircleShapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MarkDefaultTypefaceView extends MarkBaseView {

    /**
     * Icons tinted with defaultColor when setStyles reports the matching inline style, and with
     * the default tool colour otherwise.
     */
    public ImageView boldIcon;
    public ImageView italicIcon;
    public ImageView underlineIcon;
    public ImageView strikeIcon;

    public RelativeLayout boldLayout;
    public RelativeLayout italicLayout;
    public RelativeLayout underlineLayout;
    public RelativeLayout strikeLayout;
    public RelativeLayout backgroundLayout;

    //标题
    public TextView titleOneView;
    public TextView titleTwoView;
    public TextView titleThreeView;
    public TextView titleFourView;
    public TextView titleFiveView;
    public TextView titleSixView;
    public TextView titleBodyView;

    /**
     * Row that buildToolViews fills with one cell per fontSizeValues entry.
     */
    public LinearLayout fontSizeLayout;

    /**
     * Row that buildToolViews fills with one colour-circle cell per colorValues entry.
     */
    public LinearLayout colorListLayout;

    /**
     * Cells built by buildToolViews, in value order; child 0 of each cell is a TextView (sizes) or
     * a ColorCircleShapView (colours), and the clear and select methods cast to these types.
     */
    public List<View> fontSizeViews;
    public List<View> colorViews;

    // 当前选中的标题级别
    public int headingLevel = 0;
    /**
     * Last size read from a "px" style; onClick compares a tapped size against it before
     * forwarding.
     */
    public float fontSize = 15;
    public String fontColor = "#181818";
    /**
     * Sent unchanged by a tap on the background button; setStyles resets it to this value, and a
     * "background-color" key sets it to "#ffffff".
     */
    public String backgroundColor = "rgba(255, 245, 121, .5)";

    public List<String> fontSizeValues;
    public List<String> colorValues;

    /**
     * Set once a "px" font size has been read during the current setStyles pass, so that a later
     * heading entry does not replace that size with its heading default.
     */
    public boolean fontSizeSet = false;

    public MarkDefaultTypefaceView(Context context) {
        this(context, null);

    }

    public MarkDefaultTypefaceView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_typeface_view, this);

        bindViews();

        initValueLists();

        buildToolViews();

        bindClickListeners();
    }

    /**
     * Clears every colour circle and then selects the one whose tag matches. The normalised colour
     * is cut to 7 characters, so "#ff3300cc" matches the tag "color:#FF3300"; the match ignores
     * case. fontColor is stored even when no circle matches or the normalised result is empty.
     */
    private void setStyleFontColor(String string) {
        if (colorViews == null) {
            return;
        }

        clearColorSelection();

        String color = ColorUtils.normalizeColor(string.trim().toLowerCase());
        if (!TextUtils.isEmpty(color)) {
            // Keeps only "#" plus six hex digits and drops any alpha suffix.
            if (color.length() > 7) {
                color = color.substring(0, 7);
            }
            for (int i = 0, size = colorViews.size(); i < size; i++) {
                RelativeLayout relativeLayout = (RelativeLayout) colorViews.get(i);
                if (relativeLayout != null) {
                    if (i == 0) {
                        ((ColorCircleShapView) relativeLayout.getChildAt(0)).setSelected(false);
                    }
                    if (relativeLayout.getTag() != null) {
                        String value = relativeLayout.getTag().toString();
                        if (!TextUtils.isEmpty(value) && value.trim().toUpperCase().equals(("color:" + color).toUpperCase())) {
                            ((ColorCircleShapView) relativeLayout.getChildAt(0)).setSelected(true);
                            break;
                        }
                    }
                }
            }
        }
        fontColor = color;
    }

    /**
     * Acts only on values ending in "px" (ignoring case); any other unit leaves the selection,
     * fontSize and fontSizeSet unchanged. A malformed number throws NumberFormatException from
     * Float.valueOf.
     */
    private void setStyleFontSize(String string) {
        if (fontSizeViews == null) {
            return;
        }

        if (string.trim().toLowerCase().endsWith("px")) {
            clearFontSizeSelection();
            fontSizeSet = true;
            float fontSize = Float.valueOf(string.trim().toLowerCase().replace("px", ""));
            // Only whole sizes can match a cell: "18px" gives 180 % 10 == 0 and highlights
            // "font-size:18", while "15.5px" gives 155 % 10 == 5, so no cell lights but fontSize
            // still becomes 15.5.
            if (fontSize * 10 % 10 == 0) {
                for (int i = 0, size = fontSizeViews.size(); i < size; i++) {
                    RelativeLayout relativeLayout = (RelativeLayout) fontSizeViews.get(i);
                    if (relativeLayout != null && relativeLayout.getTag() != null) {
                        String value = relativeLayout.getTag().toString();
                        if (!TextUtils.isEmpty(value) && value.trim().toUpperCase().equals(("font-size:" + (int) fontSize).toUpperCase())) {
                            ((TextView) relativeLayout.getChildAt(0)).setTextColor(this.defaultColor);
                            break;
                        }
                    }
                }
            }
            this.fontSize = fontSize;
        }
    }

    /**
     * Parses a CSS-like declaration list such as "font-size: 18px; color: #ff3300" and sends each
     * size or colour to its setter.
     */
    private void setStyleValue(String stringValue) {
        if (!TextUtils.isEmpty(stringValue)) {
            String[] styles = stringValue.split(";");
            if (styles != null && styles.length > 0) {
                for (int i = 0, len = styles.length; i < len; i++) {
                    if (!TextUtils.isEmpty(styles[i])) {
                        String[] kv = styles[i].split(":");
                        // Requires exactly one colon, so any declaration whose value also contains
                        // a colon is skipped.
                        if (kv != null && kv.length == 2 && !TextUtils.isEmpty(kv[0]) && !TextUtils.isEmpty(kv[0].trim())) {
                            // Checked before the empty-value test, so this runs for any value,
                            // including an empty one.
                            if (kv[0].trim().toLowerCase().equals("background-color")) {
                                backgroundColor = "#ffffff";
                                continue;
                            }

                            if (TextUtils.isEmpty(kv[1]) || TextUtils.isEmpty(kv[1].trim())) {
                                continue;
                            }

                            if (kv[0].trim().toLowerCase().equals("font-size")) {
                                setStyleFontSize(kv[1]);
                            } else if (kv[0].trim().toLowerCase().equals("color")) {
                                setStyleFontColor(kv[1]);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Built before buildToolViews runs; each entry becomes both the label and the tag suffix of a
     * cell, so onClick and the matchers rely on these exact strings.
     */
    public final void initValueLists() {
        fontSizeValues = new ArrayList<>();
        fontSizeValues.add("26");
        fontSizeValues.add("24");
        fontSizeValues.add("22");
        fontSizeValues.add("20");
        fontSizeValues.add("18");
        fontSizeValues.add("16");
        fontSizeValues.add("15");
        fontSizeValues.add("14");
        fontSizeValues.add("13");
        fontSizeValues.add("12");
        fontSizeValues.add("11");

        colorValues = new ArrayList<>();
        colorValues.add("#181818");
        colorValues.add("#808080");
        colorValues.add("#FF3300");
        colorValues.add("#FF7800");
        colorValues.add("#FFD900");
        colorValues.add("#3FF330");
        colorValues.add("#37D9F0");
        colorValues.add("#0D94FC");
        colorValues.add("#7031F8");
        colorValues.add("#FFFFFF");
    }

    /**
     * Exceptions such as a failed cast of a cell's first child are printed and stop the loop,
     * which can leave later circles still selected.
     */
    public final void clearColorSelection() {
        if (colorViews != null) {
            try {
                RelativeLayout relativeLayout;
                for (int i = 0, size = colorViews.size(); i < size; i++) {
                    relativeLayout = (RelativeLayout) colorViews.get(i);
                    if (relativeLayout != null) {
                        ((ColorCircleShapView) relativeLayout.getChildAt(0)).setSelected(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets every size label to the default tool colour; the selected label is shown instead in
     * defaultColor.
     */
    public final void clearFontSizeSelection() {
        if (fontSizeViews != null) {
            try {
                RelativeLayout relativeLayout;
                for (int i = 0, size = fontSizeViews.size(); i < size; i++) {
                    relativeLayout = (RelativeLayout) fontSizeViews.get(i);
                    if (relativeLayout != null) {
                        ((TextView) relativeLayout.getChildAt(0)).setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化所有图标和文本的颜色
     */
    public final void applyDefaultTint() {
        boldIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        italicIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        underlineIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));
        strikeIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color)));

        titleBodyView.setTextColor(this.defaultColor);
        titleOneView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleTwoView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleThreeView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleFourView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleFiveView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
        titleSixView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));

        setStyleFontSize(FontSizes.FONT_SIZES.get(0));

        setStyleFontColor(fontColor);
    }

    /**
     * Must follow the inflate in the constructor, since every lookup searches the inflated
     * children.
     */
    public final void bindViews() {
        boldLayout = findViewById(R.id.rlToolBold);
        boldIcon = findViewById(R.id.ivToolBold);

        italicLayout = findViewById(R.id.rlToolItalic);
        italicIcon = findViewById(R.id.ivToolItalic);

        underlineLayout = findViewById(R.id.rlToolUnderline);
        underlineIcon = findViewById(R.id.ivToolUnderline);

        strikeLayout = findViewById(R.id.rlToolStrike);
        strikeIcon = findViewById(R.id.ivToolStrike);

        backgroundLayout = findViewById(R.id.rlToolBackground);

        titleOneView = findViewById(R.id.tvTitleOne);
        titleTwoView = findViewById(R.id.tvTitleTwo);
        titleThreeView = findViewById(R.id.tvTitleThree);
        titleFourView = findViewById(R.id.tvTitleFour);
        titleFiveView = findViewById(R.id.tvTitleFive);
        titleSixView = findViewById(R.id.tvTitleSix);
        titleBodyView = findViewById(R.id.tvTitleBody);

        fontSizeLayout = findViewById(R.id.llFontSizes);
        colorListLayout = findViewById(R.id.llColorLists);

        applyDefaultTint();
    }

    public final void bindClickListeners() {
        boldLayout.setOnClickListener(this);
        italicLayout.setOnClickListener(this);
        underlineLayout.setOnClickListener(this);
        strikeLayout.setOnClickListener(this);

        backgroundLayout.setOnClickListener(this);

        titleOneView.setOnClickListener(this);
        titleTwoView.setOnClickListener(this);
        titleThreeView.setOnClickListener(this);
        titleFourView.setOnClickListener(this);
        titleFiveView.setOnClickListener(this);
        titleSixView.setOnClickListener(this);
        titleBodyView.setOnClickListener(this);
    }

    public final void buildToolViews() {
        RelativeLayout relativeLayout;
        TextView textView;

        fontSizeViews = new ArrayList<>();
        // Usable width is the full screen width in pixels minus 37dp. For example, with a 1080 px
        // screen at density 3 this gives 1080 - 111 = 969, so each size cell is 969 / 7 = 138 px
        // wide and each colour cell 969 / 8 = 121 px.
        int screenWidth = (int) (Resources.getSystem().getDisplayMetrics().widthPixels - DensityUtils.dp2px(getContext(), 37));
        int iconWidth = (int) DensityUtils.dp2px(getContext(), 22.5f);
        // One params object is shared by all size cells. With 11 sizes at one seventh of the width
        // each, the cells are wider than that width in total.
        LinearLayout.LayoutParams fontSizeLayoutLayoutParams = new LinearLayout.LayoutParams((int) (screenWidth / 7), LinearLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams layoutParams;
        for (int i = 0, size = fontSizeValues.size(); i < size; i++) {
            relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);
            relativeLayout.setLayoutParams(fontSizeLayoutLayoutParams);
            // The tag is the key that onClick splits on ":" to tell size cells from colour cells
            // and that setStyleFontSize matches against.
            relativeLayout.setTag(("font-size:" + fontSizeValues.get(i)));

            layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView = new TextView(getContext());
            textView.setText(fontSizeValues.get(i));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
            textView.setTextSize(13.5f);
            textView.setGravity(Gravity.CENTER);
            textView.setLayoutParams(layoutParams);

            fontSizeViews.add(relativeLayout);

            relativeLayout.addView(textView);
            relativeLayout.setOnClickListener(this);
            fontSizeLayout.addView(relativeLayout);
        }

        LinearLayout.LayoutParams colorListLayoutLayoutParams = new LinearLayout.LayoutParams((int) (screenWidth / 8), LinearLayout.LayoutParams.MATCH_PARENT);
        ColorCircleShapView colorCircleShapView;
        colorViews = new ArrayList<>();
        for (int i = 0, size = colorValues.size(); i < size; i++) {
            relativeLayout = new RelativeLayout(getContext());
            relativeLayout.setBackgroundResource(cc.norsavio.viewlib.R.drawable.btn_touch_selector);
            relativeLayout.setLayoutParams(colorListLayoutLayoutParams);
            // For example, "color:#FF3300". The colour part keeps its "#" and case, and onClick
            // forwards it as is.
            relativeLayout.setTag("color:" + colorValues.get(i));

            colorCircleShapView = new ColorCircleShapView(getContext());
            layoutParams = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            colorCircleShapView.setLayoutParams(layoutParams);
            // Color.parseColor throws on a malformed entry, so colorValues must hold valid colour
            // strings.
            colorCircleShapView.setPaintColor(Color.parseColor(colorValues.get(i)));
            colorCircleShapView.setSelected(false);

            relativeLayout.addView(colorCircleShapView);

            colorViews.add(relativeLayout);

            relativeLayout.setOnClickListener(this);
            colorListLayout.addView(relativeLayout);
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener every tap is ignored. The fields here are not changed; they are
        // refreshed only by setStyles.
        if (markListener == null) {
            return;
        }

        if (view.getId() == R.id.rlToolBold) {
            markListener.toggleBold();
        } else if (view.getId() == R.id.rlToolItalic) {
            markListener.toggleItalic();
        } else if (view.getId() == R.id.rlToolUnderline) {
            markListener.toggleUnderline();
        } else if (view.getId() == R.id.rlToolStrike) {
            markListener.toggleStrike();
        } else if (view.getId() == R.id.rlToolBackground) {
            markListener.setBackgroundColor(backgroundColor);
        } else if (view.getId() == R.id.tvTitleOne) {
            if (this.headingLevel != 1) {
                markListener.setHeadingLevel(1);
            }
        } else if (view.getId() == R.id.tvTitleTwo) {
            if (this.headingLevel != 2) {
                markListener.setHeadingLevel(2);
            }
        } else if (view.getId() == R.id.tvTitleThree) {
            if (this.headingLevel != 3) {
                markListener.setHeadingLevel(3);
            }
        } else if (view.getId() == R.id.tvTitleFour) {
            if (this.headingLevel != 4) {
                markListener.setHeadingLevel(4);
            }
        } else if (view.getId() == R.id.tvTitleFive) {
            if (this.headingLevel != 5) {
                markListener.setHeadingLevel(5);
            }
        } else if (view.getId() == R.id.tvTitleSix) {
            if (this.headingLevel != 6) {
                markListener.setHeadingLevel(6);
            }
        } else if (view.getId() == R.id.tvTitleBody) {
            if (this.headingLevel != 0) {
                markListener.setHeadingLevel(0);
            }
        } else if (view.getTag() != null) {
            String tag = (String) view.getTag();
            if (!TextUtils.isEmpty(tag)) {
                String[] tags = tag.split(":");
                if (tags != null && tags.length == 2 && !TextUtils.isEmpty(tags[0]) && !TextUtils.isEmpty(tags[1])) {
                    if (tags[0].trim().toLowerCase().equals("color")) {
                        // An exact, case-sensitive string match against fontColor decides whether
                        // the colour is sent.
                        if (!tags[1].trim().equals(this.fontColor)) {
                            markListener.setFontColor(tags[1].trim());
                        }
                    } else if (tags[0].trim().toLowerCase().equals("font-size")) {
                        // For example, the tag "font-size:26" gives 26.0f, which is sent only if
                        // fontSize is not already 26.0.
                        if (Float.valueOf(tags[1].trim()) != this.fontSize) {
                            markListener.setFontSize(Float.valueOf(tags[1].trim()));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setStyles(JSONArray styles) {
        if (styles == null) {
            return;
        }
        JSONObject obj;
        String name;
        String value;
        int count = styles.length();
        int level;
        headingLevel = 0;
        backgroundColor = "rgba(255, 245, 121, .5)";
        fontColor = "#181818";
        applyDefaultTint();
        // Must come after applyDefaultTint, because that call can set the flag while it resets the
        // size row.
        fontSizeSet = false;
        try {
            for (int i = 0; i < count; ++i) {
                obj = styles.getJSONObject(i);
                if (obj != null && obj.has("name")) {
                    name = obj.getString("name");
                    value = "";
                    if (obj.has("value")) {
                        value = obj.getString("value");
                    }
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    if (name.toLowerCase().equals("strong")) {
                        boldIcon.setImageTintList(ColorStateList.valueOf(this.defaultColor));
                    } else if (name.toLowerCase().equals("emph")) {
                        italicIcon.setImageTintList(ColorStateList.valueOf(this.defaultColor));
                    } else if (name.toLowerCase().equals("u")) {
                        underlineIcon.setImageTintList(ColorStateList.valueOf(this.defaultColor));
                    } else if (name.toLowerCase().equals("strike")) {
                        strikeIcon.setImageTintList(ColorStateList.valueOf(this.defaultColor));
                    } else if (name.toLowerCase().equals("heading")) {
                        if (!TextUtils.isEmpty(value)) {
                            level = Integer.valueOf(value);
                            if (level == 1) {
                                titleOneView.setTextColor(this.defaultColor);
                                // A "px" size from an earlier label, span or font entry takes
                                // priority over the heading default. A size appearing after the
                                // heading still overrides it, because setStyleFontSize runs
                                // unconditionally.
                                if (!this.fontSizeSet) {
                                    setStyleFontSize(FontSizes.FONT_SIZES.get(1));
                                }
                            } else if (level == 2) {
                                titleTwoView.setTextColor(this.defaultColor);
                                if (!this.fontSizeSet) {
                                    setStyleFontSize(FontSizes.FONT_SIZES.get(2));
                                }
                            } else if (level == 3) {
                                titleThreeView.setTextColor(this.defaultColor);
                                if (!this.fontSizeSet) {
                                    setStyleFontSize(FontSizes.FONT_SIZES.get(3));
                                }
                            } else if (level == 4) {
                                titleFourView.setTextColor(this.defaultColor);
                                if (!this.fontSizeSet) {
                                    setStyleFontSize(FontSizes.FONT_SIZES.get(4));
                                }
                            } else if (level == 5) {
                                titleFiveView.setTextColor(this.defaultColor);
                                if (!this.fontSizeSet) {
                                    setStyleFontSize(FontSizes.FONT_SIZES.get(5));
                                }
                            } else if (level == 6) {
                                titleSixView.setTextColor(this.defaultColor);
                                if (!this.fontSizeSet) {
                                    setStyleFontSize(FontSizes.FONT_SIZES.get(6));
                                }
                            } else {
                                if (!this.fontSizeSet) {
                                    setStyleFontSize(FontSizes.FONT_SIZES.get(0));
                                }
                            }

                            if (level > 0 && level < 7) {
                                titleBodyView.setTextColor(ContextCompat.getColor(getContext(), R.color.default_tool_icon_color));
                            }

                            // Out-of-range levels are stored as 0 (body). For example, level 7
                            // stores 0 and level 3 stores 3.
                            this.headingLevel = level < 0 || level >= 7 ? 0 : level;
                        }
                    } else if (name.toLowerCase().equals("label") || name.toLowerCase().equals("span") || name.toLowerCase().equals("font")) {
                        setStyleValue(value);
                    }
                }
            }
        } catch (Exception e) {
            // 样式数据异常时停止解析
        }
    }
}
