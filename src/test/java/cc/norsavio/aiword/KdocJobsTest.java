package cc.norsavio.aiword;

import android.content.Intent;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.bridge.JsMessageBridge;
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import app.db.NorsavioLocalDoc;
import app.db.NorsavioLocalDocInfo;
import app.storage.AppPreferences;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.KdocActivity;
import cc.norsavio.aiword.activity.KdocHandleActivity;
import cc.norsavio.dblib.dao.DocDbManager;
import sync.DocPaths;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WPS web editor jobs of JOBS.md §13.4: KD1-KD6, KH1, KH2. */
public class KdocJobsTest extends JobsTestBase {
    private static final String KDOC_PAGE = "file:///android_asset/kdoc.html";
    private static final byte[] DOCX = "PK\u0003\u0004 imported plan v1".getBytes(StandardCharsets.ISO_8859_1);

    private static KdocActivity importDocx() throws Exception {
        return importFile("计划书.docx", DOCX);
    }

    /** Logs in, imports that file from Home (the picker's result step) and returns the editor Home starts. */
    private static KdocActivity importFile(String name, byte[] data) throws Exception {
        PayFixtures.login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(picked.toPath(), data);
        home.importFile(picked.getPath());
        return PayFixtures.next(home, KdocActivity.class);
    }

