/*
 * Base toolbar panel that holds the shared listener and highlight color, and gives each toolbar
 * operation a do-nothing default. A caller can therefore invoke setHide, setShow, setStyles,
 * highlightAction, setSaveButton or setExtNav on any subclass, and only the panels that override a
 * method react. Subclasses inflate their own layout, register themselves as click listener and
 * forward taps to markListener.
 */
package cc.norsavio.marklib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.marklib.R;

import java.util.List;

import org.json.JSONArray;

public class MarkBaseView extends LinearLayout implements View.OnClickListener {

    public enum ToolAction {
        UNDO, REDO, AI, MORE, HISTORY, NAV, SOFTKEYBOARD, TYPEFACE,
        PARAGRAPH, ADDIMAGE, ALBUM, CAMERA, SCAN, DRAW, ALL, NONE;

        /**
         * Returns a fresh array in declaration order on each call, so a caller may modify it
         * without affecting other callers.
         */
        public static ToolAction[] allValues() {
            return new ToolAction[] {
                UNDO, REDO, AI, MORE, HISTORY, NAV, SOFTKEYBOARD, TYPEFACE,
                PARAGRAPH, ADDIMAGE, ALBUM, CAMERA, SCAN, DRAW, ALL, NONE
            };
        }
    }

    public MarkToolbarController markListener;

    public int defaultColor;

    public MarkBaseView(Context context) {
        this(context, null);
    }

    public MarkBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        defaultColor = ContextCompat.getColor(getContext(), R.color.default_save_yellow);
    }

    public void onClick(View v) {

    }

    public View findView(@IdRes int id) {
        return findViewById(id);
    }

    public void setHide(ToolAction toolAction) {

    }

    public void setShow(ToolAction toolAction) {

    }

    public void setStyles(JSONArray styles) {

    }

    /**
     * Only stores the color; tints already applied keep the old color until a subclass reapplies
     * them.
     */
    public void setDefaultColor(int color) {
        this.defaultColor = color;
    }

    public void setOnMarkListener(MarkToolbarController listener) {
        markListener = listener;
    }

    public void highlightAction(ToolAction action, Boolean isHighlight) {

    }

    public void setSaveButton(@DrawableRes int resId, @Nullable String text) {

    }

    public void setExtNav(List<View> views) {

    }
}
