/*
 * Common base for the sheet tool panels: a LinearLayout whose subclasses inflate their own layouts
 * and act as click listener for their buttons. It holds the shared SheetActionListener, a
 * highlight colour and an optional data list. It declares hooks such as setStyles, updateTools,
 * setShow and setHide, whose default bodies do nothing, so each subclass overrides only the ones
 * it needs. SheetToolAction names the toolbar actions these panels exchange.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cc.norsavio.sheetlib.R;

import java.util.List;

import org.json.JSONObject;

public abstract class SheetBaseView extends LinearLayout implements View.OnClickListener {

    public SheetActionListener listener;
    /**
     * Runs right after the LinearLayout constructor returns, so getContext() is already valid
     * here. setDefaultColor replaces the value later.
     */
    public int defaultColor = ContextCompat.getColor(getContext(), R.color.default_blue_theme_selected_color);
    public List<?> listDatas;

    public SheetBaseView(Context context) {
        this(context, null);
    }

    public SheetBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public View findView(@IdRes int id) {
        return this.findViewById(id);
    }
    
    public void setSelectCellTag(String tag) {

    }
    
    public void setSelectPos(int position) {

    }

    public void setListDatas(List<?> listDatas) {
        this.listDatas = listDatas;
    }

    public void setExtNav(List<View> extNav) {

    }

    public void setOnSheetListener(SheetActionListener listener) {
        this.listener = listener;
    }

    public void reset() {

    }

    public void setTopSaveOrBack(int mode) {

    }

    public void setSelectedCellValue(String value) {

    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }
    
    public void updateTools(SheetToolAction action, Boolean reset) {

    }

    public void setHide(SheetToolAction action) {

    }

    public void setShow(SheetToolAction action) {

    }

    public void setStyles(JSONObject styleJson) {

    }

    public enum SheetToolAction {
        UNDO,REDO,CLOSE,MORE,HISTORY,NAV,ALL,ADDSHEET,KEYBOARD,FONTSTYLE,CELLSTYLE,CELLSETTING,ADDIMAGE,NONE;
        /**
         * Builds a new array on each call, holding every constant in declaration order, the same
         * contents that values() returns.
         */
        public static SheetToolAction[] allActions(){
            return new SheetToolAction[]{
                    UNDO,
                    REDO,
                    CLOSE,
                    MORE,
                    HISTORY,
                    NAV,
                    ALL,
                    ADDSHEET,
                    KEYBOARD,
                    FONTSTYLE,
                    CELLSTYLE,
                    CELLSETTING,
                    ADDIMAGE,
                    NONE
            };
        }
    }

}
