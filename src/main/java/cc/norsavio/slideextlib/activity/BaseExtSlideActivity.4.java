/*
 * Extends the slide editor with outline, media and export work. It reacts to string actions from
 * the page and turns a cached Markdown outline into typed outline entries. It fetches images and
 * media into local caches, opens the image picker with a crop size matched to the selected
 * element, rewrites element text in place and writes exported PDFs into the user's document store.
 * Slow work runs on plain threads, and later steps are scheduled as handler messages. Fields such
 * as outlines, slideInfo, docKey and loadedImageKeys are shared between methods, so
 * parseOutlineMarkdown must fill outlines before getSlideNumberLabel reads it.
 */
package cc.norsavio.slideextlib.activity;

import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import androidx.core.content.ContextCompat;

import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.obslib.bean.AliOssStsTokenBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.TokenUtils;
import cc.norsavio.sharelib.view.ShareDocView;
import cc.norsavio.slideextlib.R;
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import cc.norsavio.slideextlib.bean.OutlineDataBean;
import cc.norsavio.slideextlib.bean.SlideOutlineBean;
import cc.norsavio.slidelib.activity.BaseSlideActivity;
import cc.norsavio.slidelib.bean.ElementBean;
import cc.norsavio.viewlib.view.PermissionView;

import com.google.gson.Gson;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.LoadingPopupView;

import d9.f_2;
import d9.i_2;
import d9.j_2;

import j5.g_2;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import m5.e_2;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.SlideDoc;
import app.db.UserRecord;

import r4.n_2;
import r4.s_2;

import app.sync.DocEvent;

import t1.d_2;

import u5.c_2;

/**
 * Abstract base holding the editor state below; several methods read fields that other methods or
 * subclasses are expected to have set first.
 */
public abstract class BaseExtSlideActivity extends BaseSlideActivity implements e_2 {
    /**
     * Shared by all instances and used only to add 0 to 99 ms of jitter to delayed handler
     * messages.
     */
    public static final Random random = new Random();
    /**
     * Keyed by the name derived from a media URL; a name already present stops
     * downloadFileIfAbsent from starting another download.
     */
    public Map<String, List<String>> loadedImageKeys;  // 已下载的图片
    public Map<String, Boolean> elementStates;
    public LoadingPopupView loadingPopup;       // 等待加载
    public PermissionView permissionView;       // 权限说明
    public String currentDocId;
    public c_2 imageEngine;
    public j5.c_2 cameraEngine;
    public j5.a_2 cameraHelper;
    public d_2 cropEngine;         // 裁剪图片
    public g_2 displayConfig;
    public String cacheDirPath;         // 缓存目录
    public MediaPickResultListener callback;    // 图片选择回调
    public com.yalantis.ucrop.a_2.a_3 cropOptions;     // 裁剪参数
    public String baseUrl;
    public ShareDocView shareDocView;
    /**
     * openImagePicker does nothing while this is empty, and setDocKey checks it before replacing
     * it.
     */
    public String docKey;
    public Class targetClass;
    /**
     * Only a positive value is written back through updateDoc in setDocKey.
     */
    public long docId;
    public long diffOffset;
    /**
     * Rebuilt from scratch by parseOutlineMarkdown; getSlideNumberLabel reads the type of each
     * entry.
     */
    public List<SlideOutlineBean> outlines;  // 大纲
    public SlideDoc slideInfo;
    /**
     * Its name is the cache key under which the outline JSON is read.
     */
    public SlideDoc cacheInfo;
    public BasePopupView popupView;
    public UserRecord userRecord;
    public Boolean autoPlay;
    /**
     * Written only by updateHasSlideData.
     */
    public boolean canBrowse;
    /**
     * Set to TRUE before the camera permission check; the delayed runnable reads it again before
     * showing the explanation popup.
     */
    public Boolean permissionPending;
    public Handler handler;
    public n_2 downloadCallback;   // 图片下载
    public n_2 fontListener;    // 字体下载

