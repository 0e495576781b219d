package cc.norsavio.aiword;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.db.NorsavioDoc;
import app.image2.AppPrefs;
import cc.norsavio.aiword.activity.AiSlideActivity;
import cc.norsavio.aiword.activity.GenerateActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.QuickLoginActivity;
import cc.norsavio.aiword.activity.SearchTemplateListsActivity;
import cc.norsavio.aiword.activity.SlideEditorActivity;
import common.UserSession;
import cc.norsavio.dblib.dao.DocDbManager;
import cc.norsavio.slideextlib.bean.GenerateDataBean;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AI generation jobs of JOBS.md §12 (AI1–AI8, GN1–GN9) and §16 H18. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@org.robolectric.annotation.Config(shadows = Screens.NumericHosts.class)
public class AiJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
        Screens.androidHostnameVerifier();
    }

    @After
    public void fresh() {
        AiFixtures.closeAll();
        Screens.freshProcess();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private static AiSlideActivity aiScreen() {
        return AiFixtures.start(AiSlideActivity.class,
                new Intent(ctx(), AiSlideActivity.class).putExtra("folderId", 1L)).get();
    }

    /** Types a topic on the AI screen, taps generate; returns the GenerateActivity intent it started. */
    private static Intent topic(AiSlideActivity a, String topic) {
        ((EditText) a.findViewById(R.id.etThemeContent)).setText(topic);
        a.findViewById(R.id.ivAiGenerate).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    /** Opens the generate screen and waits until the streamed outline is complete. */
    private static GenerateActivity generate(Intent it) {
        GenerateActivity g = AiFixtures.open(it);
        Screens.runUntil(() -> g.generated && g.bottomHandle.getVisibility() == View.VISIBLE, 20000);
        return g;
    }

    private static List<String> marks(GenerateActivity g) {
        List<String> out = new ArrayList<>();
        for (GenerateDataBean b : g.generates) out.add(b.getMark());
        return out;
    }

    /** AI1, GN1, GN4: a topic makes an outline doc (state 7), whose outline is streamed from the LLM, built from the topic; tokens are counted. */
    @Test
    public void topicStreamsOutline() {
        AiFixtures.agreeAndLoadConfig();
        AiSlideActivity a = aiScreen();
        Intent it = topic(a, "人工智能在医疗中的应用");
        assertEquals(GenerateActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("人工智能在医疗中的应用", it.getStringExtra("desc"));
        NorsavioDoc doc = DocDbManager.getInstance(ctx()).findDocById(it.getLongExtra("docId", 0));
        assertEquals(7, (int) doc.getState());
        assertEquals("人工智能在医疗中的应用", doc.getPath());

        GenerateActivity g = generate(it);
        List<String> marks = marks(g);
        assertEquals("# 人工智能在医疗中的应用", marks.get(0));
        assertTrue(marks.contains("## 2. 人工智能"));
        assertTrue(marks.contains("## 3. 医疗"));
        assertEquals(View.GONE, g.loadingLayout.getVisibility());
        Screens.runUntil(() -> AiFixtures.findText(g.generateList, "人工智能在医疗中的应用") != null, 2000);
        assertTrue(AiFixtures.findText(g.generateList, "人工智能在医疗中的应用") != null);
        // GN4: the tokens of both LLM calls are kept on the doc and in the install's total.
        long tokens = DocDbManager.getInstance(ctx()).findDocById(doc.getId()).getFileSize();
        assertTrue(tokens > 0);
        assertEquals(tokens, AppPrefs.getTotalTokens(ctx(), AppPrefs.getCodeId(ctx())));
    }

    /** AI1 gate: no topic and no source: a toast, nothing is created. */
    @Test
    public void emptyTopicIsRefused() {
        AiSlideActivity a = aiScreen();
        assertNull(topic(a, ""));
        assertEquals("请输入撰写主题", ShadowToast.getTextOfLatestToast());
    }

    /** AI8: the AI usage declaration shows on the first visit only. */
    @Test
    public void declarationShownOnce() {
        aiScreen();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AppPrefs.isDeclarationShown(ctx()));
        ShadowDialog.getLatestDialog().dismiss();
        ShadowDialog.reset();
        aiScreen();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** AI2: a recommended theme from the server starts generation on that theme. */
    @Test
    public void recommendedThemeStartsGeneration() {
        AiSlideActivity a = aiScreen();
        Screens.runUntil(() -> a.leftFlow.getChildCount() > 0, 10000);
        AiFixtures.tapText(a, "新员工入职培训");
        Intent it = shadowOf(a).getNextStartedActivity();
        assertEquals("新员工入职培训", it.getStringExtra("desc"));
        assertEquals("新员工入职培训", DocDbManager.getInstance(ctx()).findDocById(it.getLongExtra("docId", 0)).getPath());
    }

    /** AI3: the language tab is passed on, and the outline comes in that language. */
    @Test
    public void englishOutput() {
        AiFixtures.agreeAndLoadConfig();
        AiSlideActivity a = aiScreen();
        a.findViewById(R.id.tvLanguage).performClick();
        a.findViewById(R.id.tvLanguageEn).performClick();
        assertEquals("英文", a.languageText.getText().toString());
        Intent it = topic(a, "城市交通规划");
        assertEquals("英文", it.getStringExtra("language"));
        GenerateActivity g = generate(it);
        assertTrue(marks(g).contains("## 1. Overview of 城市交通规划"));
    }

    private static final String TEXT = "第一章介绍了公司的发展历史和主要业务。第二章分析了当前市场的竞争格局和机会。"
            + "第三章提出了未来三年的发展战略与实施步骤。";

    /** Opens the source popup and submits pasted text. */
    private static void paste(AiSlideActivity a, String text) {
        a.findViewById(R.id.ivAiUpload).performClick();
        Screens.runUntil(() -> a.exportView.inputEditText != null && a.exportView.inputEditText.isEnabled(), 2000);
        a.exportView.inputEditText.setText(text);
        a.exportView.findViewById(R.id.btnSumbit).performClick();
    }

    /** AI4, GN2, AI7: pasted text (50+ chars) becomes the source; the outline is streamed from it and names the doc; clearing drops the source. */
    @Test
    public void pastedTextStreamsOutline() {
        AiFixtures.agreeAndLoadConfig();
        AiSlideActivity a = aiScreen();
        paste(a, "太短的文本");
        assertEquals("请输入50字以上内容", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.fileInfoLayout.getVisibility());

        paste(a, TEXT);
        assertEquals(View.VISIBLE, a.fileInfoLayout.getVisibility());
        a.findViewById(R.id.ivUploadDocClear).performClick();
        assertEquals(View.GONE, a.fileInfoLayout.getVisibility());
        assertNull(topic(a, ""));

        paste(a, TEXT);
        Intent it = topic(a, "");
        assertEquals(TEXT, it.getStringExtra("text"));
        GenerateActivity g = generate(it);
        assertEquals("# 第一章介绍了公司的发展历史和主要业务", marks(g).get(0));
        assertTrue(marks(g).contains("## 3. 第三章提出了未来三年的发展战略与实施步骤"));
        assertEquals("第一章介绍了公司的发展历史和主要业务", DocDbManager.getInstance(ctx()).findDocById(g.docId).getPath());
    }

    /** Picks a local file as the system file picker would return it. */
    private static void pickFile(AiSlideActivity a, String name, String content) throws Exception {
        java.io.File f = new java.io.File(ctx().getCacheDir(), name);
        java.nio.file.Files.write(f.toPath(), content.getBytes("UTF-8"));
        a.findViewById(R.id.ivAiUpload).performClick();
        a.exportView.findViewById(R.id.tvUploadLocalDoc).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(a).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(f)));
        Screens.runUntil(() -> true, 300);
    }

    /** AI5: a local file (text, or a Word file read by the parse page; 50–10000 chars) is the source; a short file is refused. */
    @Test
    public void localFileIsTheSource() throws Exception {
        AiSlideActivity a = aiScreen();
        pickFile(a, "short.txt", "只有几个字");
        assertEquals("short.txt", a.fileNameText.getText().toString());
        assertNull(topic(a, ""));
        assertEquals("文件内容需50字以上", ShadowToast.getTextOfLatestToast());

        pickFile(a, "plan.txt", TEXT);
        Intent it = topic(a, "");
        assertEquals(GenerateActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(TEXT, it.getStringExtra("text"));

        // A .docx is read by the file-parse page: once it has loaded, the native side asks it to read
        // the file, and the page's answer on the "system" bridge becomes the source.
        pickFile(a, "report.docx", "PK");
        assertNull(topic(a, ""));
        java.lang.reflect.Field f = opener.DocumentOpener.class.getDeclaredField("parseWebView");
        f.setAccessible(true);
        android.webkit.WebView page = (android.webkit.WebView) f.get(null);
        assertEquals("http://m.parse-service.example/file/parse/android/1.0.0/index.html", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        String mime = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
        assertTrue(Screens.runUntil(() -> shadowOf(page).getLastEvaluatedJavascript() != null, 2000));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().endsWith("report.docx','" + mime + "')"));
        a.onMessage(new org.json.JSONObject().put("target", mime).put("data", TEXT).toString());
        Screens.runUntil(() -> shadowOf(a).peekNextStartedActivity() != null, 2000);
        assertEquals(TEXT, shadowOf(a).getNextStartedActivity().getStringExtra("text"));
    }

    /** AI6: using one of my docs needs a login; logged in, the folder picker opens and the chosen doc is checked (100+ chars). */
    @Test
    public void myDocNeedsLoginAndEnoughText() {
        AiFixtures.agreeAndLoadConfig();
        AiSlideActivity a = aiScreen();
        a.findViewById(R.id.ivAiUpload).performClick();
        a.exportView.findViewById(R.id.tvUploadCloudDoc).performClick();
        AiFixtures.tapText(a, "去登录");
        assertEquals(cc.norsavio.aiword.activity.QuickLoginActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        AiFixtures.registerAndLogin();
        a.exportView.findViewById(R.id.tvUploadCloudDoc).performClick();
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(cc.norsavio.aiword.activity.FolderManagerActivity.class.getName(), pick.getComponent().getClassName());
        long id = DocDbManager.getInstance(ctx()).createDoc("MARK-AI6", "空笔记", 1, 1L);
        assertTrue(id > 0);
        shadowOf(a).receiveResult(pick, 10001, new Intent().putExtra("isCloud", true).putExtra("key", "MARK-AI6"));
        assertEquals(View.VISIBLE, a.fileInfoLayout.getVisibility());
        assertNull(topic(a, ""));
        assertTrue(Screens.runUntil(() -> "文件内容需100字以上".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }

    /** GN3: the theme is edited and the outline regenerated for the new theme; an empty theme is refused. */
    @Test
    public void editThemeRegenerates() {
        AiFixtures.agreeAndLoadConfig();
        GenerateActivity g = generate(topic(aiScreen(), "城市交通规划"));
        g.themeEditLayout.performClick();
        com.lxj.xpopup.impl.InputConfirmPopupView input = (com.lxj.xpopup.impl.InputConfirmPopupView) g.editPopup;
        input.getEditText().setText("");
        AiFixtures.tapText(g, "确定");
        assertEquals("请输入职业、撰写主题", ShadowToast.getTextOfLatestToast());
        g.themeEditLayout.performClick();
        input = (com.lxj.xpopup.impl.InputConfirmPopupView) g.editPopup;
        input.getEditText().setText("海洋环境保护");
        AiFixtures.tapText(g, "确定");
        assertFalse(g.generated);
        assertEquals("海洋环境保护", DocDbManager.getInstance(ctx()).findDocById(g.docId).getPath());
        Screens.runUntil(() -> g.generated && g.bottomHandle.getVisibility() == View.VISIBLE, 20000);
        assertEquals("# 海洋环境保护", marks(g).get(0));
    }

    /** GN5, GN6, GN7: logged in, "select template" saves: the first save creates the cloud doc and uploads the outline; reopening reads the server copy; a template then makes the slide doc for the slide editor. */
    @Test
    public void saveCreatesCloudDocReopenAndPickTemplate() {
        AiFixtures.agreeAndLoadConfig();
        AiFixtures.registerAndLogin();
        GenerateActivity g = generate(topic(aiScreen(), "城市垃圾分类"));
        g.templateSelectLayout.performClick();
        assertTrue(Screens.runUntil(() -> g.savedMark != null, 15000));
        assertTrue(DocDbManager.getInstance(ctx()).findDocById(g.docId).getLastPage() > 0);
        Intent list = shadowOf(g).getNextStartedActivity();
        assertEquals(SearchTemplateListsActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(g.docId, list.getLongExtra("outlineId", 0));

        GenerateActivity r = AiFixtures.open(new Intent(ctx(), GenerateActivity.class).putExtra("docId", g.docId));
        assertTrue(Screens.runUntil(() -> r.cachedOutline != null && r.generated, 15000));
        assertEquals(g.savedMark, r.cachedOutline.getMark());
        assertEquals("# 城市垃圾分类", marks(r).get(0));

        SearchTemplateListsActivity l = AiFixtures.open(list);
        Screens.runUntil(() -> l.templateListsBean != null, 10000);
        AiFixtures.tapText(l, "工作总结汇报");
        Intent editor = shadowOf(l).getNextStartedActivity();
        assertEquals(SlideEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("templateId", 0));
        assertEquals(g.docId, editor.getLongExtra("outlineId", 0));
        assertEquals(3, (int) DocDbManager.getInstance(ctx()).findDocById(editor.getLongExtra("docId", 0)).getState());
    }

    /** GN8: leaving before the outline is done deletes the doc (after confirming); in the background the outline is saved locally; leaving logged out offers a login, "放弃" abandons the doc. */
    @Test
    public void leaveDiscardsSavesOrAbandons() {
        AiFixtures.agreeAndLoadConfig();
        AiSlideActivity a = aiScreen();
        GenerateActivity g0 = AiFixtures.open(topic(a, "城市交通规划"));
        g0.getOnBackPressedDispatcher().onBackPressed();
        AiFixtures.tapText(g0, "确定");
        assertTrue(g0.isFinishing());
        assertNull(DocDbManager.getInstance(ctx()).findDocById(g0.docId));

        GenerateActivity g = generate(topic(a, "海洋环境保护"));
        g.lifecycleObserver.onStop(androidx.lifecycle.ProcessLifecycleOwner.get());
        Screens.runUntil(() -> !g.saving, 2000);
        assertTrue(new java.io.File(g.dataDir + g.doc.getName() + ".JSON").exists());
        assertTrue(new java.io.File(g.docDir + "海洋环境保护.MD").exists());
        g.getOnBackPressedDispatcher().onBackPressed();
        AiFixtures.tapText(g, "放弃");
        assertTrue(g.isFinishing());
        assertEquals(0L, (long) DocDbManager.getInstance(ctx()).findDocById(g.docId).getPageCount());
    }

    /** GN9: leaving unsaved asks to log in; once logged in and back, the outline is saved to the cloud. */
    @Test
    public void loginThenSaveFinishes() {
        AiFixtures.agreeAndLoadConfig();
        Intent it = topic(aiScreen(), "海洋环境保护");
        org.robolectric.android.controller.ActivityController<GenerateActivity> c = AiFixtures.start(GenerateActivity.class, it);
        GenerateActivity g = c.get();
        Screens.runUntil(() -> g.generated && g.bottomHandle.getVisibility() == View.VISIBLE, 20000);
        g.getOnBackPressedDispatcher().onBackPressed();
        AiFixtures.tapText(g, "去登录");
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(g).getNextStartedActivity().getComponent().getClassName());
        c.pause().stop();
        AiFixtures.registerAndLogin();
        c.restart().resume();
        assertTrue(Screens.runUntil(() -> g.savedMark != null, 15000));
        assertTrue(DocDbManager.getInstance(ctx()).findDocById(g.docId).getLastPage() > 0);
    }

    /** H18: tokens counted while logged out are reported when Home starts after a login, then moved to the user. */
    @Test
    public void homeReportsLocalTokens() {
        AiFixtures.agreeAndLoadConfig();
        generate(topic(aiScreen(), "海洋环境保护"));
        long tokens = AppPrefs.getTotalTokens(ctx(), AppPrefs.getCodeId(ctx()));
        assertTrue(tokens > 0);
        AiFixtures.registerAndLogin();
        long before = UserSession.user.getInfo().getTokenNum();
        Screens.bindServices(RuntimeEnvironment.getApplication());
        AiFixtures.start(HomeActivity.class, null);
        assertTrue(Screens.runUntil(() -> AppPrefs.getTotalTokens(ctx(), AppPrefs.getCodeId(ctx())) == 0, 15000));
        assertEquals(before + tokens, UserSession.user.getInfo().getTokenNum());
    }
}
