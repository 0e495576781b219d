package kdoc;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives the kdoc page's bridge messages, one method per target that app.bridge.JsMessageBridge
 * dispatches (REPORT, MEETING, EXPORTPIC, EXPORTPDF, BACK, LOGIN, AUTH, LOADED, AIPPT, FILEINFO,
 * FILESTATUS, FILESAVE). Calls made by page script arrive on the WebView's JavaBridge thread; the
 * URL-derived ones (AUTH, LOGIN, BACK, REPORT, MEETING, AIPPT) arrive on the UI thread.
 */
public interface OnKdocListener {

    void onReport(String url);

    void onMeeting(String url);

    void onExportPic(JSONArray imagesData);

    void onExportPdf(JSONObject jsonData);

    void onBack(String url);

    void onLogin(String url);

    void onAuth(String url);

    void onLoaded(Boolean completed);

    void onAiPpt(String url);

    void onFileInfo(JSONObject jsonData);

    void onFileStatus(int state);

    void onFileSave(JSONObject jsonData);
}
