/*
 * Declares the actions a rich-text toolbar can ask of its editor, and the calls through which
 * editor state and events reach the toolbar. Text formatting, heading, font size and colour,
 * lists, history, media insertion and panel toggles are all methods, and none of them returns a
 * value. The typeface view's click handler calls its listener by the names toggleBold,
 * toggleItalic, toggleUnderline, toggleStrike, setHeadingLevel, setFontSize, setFontColor and
 * setBackgroundColor. The heading taps there pass 0 for body text and 1 to 6 for headings.
 */
package cc.norsavio.marklib.view;

import org.json.JSONArray;
import org.json.JSONObject;

public interface MarkToolbarController {
    void onScriptLoaded(JSONObject jsonObject);

    void insertText(String text);

    void onBridgeMessage(String target, String data);

    void setJustify(String align);

    void insertImageJson(JSONObject jsonObject);

    void insertLink(String url);

    void openCamera();

    /**
     * Also a method of the typeface view, which reads "name" and "value" from each element of the
     * array.
     */
    void setStyles(JSONArray styles);

    void setMarkdown(String markdown);

    void setStyleObject(JSONObject styleObject);

    void setVisible(boolean visiable);

    void setPlaceholder(String placeholder);

    void setSpellCheck(boolean isSpellCheck);

    void onKeyboard(boolean shown);

    void setReady(boolean isReady);

    /**
     * Each panel toggle takes a MarkBaseView.ToolAction that names the requested change for that
     * panel.
     */
    void toggleTypefacePanel(MarkBaseView.ToolAction action);

    void toggleImagePanel(MarkBaseView.ToolAction action);

    void toggleParagraphPanel(MarkBaseView.ToolAction action);

    void setDelay(long delayMillis);

    void openAlbum();

    void applyStyles(JSONArray styles);

    void applyJsonStyle(JSONObject styleObject);

    void toggleBold();

    void toggleItalic();

    void toggleUnderline();

    void toggleStrike();

    void setHeadingLevel(int level);

    void setFontSize(float fontSize);

    void setFontColor(String color);

    void setBackgroundColor(String color);

    void showMore();

    void setBlockQuote();

    void setTaskList();

    void setUnorderedList();

    void save();

    void undo();

    void scrollEditor();

    void goBack();

    void openDraw();

    void setOrderedList();

    void setLine();

    void redo();

    void setIndent();

    void setOutdent();

    void openScan();

    void toggleSoftKeyboard();

    void restoreHistory();
}
