/*
 * Bottom toolbar of the sheet editor with five buttons: keyboard, font style, cell style, cell
 * setting and image. Each button is paired with an indicator line. The constructor inflates the
 * layout, looks up the buttons and lines, and makes this view their click handler. Clicks are
 * forwarded to the SheetActionListener. updateTools, called from outside, shows the indicator of
 * the active tool and records it in currentAction. Later clicks on the four panel buttons pass
 * that value back to the listener.
 */
package cc.norsavio.sheetlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.Nullable;

import cc.norsavio.sheetlib.R;

public class SheetDefaultBottomView extends SheetBaseView {

    public ImageButton keyboardButton;
    public ImageButton fontButton;
    public ImageButton cellStyleButton;
    public ImageButton cellSettingButton;
    public ImageButton cellImgButton;
    public View keyboardLine, fontLine, cellStyleLine, cellSettingLine, cellImgLine;

    /**
     * The tool last marked active through updateTools with reset true, and NONE until the first
     * such call. Calls with reset false leave it unchanged.
     */
    public SheetToolAction currentAction = SheetToolAction.NONE;

    public SheetDefaultBottomView(Context context) {
        this(context, null);
    }

    /**
     * With reset true, every indicator is hidden, only the one for action is shown, and action
     * becomes currentAction. An action without a line, such as NONE or UNDO, leaves all indicators
     * hidden but is still recorded. With reset false, only that action's indicator is hidden. A
     * null reset throws NullPointerException on unboxing. Example: updateTools(FONTSTYLE, true)
     * leaves only fontLine visible, and a later updateTools(FONTSTYLE, false) hides it while
     * currentAction stays FONTSTYLE.
     */
    @Override
    public void updateTools(SheetToolAction action, Boolean reset) {
        if (reset) {
            keyboardLine.setVisibility(View.GONE);
            fontLine.setVisibility(View.GONE);
            cellStyleLine.setVisibility(View.GONE);
            cellSettingLine.setVisibility(View.GONE);
            cellImgLine.setVisibility(View.GONE);

            currentAction = SheetToolAction.NONE;
            if (action == SheetToolAction.KEYBOARD) {
                keyboardLine.setVisibility(View.VISIBLE);
            } else if (action == SheetToolAction.FONTSTYLE) {
                fontLine.setVisibility(View.VISIBLE);
            } else if (action == SheetToolAction.CELLSTYLE) {
                cellStyleLine.setVisibility(View.VISIBLE);
            } else if (action == SheetToolAction.CELLSETTING) {
                cellSettingLine.setVisibility(View.VISIBLE);
            } else if (action == SheetToolAction.ADDIMAGE) {
                cellImgLine.setVisibility(View.VISIBLE);
            }
            currentAction = action;
        } else {
            if (action == SheetToolAction.KEYBOARD) {
                keyboardLine.setVisibility(View.GONE);
            } else if (action == SheetToolAction.FONTSTYLE) {
                fontLine.setVisibility(View.GONE);
            } else if (action == SheetToolAction.CELLSTYLE) {
                cellStyleLine.setVisibility(View.GONE);
            } else if (action == SheetToolAction.CELLSETTING) {
                cellSettingLine.setVisibility(View.GONE);
            } else if (action == SheetToolAction.ADDIMAGE) {
                cellImgLine.setVisibility(View.GONE);
            }
        }
    }

    public SheetDefaultBottomView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.sheet_default_bottom_view, this);
        initViews();
        bindListeners();
    }

    public final void initViews() {
        keyboardButton = findViewById(R.id.ibtnKeyboard);
        keyboardLine = findViewById(R.id.viewKeyboard);
        fontButton = findViewById(R.id.ibtnFont);
        fontLine = findViewById(R.id.viewFont);
        cellStyleButton = findViewById(R.id.ibtnCellStyle);
        cellStyleLine = findViewById(R.id.viewCellStyle);
        cellSettingButton = findViewById(R.id.ibtnCellSetting);
        cellSettingLine = findViewById(R.id.viewCellSetting);
        cellImgButton = findViewById(R.id.ibtnCellImg);
        cellImgLine = findViewById(R.id.viewCellImg);
    }

    public final void bindListeners() {
        keyboardButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        cellStyleButton.setOnClickListener(this);
        cellSettingButton.setOnClickListener(this);
        cellImgButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Without a listener every button tap is a no-op, and the indicator lines stay as they
        // were.
        if (listener == null) {
            return;
        }
        // Each button except the keyboard one first hands over currentAction through its own panel
        // toggle and then calls scrollToCell. Keyboard calls only toggleSoftKeyboard.
        if (view.getId() == R.id.ibtnKeyboard) {
            listener.toggleSoftKeyboard();
        } else if (view.getId() == R.id.ibtnFont) {
            listener.toggleFontStylePanel(this.currentAction);
            listener.scrollToCell();
        } else if (view.getId() == R.id.ibtnCellStyle) {
            listener.toggleCellStylePanel(this.currentAction);
            listener.scrollToCell();
        } else if (view.getId() == R.id.ibtnCellSetting) {
            listener.toggleCellSettingPanel(this.currentAction);
            listener.scrollToCell();
        } else if (view.getId() == R.id.ibtnCellImg) {
            listener.toggleImagePanel(this.currentAction);
            listener.scrollToCell();
        }
    }
}
