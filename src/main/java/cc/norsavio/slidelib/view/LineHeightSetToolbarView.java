/*
 * Builds a scrollable list of fixed line-height choices, one row per value, and marks the row
 * matching the current element's line height. The constructor fills the value list, looks up the
 * scroll view and container, then builds the rows, each tagged with a map holding its label and
 * check icon. Selection works by parsing each row's label back to a float and comparing it exactly
 * with the target, so the label text doubles as the stored value. Clicking a row re-highlights and
 * reports the value to the listener; assigning element attributes re-highlights from the element's
 * line height.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import listener.OnSlideListener;

public class LineHeightSetToolbarView extends LinearLayout implements View.OnClickListener {

    public View rootView;
    public LinearLayout lineHeightContainer;
    public ScrollView scrollView;
    public List<Float> lineHeights;
    public List<View> lineHeightItems;
    public OnSlideListener listener;
    public ElementAttrsBean elementAttrs;

    public LineHeightSetToolbarView(Context context) {
        this(context, null);
    }

    public LineHeightSetToolbarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflated without a parent, so the layout params are set by hand before the view is added
        // at the end of the constructor.
        rootView = LayoutInflater.from(context).inflate(R.layout.slide_lineheight_set_toolbar_view, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(params);
        // Order matters: the rows are built from lineHeights and added into lineHeightContainer,
        // so both must be set first.
        initLineHeights();
        bindViews();
        buildLineHeightItems();
        addView(rootView);
    }

    /**
     * Resets every row to plain text and a hidden icon, then bolds, recolors and shows the icon
     * only on rows whose parsed label equals the argument, e.g. 1.15f matches the row labelled
     * "1.15".
     */
    private void setLineHeight(float lineHeight) {
        float currentLineHeight;
        int size = lineHeightItems.size();
        for (int i = 0; i < size; i++) {
            if (lineHeightItems.get(i) == null || lineHeightItems.get(i).getTag() == null) {
                continue;
            }
            Map tagMap = (Map) lineHeightItems.get(i).getTag();
            if (tagMap == null) {
                continue;
            }
            // Rows with no usable label keep this marker, so they match no positive line height
            // and their icon stays hidden.
            currentLineHeight = -1f;
            if (tagMap.containsKey("tv")) {
                TextView textView = (TextView) tagMap.get("tv");
                if (textView != null) {
                    textView.getPaint().setFakeBoldText(false);
                    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
                    if (!TextUtils.isEmpty(textView.getText())) {
                        currentLineHeight = Float.valueOf(textView.getText().toString());
                        if (currentLineHeight == lineHeight) {
                            textView.getPaint().setFakeBoldText(true);
                            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
                        }
                    }
                }
            }
            if (tagMap.containsKey("iv")) {
                ImageView imageView = (ImageView) tagMap.get("iv");
                if (imageView == null) {
                    continue;
                }
                imageView.setVisibility(GONE);
                if (currentLineHeight == lineHeight) {
                    imageView.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * The list order sets the top-to-bottom order of the rows built from it.
     */
    public final void initLineHeights() {
        lineHeights = new ArrayList<>();
        lineHeights.add(0.8f);
        lineHeights.add(1.0f);
        lineHeights.add(1.15f);
        lineHeights.add(1.2f);
        lineHeights.add(1.3f);
        lineHeights.add(1.5f);
        lineHeights.add(1.6f);
        lineHeights.add(1.75f);
        lineHeights.add(2.0f);
        lineHeights.add(2.5f);
        lineHeights.add(3.0f);
    }

    public final void bindViews() {
        scrollView = (ScrollView) rootView.findViewById(R.id.svBottomExpandToolbar);
        lineHeightContainer = (LinearLayout) rootView.findViewById(R.id.llLineHeights);
    }

    /**
     * Does nothing if the scroll view was not found in the layout.
     */
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Needs attributes to be assigned first; during construction elementAttrs is still null, so
     * the call from row building returns early.
     */
    public final void refreshSelection() {

        if (elementAttrs == null || rootView == null) {
            return;
        }

        float lineHeight = elementAttrs.getLineHeight();

        setLineHeight(lineHeight);
    }

    public final void buildLineHeightItems() {
        lineHeightItems = new ArrayList<>();
        int size = lineHeights.size();
        // All sizes below are scaled from a 15dp base unit
        int itemHeight = (int) DensityUtils.dp2px(getContext(), 15.0F);
        // All sizes derive from the 15dp base with integer division, e.g. a base of 45px gives a
        // 69px icon, 60px side padding and 39px vertical padding.
        int itemWidth = itemHeight * 23 / 15;
        int padding = itemHeight * 20 / 15;
        int ivPadding = itemHeight * 13 / 15;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // One params object is shared by every row's icon, pinning it to the right edge and
        // vertically centred.
        RelativeLayout.LayoutParams ivparams = new RelativeLayout.LayoutParams(itemWidth, itemWidth);
        ivparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ivparams.addRule(RelativeLayout.CENTER_VERTICAL);
        for (int i = 0; i < size; i++) {
            RelativeLayout lineHeightItemView = new RelativeLayout(getContext());
            lineHeightItemView.setLayoutParams(params);
            TextView textView = new TextView(getContext());
            // String.valueOf renders values such as 1.0f as "1.0"; this text is later parsed back
            // to find and report the value.
            textView.setText(String.valueOf(lineHeights.get(i)));
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.tool_icon_color));
            textView.setTextSize(14);
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.mipmap.icon_slide_toolbar_select);
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.select_tool_icon_color));
            imageView.setLayoutParams(ivparams);
            imageView.setVisibility(GONE);
            lineHeightItemView.setPadding(padding, ivPadding, padding, ivPadding);
            lineHeightItemView.setBackgroundResource(R.drawable.btn_touch_selector);
            // The tag keeps the item's label and check icon for later lookup
            Map tagMap = new HashMap();
            tagMap.put("tv", textView);
            tagMap.put("iv", imageView);
            lineHeightItemView.setTag(tagMap);
            lineHeightItemView.addView(textView);
            lineHeightItemView.addView(imageView);
            // Every row shares this view as its click handler, and the tag tells the rows apart.
            lineHeightItemView.setOnClickListener(this);
            lineHeightContainer.addView(lineHeightItemView);
            lineHeightItems.add(lineHeightItemView);
        }
        refreshSelection();
    }

    @Override
    public void onClick(View v) {
        // Without a listener a click changes nothing, not even the highlighting.
        if (listener == null) {
            return;
        }
        // Only views carrying a tag map, as built for the rows, are handled.
        if (v.getTag() == null || !(v.getTag() instanceof Map)) {
            return;
        }
        Map tagMap = (Map) v.getTag();
        if (tagMap.containsKey("tv")) {
            TextView textView = (TextView) tagMap.get("tv");
            if (textView == null) {
                return;
            }
            if (!TextUtils.isEmpty(textView.getText())) {
                float lineHeight = Float.valueOf(textView.getText().toString());
                // The highlighting updates locally before the listener hears of the new value.
                setLineHeight(lineHeight);
                listener.setLineHeight(lineHeight);
            }
        }

    }

    /**
     * Assigning attributes immediately re-applies the highlight from their line height.
     */
    public void setElementAttrs(ElementAttrsBean elementAttrs) {
        this.elementAttrs = elementAttrs;
        refreshSelection();
    }

    public void setOnSlideListener(OnSlideListener listener) {
        this.listener = listener;
    }
}
