/*
 * Shows a bottom sheet popup with an optional title, a list of tappable rows built from maps, and
 * a cancel view. Callers set the title, the rows and an OnBottomHandleListener before showing.
 * onCreate then finds the views, applies the stored values and wires the cancel click. Rows and
 * the cancel view all route to onClick, which reports a row's integer tag to the listener and then
 * dismisses the popup. After onCreate the setters update the views directly.
 */
package cc.norsavio.viewlib.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.viewlib.R;

import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.util.XPopupUtils;

import java.util.List;
import java.util.Map;

public class BottomHandleListView extends BottomPopupView implements View.OnClickListener {

    public LinearLayout handleListLayout;

    /**
     * These are assigned only in onCreate and are null before the popup content exists, which is
     * why the setters check them.
     */
    public TextView handleTitleView, cancelView;

    public String handleTitle;

    public List<Map<String, Object>> handleList;

    public OnBottomHandleListener listener;

    public BottomHandleListView(@NonNull Context context) {
        super(context);
    }

    /**
     * Replays values stored before the views existed; the setters skip an empty title or list.
     */
    public final void bindHandleData() {
        setHandleTitle(handleTitle);
        setHandleList(handleList);
    }

    public final void findHandleViews() {
        handleTitleView = findViewById(R.id.tvHandleTitle);
        handleListLayout = findViewById(R.id.llHandleList);
        cancelView = findViewById(R.id.tvHandleCancel);
    }

    public final void bindCancelListener() {
        cancelView.setOnClickListener(this);
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.bottom_handle_list_view;
    }

    @Override
    public void onClick(View view) {
        // Rows carry their integer tag; a click on a view without a tag only dismisses.
        if (null != view.getTag()) {
            try {
                // A tag that is not an Integer makes the cast throw; the exception is swallowed,
                // so the popup still dismisses without calling the listener.
                int tag = (int) view.getTag();
                if (null != listener) listener.onItemSelected(tag);
            } catch (Exception ignored) {}
        }
        dismiss();
    }

    public void setHandleList(List<Map<String, Object>> list) {
        // Null or empty input is ignored and the previous list stays.
        if (null == list || list.size() == 0) return;
        this.handleList = list;
        if (null != handleListLayout) {
            // Clearing first makes repeated calls replace the rows instead of appending to them.
            handleListLayout.removeAllViews();
            // These params are shared by every entry: each row is 50 dp tall, each divider 0.5 dp,
            // and both are full width.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XPopupUtils.dp2px(getContext(), 50f));
            LinearLayout.LayoutParams lineLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, XPopupUtils.dp2px(getContext(), 0.5f));
            RelativeLayout rootLayout; TextView titleText;
            for (Map<String, Object> map : list) {
                // Entries need both "name" and "tag"; any other entry is skipped, with no row and
                // no divider.
                if (null == map || !map.containsKey("name") || !map.containsKey("tag")) continue;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                String name = (String) map.get("name");
                // "tag" must hold an Integer, "fontSize" a Float, and "fontColor" and "iconId"
                // Integers, because each is cast directly; the text size defaults to 15 sp.
                int tag = (int) map.get("tag");
                rootLayout = new RelativeLayout(getContext());
                rootLayout.setBackgroundResource(R.drawable.btn_touch_selector);
                rootLayout.setLayoutParams(lp);
                titleText = new TextView(getContext());
                titleText.setLayoutParams(params);
                titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, map.containsKey("fontSize") ? (float) map.get("fontSize") : 15);
                titleText.setTextColor(map.containsKey("fontColor") ? (int) map.get("fontColor") : ContextCompat.getColor(getContext(), R.color.titleBlack));
                titleText.setGravity(Gravity.CENTER);
                titleText.setLetterSpacing(0.05f);
                if (!TextUtils.isEmpty(name)) titleText.setText(name);
                // When present, the icon sits left of the text with 3 dp padding.
                if (map.containsKey("iconId")) {
                    titleText.setCompoundDrawablesWithIntrinsicBounds((int)map.get("iconId"), 0, 0, 0);
                    titleText.setCompoundDrawablePadding(XPopupUtils.dp2px(getContext(), 3f));
                }
                rootLayout.addView(titleText);
                rootLayout.setTag(tag);
                rootLayout.setOnClickListener(this);
                handleListLayout.addView(rootLayout);
                View line = new View(getContext());
                line.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_transparent_08));
                line.setLayoutParams(lineLayoutParams);
                // A divider follows each row, including the last one.
                handleListLayout.addView(line);
            }
        }
    }

    public void setHandleTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            // An empty title is ignored and the previous title is kept.
            handleTitle = title;
            if (null != handleTitleView) {
                handleTitleView.setText(title);
            }
        }
    }

    public void setOnBottomHandleListener(OnBottomHandleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Order matters: views must be found first, or data binding would find no views and the
        // cancel listener call would hit a null view.
        findHandleViews();
        bindHandleData();
        bindCancelListener();
    }

    public interface OnBottomHandleListener {
        void onItemSelected(int tag);
    }
}
