/*
 * Extends the slide editor with caching, syncing and image handling for a slide document held as
 * JSON. Incoming slide JSON from `v` is processed on a worker thread, written to the disk cache,
 * then either reloaded or split into outlines and sent back to the web view. `filterSlideJson`
 * rewrites image elements and collects the image ids still needing BASE64 content into
 * `excludedIds` or `pageKeys`, so those lists must be read only after a filter pass.
 * `downloadDiffFile` asks OSS about the document's DIFF object and resumes a ranged download from
 * the reported append offset. Page loading walks `outlines` through `currentIndex`, and `handler`
 * messages signal the next stage.
 */
package cc.norsavio.slideextlib.activity;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.AliOssUtils;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.slideextlib.bean.SlideDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;

import com.google.gson.Gson;
import com.luck.picture.lib.entity.LocalMedia;
import com.lxj.xpopup.core.BasePopupView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import k2.m_2;

import m5.e_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import slidedoc.SlideDocInfo;

import api.ApiService;

import callback.OssCallback;

/**
 * Leaves the doc processing, remote fetch and load-state steps to subclasses through the abstract
 * methods, while sharing the public fields below with them and with the static helpers.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements e_2 {
    /**
     * BASE64 image contents keyed by image id; used as the fallback `src` for non-BASE64 image
     * elements when `imageLocalPaths` has no entry.
     */
    public Map<String, String> base64Cache;
    /**
     * Local file paths keyed by image id; checked before `base64Cache` when restoring an image
     * `src`.
     */
    public Map<String, String> imageLocalPaths;
    /**
     * Image keys gathered by `filterSlideJson` when `filterUrl` is false; cleared at the start of
     * every such pass.
     */
    public List<String> pageKeys;
    /**
     * Image keys gathered by `filterSlideJson` when `filterUrl` is true; cleared at the start of
     * every such pass.
     */
    public List<String> excludedIds;
    /**
     * Path prefix of compressed local images; a `src` starting with it is rewritten into a
     * `.BASE64` id.
     */
    public String compressImageDir;
    public String currentDocId;
    public long diffOffset;
    public int retryCount;
    public List<SlideOutlineBean> outlines;
    public SlideDocInfo slideInfo;
    public SlideDocInfo docInfo;
    public BasePopupView popupView;
    /**
     * The last slide JSON received from or sent to the web view, set by `v` and by
     * `sendJsonToWeb`.
     */
    public String lastSlideJson;
    public SlideDataBean latestCacheData;
    /**
     * Set to true while the worker thread in `v` runs, so that later calls return early; it is a
     * boxed `Boolean` and is unboxed in the check.
     */
    public Boolean isProcessingSlide;
    /**
     * States 1, 3, 4 and 5 count as a pending save; if empty JSON arrives in one of them, `v`
     * reports a failed save and resets the state to 0.
     */
    public int loadState;
    /**
     * Index into `outlines` of the page being loaded; `advancePage` moves it forward.
     */
    public int currentIndex;
    public Handler handler;
    public ApiService apiService;

    /**
     * 查询DIFF文件信息，存在追加位置时从该位置开始拉取
     * @param tokenBean Oss临时通行证
     * @param cacheDocName 本地缓存默认名称
     */
    public final void downloadDiffFile(AliOssStsTokenBean tokenBean, String cacheDocName) {
        // Without a token or a cache name no request is made and no callback fires, so neither
        // `onSaveFailed` nor a download happens.
        if (tokenBean != null && !TextUtils.isEmpty(cacheDocName)) {
            // The object key is built from `currentDocId` and the slide name, e.g. doc "42" with
            // name "deck" gives "data.diff/42/deck.DIFF", so both must be set before calling.
            AliOssUtils.getFileInfo(this, "data", tokenBean, "data.diff/" + currentDocId + "/" + slideInfo.getName() + ".DIFF", new OssCallback() {
                @Override
                public void onFailure(int requestCode, k2.l_2 request, Exception e) {
                    // A 504 does not fail the save; it restarts the ranged download from offset 0.
                    if (requestCode == 504) {
                        // 连接超时，从头分段拉取diff
                        BaseExtSlideActivity.downloadRange(BaseExtSlideActivity.this, tokenBean, cacheDocName, 0L);
                    } else {
                        // Only a 403 shows the network dialog, but every failure other than 504
                        // ends in `onSaveFailed`.
                        if (requestCode == 403) {
                            BaseExtSlideActivity.this.showErrorDialog("网络提示",
                                    "请检查您的网络是否畅通", "",
                                    "确定", Color.parseColor("#282828"), true);
                        }
                        BaseExtSlideActivity.this.onSaveFailed();
                    }
                }

                @Override
                public void onSuccess(k2.l_2 request, m_2 result) {
                    // Stays false unless the append-position header is found, so a null result or
                    // a missing header both end in `onSaveFailed`.
                    Boolean status = Boolean.FALSE;
                    if (result != null) {
                        k2.k_2 headResult = (k2.k_2) result;
                        // `x-oss-next-append-position` is the OSS header for the length of an
                        // appendable object; its value, parsed as a long, becomes the download
                        // start offset.
                        if (headResult.j() != null && headResult.j().k() != null && headResult.j().k().containsKey("x-oss-next-append-position")) {
                            status = Boolean.TRUE;
                            BaseExtSlideActivity.downloadRange(BaseExtSlideActivity.this, tokenBean, cacheDocName,
                                    Long.valueOf(headResult.j().k().get("x-oss-next-append-position").toString()));
                        }
                    }
                    if (!status) {
                        BaseExtSlideActivity.this.onSaveFailed();
                    }
                }
            });
        }
    }

    @Override
    public void v(String slideJson) {
        // Input is ignored entirely until the editor reports ready, and the load state is left as
        // it is.
        if (!isEditorReady) {
            return;
        }
        // JSON shorter than 5 characters is handled like empty JSON by the fallback at the end of
        // the method.
        if (!TextUtils.isEmpty(slideJson) && slideJson.length() >= 5) {
            // Drops the new JSON while an earlier one is still being processed; it is not queued.
            if (isProcessingSlide) {
                return;
            }
            lastSlideJson = slideJson;
            isProcessingSlide = Boolean.TRUE;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // With no slide name there is nothing to cache under, so the worker skips
                    // processing but still resets the slide index below.
                    if (!TextUtils.isEmpty(BaseExtSlideActivity.this.slideInfo.getName())) {
                        String processed = BaseExtSlideActivity.resolveDataPath(BaseExtSlideActivity.this, slideJson, Boolean.TRUE);
                        if (!TextUtils.isEmpty(processed)) {
                            // Creates a fresh bean each time with the resolved JSON and a
                            // timestamp in whole seconds, e.g. 1700000000123 ms becomes
                            // 1700000000.
                            BaseExtSlideActivity.setCurrentSlideData(BaseExtSlideActivity.this, new SlideDataBean());
                            BaseExtSlideActivity.getCurrentSlideData(BaseExtSlideActivity.this).setJsonData(processed);
                            BaseExtSlideActivity.getCurrentSlideData(BaseExtSlideActivity.this)
                                    .setTimeStamp(System.currentTimeMillis() / 1000L);
                            // Writes to the disk cache unless a cached doc exists and the slide
                            // index is 0.
                            if (BaseExtSlideActivity.getCachedDoc(BaseExtSlideActivity.this) == null
                                    || BaseExtSlideActivity.getSlideIndex(BaseExtSlideActivity.this) != 0) {
                                BaseExtSlideActivity activity = BaseExtSlideActivity.this;
                                DiskLruCacheUtils.write(activity, activity.slideInfo.getName(),
                                        new Gson().toJson(BaseExtSlideActivity.getCurrentSlideData(BaseExtSlideActivity.this)));
                            }
                            // Slide indexes 1 to 5 parse outlines and push the view to the web
                            // page; any other index, 0 included, reloads the slide data.
                            if (BaseExtSlideActivity.getSlideIndex(BaseExtSlideActivity.this) != 4
                                    && BaseExtSlideActivity.getSlideIndex(BaseExtSlideActivity.this) != 1
                                    && BaseExtSlideActivity.getSlideIndex(BaseExtSlideActivity.this) != 3
                                    && BaseExtSlideActivity.getSlideIndex(BaseExtSlideActivity.this) != 2
                                    && BaseExtSlideActivity.getSlideIndex(BaseExtSlideActivity.this) != 5) {
                                BaseExtSlideActivity.reloadSlideData(BaseExtSlideActivity.this);
                            } else {
                                BaseExtSlideActivity.parseOutlines(BaseExtSlideActivity.this);
                                BaseExtSlideActivity.sendViewWeb(BaseExtSlideActivity.this);
                            }
                        }
                    }
                    // Runs whether or not processing succeeded, so the next call starts from index
                    // 0.
                    BaseExtSlideActivity.setSlideIndex(BaseExtSlideActivity.this, 0);
                }
            }).start();
            // Posted on the calling thread right after the worker starts, so it does not wait for
            // the worker to finish.
            handler.sendEmptyMessageDelayed(40002, 20L);
            return;
        }
        // Reached for empty or short JSON; only states 1, 3, 4 and 5 report a failure, state 2
        // does not.
        int state = loadState;
        if (state == 4 || state == 1 || state == 3 || state == 5) {
            onSaveFailed();
        }
        loadState = 0;
        // Message 40003 is posted 50 ms later every time this fallback runs.
        handler.sendEmptyMessageDelayed(40003, 50L);
    }

    /**
     * Sends the title, plus the cached JSON when `latestCacheData` is set; without cached data the
     * web page gets only the title.
     */
    public final void sendJsonToWeb() {
        Map map = new HashMap<>();
        map.put("title", slideInfo.getTitle());
        SlideDataBean latestCacheData = this.latestCacheData;
        if (latestCacheData != null) {
            map.put("data", latestCacheData.getJsonData());
            // Keeps `lastSlideJson` in step with what was just sent.
            lastSlideJson = this.latestCacheData.getJsonData();
        }
        sendWebData("json", map);
    }

    /**
     * Unlike `sendJsonToWeb`, the data always comes from `prepareSlideData` and `lastSlideJson` is
     * left unchanged.
     */
    public final void sendSlideToWeb(String slideJson) {
        Map map = new HashMap<>();
        map.put("title", slideInfo.getTitle());
        map.put("data", prepareSlideData(slideJson));
        sendWebData("slide", map);
    }

    /**
     * 遍历页面元素，整理其中的图片节点，并记录需要以BASE64处理的图片id
     */
    public final String filterSlideJson(String slideJson, Boolean filterUrl) {
        if (TextUtils.isEmpty(slideJson)) {
            return slideJson;
        }
        try {
            JSONArray elementArray = new JSONArray(slideJson);
            StringBuilder stringBuilder = new StringBuilder("[");
            // `filterUrl` chooses which key list this pass fills; the other list keeps its earlier
            // contents.
            if (filterUrl) {
                List<String> list = excludedIds;
                if (list == null) {
                    excludedIds = new ArrayList<>();
                } else {
                    list.clear();
                }
            } else {
                List<String> list = pageKeys;
                if (list == null) {
                    pageKeys = new ArrayList<>();
                } else {
                    list.clear();
                }
            }
            if (elementArray.length() > 0) {
                int size = elementArray.length();
                for (int i = 0; i < size; i++) {
                    JSONObject pageObj = elementArray.getJSONObject(i);
                    // Pages without `elements` are copied unchanged; an empty `elements` array is
                    // removed from the page.
                    if (pageObj != null && pageObj.has("elements")) {
                        JSONArray elementObj = pageObj.getJSONArray("elements");
                        if (elementObj != null && elementObj.length() > 0) {
                            int elementLength = elementObj.length();
                            for (int j = 0; j < elementLength; j++) {
                                JSONObject obj = elementObj.getJSONObject(j);
                                if (obj.has("type") && obj.getString("type").equals("image")) {
                                    String name;
                                    if (obj.has("id")) {
                                        name = obj.getString("id");
                                    } else {
                                        name = "";
                                    }
                                    String link;
                                    if (obj.has("src")) {
                                        link = obj.getString("src");
                                    } else {
                                        link = "";
                                    }
                                    if (!TextUtils.isEmpty(name)) {
                                        //判断图片是否是BASE64
                                        if (name.endsWith(".BASE64")) {
                                            // A "TC" id loses everything up to its first dot, e.g.
                                            // "TC1.pic.BASE64" becomes "pic.BASE64", and that
                                            // trimmed value is the one recorded.
                                            if (name.startsWith("TC")) {
                                                name = name.substring(name.indexOf(".") + 1);
                                            }
                                            if (TextUtils.isEmpty(link)) {
                                                if (filterUrl) {
                                                    if (!excludedIds.contains(name)) {
                                                        excludedIds.add(name);
                                                    }
                                                    continue;
                                                }
                                                if (!pageKeys.contains(name)) {
                                                    pageKeys.add(name);
                                                }
                                                continue;
                                            }
                                            // A BASE64 image whose `src` is the loading
                                            // placeholder image is deleted, not recorded.
                                            if (!link.equals("http://m.cdn.example/icon/loading_transparent.png")) {
                                                obj.remove("src");
                                                if (filterUrl) {
                                                    if (!excludedIds.contains(name)) {
                                                        excludedIds.add(name);
                                                    }
                                                    continue;
                                                }
                                                if (!pageKeys.contains(name)) {
                                                    pageKeys.add(name);
                                                }
                                                continue;
                                            }
                                            //过滤Loading状态的透明图片
                                            elementObj.remove(j);
                                        } else {
                                            if (!TextUtils.isEmpty(link)) {
                                                // Local compressed images become BASE64 references,
                                                // e.g. with prefix "/c/" the `src` "/c/a.jpg"
                                                // becomes id "a.jpg.BASE64", and "a.jpg" is
                                                // recorded.
                                                if (link.startsWith(compressImageDir)) {
                                                    String localName = link.replace(compressImageDir, "");
                                                    obj.remove("src");
                                                    obj.put("id", localName + ".BASE64");
                                                    if (filterUrl) {
                                                        if (!excludedIds.contains(localName)) {
                                                            excludedIds.add(localName);
                                                        }
                                                        continue;
                                                    }
                                                    if (!pageKeys.contains(localName)) {
                                                        pageKeys.add(localName);
                                                    }
                                                    continue;
                                                }
                                                Map<String, String> localPaths = imageLocalPaths;
                                                // For other images with a `src`, a known local path
                                                // wins over cached BASE64 content; with neither, the
                                                // element is left as it is.
                                                if (localPaths != null && localPaths.containsKey(name)) {
                                                    obj.put("src", imageLocalPaths.get(name));
                                                    continue;
                                                }
                                                Map<String, String> cache = base64Cache;
                                                if (cache != null && cache.containsKey(name)) {
                                                    obj.put("src", base64Cache.get(name));
                                                }
                                                continue;
                                            }
                                            // Image elements with no `src` and an id that is not
                                            // BASE64 are removed.
                                            elementObj.remove(j);
                                        }
                                    } else {
                                        //图片元素没有ID，直接删除
                                        elementObj.remove(j);
                                    }
                                    // Every removal falls through to here, so stepping `j` and the
                                    // length back makes the next pass read the element that slid
                                    // into slot `j`.
                                    j--;
                                    elementLength--;
                                }
                            }
                        } else {
                            pageObj.remove("elements");
                        }
                    }
                    // The page is written out after its elements were changed in place, so the
                    // output holds the rewritten elements.
                    stringBuilder.append(pageObj.toString());
                    if (i < size - 1) {
                        stringBuilder.append(",");
                    }
                }
            }
            return stringBuilder.append("]").toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public final void advancePage() {
        // Increments before comparing, e.g. with 3 outlines and `currentIndex` 2 the index becomes
        // 3, so message 40000 is posted instead of loading a page.
        if (++currentIndex < outlines.size()) {
            loadPageContents();
        } else {
            handler.sendEmptyMessageDelayed(40000, 100L);
        }
    }

    public abstract void processSlideData(String dataContent);

    public abstract void retrieveRemoteSlide();

    public abstract void updateLoadState(int state);

    public abstract void handleEmptyLocalState();

    public abstract void handleLocalEcho();

    public abstract void handleEditorReady();

    /**
     * Handles media picker results: the sync step always completes first, then each usable path is
     * applied in order.
     */
    public class MediaPickResultListener implements m5.n_2<LocalMedia> {

        @Override
        public void a(ArrayList<LocalMedia> result) {
            BaseExtSlideActivity.completeSync(BaseExtSlideActivity.this);
            if (result != null && result.size() > 0) {
                for (LocalMedia media : result) {
                    String path;
                    if (media != null) {
                        // Takes the first non-empty value of `i()`, `z()` and `w()`; media with
                        // none of them, or null media, are skipped.
                        if (!TextUtils.isEmpty(media.i())) {
                            path = media.i();
                        } else if (!TextUtils.isEmpty(media.z())) {
                            path = media.z();
                        } else if (!TextUtils.isEmpty(media.w())) {
                            path = media.w();
                        } else {
                            path = "";
                        }
                    } else {
                        path = "";
                    }
                    if (!TextUtils.isEmpty(path)) {
                        BaseExtSlideActivity.applyMkeyText(BaseExtSlideActivity.this, path);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            // Cancelling completes the same sync step as a result does, with no path applied.
            BaseExtSlideActivity.completeSync(BaseExtSlideActivity.this);
        }

        public MediaPickResultListener() {}
    }
}
