/*
 * Declares the callbacks that the sheet views in this package use to pass user actions and editor
 * state to their host. The top bar calls the toolbar methods from its click handler, and the
 * formula dialog calls applyFormula with the range the user typed. Every method returns void, so
 * results travel back to the views only through their own setters, such as setStyles on the top
 * bar.
 */
package cc.norsavio.sheetlib.view;

import org.json.JSONArray;
import org.json.JSONObject;

public interface SheetActionListener {
    /**
     * The top bar's close button calls this whenever a listener is set.
     */
    void close();

    void openHistory();

    /**
     * The top bar's save-or-back button calls this; setTopSaveOrBack can change that button's icon
     * but not what it calls.
     */
    void save();

    void more();

    /**
     * The top bar calls this only when the last styles object it received holds a true "undo"
     * value.
     */
    void undo();

    /**
     * The top bar calls this only when the last styles object it received holds a true "redo"
     * value.
     */
    void redo();

    void cancelEnter();

    void setVerticalBottom();

    void deleteColumn();

    void deleteCellImage();

    void addSheet();

    void toggleSoftKeyboard();

    void takePhoto();

    void setVerticalTop();

    void choosePicture();

    void setBold();

    void setItalic();

    void moveToNextCell();

    void setJustifyCenter();

    void setJustifyLeft();

    void toggleCellSettingPanel(SheetBaseView.SheetToolAction action);

    /**
     * Boolean parameters here and in the other setters are boxed, so an implementation can receive
     * null.
     */
    void setReadOnly(Boolean readOnly);

    void setPrintable(Boolean printable);

    void onSelectionReset(Boolean reset);

    void onEditorReady(Boolean ready);

    void toggleImagePanel(SheetBaseView.SheetToolAction action);

    void setHideMode(SheetBaseView.SheetToolAction action);

    void setToolMode(SheetBaseView.SheetToolAction action);

    void onSheetRenamed(JSONObject rename);

    void updateStyles(JSONObject styles);

    void setFontColor(String color);

    void setZoom(float zoom);

    void onEditCell(String cell);

    void setActiveTab(int index);

    void setNavHeight(int height);

    void setExtraData(JSONObject extra);

    void onStyles(JSONObject styles);

    void onCellValue(String value);

    void onXlsxData(String xlsxBase64);

    void setFontSize(int fontSize);

    void setSheetName(String name);

    void setSheetIndex(int index);

    void setColumnWidth(int width);

    void setWrapText(Boolean wrapText);

    void onSheetFlags(JSONArray flags);

    void setGridVisible(Boolean isGridVisible);

    void onAttachResume();

    void onDialogBack();

    void setUnderline();

    void onActivityResume();

    void setToolbarColor(int color);

    void setStrikeThrough();

    void openFormulaPicker();

    void deleteRow();

    void insertRow(int mode, int count);

    void setVerticalCenter();

    void setCellValue(String value);

    void onCellName(String name);

    void setCellBackgroundColor(String color);

    void setMessage(String message);

    /**
     * SheetFormulaView passes its current tag and an uppercased range, either "A2:E5" when both
     * fields are filled or a single reference when only one is.
     */
    void applyFormula(String formulaTag, String formulaValue);

    void setFrozen(Boolean isFrozen);

    void setEnter();

    void onBorderChanged(String range, int scrollX, String value);

    void setJustifyRight();

    void unmergeCells();

    void setMergeCells(JSONObject mergeCellsJson);

    void onSelection(JSONObject selection);

    void onScriptLoaded(JSONObject loaded);

    void loadSheetData(JSONObject dataJson);

    void insertColumn(int mode, int count);

    void scrollToCell();

    void mergeCells();

    void clearCell();

    void toggleCellStylePanel(SheetBaseView.SheetToolAction action);

    void toggleFontStylePanel(SheetBaseView.SheetToolAction action);

    void setMaxSheetCount(int count);

    void onSheetRemoved(int index);

    void onListItemClick(int position);

    void onScaleState(String state);

    void setFormulaFrozen(Boolean isFrozen);
}
