/*
 * A toolbar view with save-or-back, undo, redo, close, history and more buttons, plus a slot for
 * extra navigation views. It inflates its layout, looks up the child views and registers itself as
 * their click handler, and each click forwards to the shared listener. The last object passed to
 * setStyles controls both the undo/redo icon tints and whether undo/redo clicks reach the
 * listener. setHide and setShow switch single buttons or all groups on or off.
 */
package cc.norsavio.sheetlib.view;

import cc.norsavio.sheetlib.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;


import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SheetDefaultTopView extends SheetBaseView {
    public RelativeLayout saveOrBackLayout;
    public ImageView saveOrBackIcon;
    public RelativeLayout undoLayout;
    public ImageView undoIcon;
    public RelativeLayout redoLayout;
    public ImageView redoIcon;
    public RelativeLayout closeLayout;
    public RelativeLayout historyLayout;
    public TextView historyText;
    public LinearLayout extNavLayout;
    public RelativeLayout moreLayout;
    public TextView titleText;
    /**
     * Last object passed to setStyles. Its boolean "undo" and "redo" keys drive both the icon tint
     * and the click gating, and it stays null until setStyles is called.
     */
    public JSONObject styles;

    public SheetDefaultTopView(Context context) {
        this(context, null);
    }

    /**
     * Inflation must come before initViews, because findViewById returns null until the layout is
     * attached. initViews must come before addListeners, which calls methods on the views it
     * finds.
     */
    public SheetDefaultTopView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext())
                .inflate(R.layout.sheet_default_top_view, this);
        initViews();
        addListeners();
    }

    public final void initViews() {
        saveOrBackLayout = findViewById(R.id.rlTopSaveOrBack);
        saveOrBackIcon = findViewById(R.id.ivTopSaveOrBack);
        undoLayout = findViewById(R.id.rlTopUndo);
        undoIcon = findViewById(R.id.ivTopUndo);
        redoLayout = findViewById(R.id.rlTopRedo);
        redoIcon = findViewById(R.id.ivTopRedo);
        closeLayout = findViewById(R.id.rlTopClose);
        historyLayout = findViewById(R.id.rlTopHistory);
        historyText = findViewById(R.id.tvTopHistory);
        extNavLayout = findViewById(R.id.llExtNav);
        moreLayout = findViewById(R.id.rlTopMore);
        titleText = findViewById(R.id.tvTopTitle);

        // Fake bold thickens the text through the paint, so no bold typeface is needed.
        historyText.getPaint().setFakeBoldText(true);
        titleText.getPaint().setFakeBoldText(true);
    }

    public final void addListeners() {
        saveOrBackLayout.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
        redoLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
    }

    @Override
    public void setExtNav(List<View> views) {
        // A null or empty list returns early and keeps whatever navigation views are already
        // shown, rather than clearing them.
        if (views == null || views.size() == 0) {
            return;
        }
        if (extNavLayout != null) {
            int size = views.size();
            // Removing the old children first means repeated calls replace the set rather than
            // stack onto it. As with any ViewGroup, adding a view that already has a parent
            // throws.
            extNavLayout.removeAllViews();
            for (int i = 0; i < size; i++) {
                extNavLayout.addView(views.get(i));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Without a listener every button click is ignored.
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.rlTopSaveOrBack) { // 返回
            listener.save();
        } else if (v.getId() == R.id.rlTopUndo) { // 撤销
            try {
                // Undo stays inert until setStyles supplies a true "undo" value. A null styles
                // object, a missing key or a non-boolean value that makes getBoolean throw all
                // leave the click doing nothing.
                if (styles != null && styles.has("undo")) {
                    boolean undo = styles.getBoolean("undo");
                    if (undo) {
                        listener.undo();
                    }
                }
            } catch (JSONException e) {
            }
        } else if (v.getId() == R.id.rlTopRedo) { // 重做
            try {
                if (styles != null && styles.has("redo")) {
                    boolean redo = styles.getBoolean("redo");
                    if (redo) {
                        listener.redo();
                    }
                }
            } catch (JSONException e) {
            }
        } else if (v.getId() == R.id.rlTopClose) { // 关闭
            listener.close();
        } else if (v.getId() == R.id.rlTopHistory) { // 历史
            listener.openHistory();
        } else if (v.getId() == R.id.rlTopMore) { // 更多
            listener.more();
        }
    }

    @Override
    public void setStyles(JSONObject styles) {
        this.styles = styles;
        try {
            // Both icons are reset to the theme color first, so a key that is absent or true shows
            // as enabled, and only an explicit false dims an icon. For example,
            // {"undo":false,"redo":true} dims undo and leaves redo in the theme color.
            undoIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_theme_color)));
            redoIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_theme_color)));
            // If reading "undo" throws, the catch also skips the "redo" check, so the redo icon
            // keeps the theme color set above.
            if (styles != null && styles.has("undo")) {
                boolean undo = styles.getBoolean("undo");
                if (!undo) {
                    undoIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_un_color)));
                }
            }
            if (styles != null && styles.has("redo")) {
                boolean redo = styles.getBoolean("redo");
                if (!redo) {
                    redoIcon.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(getContext(), R.color.default_tool_un_color)));
                }
            }
        } catch (JSONException e) {
        }
    }

    @Override
    public void setTopSaveOrBack(int res) {
        // The null check keeps this callable at any time without dereferencing a missing icon
        // view.
        if (saveOrBackIcon != null) {
            saveOrBackIcon.setImageResource(res);
        }
    }

    @Override
    public void setHide(SheetToolAction toolAction) {
        // ALL hides six groups, but the save-or-back button and the title stay visible. Any action
        // not matched below leaves visibility unchanged.
        if (toolAction == SheetToolAction.ALL) {
            undoLayout.setVisibility(View.GONE);
            redoLayout.setVisibility(View.GONE);
            closeLayout.setVisibility(View.GONE);
            moreLayout.setVisibility(View.GONE);
            extNavLayout.setVisibility(View.GONE);
            historyLayout.setVisibility(View.GONE);
        } else if (toolAction == SheetToolAction.UNDO) {
            undoLayout.setVisibility(View.GONE);
        } else if (toolAction == SheetToolAction.REDO) {
            redoLayout.setVisibility(View.GONE);
        } else if (toolAction == SheetToolAction.CLOSE) {
            closeLayout.setVisibility(View.GONE);
        } else if (toolAction == SheetToolAction.HISTORY) {
            historyLayout.setVisibility(View.GONE);
        } else if (toolAction == SheetToolAction.MORE) {
            moreLayout.setVisibility(View.GONE);
        } else if (toolAction == SheetToolAction.NAV) {
            extNavLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void setShow(SheetToolAction toolAction) {
        // This mirrors setHide exactly, so an ALL hide followed by an ALL show restores the same
        // six groups.
        if (toolAction == SheetToolAction.ALL) {
            undoLayout.setVisibility(View.VISIBLE);
            redoLayout.setVisibility(View.VISIBLE);
            closeLayout.setVisibility(View.VISIBLE);
            moreLayout.setVisibility(View.VISIBLE);
            extNavLayout.setVisibility(View.VISIBLE);
            historyLayout.setVisibility(View.VISIBLE);
        } else if (toolAction == SheetToolAction.UNDO) {
            undoLayout.setVisibility(View.VISIBLE);
        } else if (toolAction == SheetToolAction.REDO) {
            redoLayout.setVisibility(View.VISIBLE);
        } else if (toolAction == SheetToolAction.CLOSE) {
            closeLayout.setVisibility(View.VISIBLE);
        } else if (toolAction == SheetToolAction.HISTORY) {
            historyLayout.setVisibility(View.VISIBLE);
        } else if (toolAction == SheetToolAction.MORE) {
            moreLayout.setVisibility(View.VISIBLE);
        } else if (toolAction == SheetToolAction.NAV) {
            extNavLayout.setVisibility(View.VISIBLE);
        }
    }

}
