/*
 * Turns a user description, or existing text, into an AI-generated outline or document, and saves
 * or loads that outline through local and cloud storage. When desc is set, a Retrofit extraction
 * call runs first, and its parsed subject and major fill the outline prompt, which then streams
 * over SSE; with an empty desc the document prompt streams at once. onResponse and onSseEvent wrap
 * their results into Messages for resultHandler, which appends text, finishes, records token usage
 * or chains the next request. Cloud outline loading tries the OSSDOCINFO request first, then the
 * DOCINFO request, and only then shows a load error.
 */
package cc.norsavio.aiword.activity;

import app.util.ConfigUtils;
import app.util.DateUtils;
import app.util.DensityUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cc.norsavio.aiword.R;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.lib.bean.ChoiceBean;
import cc.norsavio.lib.bean.CreateDocBean;
import cc.norsavio.lib.bean.DocBean;
import cc.norsavio.lib.bean.DocDetailsBean;
import cc.norsavio.lib.bean.ExtractTextBean;
import cc.norsavio.lib.bean.LlmBean;
import cc.norsavio.lib.bean.LlmMessageBean;
import cc.norsavio.oslib.utils.NativeUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import common.UserSession;

import app.image2.AppPrefs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.sse.EventSource;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.db.NorsavioFolder;

import retrofit2.Response;

import app.sync.DocEvent;
import app.sync.LoginEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Drives AI outline and document generation. Network results and stream chunks are posted to
 * resultHandler as numbered messages (20001 to 20006), so all UI and state updates run on the
 * looper thread that created the activity.
 */