    private static String http(String url, String method, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            in.transferTo(bo);
            return bo.toString("UTF-8");
        }
    }

    /** The user agrees on the WPS authorize page the editor loaded: the page's link is what the WebView would follow. */
    private static String authorizeRedirect(WebView web) throws Exception {
        String page = http(shadowOf(web).getLastLoadedUrl(), "GET", null);
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
        assertTrue(page, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    /** KD1 + KD2 steps: authorize, then wait until kdoc.html has been told to show the uploaded file's link. */
    static String openInEditor(KdocActivity k) throws Exception {
        WebView web = k.webView;
        assertEquals(AppPreferences.getAuthorizeUrl(k), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorizeRedirect(web));
        assertTrue(Screens.runUntil(() -> KDOC_PAGE.equals(shadowOf(web).getLastLoadedUrl()), 15000));
        shadowOf(web).getWebViewClient().onPageFinished(web, KDOC_PAGE);
        String prefix = "javascript:NorsavioKdoc.loadUrl('https://open.kdoc.example/office/";
        assertTrue(Screens.runUntil(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith(prefix), 20000));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        return js.substring("javascript:NorsavioKdoc.loadUrl('".length(), js.indexOf("',"));
    }

    private static long docId(KdocActivity k) {
        return k.getIntent().getLongExtra("docId", 0);
    }

    private static File localFile(long docId) {
        DocDbManager db = DocDbManager.getInstance(RuntimeEnvironment.getApplication());
        NorsavioLocalDoc doc = db.findLocalDocById(docId);
        NorsavioLocalDocInfo info = db.findLocalDocInfo(docId);
        return new File(DocPaths.docDirectory(RuntimeEnvironment.getApplication(), doc.getState()) + doc.getPath() + "/" + doc.getName() + "." + info.getSummary());
    }

    /** KD1, KD2: an imported docx is authorised, uploaded to the stand-in and shown by its write link. */
    @Test
    public void importedDocxIsUploadedAndOpened() throws Exception {
        KdocActivity k = importDocx();
        String link = openInEditor(k);
        assertTrue(AppPreferences.getToken(k).contains("access_token"));
        assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
        NorsavioLocalDocInfo info = DocDbManager.getInstance(k).findLocalDocInfo(docId(k));
        assertTrue(link, link.startsWith("https://open.kdoc.example/office/" + info.getEdition()) && link.endsWith("permission=write"));
        assertEquals(link, info.getLanguage());
        // the editor page of that link shows the uploaded bytes
        assertTrue(http(link, "GET", null).contains(DOCX.length + " bytes"));
    }

    /** KD2: an authorisation code that the service refuses closes the editor with a failure notice. */
    @Test
    public void refusedAuthorisationCloses() throws Exception {
        KdocActivity k = importDocx();
        String redirect = authorizeRedirect(k.webView).replaceAll("code=[0-9a-f]+", "code=used0000");
        shadowOf(k.webView).getWebViewClient().shouldOverrideUrlLoading(k.webView, redirect);
        assertTrue(Screens.runUntil(k::isFinishing, 15000));
        assertEquals("授权失败", ShadowToast.getTextOfLatestToast());
    }

    /** That part of a .docx or .xlsx, or "" while the file is not one. */
    static String part(File file, String name) {
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(file))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; )
                if (e.getName().equals(name)) return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            // not (yet) a whole file of that kind
        }
        return "";
    }

    /** The text in the editor page's box. */
    static String box(String link) throws Exception {
        Matcher box = Pattern.compile("<textarea[^>]*>\n([^<]*)</textarea>").matcher(http(link, "GET", null));
        assertTrue(box.find());
        return box.group(1);
    }

    /**
     * KD3 steps: after typing in the editor page's box (status 6 unflags the row), leaving saves. The test plays the
     * page's script: status 6 on the first change, and asked to save, this text POSTed to the link and "ok".
     */
    static void saveFromPage(KdocActivity k, String link, String text) throws Exception {
        JsMessageBridge.getInstance().onMessage("{\"target\":\"LOADED\",\"data\":true}");
        JsMessageBridge.getInstance().onMessage("{\"target\":\"FILESTATUS\",\"data\":6}");
        assertFalse(DocDbManager.getInstance(k).findLocalDocById(docId(k)).getDeleted());
        Screens.runUntil(() -> false, 300);
        k.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(Screens.runUntil(() -> "javascript:NorsavioKdoc.save()".equals(shadowOf(k.webView).getLastEvaluatedJavascript()), 5000));
        http(link, "POST", text.getBytes(StandardCharsets.UTF_8));
        JsMessageBridge.getInstance().onMessage("{\"target\":\"FILESAVE\",\"data\":{\"result\":\"ok\"}}");
    }

    /**
     * KD3: the edited file (its name Chinese, as template files' are) is downloaded over the local file and the row is
     * marked saved. Opened again, the box shows its lines (each ending in a line break); saved after one more edit, the
     * file holds just those lines; emptied and saved, it opens with an empty box.
     */
    @Test
    public void leavingDownloadsTheEditedFile() throws Exception {
        KdocActivity k = importDocx();
        long id = docId(k);
        String link = openInEditor(k);
        assertEquals("PK   imported plan v1", box(link));
        saveFromPage(k, link, "PK   imported plan v1\nv2 typed in WPS");
        File local = localFile(id);
        assertTrue(Screens.runUntil(() -> part(local, "word/document.xml").contains(">PK   imported plan v1</w:t></w:r></w:p><w:p><w:r><w:t xml:space=\"preserve\">v2 typed in WPS<"), 20000));
        NorsavioLocalDoc row = DocDbManager.getInstance(k).findLocalDocById(id);
        assertTrue(row.getDeleted() && row.getDirty());
        assertTrue(Screens.runUntil(k::isFinishing, 2000));

        KdocActivity again = Robolectric.buildActivity(KdocActivity.class, new Intent().putExtra("docId", id)).setup().get();
        link = openInEditor(again);
        assertEquals("PK   imported plan v1\nv2 typed in WPS\n", box(link));
        saveFromPage(again, link, "plan v3\nv2 typed in WPS\n");
        String p = "<w:p><w:r><w:t xml:space=\"preserve\">%s</w:t></w:r></w:p>";
        assertTrue(Screens.runUntil(() -> part(local, "word/document.xml").contains("<w:body>" + String.format(p + p, "plan v3", "v2 typed in WPS") + "<w:sectPr/>"), 20000));

        KdocActivity emptied = Robolectric.buildActivity(KdocActivity.class, new Intent().putExtra("docId", id)).setup().get();
        saveFromPage(emptied, openInEditor(emptied), "");
        assertTrue(Screens.runUntil(emptied::isFinishing, 20000));
        KdocActivity reopened = Robolectric.buildActivity(KdocActivity.class, new Intent().putExtra("docId", id)).setup().get();
        assertEquals("", box(openInEditor(reopened)));
    }

    /**
     * KD1, KD2, AI5: a PDF as an office suite writes one (each line in its embedded TrueType font, Type0 / Identity-H
     * with a ToUnicode map; Android's fonts, from Robolectric's native runtime) and a Word 97 file open read-only
     * showing their lines, and the file-parse service reads the same text from them.
     */
    @Test
    public void pdfAndDocShowTheirLines() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream c = new PDPageContentStream(doc, page)) {
                c.beginText();
                c.newLineAtOffset(72, 700);
                c.setFont(PDType0Font.load(doc, KdocJobsTest.class.getResourceAsStream("/fonts/DroidSansFallback.ttf"), true), 14);
                c.showText("项目计划书");
                c.newLineAtOffset(0, -20);
                c.setFont(PDType0Font.load(doc, KdocJobsTest.class.getResourceAsStream("/fonts/DroidSans.ttf"), true), 14);
                c.showText("Plan for Q3");
                c.endText();
            }
            doc.save(pdf);
        }
        Object[][] files = {{"计划书.pdf", pdf.toByteArray(), "application/pdf", "项目计划书\nPlan for Q3\n"},
                {"会议纪要.doc", KdocJobsTest.class.getResourceAsStream("/minutes.doc").readAllBytes(), "application/msword",
                        "会议纪要：季度计划\nThe plan for Q3 is ready.\nMüller prüft die Zahlen.\n"}};
        for (Object[] file : files) {
            String link = openInEditor(importFile((String) file[0], (byte[]) file[1]));
            assertEquals(file[3], box(link));
            String parsed = http("http://m.parse-service.example/file/parse/android/1.0.0/extract?mime=" + file[2], "POST", (byte[]) file[1]);
            assertEquals(((String) file[3]).trim(), new org.json.JSONObject(parsed).getJSONObject("data").getString("text"));
        }
    }

    /** KD4 steps: the document opened with the exportType extra asks kdoc.html for the export; the page passes on the editor's answer (its export address). */
    private static KdocActivity export(long id, int type, String js, String answer) throws Exception {
        KdocActivity k = Robolectric.buildActivity(KdocActivity.class, new Intent().putExtra("docId", id).putExtra("exportType", type)).setup().get();
        String link = openInEditor(k);
        JsMessageBridge.getInstance().onMessage("{\"target\":\"LOADED\",\"data\":true}");
        assertTrue(Screens.runUntil(() -> js.equals(shadowOf(k.webView).getLastEvaluatedJavascript()), 5000));
        Matcher base = Pattern.compile("var base = \"([^\"]+)\"").matcher(http(link, "GET", null));
        assertTrue(base.find());
        JsMessageBridge.getInstance().onMessage(answer.replace("BASE", base.group(1)));
        assertTrue(Screens.runUntil(k::isFinishing, 20000));
        assertEquals("转换成功", ShadowToast.getTextOfLatestToast());
        return k;
    }

    /** The bytes of the document of that type saved from the export cached under the source's folder. */
    private static byte[] exported(long id, int type) throws Exception {
        DocDbManager db = DocDbManager.getInstance(RuntimeEnvironment.getApplication());
        String dir = DocPaths.docDirectory(RuntimeEnvironment.getApplication(), type);
        String name = new File(dir + db.findLocalDocById(id).getPath()).listFiles()[0].getName();
        NorsavioLocalDoc doc = db.findLocalDocByNameAndType(name.substring(0, name.lastIndexOf('.')), type);
        assertEquals(db.findLocalDocById(id).getFolderId(), doc.getFolderId());
        return Files.readAllBytes(new File(dir + doc.getPath() + "/" + name).toPath());
    }

    /** KD4: opened with exportType 2 the document is saved as a new PDF document, with exportType 1 as a new picture of its pages. */
    @Test
    public void exportTypesSaveAPdfAndAPicture() throws Exception {
        long id = docId(importDocx());
        export(id, 2, "javascript:NorsavioKdoc.exportPdf()", "{\"target\":\"EXPORTPDF\",\"data\":{\"url\":\"BASE/export.pdf\"}}");
        String pdf = new String(exported(id, 5), StandardCharsets.ISO_8859_1);
        assertTrue(pdf, pdf.startsWith("%PDF-") && pdf.contains("(PK   imported plan v1) Tj"));
        export(id, 1, "javascript:NorsavioKdoc.exportPic(1,1,15)", "{\"target\":\"EXPORTPIC\",\"data\":[{\"url\":\"BASE/export/1.jpg\"}]}");
        byte[] pic = exported(id, 6);
        android.graphics.Bitmap page = android.graphics.BitmapFactory.decodeByteArray(pic, 0, pic.length);
        assertEquals(420, page.getWidth());
        assertEquals(595, page.getHeight());
    }

    /** KD5: the page's 插入图片 input opens (through the WebView's chrome client) the picture menu; the picture picked from the album goes back to the page. */
    @Test
    public void albumPictureGoesToThePage() throws Exception {
        KdocActivity k = importDocx();
        assertTrue(http(openInEditor(k), "GET", null).contains("<label>插入图片 <input id=\"picture\" type=\"file\" accept=\"image/*\"></label>"));
        Uri[][] chosen = new Uri[1][];
        assertTrue(shadowOf(k.webView).getWebChromeClient().onShowFileChooser(k.webView, uris -> chosen[0] = uris, null));
        Screens.runUntil(() -> false, 300);
        AiFixtures.tapText(k, "从相册选择");
        assertEquals(PictureSelectorSupporterActivity.class.getName(), shadowOf(k).getNextStartedActivity().getComponent().getClassName());
        File png = new File(k.getCacheDir(), "photo.png");
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setRealPath(png.getPath());
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(List.of(media)));
        assertArrayEquals(new Uri[]{Uri.fromFile(png)}, chosen[0]);
    }

    /** KD6: the editor page's 退出登录 link (to the top page, whose navigations the WebView checks) clears the WPS cookies and shows the authorize page again. */
    @Test
    public void logoutClearsCookies() throws Exception {
        KdocActivity k = importDocx();
        String link = openInEditor(k);
        CookieManager.getInstance().setCookie("https://kdocs.cn", "wps_sid=abc");
        shadowOf(k.webView).getWebViewClient().onPageFinished(k.webView, "https://kdocs.cn/");
        assertEquals("abc", AppPreferences.getWpsSid(k));
        Matcher logout = Pattern.compile("href=\"([^\"]+)\" target=\"_top\">退出登录<").matcher(http(link, "GET", null));
        assertTrue(logout.find());
        shadowOf(k.webView).getWebViewClient().shouldOverrideUrlLoading(k.webView, logout.group(1));
        assertEquals(null, CookieManager.getInstance().getCookie("https://kdocs.cn"));
        assertEquals(AppPreferences.getAuthorizeUrl(k), shadowOf(k.webView).getLastLoadedUrl());
    }

    /**
     * KH1, KH2: a local docx whose info is not visible (no path in the tree writes such a row) opens
     * from the local list in the handle screen, which tells it cannot be edited here and opens it with another app.
     */
    @Test
    public void handleScreenOffersOtherApps() throws Exception {
        KdocActivity k = importDocx();
        DocDbManager db = DocDbManager.getInstance(k);
        NorsavioLocalDocInfo info = db.findLocalDocInfo(docId(k));
        info.setVisible(false);
        db.daoSession.getNorsavioLocalDocInfoDao().update(info);
        HomeActivity home = DocsFixtures.homeOnDocs();
        home.docFragment.tabLayout.getTabAt(1).select();
        DocsFixtures.row(DocsJobsTest.localList(home), "计划书").findViewById(R.id.rlDocItem).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(KdocHandleActivity.class.getName(), intent.getComponent().getClassName());
        KdocHandleActivity handle = Robolectric.buildActivity(KdocHandleActivity.class, intent).setup().get();
        assertEquals("计划书", ((TextView) handle.findViewById(R.id.tvDocName)).getText().toString());
        assertEquals("文档格式不兼容，选择其他方式操作", ((TextView) handle.findViewById(R.id.tvDocLimit)).getText().toString());
        assertEquals(localFile(docId(k)).getPath(), handle.filePath);
        handle.findViewById(R.id.btnUseOther).performClick();
        Intent chooser = shadowOf(handle).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content", view.getData().getScheme());
    }
}
