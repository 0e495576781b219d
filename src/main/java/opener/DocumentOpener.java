package opener;

import android.content.Context;

import cc.norsavio.filelib.web.ParseWebView;

import web.JsMessageListener;

/**
 * Reads the text of a .doc/.docx/.pdf file through the file-parse page of ParseWebView. The page
 * reads the file with NorsavioParse.read(path, mime) and answers on the "system" bridge with
 * onMessage(JSON {"target": mime, "data": text, or "err" when reading failed}).
 */
public class DocumentOpener {

    /** The page in use; kept so it is not collected while it is still reading. */
    private static ParseWebView parseWebView;

    public static void open(Context context, String path, String mime, JsMessageListener listener) {
        if (parseWebView != null) {
            parseWebView.removeJavascriptInterface("system");
            parseWebView.destroy();
        }
        parseWebView = new ParseWebView(context);
        parseWebView.addJavascriptInterface(listener, "system");
        parseWebView.readDocument(path, mime);
    }
}