public class GenerateActivity extends BaseGenerateActivity {
    /**
     * 推断行业/学科结果
     */
    public ExtractTextBean extractTextResult;
    /**
     * 文档信息
     */
    public DocBean docResult;
    /**
     * 文档详情
     */
    public DocDetailsBean docDetailsResult;
    /**
     * 创建文档结果
     */
    public CreateDocBean createDocResult;
    /**
     * llm sse连接
     */
    public EventSource eventSource;
    /**
     * 发送给handler的消息
     */
    public Message resultMessage;
    /**
     * 推断行业
     */
    public String major = "文字从业者";
    /**
     * 概要主题
     */
    public String subject = "";
    /**
     * Bound to Looper.myLooper() when the field is initialized, i.e. the thread that constructs
     * the activity. onSseEvent and onResponse post here instead of touching views directly.
     */
    public Handler resultHandler = new Handler(Looper.myLooper()) {

        // Each case reads msg.obj in the shape its sender built: a Map with body and tag for 20001
        // and 20004 to 20006, a String chunk for 20002, and nothing for 20003.
        @Override
        public void handleMessage(@NonNull Message msg) {
            Map map;
            switch (msg.what) {
                // Result of the major/subject extraction. Failure is the default; only a non-empty
                // "subject" parsed from the first choice's JSON content clears isFailed and starts
                // the outline stream.
                case 20001:// 从接口得到的内容
                    map = (Map) msg.obj;
                    //提取文本
                    Boolean isFailed = true;
                    if (map != null && map.containsKey("body")) {
                        // A message without a body leaves any earlier extraction result in the
                        // field, and that older result is what gets checked below.
                        extractTextResult = (ExtractTextBean) map.get("body");
                    }

                    if (extractTextResult != null && extractTextResult.getChoices() != null && extractTextResult.getChoices().size() > 0) {
                        ChoiceBean choiceBean = extractTextResult.getChoices().get(0);
                        if (choiceBean != null && choiceBean.getMessage() != null && !TextUtils.isEmpty(choiceBean.getMessage().getContent())) {
                            // 解析数据
                            Map result = null;
                            // The model's reply must be a JSON object; malformed content leaves
                            // result null, so the case ends in onGenerateFailed.
                            try {
                                result = new Gson()
                                        .fromJson(choiceBean.getMessage().getContent(), Map.class);
                            } catch (JsonParseException e) {
                                // 忽略
                            }
                            if (result != null && result.containsKey("subject")) {
                                subject = (String) result.get("subject");
                                // Example: content {"subject":"X"} has no major key, so the
                                // previous major is kept; an empty major, or one starting with
                                // either checked prefix, is reset to the default.
                                major = result.containsKey("major") ? (String) result.get("major") : major;
                                if (TextUtils.isEmpty(major)
                                        || major.startsWith("无") || major.startsWith("未有")) {
                                    major = "文字从业者";
                                }
                                if (!TextUtils.isEmpty(subject)) {
                                    isFailed = false;
                                    // desc is non-empty on this path, so startLlmStream builds an
                                    // outline request, which needs the subject just set.
                                    startLlmStream("outline");
                                }
                            }
                        }
                        //统计token
                        if (extractTextResult.getUsage() != null) {
                            // Usage is recorded whenever the choice list is non-empty, even when
                            // the content failed to parse.
                            recordTokenUsage(extractTextResult.getUsage().getTotal_tokens());
                        }
                    }

                    if (isFailed) {
                        onGenerateFailed();
                    }
                    break;
                case 20002:
                    // Chunks with no delta content, such as usage-only events, arrive empty and
                    // are skipped.
                    String text = (String) msg.obj;
                    if (!TextUtils.isEmpty(text)) {
                        appendMarkdown(text, 0);
                    }
                    break;
                case 20003:
                    // Scheduled by onSseEvent 100 ms after the [DONE] marker.
                    onGenerateComplete();
                    break;
                case 20004:
                    map = (Map) msg.obj;
                    Boolean isSuccess = false;
                    // -1 means no save state reached this case; only state 1 suppresses the
                    // failure notice below.
                    int docStatus = -1;
                    if (map != null) {
                        if (map.containsKey("body")) {
                            createDocResult = (CreateDocBean) map.get("body");

                            if (createDocResult != null
                                    && createDocResult.getStateCode() == 0
                                    && createDocResult.getData() != null) {
                                isSuccess = true;
                                // Links the local doc row to the id the server assigned.
                                DocDbManager.getInstance(GenerateActivity.this)
                                        .setDocCloudId(doc.getId(),
                                                createDocResult.getData().getId());
                            }
                        }
                        // Only a doc with a positive lastPage saves its outline here; the tag's
                        // value is the state that createDoc passed in.
                        if (doc.getLastPage() != null
                                && doc.getLastPage() > 0L
                                && map.containsKey("tag")) {
                            Map tag = (Map) map.get("tag");
                            if (tag != null && tag.containsKey("value")) {
                                docStatus = (int) tag.get("value");
                                saveOutline(docStatus);
                            }
                        }
                    }
                    // A failed creation is reported unless the tag state was 1 and went to
                    // saveOutline.
                    if (!isSuccess && docStatus != 1) {
                        showSaveFailed();
                    }
                    break;
                case 20005:// 从接口得到的内容
                    map = (Map) msg.obj;
                    isSuccess = false;
                    if (map != null && map.containsKey("body")) {
                        // Any DocBean body counts as success, with no state code check; its mkey
                        // drives the outline fetch.
                        docResult = (DocBean) map.get("body");

                        if (docResult != null) {
                            isSuccess = true;
                            fetchRemoteOutline(docResult.getMkey());
                        }
                    }
                    if (!isSuccess) {
                        // Falls back to the server document-details request.
                        loadDocDetails();
                    }
                    break;
                case 20006:// 从接口得到的内容
                    map = (Map) msg.obj;
                    isSuccess = false;
                    if (map != null && map.containsKey("body")) {
                        docDetailsResult = (DocDetailsBean) map.get("body");

                        // Unlike case 20005, this requires state code 0 and non-null data.
                        if (docDetailsResult != null && docDetailsResult.getStateCode() == 0
                                && docDetailsResult.getData() != null) {
                            isSuccess = true;
                            fetchRemoteOutline(docDetailsResult.getData().getMkey());
                        }
                    }
                    if (!isSuccess) {
                        showLoadError();
                    }
                    break;
            }
        }
    };

    /**
     * Only a logged-in user with a unionid triggers the request; otherwise nothing is sent and no
     * error is shown. The tag key OSSDOCINFO makes onError fall back to loadDocDetails.
     */
    @Override
    public void loadCloudOutline() {
        if (UserSession.user != null
                && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            sendGenerateRequest(obsApi
                    .getDocDetails(UserSession.user.getUnionid(),
                            doc.getName(),
                            System.currentTimeMillis()), "", 0,
                    buildGenerateParam("OSSDOCINFO", ""));
        }
    }

