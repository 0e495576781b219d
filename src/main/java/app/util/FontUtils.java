/*
 * Makes a TextView's text look bold by setting the fake-bold flag on its own TextPaint, without
 * changing its typeface.
 */
package app.util;

import android.text.TextPaint;
import android.widget.TextView;

/**
 * 字体相关的实用工具类
 */
public class FontUtils {

    /**
     * 功能：对TextView进行伪加粗
     */
    public static void applyFakeBold(TextView textView) {
        TextPaint paint = textView.getPaint();
        paint.setFakeBoldText(true);
    }
}
