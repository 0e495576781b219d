/*
 * Loads a slide document for display by merging several stored copies of its data and filling page
 * templates with outline text. loadLocalData reads the disk cache, the local JSON file, an
 * encrypted backup file and an optional history file. It picks the newest copy as latestData and
 * the preferred local copy as localData, then either fetches remote data or calls
 * prepareSlideData, which derives currentData and originalData and shows the slide. Pages are
 * built one outline entry at a time: loadPageContents requests missing page JSON by key, and
 * buildPageJson merges master and page elements, fills in outline text and uploads the result.
 * Steps hand off through delayed handler messages and share the public fields declared at the top.
 */
package cc.norsavio.slideextlib.activity;

import cc.norsavio.slideextlib.R;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;
import androidx.core.content.ContextCompat;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.viewlib.view.LoadingIndicatorView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;

import config.HistoryConfig;

import db.HistoryDoc;
import db.SlideDoc;

import host.SlideActivityHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sync.DocEvent;

import tree.TreeNode;

import app.util.AesCipher;
import util.FileIoUtils;
import util.TextConverter;

public abstract class BaseExtSlideActivity extends BaseSlideActivity implements SlideActivityHost {

    /**
     * Shared by every instance and used only to add jitter to the delay of already-cached page
     * reports.
     */
    public static final Random random = new Random();
    public List<String> pageKeys;
    public LoadingIndicatorView loadingIndicator;
    public String cacheDir;
    public String historyDir;
    public long docId;
    public List<SlideOutlineBean> outlines;
    public SlideDoc slideInfo;
    /**
     * Keyed by outline page key or master key. In loadPageContents a present entry counts as
     * already loaded, and in buildPageJson its value is parsed as page JSON.
     */
    public Map<String, String> mkeyMap;
    public HistoryDoc historyDoc;
    public BasePopupView basePopupView;
    /**
     * Newest copy by timestamp among the cache, local file and backup; prepareSlideData formats
     * its JSON.
     */
    public SlideDataBean latestData;
    /**
     * Copy used as the starting point for editing: the local file, or the backup when it wins by
     * position or timestamp.
     */
    public SlideDataBean localData;
    public SlideDataBean currentData;
    /**
     * Snapshot of currentData taken in prepareSlideData after its JSON has been converted.
     */
    public SlideDataBean originalData;
    public SlideDataBean historyData;
    public int authRequestCode = -1;
    /**
     * Highest ver seen between the local file and the backup.
     */
    public int version;
    /**
     * When true, local copies are compared by getPos instead of getTimeStamp, and a stored
     * positive last page always triggers a remote fetch.
     */
    public boolean positionMode;
    /**
     * Nullable Boolean that the code here only ever sets to TRUE, so null means it was never
     * raised.
     */
    public Boolean syncRequired;
    /**
     * Nullable Boolean set to TRUE only at the end of prepareSlideData.
     */
    public Boolean dataReady;
    /**
     * Index into outlines of the page that loadPageContents works on.
     */
    public int currentIndex;
    public Handler handler;

    public final void showNetworkError() {
        // Records 4 as the request code for this error path, replacing the initial -1.
        authRequestCode = 4;
        // Message 40004 is posted after 50 ms, the same message that abortLoad sends.
        handler.sendEmptyMessageDelayed(40004, 50L);
        showSlideErrorDlg("\u7f51\u7edc\u63d0\u793a", "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u662f\u5426\u7545\u901a", "",
                "\u8fd4\u56de", Color.parseColor("#282828"), true);
    }

    /**
     * Gives up on the document: after posting message 40004 it announces a DEL event, removes the
     * record for docId from the database and leaves the slide screen. buildPageJson calls it on
     * any JSON parse error.
     */
    public void abortLoad() {
        handler.sendEmptyMessageDelayed(40004, 50L);
        postEvent(DocEvent.DocAction.DEL);
        DocDbManager.getInstance(this).deleteDoc(docId);
        exitSlide();
    }

