/*
 * Base for bottom popup panels tied to a formula: subclasses receive the formula tag through
 * setFormulaTag and may report actions to an attached SheetActionListener.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.BottomPopupView;

abstract public class SheetBaseFormulaView extends BottomPopupView {

    public SheetActionListener listener;

    abstract public void setFormulaTag(String tag);

    public void setOnSheetListener(SheetActionListener listener) {
        this.listener = listener;
    }

    public SheetBaseFormulaView(@NonNull Context context) {
        super(context);
    }
}