    @Override
    public void onJsAction(String action) {
        if (!TextUtils.isEmpty(action)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (action.equals("preview")) {
                        if (BaseExtSlideActivity.getShareInfo(BaseExtSlideActivity.this) != null){
                            finish();
                        } else {
                            saveSlide(4);
                        }
                    } else if(action.equals("back")){
                        if (BaseExtSlideActivity.getShareInfo(BaseExtSlideActivity.this) != null){
                            finish();
                        } else {
                            if (!BaseExtSlideActivity.isWaitingNext(BaseExtSlideActivity.this)
                                    && BaseExtSlideActivity.this.slideInfo.getHidden()){
                                finish();
                            } else {
                                saveSlide(4);
                            }
                        }
                    } else if(action.equals("loaded")){
                        // Both load actions only queue handler messages, 100 ms and 10 ms ahead,
                        // so the follow-up work runs later on the handler rather than inside this
                        // callback.
                        getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40001, 100L);
                    } else if(action.equals("loadslided")){
                        getHandler(BaseExtSlideActivity.this).sendEmptyMessageDelayed(40009, 10L);
                    }else if(action.equals("more")) {
                        showMoreMenu();
                    } else if(action.equals("restore")) {
                        showRestoreConfirm();
                    }
                }
            });
        }
    }

    /**
     * 为base64图片补全data前缀，无法识别时返回null
     */
    public final String toImageDataUrl(String data) {
        // Null or empty input is returned as it is.
        if (TextUtils.isEmpty(data)) {
            return data;
        }
        // Examples: "abc" gives one part and gets the jpeg prefix. ",abc" gives an empty first
        // part and becomes the prefix plus "abc". "data:image/png;base64,abc" is returned
        // unchanged. Two or more commas give null. Because split drops trailing empty strings,
        // "abc," counts as one part and becomes the prefix plus "abc,".
        String[] parts = data.split(",");
        if (parts.length == 1) {
            data = "data:image/jpeg;base64," + data;
        } else if (parts.length == 2) {
            if (TextUtils.isEmpty(parts[0])) {
                data = "data:image/jpeg;base64," + parts[1];
            }
        } else {
            data = null;
        }
        return data;
    }

    /**
     * 发送本地插入事件
     */
    public final void postInsertEvent(String data) {
        // Marking the source as LOCAL tells this insert apart from events of other sources; the
        // data string is passed on unchanged.
        DocEvent event = new DocEvent();
        event.setAction(DocEvent.Action.INSERT);
        event.setSource(DocEvent.Source.LOCAL);
        event.setData(data);
        x8.c_2.c().k(event);
    }

    /**
     * 获取前缀
     * @param offset 索引
     * @return 文档编号
     */
    public final String getSlideNumberLabel(int offset) {
        // Walks the outlines up to and including offset. It counts chapter covers, and a new
        // chapter resets the sub-chapter count, so sub numbering restarts in each chapter. Example
        // with types [1,2,3,4,4,3,4]: offset 4 gives "02", offset 5 gives "02" and offset 6 gives
        // "01". Other types give "". The prefix is a literal "0", so a count of 10 gives "010".
        // The offset must be a valid index.
        int total = outlines.size(), subOutline = 0, chapterOutline = 0;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < total; i++) {
            if (outlines.get(i).getType() == 3) {  // 章节封面
                chapterOutline++;
                subOutline = 0;
            } else if (outlines.get(i).getType() == 4) {  // 子章节封面
                subOutline++;
            }
            if (i == offset) {
                break;
            }
        }
        if (outlines.get(offset).getType() == 3) {  // 章节封面
            sb.append("0").append(chapterOutline);
        } else if (outlines.get(offset).getType() == 4) {  // 子章节封面
            sb.append("0").append(subOutline);
        }
        return sb.toString();
    }

    /**
     * 延迟 100-200毫秒时间
     */
    public void scheduleDelayedUpdate() {
        // nextInt(100) + 100 yields a delay of 100 to 199 ms for message 40010.
        handler.sendEmptyMessageDelayed(40010, random.nextInt(100) + 100);
    }

    /**
     * 延迟 100-200毫秒时间
     */
    public void scheduleDelayedSync() {
        // Same 100 to 199 ms range as scheduleDelayedUpdate, but queues message 40008.
        handler.sendEmptyMessageDelayed(40008, random.nextInt(100) + 100);
    }

    @Override
    public void bindViews() {
        // The parent binds its views first; the permission view, loading popup and share view are
        // then built once and reused later.
        super.bindViews();
        permissionView = new PermissionView(this);
        loadingPopup = new y5.a_2.a_3(this)
                .k(false)
                .l(false)
                .f("加载中...", LoadingPopupView.b_2.Spinner);
        shareDocView = new ShareDocView(this);
    }

    public void updateHasSlideData(boolean refresh) {
        // A true argument forces canBrowse to true. False falls back to whether slideInfo has a
        // last page above zero, so a null slideInfo, a null last page or a last page of 0 gives
        // false.
        if (!refresh) {
            refresh = this.slideInfo != null && this.slideInfo.getLastPage() != null && this.slideInfo.getLastPage() > 0;
        }
        this.canBrowse = refresh;
    }

    /**
     * 从OSS下载base64图片，获取token失败时使用默认图片
     *
     * @param key 图片key
     */
    public final void downloadImageFromOss(final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // The token fetch and the request are done off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AliOssStsTokenBean tokenBean = TokenUtils.getAliOssStsToken(BaseExtSlideActivity.this, "img.base64");
                // Without a token, a fixed placeholder data URL is reported for this key through
                // notifyOssUpload, so the key still receives an image.
                if (tokenBean == null) {
                    notifyOssUpload(BaseExtSlideActivity.this, key, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAQAAAAEAAQMAAABmvDolAAAAA1BMVEXMzMzKUkQnAAAAH0lEQVRo3u3BAQ0AAADCIPunNsc3YAAAAAAAAAAAcQchAAABp1cp1wAAAABJRU5ErkJggg==");
                    return;
                }
                // The remote path joins the base URL, "img.base64/", the owner id, the slide name
                // and the key; the local file is the base64 image directory plus the same key.
                String path = tokenBean.getBaseUrl() + "img.base64/" + getOwnerId(BaseExtSlideActivity.this) + "/" + slideInfo.getName() + "/" + key;
                String filePath = getBase64ImageDir(BaseExtSlideActivity.this) + key;  // 下载到本地
                // Accept-Encoding identity asks the server for the body uncompressed, so the bytes
                // saved to filePath are the stored object as is. The key is passed along with the
                // request.
                s_2.d().c(path)
                        .e("Accept-Encoding", "identity").i(filePath)
                        .s(key)
                        .N(getDownloadListener(BaseExtSlideActivity.this)).start();
            }
        }).start();
    }

    /**
     * 替换节点内容中的纯文本
     * @param item 节点
     * @param text 新的纯文本
     */
    public final void replaceTextContent(JSONObject item, String text){
        // For "text" elements the markup lives in item.content; for other types it lives in
        // item.text.content. A missing field is created holding the plain text. Any JSONException,
        // for example a missing "type", is swallowed, and changes already made stay in place.
        try {
            JSONObject textTreeObj = null;
            String xhtmlStr = "";
            if (item.getString("type").equals("text")) {
                if (item.has("content")) {
                    xhtmlStr = item.getString("content");
                } else {
                    item.put("content", text);
                }
            } else {
                if (item.has("text")) {
                    textTreeObj = item.getJSONObject("text");
                    if (textTreeObj == null || !textTreeObj.has("content")) {
                        textTreeObj = textTreeObj == null ? new JSONObject() : textTreeObj;
                        textTreeObj.put("content", text);
                        item.put("text", textTreeObj);
                    } else {
                        xhtmlStr = textTreeObj.getString("content");
                    }
                } else {
                    textTreeObj = new JSONObject();
                    textTreeObj.put("content", text);
                    item.put("text", textTreeObj);
                }
            }
            // Before parsing, space entities become plain spaces, br tags become newlines and hr
            // tags are dropped, so the markup is parsed with plain whitespace.
            if (!TextUtils.isEmpty(xhtmlStr)) {
                xhtmlStr = xhtmlStr.replaceAll("&nbsp;", " ")
                        .replaceAll("&ensp;", " ")
                        .replaceAll("&emsp;", " ")
                        .replaceAll("&thinsp;", " ")
                        .replaceAll("<br/>", "\n")
                        .replaceAll("<br>", "\n")
                        .replaceAll("<hr/>", "")
                        .replaceAll("<hr>", "");
                // The cleaned markup is parsed by a9.a_2.a, with its settings set to j_2.c_2.xhtml
                // and k(false) before the tree is read.
                f_2 fileEntry = a9.a_2.a(xhtmlStr);
                fileEntry.F0().e(j_2.c_2.xhtml);
                fileEntry.F0().k(false);
                List<i_2> paragraphs = new ArrayList<>();
                i_2 tree = fileEntry.C0();
                // If parsing yields no tree, the plain text replaces the markup.
                if (tree == null) {
                    if (item.getString("type").equals("text")) {
                        item.put("content", text);
                    } else {
                        if (textTreeObj != null){
                            textTreeObj.put("content", text);
                        }
                    }
                    return;
                }
                // collectMatching fills paragraphs from the parsed tree; an empty result falls
                // back to the plain text below.
                collectMatching(tree, paragraphs);
                if (paragraphs.size() > 0) {
                    // The first node's string is taken before and after A0(text), and the old
                    // string is swapped for the new one in the markup. The strings of all later
                    // nodes are deleted, so only the first node's part remains, now holding the
                    // new text. String.replace changes every occurrence, not only the first.
                    for (int i = 0, countPara = paragraphs.size(); i < countPara; i++) {
                        if (i == 0) {
                            String before = paragraphs.get(i).G().m0();
                            paragraphs.get(i).A0(text);
                            xhtmlStr = xhtmlStr.replace(before, paragraphs.get(i).G().m0());
                        } else {
                            xhtmlStr = xhtmlStr.replace(paragraphs.get(i).G().m0(), "");
                        }
                    }
                    if (item.getString("type").equals("text")) {
                        item.put("content", xhtmlStr);
                    } else {
                        if (textTreeObj != null) {
                            textTreeObj.put("content", xhtmlStr);
                        }
                    }
                } else {
                    if (item.getString("type").equals("text")) {
                        item.put("content", text);
                    } else if(textTreeObj != null) {
                        textTreeObj.put("content", text);
                    }
                }
            } else {
                // 为空
                if (item.getString("type").equals("text")) {
                    // Reached both for a field just created with the text and for an existing
                    // empty one. Non-text elements whose text.content is empty are left unchanged.
                    item.put("content", text);
                }
            }
        }catch (JSONException e) {
        }
    }

    /**
     * 下载媒体文件到缓存目录，已下载过的只记录对应关系
     * @param key 媒体文件原始Url的KEY
     * @param url 媒体文件原始Url
     */
    public final void downloadFileIfAbsent(String key, String url) {
        // Null or empty URLs are ignored.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String name = a2.r_2.a(url);
        boolean download = false;
        // The target file joins cacheDirPath, the name from a2.r_2.a(url) and the suffix from
        // a2.o_2.f(url), so one URL always maps to the same cached path.
        String downloadPath = this.cacheDirPath + name + a2.o_2.f(url);
        // A null map counts as nothing loaded, so the first call always downloads.
        if (loadedImageKeys == null || !loadedImageKeys.containsKey(name)) {
            download = true;
        }
        // The key is linked to the name before start() is called, whether or not a download
        // follows.
        addPendingImage(name, key);
        if (download) {
            s_2.d().c(url).e("Accept-Encoding", "identity").i(downloadPath).s(key).N(downloadCallback).start();
        }
    }

    /**
     * MD格式转换大纲对象
     */
    public void parseOutlineMarkdown() {
        // The outline JSON is cached under cacheInfo's name; if it is missing or empty, abortLoad
        // runs and outlines keeps its old value.
        String json = DiskLruCacheUtils.read(BaseExtSlideActivity.this, cacheInfo.getName());
        if (TextUtils.isEmpty(json)) {
            abortLoad();
            return;
        }
        // A JSON body without a mark text aborts the same way.
        OutlineDataBean dataInfo = new Gson().fromJson(json, OutlineDataBean.class);
        if (dataInfo == null || TextUtils.isEmpty(dataInfo.getMark())) {
            abortLoad();
            return;
        }
        String targetMark = dataInfo.getMark();
        List<GenerateDataBean> paragraphs = new ArrayList<>();
        // The loop turns each non-empty line into its own entry and drops blank lines. Each line
        // is appended to the last entry, and a fresh empty entry is opened only when that entry is
        // non-empty. Example: "a\nb\n\nc" gives ["a","b","c"]. A trailing empty entry can remain;
        // the build loop skips it.
        int startIndex = 0, lineBreakIndex = targetMark.indexOf("\n", startIndex);
        String before;
        while (lineBreakIndex > -1) {
            before = targetMark.substring(startIndex, lineBreakIndex);
            GenerateDataBean markStr;
            if (paragraphs.size() == 0) {
                markStr = new GenerateDataBean();
                markStr.setMark(before);
                paragraphs.add(markStr);
            } else {
                markStr = paragraphs.get(paragraphs.size() - 1);
                markStr.setMark(markStr.getMark() + before);
            }
            if (!TextUtils.isEmpty(markStr.getMark())) {
                markStr = new GenerateDataBean();
                markStr.setMark("");
                paragraphs.add(markStr);
            }
            startIndex = lineBreakIndex + 1;
            lineBreakIndex = targetMark.indexOf("\n", startIndex);
        }
        before = targetMark.substring(startIndex);
        if (!TextUtils.isEmpty(before)) {
            if (paragraphs.size() == 0) {
                GenerateDataBean markStr = new GenerateDataBean();
                markStr.setMark(before);
                paragraphs.add(markStr);
            } else {
                GenerateDataBean markStr = paragraphs.get(paragraphs.size() - 1);
                markStr.setMark(markStr.getMark() + before);
            }
        }
        int countPara = paragraphs.size();
        if (countPara == 0) {
            abortLoad();
            return;
        }

        this.outlines = new ArrayList<>();
        // This type 2 entry collects every "## " title in order of appearance, keyed "1", "2" and
        // so on; LinkedHashMap keeps that order.
        SlideOutlineBean outline = new SlideOutlineBean();
        outline.setType(2);

        // This closing type 5 entry takes the most recent "# " title.
        SlideOutlineBean end = new SlideOutlineBean();
        end.setType(5);
        // Holds the position just after the latest "# " entry, where the type 2 entry is inserted
        // at the end.
        int chapterIndex = -1;
        for (int index = 0; index < countPara; index++) {
            String singleLine = paragraphs.get(index).getMark();
            if (TextUtils.isEmpty(singleLine)) {
                continue;
            }
            SlideOutlineBean dataBean;
            // Headings always start a new entry. A non-heading line seen before any entry creates
            // one with no type set. Any other line is attached to the latest entry.
            if (singleLine.startsWith("# ") || singleLine.startsWith("## ") || singleLine.startsWith("### ")) {
                dataBean = new SlideOutlineBean();
                this.outlines.add(dataBean);
            } else if (this.outlines.size() == 0) {
                dataBean = new SlideOutlineBean();
                this.outlines.add(dataBean);
            } else {
                dataBean = this.outlines.get(this.outlines.size() - 1);
            }
            if (singleLine.startsWith("# ")) {
                dataBean.setType(1);
                // replace removes every "# " in the line, not only the prefix. A non-empty title
                // also renames the document, cut to 35 characters.
                String title = singleLine.replace("# ", "").trim();
                dataBean.setTitle(title);
                end.setTitle(title);
                if (!TextUtils.isEmpty(title)) {
                    DocDbManager.getInstance(BaseExtSlideActivity.this).renameDoc(slideInfo.getId(), title.length() > 35 ? title.substring(0,35) : title);
                }
                chapterIndex = this.outlines.size();
                continue;
            }
            if (singleLine.startsWith("## ")) {
                dataBean.setType(3);
                String title = singleLine.replace("## ", "").trim();
                dataBean.setTitle(title);
                if (outline.getElements() == null) {
                    outline.setElements(new LinkedHashMap<String, String>());
                }
                // The key is the current element count plus one, so the third chapter title is
                // stored under "3".
                outline.getElements().put(String.valueOf(outline.getElements().size() + 1), title);
                continue;
            }
            if (singleLine.startsWith("### ")) {
                dataBean.setType(4);
                String title = singleLine.replace("### ", "").trim();
                dataBean.setTitle(title);
                continue;
            }
            // A bullet is kept only if it holds "**:" or "**：", or a colon (ASCII or full-width)
            // after position 0. Example: "- **Goal**: ship it" splits into "**Goal" and " ship
            // it", giving title "Goal" and content "ship it". "- Goal: ship" splits at the first
            // colon. A split that gives more than two parts leaves the content empty.
            if (singleLine.startsWith("- ")) {
                String title = singleLine.replace("- ", "");
                if (title.indexOf("**:") <= -1 && title.indexOf("**：") <= -1 && title.indexOf(":") <= 0 && title.indexOf("：") <= 0) {
                    continue;
                }
                String[] arrayStr;
                if (title.indexOf("**:") > -1 || title.indexOf("**：") > -1) {
                    arrayStr = title.split(title.indexOf("**:") > -1 ? "\\*\\*:" : "\\*\\*：");
                } else {
                    int subIndex = title.indexOf(":");
                    if (subIndex <= 0) {
                        subIndex = title.indexOf("：");
                    }
                    arrayStr = new String[]{title.substring(0, subIndex), title.substring(subIndex + 1)};
                }
                if (arrayStr != null && arrayStr.length > 0) {
                    title = TextUtils.isEmpty(arrayStr[0]) ? "" : arrayStr[0].replace("*", "").trim();
                    String content = arrayStr.length == 2 ? arrayStr[1].trim() : "";
                    if (dataBean.getElements() == null) {
                        dataBean.setElements(new HashMap<String, String>());
                    }
                    // Bullet details use a HashMap, so their order is not kept, and a repeated
                    // title replaces the earlier content.
                    dataBean.getElements().put(title, content);
                }
            }
        }
        // Example: a title at index 0 sets chapterIndex to 1, so the chapter list lands right
        // after the title and the end entry goes last.
        this.outlines.add(chapterIndex, outline);
        this.outlines.add(end);
    }

    /**
     * 下载缺失的字体
     */
    public final void downloadFonts(List<String> fontNames) {
        s1.a_2.c(fontNames, this, fontListener);
    }

    public void setTargetClass(Class targetClass) {
        this.targetClass = targetClass;
    }

    /**
     * 打开相机或相册选择图片
     */
    public final void openImagePicker(u1.a_2 source) {
        if (TextUtils.isEmpty(docKey)) {
            return;
        }
        ElementBean element;
        // When an image element with a positive size is being replaced, the crop is fixed to that
        // width and height so the new picture fits the same box; in all other cases -1, -1 is
        // passed.
        if (replaceMode && (element = this.currentElement) != null && !TextUtils.isEmpty(element.getType())
                && this.currentElement.getType().equals("image")
                && this.currentElement.getWidth() > 0.0F && this.currentElement.getHeight() > 0.0F) {
            cropOptions.q(this.currentElement.getWidth(), this.currentElement.getHeight());
        } else {
            cropOptions.q(-1.0F, -1.0F);
        }
        // The crop options are applied before either picker opens, so the camera and gallery paths
        // share them.
        cropEngine.e(cropOptions);
        if (source == u1.a_2.CAMERA) {
            // The explanation text is set on permissionView before the check, so it is ready if
            // the popup is shown.
            permissionView.P("\u76f8\u673a\u6743\u9650\u300d\u4f7f\u7528\u8bf4\u660e",
                    "\u7528\u4e8e\u62cd\u6444\u7167\u7247\u6216\u89c6\u9891\uff0c\u5e2e\u52a9\u60a8\u5904\u7406\u3001\u63d2\u5165\u3001\u66f4\u6362\u56fe\u7247\u6216\u89c6\u9891\uff0c\u53cd\u9988\u5ba2\u670d\u7b49\u573a\u666f\u3002");
            permissionPending = Boolean.TRUE;
            // Zero is PackageManager.PERMISSION_GRANTED. When the camera permission is not
            // granted, the popup waits 280 ms and shows only if permissionPending is still true
            // then, so clearing the flag within that time stops it.
            if (ContextCompat.checkSelfPermission(this, "android.permission.CAMERA") != 0) {
                // 未授权时延迟显示权限说明
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseExtSlideActivity.isPermissionPending(BaseExtSlideActivity.this)) {
                            BaseExtSlideActivity activity = BaseExtSlideActivity.this;
                            BaseExtSlideActivity.setPopupView(activity,
                                    new y5.a_2.a_3(activity).p(true).s(b6.c_2.TranslateFromTop)
                                    .c(BaseExtSlideActivity.getPermissionView(BaseExtSlideActivity.this)).I());
                        }
                    }
                }, 280L);
            }
            // The camera flow starts and the method returns, so the gallery chain below never runs
            // for CAMERA.
            g5.g_2.a(this).c(h5.e_2.c()).b(cropEngine).a(cameraHelper).d(displayConfig).c(this).forResult(callback);
            return;
        }
        // Gallery flow with the same crop, camera and display setup; results go to the same
        // callback as the camera flow.
        g5.g_2.a(this).d(h5.e_2.c()).q(imageEngine).l(cropEngine).m(cameraEngine).k(cameraHelper).o(displayConfig)
                .g(true).p(1).c(true).f(true).b(true)
                .r(h5.c_2.r(), h5.c_2.u()).d(true).h(true).j(true).i(true).a(true).e(false).forResult(callback);
    }

    public void setDocKey(String key) {
        // initDocKey runs before the new key is stored, so it still sees the old, empty key.
        if (TextUtils.isEmpty(docKey) && slideInfo != null) {
            initDocKey();
        }
        docKey = key;
        if (docId > 0L) {
            DocDbManager.getInstance(this).updateDoc(docId);
        }
        reloadDocument();
    }

    @Override
    public void savePdfFromBase64(String pdf){
        // Calls made before activityReady, or with a string shorter than 5 characters, are
        // ignored.
        if (!activityReady){
            return;
        }
        if (TextUtils.isEmpty(pdf) || pdf.length() < 5) {
            return;
        }
        // Decoding and file writing run on a worker thread; toasts are sent through
        // showToastOnActivity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String base64Url = pdf;
                    // Invalid Base64 throws IllegalArgumentException, which the catch below only
                    // logs.
                    final byte[] pdfBytes = Base64.decode(base64Url, Base64.DEFAULT);
                    String dirName = a2.q_2.d("PDF");
                    // The PDF folder under the user key is created on first export.
                    if (!a2.l_2.g(BaseExtSlideActivity.getUserKey(BaseExtSlideActivity.this) + dirName + "/")) {
                        a2.l_2.i(BaseExtSlideActivity.getUserKey(BaseExtSlideActivity.this) + dirName + "/");
                    }
                    // The file is named after the slide path with a ".PDF" suffix, so exporting
                    // the same slide again writes to the same file.
                    String tmp = BaseExtSlideActivity.getUserKey(BaseExtSlideActivity.this) + dirName + "/" + slideInfo.getPath() + ".PDF";
                    FileOutputStream fos = new FileOutputStream(new File(tmp));
                    fos.write(pdfBytes);
                    fos.close();
                    // Registers the file as type 5 with the slide's page count. A negative id
                    // means registration failed, and the failure toast is shown instead of the
                    // flags and sync.
                    long newDocId = DocDbManager.getInstance(BaseExtSlideActivity.this).createCloudDoc(dirName, slideInfo.getPath(), 5, slideInfo.getPageCount());
                    if (newDocId >= 0) {
                        DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocInfoText(newDocId, "PDF");
                        DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocSynced(newDocId, true);
                        DocDbManager.getInstance(BaseExtSlideActivity.this).setLocalDocFlag(newDocId, true);
                        // The new id is given the "PDF" info text and synced and flag markers
                        // before forwardRemoteUpdate runs for this folder.
                        BaseExtSlideActivity.forwardRemoteUpdate(BaseExtSlideActivity.this, dirName);
                        showToastOnActivity(BaseExtSlideActivity.this, getString(R.string.slide_export_success));
                    } else {
                        showToastOnActivity(BaseExtSlideActivity.this,getString(R.string.slide_export_fail));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 显示提示弹窗
     */
    public void showErrorDialog(String title, String content, String cancelText, String confirmText, int type, boolean cancelable) {
        // The dialog task goes to the UI thread, while the colour call is queued separately on
        // handler 800 ms later and does not wait for the dialog to show or close.
        runOnUiThread(new ErrorDialogTask(this, type, title, content, cancelText, confirmText, cancelable));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                y5.a_2.f(Color.parseColor("#282828"));
            }
        }, 800L);
    }
}
