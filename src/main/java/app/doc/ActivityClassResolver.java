/*
 * Maps an integer type code to the class name of the activity that opens it. Codes with no
 * activity get an empty string.
 */
package app.doc;

import cc.norsavio.aiword.activity.GenerateActivity;
import cc.norsavio.aiword.activity.MarkEditActivity;
import cc.norsavio.aiword.activity.SheetEditActivity;
import cc.norsavio.aiword.activity.SlideEditorActivity;

public class ActivityClassResolver {
    public static String getActivityClassName(int i) {
        // Codes 1 and 5 share the markdown editor. Codes 2, 6, 9 and any other unlisted code give
        // "".
        return (i == 1 || i == 5) ? MarkEditActivity.class.getName() : i == 3 ? SlideEditorActivity.class.getName() : i == 4 ? SheetEditActivity.class.getName() : i == 2 ? "" : i == 9 ? "" : i == 6 ? "" : i == 7 ? GenerateActivity.class.getName() : "";
    }
}