    /**
     * With a template chosen, creates a local slide doc row linked to this outline and opens the
     * slide editor; without one, opens the template search list and passes the outline id along.
     */
    @Override
    public void refreshDocument() {

        if (templateId > 0) {
            //创建文件
            String fileState = ConfigUtils.generateId("SLIDE");
            // The new row copies the outline's file size and page count, and doc.getId() is passed
            // last to link it to this outline.
            long newDocId = DocDbManager.getInstance(GenerateActivity.this)
                    .insertDoc(fileState
                    , ConfigUtils.getDefaultName("演示")
                    , 3
                    , doc.getFileSize()
                    , doc.getPageCount()
                    , templateId, doc.getId());

            Intent intent = new Intent(GenerateActivity.this, SlideEditorActivity.class);
            intent.putExtra("docId", newDocId);
            intent.putExtra("templateId", templateId);
            intent.putExtra("outlineId", doc.getId());
            intent.putExtra("use", true);
            startActivity(intent);

            DocEvent event = new DocEvent();
            // The event carries the type key returned by ConfigUtils.generateId, not the new row
            // id.
            event.setKey(fileState);
            event.setStorage(DocEvent.DocSource.CLOUD);
            event.setAction(DocEvent.DocAction.INSERT);
            // Notifies EventBus subscribers of the insert after the editor has been started.
            EventBus.getDefault().post(event);
        } else {
            Intent intent = new Intent(this, SearchTemplateListsActivity.class);
            intent.putExtra("categoryId", 1);
            intent.putExtra("editType", 6);
            intent.putExtra("outlineId", doc.getId());
            startActivity(intent);
        }
    }

    /**
     * With a description, extraction runs first and case 20001 starts the outline stream; without
     * one, the document stream over the current text starts at once.
     */
    @Override
    public void startGenerate() {
        //是否需要先推断行业和主题
        if (!TextUtils.isEmpty(desc)) {
            extractMajorSubject();
        } else {
            startLlmStream("text");
        }
    }

    @Override
    public void generateWith(int state) {
        createDoc(state);
    }


    /**
     * Records prompt tokens (usedTime, set by startLlmStream) plus streamed characters
     * (usedTimeBase) plus the text length. Example: 100 + 250 + 400 adds 750.
     */
    @Override
    public void onShareRecordUpdate() {
        recordTokenUsage(usedTime + usedTimeBase
                + (!TextUtils.isEmpty(text) ? text.length() : 0));
    }


    /**
     * Second source for the outline, keyed by doc.getLastPage(); the DOCINFO tag makes a failure
     * show the load error.
     */
    public final void loadDocDetails() {
        if (UserSession.user != null) {
            sendGenerateRequest(baseUrlApi
                    .getDocDetails(doc.getLastPage()), "", 0,
                    buildGenerateParam("DOCINFO", ""));
        } else {
            showLoadError();
        }
    }

    /**
     * When no subject config is stored it returns silently, so neither the success path nor the
     * failure path runs.
     */
    public final void extractMajorSubject() {
        LlmBean llmBean = AppPrefs.getLlmInfo(this, "subject");

        if (llmBean == null) {
            return;
        }
        // Resets both counters that onShareRecordUpdate sums.
        usedTime = 0;
        usedTimeBase = 0;
        String url = "https://api.llm-gateway.example/llm/forwarding/" + llmBean.getPlatform() + llmBean.getUri();
        Map<String, Object> request = buildExtractRequest(llmBean);
        // The prompt travels in headers, while buildExtractRequest puts desc into the message
        // bodies.
        Map<String, String> params = buildForwardingParams(llmBean.getPrompt());

        sendGenerateRequest(api.extractText(url,
                params, request), "", 0,
                buildGenerateParam("MAJORSUBJECT", ""));
    }

    /**
     * Header map for the Retrofit call. LLM-State is derived from the same timestamp string sent
     * in LLM-TimeStamp, so both must come from one value.
     */
    public final Map<String, String> buildForwardingParams(String prompt) {
        Map<String, String> headers = new HashMap<>();
        long time = DateUtils.now();
        headers.put("LLM-Forwarding", String.valueOf(true));
        headers.put("LLM-Sys", "android");
        headers.put("LLM-TimeStamp", time + "");
        headers.put("LLM-State", NativeUtils.getForwardConfigState(time + ""));
        headers.put("LLM-Prompt", prompt);
        return headers;
    }

