package options;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Default choices of the sheet panels: font sizes, font and border swatch colours ("#RRGGBB"),
 * and the sheet-tab menu (tag 10001 renames, 10004 deletes; see BaseSheetActivity.onItemSelected).
 */
public class DefaultFontOptions {
    public static List<Integer> fontSizes = Arrays.asList(8, 9, 10, 11, 12, 14, 16, 18, 20, 22, 24, 28, 36);

    public static List<String> fontColors = Arrays.asList(
            "#000000", "#41464b", "#7f7f7f", "#ffffff", "#c00000", "#ff0000", "#ffc000", "#ffff00",
            "#92d050", "#00b050", "#00b0f0", "#0070c0", "#002060", "#7030a0", "#fd3456", "#1e6fff");

    public static List<String> defaultBorderColors = Arrays.asList(
            "#41464b", "#000000", "#7f7f7f", "#d9d9d9", "#c00000", "#ff0000", "#ffc000", "#ffff00",
            "#92d050", "#00b050", "#00b0f0", "#0070c0", "#002060", "#7030a0", "#fd3456", "#1e6fff");

    public static List<Map<String, Object>> defaultHandleList = new ArrayList<>();

    static {
        Map<String, Object> rename = new HashMap<>();
        rename.put("name", "重命名");
        rename.put("tag", 10001);
        defaultHandleList.add(rename);
        Map<String, Object> delete = new HashMap<>();
        delete.put("name", "删除");
        delete.put("tag", 10004);
        delete.put("fontColor", Color.parseColor("#fd3456"));
        defaultHandleList.add(delete);
    }
}
