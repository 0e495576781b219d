package kdoc;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receiver of the KDocs (WPS cloud editor) page messages that app.bridge.JsMessageBridge decodes:
 * one method per message target. Called on the WebView's JavaBridge thread.
 */
public interface OnKdocListener {
    /** REPORT */
    void onReport(String data);
    /** MEETING */
    void onMeeting(String data);
    /** EXPORTPIC: exported page images */
    void onExportPic(JSONArray data);
    /** EXPORTPDF */
    void onExportPdf(JSONObject data);
    /** BACK */
    void onBack(String data);
    /** LOGIN */
    void onLogin(String data);
    /** AUTH: the OAuth redirect was reached */
    void onAuth(String data);
    /** LOADED (true when absent) */
    void onLoaded(boolean loaded);
    /** AIPPT */
    void onAiPpt(String data);
    /** FILEINFO */
    void onFileInfo(JSONObject data);
    /** FILESTATUS (0 when absent) */
    void onFileStatus(int status);
    /** FILESAVE */
    void onFileSave(JSONObject data);
}