    /**
     * Returns null without a config or subject. Fills {$major} and {$subject} in the config's
     * messages in place and, when language is set, appends the language config's messages after
     * filling {$language}. Because the edits are in place, a second call on the same LlmBean
     * object finds no placeholders left.
     */
    public final Map<String, Object> buildOutlineRequest(LlmBean llmBean, Boolean isStream) {

        if (llmBean == null || TextUtils.isEmpty(subject)) {
            return null;
        }
        if (TextUtils.isEmpty(major)) {
            major = "文字从业者";
        }
        Map<String, Object> params = new HashMap<>();

        params.put("model", llmBean.getModel());
        List<LlmMessageBean> messages = llmBean.getMessages();
        // Assumes the config has a non-null message list.
        int messageSize = messages.size();
        for (int i = 0; i < messageSize; i++) {
            messages.get(i).setContent(messages.get(i).getContent()
                    .replace("{$major}", major)
                    .replace("{$subject}", subject));
        }
        if (!TextUtils.isEmpty(language)) {
            //翻译文本
            LlmBean llmBean2 = AppPrefs.getLlmInfo(this, "language");
            if (llmBean2 != null && llmBean2.getMessages() != null && llmBean2.getMessages().size() > 0) {

                int messageSize2 = llmBean2.getMessages().size();
                for (int i = 0; i < messageSize2; i++) {
                    llmBean2.getMessages().get(i).setContent(llmBean2.getMessages().get(i).getContent()
                            .replace("{$language}", language));
                }
                messages.addAll(llmBean2.getMessages());
            }
        }
        params.put("messages", messages);
        // isStream is a Boolean, so a null argument would throw on unboxing. Streaming also asks
        // for usage in a chunk, which onSseEvent records.
        if (isStream) {
            params.put("stream", true);
            Map<String, Object> stream_options = new HashMap<>();
            stream_options.put("include_usage", true);
            params.put("stream_options", stream_options);
        }
        return params;
    }

    /**
     * OkHttp Headers form of buildForwardingParams, used for the SSE request that does not go
     * through Retrofit.
     */
    public final Headers buildForwardingHeaders(String prompt) {

        long time = DateUtils.now();
        return new Headers.Builder()
                .add("LLM-Forwarding", String.valueOf(true))
                .add("LLM-Sys", "android")
                .add("LLM-TimeStamp", time + "")
                .add("LLM-State", NativeUtils.getForwardConfigState(time + ""))
                .add("LLM-Prompt", prompt)
                .build();
    }

    /**
     * Converts successful bodies into messages for resultHandler. An unsuccessful or bodiless
     * response goes to onError with a null throwable, so the tag key chooses the fallback.
     */
    @Override
    public void onResponse(Response response, int requestId, Object tag) {
        if (response.isSuccessful() && response.body() != null) {
            // Lets the base class check the response for an expired login before the body is used.
            handleGenerateLoginExpired(response);
            resultMessage = new Message();
            Map<String, Object> map = new HashMap<>();
            map.put("body", response.body());
            map.put("tag", tag);
            resultMessage.obj = map;
            // The body type picks the case; any other type leaves what at 0, which handleMessage
            // does not handle.
            if (response.body() instanceof ExtractTextBean) {
                resultMessage.what = 20001;
            } else if (response.body() instanceof CreateDocBean) {
                resultMessage.what = 20004;
            } else if (response.body() instanceof DocBean) {
                resultMessage.what = 20005;
            } else if (response.body() instanceof DocDetailsBean) {
                resultMessage.what = 20006;
            }
            resultHandler.sendMessage(resultMessage);
        } else {
            onError(null, requestId, tag);
        }
    }

    /**
     * Fills {$text} with desc in the subject config's messages, in place. It sets no stream flag,
     * so the reply comes back whole through Retrofit.
     */
    public final Map<String, Object> buildExtractRequest(LlmBean llmBean) {

        if (llmBean == null) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("model", llmBean.getModel());
        List<LlmMessageBean> messages = llmBean.getMessages();
        int messageSize = messages.size();
        for (int i = 0; i < messageSize; i++) {
            messages.get(i).setContent(messages.get(i).getContent().replace("{$text}", desc));
        }
        params.put("messages", messages);
        return params;
    }

    /**
     * Dispatches on the tag key from buildGenerateParam: extraction failure ends generation, a
     * create failure shows the save error unless the state was 1, OSSDOCINFO falls back to
     * DOCINFO, and DOCINFO shows the load error. A null tag or an unknown key does nothing.
     */
    @Override
    public void onError(Throwable t, int requestId, Object tag) {
        if (tag != null) {
            Map state = (Map) tag;
            if (state.containsKey("key")) {
                String key = (String) state.get("key");
                if (!TextUtils.isEmpty(key)) {
                    if (key.equals("MAJORSUBJECT")) {
                        onGenerateFailed();
                    } else if (key.equals("CREATEDOC")) {
                        if (state.containsKey("value")) {
                            if ((int) state.get("value") != 1) {
                                showSaveFailed();
                            }
                        } else {
                            showSaveFailed();
                        }
                    } else if (key.equals("OSSDOCINFO")) {
                        loadDocDetails();
                    } else if (key.equals("DOCINFO")) {
                        showLoadError();
                    }
                }
            }
        }
    }

