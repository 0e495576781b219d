/*
 * Builds a drop-down popup that shows a list of labelled options and reports which one the user
 * taps. setData stores the option maps, the selected index and a layout mode, and refreshViews
 * turns each map's "key" text into either a list row with a check icon or a tag inside a
 * FlowLayout. Each built view carries its index as a tag and routes taps to onClick. onClick moves
 * the highlight between views, updates selectedIndex, passes it to the listener and dismisses the
 * popup.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.impl.PartShadowPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DropDownFitterView extends PartShadowPopupView implements View.OnClickListener {

    /**
     * LIST builds one full-width row per item; any other value, null included, takes the flow
     * branch in both refreshViews and onClick.
     */
    public enum LayoutMode {
        LIST, FLOW
        ;

        /**
         * A new array is built on every call, so a caller can change it without touching the enum.
         */
        public static LayoutMode[] allModes() {
            return new LayoutMode[]{LIST, FLOW};
        }
    }

    public OnFitterSelectedListener listener;
    /**
     * -1 means nothing is selected; otherwise it indexes both items and itemViews, which stay
     * aligned because null items get a null placeholder.
     */
    public int selectedIndex = -1;
    /**
     * Rebuilt by every refreshViews and read by onClick to restyle the old and new selection.
     */
    public List<View> itemViews;
    public List<Map<String, String>> items;
    public LinearLayout layoutContainer;
    public LayoutMode layoutMode;
    /**
     * Field initializers run after super(context) returns, so getContext() is usable here;
     * setThemeColor and setDefalutSize only affect views built by a later refreshViews.
     */
    public int themeColor = ContextCompat.getColor(getContext(), R.color.themeBlue);
    public float textSize = 13.5f;

    public DropDownFitterView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The container exists only once the popup content is inflated; a setData call made before
        // this stores its data, and refreshViews here renders it.
        layoutContainer = findViewById(R.id.llDropDownFitter);
        refreshViews();
    }

    public final float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    public void setData(List<Map<String, String>> data,int selecteIndex,LayoutMode layoutMode){
        this.items=data;
        this.selectedIndex=selecteIndex;
        this.layoutMode=layoutMode;
        refreshViews();
    }

    public final void refreshViews() {
        // With no items the old views are left in place rather than cleared.
        if (layoutContainer == null || items == null || items.size() == 0) return;
        layoutContainer.removeAllViews();
        if (itemViews == null) {
            itemViews = new ArrayList<>();
        } else {
            itemViews.clear();
        }
        // margins is 10 dp in pixels and every size below is a fraction of it; at density 3 it is
        // 30 px, the divider is 30 / 20 = 1 px high, the icon is 60 px square and its right margin
        // is 45 px.
        int margins = (int) dpToPx(10);
        LinearLayout.LayoutParams listParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, margins / 20);
        RelativeLayout.LayoutParams itemTextParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        itemTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams itemIconParams = new RelativeLayout.LayoutParams(margins * 20 / 10, margins * 20 / 10);
        itemIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        itemIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        itemIconParams.setMargins(0, 0, margins * 15 / 10, 0);
        dividerParams.setMargins(margins * 15 / 10, 0, 0, 0);

        LinearLayout.LayoutParams tvTagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvTagParams.setMargins(margins * 5 / 10, margins * 6 / 10, margins * 5 / 10, margins * 6 / 10);

        // Created on the first non-null item only, so every tag lands in one shared FlowLayout.
        FlowLayout flowLayout = null;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            Map<String, String> item = items.get(i);
            // A null entry adds no view; a null placeholder keeps later views in itemViews at their
            // tag indices.
            if (item == null) {
                itemViews.add(null);
                continue;
            }
            if (layoutMode == LayoutMode.LIST) {
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                relativeLayout.setLayoutParams(listParams);
                relativeLayout.setBackgroundResource(R.drawable.btn_touch_selector);

                // The text view is added as child 0 and the icon as child 1; onClick reads them
                // back by these positions.
                TextView tvItem = new TextView(getContext());
                tvItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tvItem.setTextColor(ContextCompat.getColor(getContext(), R.color.titleBlack));
                tvItem.setPadding(margins * 15 / 10, margins * 16 / 10, margins * 15 / 10, margins * 16 / 10);
                tvItem.setLayoutParams(itemTextParams);
                tvItem.setLetterSpacing(0.03f);
                if (item.containsKey("key") && !TextUtils.isEmpty(item.get("key"))) {
                    tvItem.setText(item.get("key"));
                }
                relativeLayout.addView(tvItem);
                ImageView ivItem = new ImageView(getContext());
                ivItem.setImageResource(R.mipmap.icon_fitter_selected);
                ivItem.setImageTintList(ColorStateList.valueOf(themeColor));
                ivItem.setLayoutParams(itemIconParams);
                // Every check icon starts hidden and only the row at selectedIndex shows it.
                ivItem.setVisibility(GONE);
                if (selectedIndex == i) {
                    ivItem.setVisibility(View.VISIBLE);
                    tvItem.setTextColor(themeColor);
                }
                relativeLayout.addView(ivItem);
                // The tag holds the item index, which onClick casts back to int to find the view
                // in itemViews.
                relativeLayout.setTag(i);
                relativeLayout.setOnClickListener(this);
                itemViews.add(relativeLayout);
                layoutContainer.addView(relativeLayout);
                // A divider follows every row, the last one included.
                View vDivider = new View(getContext());
                vDivider.setLayoutParams(dividerParams);
                vDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent_0B));
                layoutContainer.addView(vDivider);
            } else {
                if (flowLayout == null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.setMargins(margins, margins * 12 / 10, margins, margins * 12 / 10);
                    flowLayout = new FlowLayout(getContext());
                    flowLayout.setLayoutParams(params);
                    layoutContainer.addView(flowLayout);
                }
                TextView tvTag = new TextView(getContext());
                if (item.containsKey("key") && !TextUtils.isEmpty(item.get("key"))) {
                    tvTag.setText(item.get("key"));
                }
                tvTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                tvTag.setTextColor(ContextCompat.getColor(getContext(), R.color.titleBlack));
                tvTag.setPadding(margins * 15 / 10, margins * 5 / 10, margins * 15 / 10, margins * 5 / 10);
                tvTag.setGravity(Gravity.CENTER);
                tvTag.setBackgroundResource(R.drawable.btn_tag_selector);
                tvTag.setLayoutParams(tvTagParams);
                // The selected tag gets white text on a themeColor pill whose radius, margins * 25
                // / 10, equals 25 dp.
                if (selectedIndex == i) {
                    tvTag.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                    GradientDrawable gradientDrawable = new GradientDrawable();
                    gradientDrawable.setColor(themeColor);
                    gradientDrawable.setCornerRadius(margins * 25 / 10);
                    tvTag.setBackground(gradientDrawable);
                }
                tvTag.setTag(i);
                tvTag.setOnClickListener(this);
                itemViews.add(tvTag);
                flowLayout.addView(tvTag);
            }
        }
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.drop_down_fitter_view;
    }

    @Override
    public int getMaxHeight() {
        // Caps the popup at half of the app height for this context.
        return (int) (XPopupUtils.getAppHeight(getContext()) * 0.5f);
    }

    @Override
    public void onClick(View view) {
        // Only the item views built in refreshViews carry a tag.
        if (view.getTag() == null) return;
        try {
            int index = (int) view.getTag();
            if (layoutMode == LayoutMode.LIST) {
                // Tapping the row that is already selected changes no styling but still notifies
                // the listener and dismisses.
                if (index != selectedIndex) {
                    // selectedIndex comes from setData unchecked, so it is bounds-checked and
                    // null-checked before the old row is cast.
                    if (selectedIndex >= 0 && selectedIndex < itemViews.size() && itemViews.get(selectedIndex) != null) {
                        RelativeLayout oldRow = (RelativeLayout) itemViews.get(selectedIndex);
                        TextView tvItem = (TextView) oldRow.getChildAt(0);
                        ImageView ivItem = (ImageView) oldRow.getChildAt(1);
                        if (tvItem != null) {
                            tvItem.setTextColor(ContextCompat.getColor(getContext(), R.color.titleBlack));
                        }
                        if (ivItem != null) {
                            ivItem.setVisibility(View.GONE);
                        }
                    }
                    RelativeLayout newRow = (RelativeLayout) itemViews.get(index);
                    TextView tvItem = (TextView) newRow.getChildAt(0);
                    ImageView ivItem = (ImageView) newRow.getChildAt(1);
                    if (tvItem != null) {
                        tvItem.setTextColor(themeColor);
                    }
                    if (ivItem != null) {
                        ivItem.setVisibility(View.VISIBLE);
                    }
                    selectedIndex = index;
                }
            } else {
                // The old tag is restyled before the new one; when the same tag is tapped twice
                // this alone removes its highlight.
                if (selectedIndex >= 0 && selectedIndex < itemViews.size()) {
                    TextView oldTag = (TextView) itemViews.get(selectedIndex);
                    if (oldTag != null) {
                        oldTag.setBackgroundResource(R.drawable.btn_tag_selector);
                        oldTag.setTextColor(ContextCompat.getColor(getContext(), R.color.titleBlack));
                    }
                }
                // Restyled only when a different tag was tapped, so a second tap on the selected
                // tag leaves it plain.
                if (selectedIndex != index) {
                    TextView newTag = (TextView) itemViews.get(index);
                    if (newTag != null) {
                        newTag.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
                        GradientDrawable gradientDrawable = new GradientDrawable();
                        gradientDrawable.setColor(themeColor);
                        gradientDrawable.setCornerRadius(dpToPx(25));
                        newTag.setBackground(gradientDrawable);
                    }
                }
                // tapping the selected tag again clears the selection
                selectedIndex = selectedIndex == index ? -1 : index;
            }
            // The listener receives the updated index, which in flow mode is -1 after a
            // deselecting tap.
            if (listener!=null){
                listener.onFitterSelected(selectedIndex);
            }
            // The popup closes after each tap that reaches this point.
            dismiss();
        } catch (Exception ignore) {

        }
    }

    /**
     * The value is in sp, as refreshViews applies it with COMPLEX_UNIT_SP.
     */
    public void setDefalutSize(float size){
        this.textSize=size;
    }
    public void setOnDropDownFitterListener(OnFitterSelectedListener listener) {
        this.listener = listener;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public interface OnFitterSelectedListener {
        void onFitterSelected(int selectedIndex);
    }
}
