/*
 * Lists available font families as tappable rows, marks the one used by the current element, and
 * reports a tapped family to the OnSlideListener. The list starts with one default entry; addFonts
 * merges more families by name and rebuilds every row. Each row stores its text and check-mark
 * views in a tag map, which setSelectFont and onClick read back. Selection is matched by the row's
 * displayed text against the element's font name, and falls back to the first row when nothing
 * matches.
 */
package cc.norsavio.slidelib.view;

import app.util.DensityUtils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.slidelib.R;
import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.FontBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.OnSlideListener;

public class FontsSelectToolbarView extends LinearLayout implements View.OnClickListener {

    public View rootView;
    public ScrollView scrollView;

    public OnSlideListener slideListener;
    public ElementAttrsBean elementAttrs;
    /**
     * Source list for the rows; entries with a null or empty family stay in it but get no row.
     */
    public List<FontBean> fonts;

    public LinearLayout fontsLayout;
    /**
     * Rows in build order, so index 0 is the first listed font that has a family, the one
     * highlighted when no name matches.
     */
    public List<View> fontItemViews;

    public FontsSelectToolbarView(Context context) {
        this(context, null);
    }

    public FontsSelectToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        rootView = LayoutInflater.from(context).inflate(R.layout.slide_fonts_select_toolbar_view, null);
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootLayoutParams);

        // bindViews must run first because initDefaultFont builds rows into fontsLayout.
        bindViews();
        initDefaultFont();
        placeholderInit();
        addView(rootView);
    }

    /**
     * Replaces any existing list with a single entry and rebuilds the rows from it.
     */
    public final void initDefaultFont() {
        fonts = new ArrayList<>();
        FontBean font = new FontBean();
        font.setFamily("默认字体");
        fonts.add(font);

        rebuildFontItems();
    }

    public final void bindViews() {
        scrollView = rootView.findViewById(R.id.svBottomExpandToolbar);
        fontsLayout = rootView.findViewById(R.id.llFonts);
    }

    public final void placeholderInit() {

    }

    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Needs elementAttrs set; until then rows are built with no highlight.
     */
    public final void applySelectedFont() {
        if (elementAttrs != null && rootView != null) {
            String selectFont = elementAttrs.getFontname();
            setSelectFont(selectFont);
        }
    }

    /**
     * Clears the container and the row list before rebuilding, so repeated calls do not duplicate
     * rows.
     */
    public final void rebuildFontItems() {
        if (rootView != null) {
            fontItemViews = new ArrayList<>();
            fontsLayout.removeAllViews();

            int fontsSize = fonts.size();
            // Base unit of 15dp in pixels; the other sizes scale from it, for example at density 2
            // scale is 30, the icon is 30*23/15 = 46px, horizontal padding 40px and vertical 26px.
            int scale = (int) DensityUtils.dp2px(getContext(), 15);
            LayoutParams rowLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

            RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(scale * 23 / 15, scale * 23 / 15);
            iconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            for (int i = 0; i < fontsSize; i++) {
                if (fonts.get(i) != null && !TextUtils.isEmpty(fonts.get(i).getFamily())) {
                    RelativeLayout fontItemLayout = new RelativeLayout(getContext());
                    fontItemLayout.setLayoutParams(rowLayoutParams);

                    TextView fontTV = new TextView(getContext());
                    fontTV.setText(fonts.get(i).getFamily());
                    fontTV.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                    fontTV.setTextSize(14);

                    ImageView selectIV = new ImageView(getContext());
                    selectIV.setImageResource(R.mipmap.icon_slide_toolbar_select);
                    selectIV.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    selectIV.setLayoutParams(iconLayoutParams);
                    // The check mark starts hidden and is shown only by setSelectFont.
                    selectIV.setVisibility(View.GONE);

                    fontItemLayout.setPadding(scale * 20 / 15, scale * 13 / 15, scale * 20 / 15, scale * 13 / 15);
                    fontItemLayout.setBackgroundResource(R.drawable.btn_touch_selector);
                    // The "tv" and "iv" keys are the contract setSelectFont and onClick read back;
                    // renaming one breaks both.
                    Map<String, View> fontItemTags = new HashMap<>();
                    fontItemTags.put("tv", fontTV);
                    fontItemTags.put("iv", selectIV);
                    fontItemLayout.setTag(fontItemTags);
                    fontItemLayout.addView(fontTV);
                    fontItemLayout.addView(selectIV);
                    fontItemLayout.setOnClickListener(this);

                    fontsLayout.addView(fontItemLayout);
                    fontItemViews.add(fontItemLayout);
                }
            }

            applySelectedFont();
        }
    }

    /**
     * Resets every row to plain text and hidden mark, then highlights rows whose text equals
     * familyName; a null name matches none.
     */
    private void setSelectFont(String familyName) {
        int size = fontItemViews.size();
        boolean fontExist = false;

        for (int i = 0; i < size; i++) {
            if (fontItemViews.get(i) != null && fontItemViews.get(i).getTag() != null) {
                Map<String, View> fontItemTags = (Map<String, View>) fontItemViews.get(i).getTag();
                if (fontItemTags != null) {
                    // Stays empty when the row has no text, so the check mark below is hidden for
                    // it.
                    String fontName = "";

                    if (fontItemTags.containsKey("tv")) {
                        TextView fontTV = (TextView) fontItemTags.get("tv");
                        if (fontTV != null) {
                            fontTV.getPaint().setFakeBoldText(false);
                            fontTV.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                            if (!TextUtils.isEmpty(fontTV.getText())) {
                                fontName = fontTV.getText().toString();
                                if (fontName.equals(familyName)) {
                                    fontTV.getPaint().setFakeBoldText(true);
                                    fontTV.setTextColor(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                                    fontExist = true;
                                }
                            }
                        }
                    }
                    if (fontItemTags.containsKey("iv")) {
                        ImageView selectIV = (ImageView) fontItemTags.get("iv");
                        if (selectIV != null) {
                            selectIV.setVisibility(GONE);
                            if (fontName.equals(familyName)) {
                                selectIV.setVisibility(VISIBLE);
                            }
                        }
                    }
                }
            }
        }

        // no matching font: highlight the first (default) entry
        if (!fontExist && size > 0) {
            // Guarded by size > 0, since an empty list leaves nothing to highlight.
            Map<String, View> fontItemTags = (Map<String, View>) fontItemViews.get(0).getTag();
            if (fontItemTags != null) {
                if (fontItemTags.containsKey("tv")) {
                    TextView fontTV = (TextView) fontItemTags.get("tv");
                    if (fontTV != null) {
                        fontTV.getPaint().setFakeBoldText(true);
                        fontTV.setTextColor(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                    }
                }
                if (fontItemTags.containsKey("iv")) {
                    ImageView selectIV = (ImageView) fontItemTags.get("iv");
                    if (selectIV != null) {
                        selectIV.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Returns the live list, so changes made through it appear only after the next rebuild.
     */
    public List<FontBean> getListFonts() {
        return fonts;
    }

    public void addFonts(List<FontBean> additionalFonts) {
        if (additionalFonts != null) {
            int additionalSize = additionalFonts.size();
            // fontsSize is re-read for each addition, so duplicates inside additionalFonts are
            // caught too: [Default] plus [A, A] gives [Default, A].
            for (int i = 0; i < additionalSize; i++) {
                int fontsSize = fonts.size();
                int j = 0;
                for (; j < fontsSize; j++) {
                    if (additionalFonts.get(i) != null && fonts.get(j) != null
                            && !TextUtils.isEmpty(additionalFonts.get(i).getFamily()) && !TextUtils.isEmpty(fonts.get(j).getFamily())) {
                        if (additionalFonts.get(i).getFamily().equals(fonts.get(j).getFamily())) {
                            break;
                        }
                    }
                }
                // Reaching the end means no family matched; null entries and empty families never
                // match, so they are always appended.
                if (j == fontsSize) {
                    fonts.add(additionalFonts.get(i));
                }
            }
        }

        // Rebuilds even when additionalFonts is null, which re-applies the current selection.
        rebuildFontItems();
    }

    @Override
    public void onClick(View v) {
        // With no listener the tap changes nothing, not even the highlight.
        if (slideListener == null) {
            return;
        }

        if (v.getTag() != null && v.getTag() instanceof Map) {
            Map<String, View> fontItemTags = (Map<String, View>) v.getTag();
            if (fontItemTags.containsKey("tv")) {
                TextView fontTV = (TextView) fontItemTags.get("tv");
                if (fontTV != null && !TextUtils.isEmpty(fontTV.getText())) {
                    // The displayed text is both the selection key and the name sent to the
                    // listener.
                    String familyName = fontTV.getText().toString();
                    setSelectFont(familyName);

                    slideListener.setFontName(familyName);
                }
            }
        }
    }

    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;

        applySelectedFont();
    }


    public void setOnSlideListener(OnSlideListener slideListener) {
        this.slideListener = slideListener;
    }

}