    /**
     * Same shape as buildOutlineRequest, but fills {$text} with the current text and returns null
     * when text is empty.
     */
    public final Map<String, Object> buildDocumentRequest(LlmBean llmBean, Boolean isStream) {

        if (llmBean == null || TextUtils.isEmpty(text)) {
            return null;
        }
        Map<String, Object> params = new HashMap<>();

        params.put("model", llmBean.getModel());
        List<LlmMessageBean> messages = llmBean.getMessages();
        int messageSize = messages.size();
        for (int i = 0; i < messageSize; i++) {
            messages.get(i).setContent(messages.get(i).getContent().replace("{$text}", text));
        }
        if (!TextUtils.isEmpty(language)) {
            //翻译文本
            LlmBean llmBean2 = AppPrefs.getLlmInfo(this, "language");
            if (llmBean2 != null && llmBean2.getMessages() != null && llmBean2.getMessages().size() > 0) {

                int messageSize2 = llmBean2.getMessages().size();
                for (int i = 0; i < messageSize2; i++) {
                    llmBean2.getMessages().get(i).setContent(llmBean2.getMessages().get(i).getContent()
                            .replace("{$language}", language));
                }
                messages.addAll(llmBean2.getMessages());
            }
        }
        params.put("messages", messages);
        if (isStream) {
            params.put("stream", true);
            Map<String, Object> stream_options = new HashMap<>();
            stream_options.put("include_usage", true);
            params.put("stream_options", stream_options);
        }
        return params;
    }

    /**
     * Builds the creation headers from the local doc and sends them; the state goes in the tag so
     * case 20004 or onError can react to it.
     */
    public void createDoc(int state) {
        //设置创建文档参数
        headers = new HashMap<>();
        headers.put("k", doc.getName());
        // An empty path gets a default name; a longer path is cut, so a 50-char path keeps its
        // first 35 chars.
        headers.put("name", TextUtils.isEmpty(doc.getPath()) ? ConfigUtils.getDefaultName("演示大纲")
                : (doc.getPath().length() <= 35 ? doc.getPath() : doc.getPath().substring(0, 35)));
        headers.put("type", doc.getState() + "");//文档模式
        headers.put("tokens", doc.getFileSize() + "");
        NorsavioFolder folder = DocDbManager.getInstance(GenerateActivity.this).findFolderById(doc.getPageCount());
        // The folder is looked up by doc.getPageCount(), and its create time is sent as folderId,
        // or 1 when there is no folder or no positive time.
        headers.put("folderId", (folder != null && folder.getCreateTime() != null && folder.getCreateTime() > 0L ? folder.getCreateTime() : 1L) + "");

        sendGenerateRequest(baseUrlApi
                .createDoc(headers), "保存中...", 3, buildGenerateParam("CREATEDOC", state));
    }

    /**
     * 添加token用量记录
     */
    public final void recordTokenUsage(long tokens) {
        // 更新本地文档的token记录
        DocDbManager.getInstance(this).setDocSize(doc.getId(), doc.getFileSize() + tokens);

        // 更新总token记录
        if (UserSession.user != null
                && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            // 更新用户的token记录
            AppPrefs.setTotalTokens(this,
                    AppPrefs.getTotalTokens(this,
                            UserSession.user.getUnionid()) + tokens,
                    UserSession.user.getUnionid());
        } else {
            // 更新专属码的token记录
            AppPrefs.setTotalTokens(this,
                    AppPrefs.getTotalTokens(this,
                            AppPrefs.getCodeId(this)) + tokens,
                    AppPrefs.getCodeId(this));
        }
    }

    /**
     * With no logged-in user, the previous owner id stays set.
     */
    public final void refreshUnionidDocs() {
        if (UserSession.user != null
                && !TextUtils.isEmpty(UserSession.user.getUnionid())) {
            setOwnerId(UserSession.user.getUnionid());
        }
    }

