/*
 * Top toolbar with back, undo, redo, AI, history and more buttons plus a container for
 * caller-supplied navigation views. The constructor inflates the layout, looks up the views and
 * registers this view as click listener for the six buttons; taps are forwarded to markListener
 * once one is set. setHide and setShow change the visibility of every button except back, which
 * these methods never touch.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.norsavio.marklib.R;

import java.util.List;

public class MarkDefaultTopView extends MarkBaseView {

    public RelativeLayout backLayout;
    public RelativeLayout moreLayout;
    public RelativeLayout aiLayout;
    public RelativeLayout redoLayout;
    public RelativeLayout undoLayout;
    public RelativeLayout historyLayout;
    public TextView historyText;
    public LinearLayout extNavLayout;

    public MarkDefaultTopView(Context context) {
        this(context, null);
    }

    public MarkDefaultTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(getContext()).inflate(R.layout.mark_default_top_view, this);

        findViews();

        setClickListeners();
    }

    /**
     * historyText is bolded through its Paint's fake-bold flag, which draws the existing typeface
     * thicker rather than switching to a bold font.
     */
    public final void findViews() {
        backLayout = findViewById(R.id.rlTopBack);
        moreLayout = findViewById(R.id.rlTopMore);
        aiLayout = findViewById(R.id.rlTopAi);
        redoLayout = findViewById(R.id.rlTopRedo);
        undoLayout = findViewById(R.id.rlTopUndo);
        historyLayout = findViewById(R.id.rlTopHistory);
        extNavLayout = findViewById(R.id.llExtNav);

        historyText = findViewById(R.id.tvTopHistory);
        historyText.getPaint().setFakeBoldText(true);

    }

    public final void setClickListeners() {
        backLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        aiLayout.setOnClickListener(this);
        redoLayout.setOnClickListener(this);
        undoLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
    }

    /**
     * Ignored until setOnMarkListener supplies a controller; the AI button calls scrollEditor and
     * the history button calls restoreHistory.
     */
    @Override
    public void onClick(View v) {
        if (markListener == null)
            return;
        if (v.getId() == R.id.rlTopBack) {
            markListener.goBack();
        } else if (v.getId() == R.id.rlTopRedo) {
            markListener.redo();
        } else if (v.getId() == R.id.rlTopUndo) {
            markListener.undo();
        } else if (v.getId() == R.id.rlTopMore) {
            markListener.showMore();
        } else if (v.getId() == R.id.rlTopAi) {
            markListener.scrollEditor();
        } else if (v.getId() == R.id.rlTopHistory) {
            markListener.restoreHistory();
        }
    }

    /**
     * A null or empty list, or a layout without the container, leaves the current nav views in
     * place rather than clearing them. Otherwise the old children are removed and the new ones
     * added in list order; each view must not already have a parent, or addView throws
     * IllegalStateException.
     */
    @Override
    public void setExtNav(List<View> views) {
        if (views == null || views.size() == 0 || extNavLayout == null) {
            return;
        }
        int size = views.size();
        extNavLayout.removeAllViews();
        for (int i = 0; i < size; i++) {
            View view = views.get(i);
            extNavLayout.addView(view);
        }
    }

    /**
     * ALL hides the six optional items, including the nav container, but leaves back as it is.
     * Hiding NAV hides the container without removing its children, so setShow(NAV) brings the
     * same views back. Actions that belong to other panels, such as CAMERA, change nothing.
     */
    @Override
    public void setHide(ToolAction toolAction) {
        if (toolAction == ToolAction.ALL) {
            undoLayout.setVisibility(GONE);
            redoLayout.setVisibility(GONE);
            aiLayout.setVisibility(GONE);
            moreLayout.setVisibility(GONE);
            extNavLayout.setVisibility(GONE);
            historyLayout.setVisibility(GONE);
        } else if (toolAction == ToolAction.UNDO) {
            undoLayout.setVisibility(GONE);
        } else if (toolAction == ToolAction.REDO) {
            redoLayout.setVisibility(GONE);
        } else if (toolAction == ToolAction.AI) {
            aiLayout.setVisibility(GONE);
        } else if (toolAction == ToolAction.HISTORY) {
            historyLayout.setVisibility(GONE);
        } else if (toolAction == ToolAction.MORE) {
            moreLayout.setVisibility(GONE);
        } else if (toolAction == ToolAction.NAV) {
            extNavLayout.setVisibility(GONE);
        }
    }

    /**
     * Mirror of setHide with VISIBLE; restoring an item does not depend on how it was hidden, so
     * setHide(ALL) followed by setShow(UNDO) shows only undo among the optional items.
     */
    @Override
    public void setShow(ToolAction toolAction) {
        if (toolAction == ToolAction.ALL) {
            undoLayout.setVisibility(VISIBLE);
            redoLayout.setVisibility(VISIBLE);
            aiLayout.setVisibility(VISIBLE);
            moreLayout.setVisibility(VISIBLE);
            extNavLayout.setVisibility(VISIBLE);
            historyLayout.setVisibility(VISIBLE);
        } else if (toolAction == ToolAction.UNDO) {
            undoLayout.setVisibility(VISIBLE);
        } else if (toolAction == ToolAction.REDO) {
            redoLayout.setVisibility(VISIBLE);
        } else if (toolAction == ToolAction.AI) {
            aiLayout.setVisibility(VISIBLE);
        } else if (toolAction == ToolAction.HISTORY) {
            historyLayout.setVisibility(VISIBLE);
        } else if (toolAction == ToolAction.MORE) {
            moreLayout.setVisibility(VISIBLE);
        } else if (toolAction == ToolAction.NAV) {
            extNavLayout.setVisibility(VISIBLE);
        }
    }
}