    /**
     * Creates the indicator and sizes it from dimension resources, but does not attach it to any
     * parent view.
     */
    public final void initLoadingIndicator() {
        loadingIndicator = new LoadingIndicatorView(this);
        loadingIndicator.setIndicatorColor(ContextCompat.getColor(this, cc.norsavio.slidelib.R.color.white));
        loadingIndicator.setIndicator("BallPulseIndicator");
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) getResources().getDimension(R.dimen.max_width),
                (int) getResources().getDimension(R.dimen.max_height));
        loadingIndicator.setLayoutParams(params);
        loadingIndicator.setMinimumHeight((int) getResources().getDimension(R.dimen.min_height));
        loadingIndicator.setMinimumWidth((int) getResources().getDimension(R.dimen.min_width));
    }

    /**
     * Handles the page at currentIndex and, when present, its master page (getMk). With both keys
     * set, two separate reports or requests are issued.
     */
    public void loadPageContents() {
        // Created on first use so the containsKey checks below never see null.
        if (mkeyMap == null) {
            mkeyMap = new HashMap<>();
        }
        SlideOutlineBean outline = outlines.get(currentIndex);
        // A page with no key cannot be fetched, so the auth failure path is shown and the master
        // key is never looked at.
        if (TextUtils.isEmpty(outline.getK())) {
            showAuthFailed();
            return;
        }

        // Pages already cached are reported as loaded, others are requested
        if (mkeyMap.containsKey(outline.getK())) {
            // nextInt(200) + 400 gives a delay between 400 and 599 ms; for example, a draw of 137
            // gives 537 ms.
            handler.sendEmptyMessageDelayed(40008, random.nextInt(200) + 400);
        } else {
            handleSlideData(outline.getK());
        }

        // The master key is optional; an empty one skips this second load.
        if (!TextUtils.isEmpty(outline.getMk())) {
            if (mkeyMap.containsKey(outline.getMk())) {
                handler.sendEmptyMessageDelayed(40008, random.nextInt(200) + 400);
            } else {
                handleSlideData(outline.getMk());
            }
        }
    }

    /**
     * Reads every locally stored copy of the document, decides which is newest and which to edit,
     * and loads the history copy. It then chooses between a remote fetch and local preparation.
     * Only the backup and history copies are decrypted here, both with slideInfo.getKey().
     */
    public final void loadLocalData() {
        String cachedJson = DiskLruCacheUtils.read(this, slideInfo.getKey());
        // cacheDir is joined to the key without a separator, so it is expected to end with one.
        String localPath = cacheDir + slideInfo.getKey() + ".JSON";
        SlideDataBean backupData = null;
        SlideDataBean cachedData;
        if (!TextUtils.isEmpty(cachedJson)) {
            cachedData = new Gson().fromJson(cachedJson, SlideDataBean.class);
        } else {
            cachedData = null;
        }
        String localJson;
        SlideDataBean localFileData;
        // The assignment inside the condition runs only when the file exists; a missing or empty
        // file leaves localFileData null.
        if (FileIoUtils.isFileExists(localPath)
                && !TextUtils.isEmpty(localJson = FileIoUtils.readFile(localPath, "UTF-8").toString())) {
            localFileData = new Gson().fromJson(localJson, SlideDataBean.class);
        } else {
            localFileData = null;
        }
        if (!TextUtils.isEmpty(slideInfo.getBackupKey())) {
            String backupPath = cacheDir + slideInfo.getBackupKey() + ".JSON";
            if (FileIoUtils.isFileExists(backupPath)) {
                String backupJson = FileIoUtils.readFile(backupPath, "UTF-8").toString();
                if (!TextUtils.isEmpty(backupJson)) {
                    backupData = new Gson().fromJson(backupJson, SlideDataBean.class);
                    if (backupData != null && !TextUtils.isEmpty(backupData.getJsonData())) {
                        // The backup's JSON payload is decrypted in place with the document key
                        // before any comparison.
                        backupData.setJsonData(AesCipher.decrypt(slideInfo.getKey(), backupData.getJsonData()));
                    }
                }
            }
        }

        // The newest data by timestamp becomes the latest data
        if (cachedData != null) {
            // When the cache is empty, latestData keeps whatever value the field already had, and
            // that value takes part in the comparisons below.
            latestData = cachedData;
        }
        if (localFileData != null) {
            // version is taken from the local file unconditionally and is raised to the backup's
            // ver only if that is larger.
            version = localFileData.getVer();
            localData = localFileData;
            // The comparison is a strict greater-than, so on equal timestamps the earlier source
            // wins: cache, then local file, then backup.
            if (latestData == null || localFileData.getTimeStamp() > latestData.getTimeStamp()) {
                latestData = localFileData;
            }
        }
        if (backupData != null) {
            if (backupData.getVer() > version) {
                version = backupData.getVer();
            }
            if (latestData == null || backupData.getTimeStamp() > latestData.getTimeStamp()) {
                latestData = backupData;
            }
            // The backup fills in when there is no local file. Otherwise it must beat the local
            // copy by position in positionMode, or by timestamp outside it.
            if (localData == null) {
                localData = backupData;
            } else if (positionMode) {
                // Example: a local pos of null, or a local pos of 12 against a backup pos of 30,
                // makes the backup the local copy. A backup with a null pos never replaces a local
                // copy that has one.
                if (localData.getPos() == null
                        || backupData.getPos() != null && backupData.getPos() > localData.getPos()) {
                    localData = backupData;
                }
            } else if (backupData.getTimeStamp() > localData.getTimeStamp()) {
                localData = backupData;
            }
        }

        if (historyDoc != null) {
            int count;
            String historyKey;
            // The key stored on historyDoc is used first; otherwise the saved record for docId and
            // the history id is looked up in the database.
            if (!TextUtils.isEmpty(historyDoc.getKey())) {
                count = historyDoc.getCount();
                historyKey = historyDoc.getKey();
            } else {
                HistoryDoc savedHistory = DocDbManager.getInstance(this).findHistory(docId, historyDoc.getId());
                if (savedHistory != null && !TextUtils.isEmpty(savedHistory.getKey())) {
                    count = savedHistory.getCount();
                    historyKey = savedHistory.getKey();
                } else {
                    // With no key anywhere, count is 0 and the key is empty, so no history file is
                    // read.
                    count = 0;
                    historyKey = "";
                }
            }
            if (!TextUtils.isEmpty(historyKey)) {
                String historyPath = historyDir + historyKey + ".JSON";
                if (FileIoUtils.isFileExists(historyPath)) {
                    String historyJson = FileIoUtils.readFile(historyPath, "UTF-8").toString();
                    if (!TextUtils.isEmpty(historyJson)) {
                        SlideDataBean historyBean = new Gson().fromJson(historyJson, SlideDataBean.class);
                        historyData = historyBean;
                        if (historyBean != null && !TextUtils.isEmpty(historyBean.getJsonData())) {
                            historyData.setJsonData(AesCipher.decrypt(slideInfo.getKey(), historyData.getJsonData()));
                        }
                    }
                }
            }
            // The key is passed on only when count leaves remainder 1 when divided by the
            // configured interval, for example interval 5 with count 6 or 11. Every other count
            // passes an empty string.
            applyHistoryKey(count % HistoryConfig.getInterval(this) == 1 ? historyKey : "");
        }

        // A positive stored last page in positionMode always goes remote. Without positionMode it
        // goes remote only if no local copy produced latestData. A null or zero last page always
        // prepares locally.
        if (slideInfo.getLastPage() != null && slideInfo.getLastPage() > 0L) {
            if (positionMode) {
                fetchRemoteData();
            } else if (latestData == null) {
                fetchRemoteData();
            } else {
                prepareSlideData();
            }
        } else {
            prepareSlideData();
        }
    }

    /**
     * Builds the final JSON for the page at index from its stored page JSON and optional master
     * JSON in mkeyMap. It fills text and shape elements from the outline, makes element and slide
     * ids unique by appending the index, and uploads the single slide wrapped in a JSON array.
     */
    public void buildPageJson(int index) {
        SlideOutlineBean outlineBean = outlines.get(index);
        String mainJson = mkeyMap.get(outlineBean.getK());
        try {
            JSONObject slideData = new JSONObject(mainJson);
            String slideId = "";
            if (slideData.has("id")) {
                slideId = slideData.getString("id");
            }
            JSONArray elementArray2 = null;
            if (slideData.has("elements")) {
                String j = slideData.getString("elements");
                if (!TextUtils.isEmpty(j)) {
                    elementArray2 = new JSONArray(j);
                }
            }
            JSONArray elementArray3 = new JSONArray();
            // Elements of the master page come first
            if (!TextUtils.isEmpty(outlineBean.getMk())) {
                String mInraJson = mkeyMap.get(outlineBean.getMk());
                if (!TextUtils.isEmpty(mInraJson)) {
                    JSONObject subData = new JSONObject(mInraJson);
                    if (subData.has("background")) {
                        // The master background replaces the page's own background whenever the
                        // master defines one.
                        slideData.put("background", subData.getJSONObject("background"));
                    }
                    if (subData.has("elements")) {
                        String j = subData.getString("elements");
                        if (!TextUtils.isEmpty(j)) {
                            JSONArray subArray = new JSONArray(j);
                            if (subArray.length() > 0) {
                                for (int j2 = 0, l = subArray.length(); j2 < l; ++j2) {
                                    elementArray3.put(subArray.get(j2));
                                }
                            }
                        }
                    }
                }
            }
            // Page elements are appended after all master elements, so a page element follows the
            // master ones even when they share an id.
            if (elementArray2 != null && elementArray2.length() > 0) {
                for (int j = 0, sub = elementArray2.length(); j < sub; ++j) {
                    elementArray3.put(elementArray2.get(j));
                }
            }
            if (elementArray3.length() > 0) {
                JSONObject slideWordNum = null;
                JSONObject leftWord = null;
                for (int j = 0, sub = elementArray3.length(); j < sub; j++) {
                    JSONObject sElement = elementArray3.getJSONObject(j);
                    // Only text and shape elements (in any letter case) that have both a type and
                    // an id are processed; other elements pass through unchanged and keep their
                    // ids.
                    if (sElement != null && sElement.has("type") && sElement.has("id")) {
                        String sType = sElement.getString("type");
                        if (!TextUtils.isEmpty(sType) && (sType.toLowerCase().equals("text") || sType.toLowerCase().equals("shape"))) {
                            String sid = sElement.getString("id").trim();
                            // Every "##" or "###" prefix also starts with "#", so this test is
                            // simply whether the trimmed id does not start with "#".
                            if (!sid.startsWith("###") && !sid.startsWith("##") && !sid.startsWith("#")) {
                                // The prefix "N##" fills the element with the outline element
                                // stored under key "N", and the map must hold at least N entries.
                                // When the slide id starts with "LP-", the text first goes through
                                // TextConverter.convert(..., true).
                                if (sid.startsWith("1##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 1 && outlineBean.getElements().containsKey("1"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("1"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("1"));
                                        }
                                    }
                                } else if (sid.startsWith("2##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 2 && outlineBean.getElements().containsKey("2"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("2"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("2"));
                                        }
                                    }
                                } else if (sid.startsWith("3##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 3 && outlineBean.getElements().containsKey("3"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("3"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("3"));
                                        }
                                    }
                                } else if (sid.startsWith("4##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 4 && outlineBean.getElements().containsKey("4"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("4"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("4"));
                                        }
                                    }
                                } else if (sid.startsWith("5##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 5 && outlineBean.getElements().containsKey("5"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("5"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("5"));
                                        }
                                    }
                                } else if (sid.startsWith("6##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 6 && outlineBean.getElements().containsKey("6"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("6"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("6"));
                                        }
                                    }
                                } else if (sid.startsWith("7##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 7 && outlineBean.getElements().containsKey("7"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("7"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("7"));
                                        }
                                    }
                                } else if (sid.startsWith("8##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 8 && outlineBean.getElements().containsKey("8"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("8"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("8"));
                                        }
                                    }
                                } else if (sid.startsWith("9##")) {
                                    if (outlineBean.getElements() != null && (outlineBean.getElements().size() >= 9 && outlineBean.getElements().containsKey("9"))) {
                                        if (slideId.startsWith("LP-")) {
                                            replaceTextContent(sElement, TextConverter.convert(outlineBean.getElements().get("9"), true));
                                        } else {
                                            replaceTextContent(sElement, outlineBean.getElements().get("9"));
                                        }
                                    }
                                } else if (sid.startsWith("1-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 1) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(0));
                                    }
                                } else if (sid.startsWith("2-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 2) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(1));
                                    }
                                } else if (sid.startsWith("3-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 3) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(2));
                                    }
                                } else if (sid.startsWith("4-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 4) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(3));
                                    }
                                } else if (sid.startsWith("5-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 5) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(4));
                                    }
                                } else if (sid.startsWith("6-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 6) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(5));
                                    }
                                } else if (sid.startsWith("7-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 7) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(6));
                                    }
                                } else if (sid.startsWith("8-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 8) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(7));
                                    }
                                } else if (sid.startsWith("9-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 9) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, keys.get(8));
                                    }
                                } else if (sid.startsWith("@1-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 1) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(0)));
                                    }
                                } else if (sid.startsWith("@2-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 2) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(1)));
                                    }
                                } else if (sid.startsWith("@3-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 3) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(2)));
                                    }
                                } else if (sid.startsWith("@4-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 4) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(3)));
                                    }
                                } else if (sid.startsWith("@5-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 5) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(4)));
                                    }
                                } else if (sid.startsWith("@6-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 6) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(5)));
                                    }
                                } else if (sid.startsWith("@7-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 7) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(6)));
                                    }
                                } else if (sid.startsWith("@8-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 8) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(7)));
                                    }
                                } else if (sid.startsWith("@9-*")) {
                                    if (outlineBean.getElements() != null && outlineBean.getElements().size() >= 9) {
                                        List<String> keys = new ArrayList<>(outlineBean.getElements().keySet());
                                        replaceTextContent(sElement, outlineBean.getElements().get(keys.get(8)));
                                    }
                                } else if (sid.startsWith("@@")) {
                                    // "@@" elements keep their own text
                                }
                            } else if (sid.startsWith("###-") || sid.startsWith("##-")) {
                                // Ids starting with "###-" or "##-" mark the slide-number slot,
                                // and any other "#" id marks the title slot. When several elements
                                // match, the last one in array order is kept.
                                slideWordNum = sElement;
                            } else {
                                leftWord = sElement;
                            }
                            // Ids are made unique per page by appending the index and then the
                            // array position; for example, "1##t" at index 2, position 5 becomes
                            // "1##t25". This runs for every processed element, including the "#"
                            // slots.
                            sElement.put("id", sid + index + j);
                        }
                    }
                }

                // Title handling needs a non-empty outline title. With no number slot the title
                // goes in unconverted; otherwise the number label is filled and the title is
                // converted.
                if ((slideWordNum != null || leftWord != null) && !TextUtils.isEmpty(outlineBean.getTitle())) {
                    if (slideWordNum == null) {
                        replaceTextContent(leftWord, outlineBean.getTitle());
                    } else {
                        // An empty label leaves the slot's existing text as it is.
                        String numText = getSlideNumberLabel(index);
                        if (!TextUtils.isEmpty(numText)) {
                            replaceTextContent(slideWordNum, numText);
                        }
                        if (leftWord != null) {
                            replaceTextContent(leftWord, TextConverter.convert(outlineBean.getTitle(), true));
                        }
                    }
                }
            }
            // The slide id gets the page index appended, so "LP-a" on page 3 becomes "LP-a3", and
            // a missing id becomes just the index.
            slideData.put("id", slideId + index);
            slideData.put("elements", elementArray3);
            uploadSlide("[" + slideData.toString() + "]");
        } catch (JSONException e) {
            // Any parse failure abandons the document entirely, including deleting it from the
            // database.
            abortLoad();
        }
    }

    /**
     * Walks the tree depth-first and adds, in pre-order, each descendant whose key equals its
     * match key. The node passed in is never checked itself, and the walk continues below children
     * that do not match.
     */
    public final void collectMatchingNodes(TreeNode node, List<TreeNode> list) {
        for (TreeNode child : node.getChildren()) {
            if (child.getKey().equals(child.getMatchKey())) {
                list.add(child);
            }
            collectMatchingNodes(child, list);
        }
    }

    /**
     * Turns the chosen local copy into working data: currentData, its snapshot originalData and a
     * formatted latestData. It then marks the data ready and either shows the slide or defers to
     * message 40012 when history is present.
     */
    public final void prepareSlideData() {
        // This local variable shadows the field; both refer to the same object here.
        SlideDataBean localData = this.localData;
        if (localData != null) {
            if (positionMode) {
                // In positionMode a copy without a positive pos is not used for editing, and
                // currentData keeps its previous value.
                if (localData.getPos() != null && this.localData.getPos() > 0L) {
                    this.currentData = cloneSlideData(this.localData);
                }
            } else {
                this.currentData = cloneSlideData(localData);
            }
            // If the local copy is newer than latestData it becomes latest, and the document is
            // marked as not modified in the database.
            if (this.latestData == null || this.localData.getTimeStamp() > this.latestData.getTimeStamp()) {
                this.latestData = this.localData;
                DocDbManager.getInstance(this).setModified(docId, Boolean.FALSE);
            }
        }
        // syncRequired is only raised here, never cleared.
        if (!slideInfo.isSynced()) {
            syncRequired = Boolean.TRUE;
        }
        SlideDataBean currentData = this.currentData;
        if (currentData != null) {
            if (!TextUtils.isEmpty(currentData.getJsonData())) {
                SlideDataBean current = this.currentData;
                // Conversion happens before the snapshot, so originalData holds the converted
                // JSON.
                current.setJsonData(convertJsonData(current.getJsonData(), Boolean.FALSE));
            }
            originalData = cloneSlideData(this.currentData);
            // Page keys are applied only when there is working data.
            applyPageKeys(pageKeys);
        }
        SlideDataBean latestData = this.latestData;
        if (latestData != null && !TextUtils.isEmpty(latestData.getJsonData())) {
            SlideDataBean latest = this.latestData;
            // When latestData and localData are the same object, this also changes localData's
            // JSON.
            latest.setJsonData(formatJsonData(latest.getJsonData()));
        }
        // This is set before either branch, so it is TRUE whether the slide is shown now or after
        // message 40012.
        dataReady = Boolean.TRUE;
        if (historyDoc != null) {
            // With history present, showSlide is not called here; message 40012 is posted after 50
            // ms instead.
            handler.sendEmptyMessageDelayed(40012, 50L);
            return;
        }
        showSlide();
    }
}