    /**
     * Returns without starting when the named config is absent. The request kind follows desc, not
     * the name: startGenerate passes text only when desc is empty, and case 20001 passes outline
     * only when it is not.
     */
    public final void startLlmStream(String extract) {
        LlmBean llmBean = AppPrefs.getLlmInfo(this, extract);

        if (llmBean == null) {
            return;
        }
        // Prompt tokens seed the usage count; onSseEvent adds streamed characters to usedTimeBase.
        usedTime = llmBean.getPromptTokens();
        Map<String, Object> request;
        // 提取大纲
        if (!TextUtils.isEmpty(desc)) {
            request = buildOutlineRequest(llmBean, true);
        } else {
            // 提取正文
            request = buildDocumentRequest(llmBean, true);
        }
        String url = "https://api.llm-gateway.example/llm/forwarding/" + llmBean.getPlatform() + llmBean.getUri();
        Request chatRequest = new Request.Builder()
                .url(url)
                .headers(buildForwardingHeaders(llmBean.getPrompt()))
                .post(RequestBody.create(new Gson().toJson(request),
                        MediaType.parse("application/json")))
                .build();
        // Kept in the field so onDestroy can cancel it.
        eventSource = sseFactory.newEventSource(chatRequest, sseListener);
    }

    /**
     * Mode, owner, login target and theme color are set before super.onCreate runs; EventBus
     * registration comes after it, so onEventBackgroundThread receives login events.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setCloudMode(AppPrefs.isCloud(this));
        refreshUnionidDocs();
        setTargetClass(QuickLoginActivity.class);
        //设置主题颜色
        setThemeColor("#519fff");
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        if (titleView != null) {
            titleView.setTitleBold();
            titleView.setAppTitleSize(19.0F);
            int size = (int) DensityUtils.dp2px(this, 62.0F);
            titleView.setTitleLayout(15, size, size);
            titleView.setAppTitleBackground(ContextCompat.getColor(GenerateActivity.this, R.color.white));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //停止sse流
        if (eventSource != null && !titleEdited) {
            eventSource.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on an EventBus background thread. After login it updates the owner id and saves with
     * state 1, the state for which a failed creation shows no save error.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object event) {
        if (event != null && event instanceof LoginEvent) {
            if (((LoginEvent) event)
                    .getEvent() == LoginEvent.SessionEvent.LOGIN) {
                refreshUnionidDocs();
                //保存文档
                saveOutline(1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshUnionidDocs();
    }


    /**
     * Each data payload is parsed as a chat-completion chunk: [DONE] schedules completion, an err
     * flag fails generation, the delta contents of all choices are joined, and usage totals are
     * recorded. Every parsed chunk, even one with no content, is posted as case 20002; a JSON
     * error drops the chunk.
     */
    @Override
    public void onSseEvent(EventSource eventSource, String id, String type, String data) {
        try {
            String content = "";
            if (!TextUtils.isEmpty(data)) {
                // Checked case-insensitively and after trimming, before JSON parsing, because the
                // marker is not JSON.
                if (data.toUpperCase().trim().equals("[DONE]")) {
                    // 生成结束
                    resultHandler.sendEmptyMessageDelayed(20003, 100);
                    return;
                }
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("err") && jsonObject.getBoolean("err")) {
                    onGenerateFailed();
                    return;
                }
                if (jsonObject.has("choices")) {
                    JSONArray choices = jsonObject.getJSONArray("choices");
                    if (choices != null) {
                        // 获取choices数组的大小
                        int length = choices.length();
                        // 遍历choices数组
                        for (int i = 0; i < length; i++) {
                            JSONObject choice = choices.getJSONObject(i);
                            if (choice != null && choice.has("delta")) {
                                JSONObject delta = choice.getJSONObject("delta");
                                if (delta != null && delta.has("content") && !delta.isNull("content")) {
                                    content += delta.getString("content");
                                }
                            }
                        }
                    }
                }
                if (jsonObject.has("usage") && !jsonObject.isNull("usage")) {
                    JSONObject usage = jsonObject.getJSONObject("usage");
                    if (usage != null && usage.has("total_tokens")) {
                        // Recorded on the stream thread directly, not through resultHandler.
                        recordTokenUsage(usage.getLong("total_tokens"));
                    }
                }
            }
            // A new Message each time, because Android forbids resending a Message that is still
            // queued.
            resultMessage = new Message();
            resultMessage.what = 20002;
            resultMessage.obj = content;
            resultHandler.sendMessage(resultMessage);
            // Counts characters, not tokens; onShareRecordUpdate adds this total.
            usedTimeBase += content.length();
        } catch (JSONException e) {
            // 忽略
        }
    }
}
