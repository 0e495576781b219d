package listener;

import cc.norsavio.slidelib.bean.ElementAttrsBean;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.slidelib.bean.FontBean;
import cc.norsavio.slidelib.bean.HandleModeBean;

import java.util.List;

/**
 * Slide editor listener: page events delivered by SlideBridge and the actions of the toolbar
 * panels. BaseSlideActivity implements the editing half, BaseExtSlideActivity the data half.
 */
public interface OnSlideListener {
    // page -> native (SlideBridge)
    void onModeChanged(HandleModeBean mode);

    void onSlideJsonReceived(String json);

    void onJsAction(String action);

    void onPptxBase64Received(String base64);

    void onBase64Received(String base64);

    void savePdfFromBase64(String base64);

    void onElementSelected(ElementBean element);

    void onElementAttrsChanged(ElementAttrsBean attrs);

    void onFontsLoaded(List<FontBean> fonts);

    void onPasteRequested();

    // panels
    void onShapeToolbarRequested();

    void onImageToolbarRequested(Boolean pinned);

    void onLineHeightToolbarRequested();

    void onColorTargetSelected(String target);

    void onFontFaceRequested();

    void onAlbumClick();

    void takePhoto();

    void setFontName(String value);

    void insertText(int type);

    void increaseFontSize();

    void decreaseFontSize();

    void setFontColor(String color);

    void setAlign(String align);

    void setBorderColor(String color);

    void setBorderStyle(String item);

    void setLineStyle(String item);

    void setBorderWidth(int width);

    void setLineColor(String color);

    void setLineHeight(float lineHeight);

    void setFill(String fill);

    void setBulletList(String listStyle);

    void setOrderList(String listStyle);

    void setOrder(String value);

    void applyBold();

    void applyEmphasis();

    void applyStrikethrough();

    void applyUnderline();

    void increaseIndent();

    void decreaseIndent();

    void setOpacity(int opacity);

    void setParagraphSpace(int space);

    void setWordSpace(int space);
}
