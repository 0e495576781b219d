package cc.norsavio.aiword;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import app.util.StringEncryptor;
import cc.norsavio.aiword.activity.CustomerOnlineActivity;
import cc.norsavio.aiword.activity.FeedbackActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.MyReportActivity;
import cc.norsavio.aiword.activity.MyWebBrowseActivity;
import common.UserSession;
import customer2.CustomerPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Support jobs of JOBS.md §5-§7: C1, C3, H19, K1, X1, X2, W1, W2. */
public class SupportJobsTest extends JobsTestBase {

    private static String startedUrl(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null || next.getData() == null ? null : next.getData().toString();
    }

    private static File picture(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static LocalMedia media(File f) {
        LocalMedia m = new LocalMedia();
        m.setRealPath(f.getAbsolutePath());
        return m;
    }

    /**
     * C1: the chat page opens the configured chat URL with the user's id once the service says staff is online;
     * the page there has its message box and this user's conversation.
     */
    @Test
    public void chatPageLoadsTheCustomerUrl() throws Exception {
        PayFixtures.login();
        CustomerOnlineActivity chat = Robolectric.buildActivity(CustomerOnlineActivity.class).setup().get();
        assertTrue(Screens.runUntil(() -> shadowOf(chat.webView).getLastLoadedUrl() != null, 15000));
        String url = shadowOf(chat.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://m.support.example/m/customer.html?name=PayUser&uid=" + chat.userId));
        assertEquals(StringEncryptor.encrypt(chat.getPackageName() + UserSession.user.getUnionid()), chat.userId);
        // the page's send button posts the user's message; the staff answers in the service
        chatPost(chat.userId, "user", "我的文档打不开");
        chatPost(chat.userId, "staff", "请把文件发来看看");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String page = new String(c.getInputStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("<textarea id=\"box\">") && page.contains("<button id=\"send\">"));
        assertTrue(page, page.contains("<li class=\"user\">我的文档打不开</li><li class=\"staff\">请把文件发来看看</li>"));
    }

    /** C3: the chat page's file chooser: any file goes through the system picker, pictures through the gallery. */
    @Test
    public void chatFileChooserReturnsThePickedFiles() throws Exception {
        PayFixtures.startApp();
        CustomerOnlineActivity chat = Robolectric.buildActivity(CustomerOnlineActivity.class).setup().get();
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> callback = v -> got[0] = v;
        WebChromeClient chrome = shadowOf(chat.webView).getWebChromeClient();
        chrome.onShowFileChooser(chat.webView, callback, params("*/*"));
        Intent pick = shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri doc = Uri.parse("content://docs/report.pdf");
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(doc, got[0][0]);
        // a picture: the option list, then the gallery; its result goes back to the page
        chrome.onShowFileChooser(chat.webView, callback, params("image/*"));
        chat.onItemSelected(2);
        assertNotNull(shadowOf(chat).getNextStartedActivity());
        File photo = picture("chat.png");
        chat.mediaCallback.onResult(new ArrayList<>(Arrays.asList(media(photo))));
        assertEquals(Uri.fromFile(photo), got[0][0]);
    }

    private static WebChromeClient.FileChooserParams params(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
        };
    }

    /** A message posted to the chat service: the user's from the chat page, the staff's (an outside party, like the pay notice). */
    private static void chatPost(String uid, String from, String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://api.customer.example/customer/v1/messages").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("uid=" + URLEncoder.encode(uid, "UTF-8") + "&from=" + from + "&content=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    /** H19: a staff message arriving while the user is in the chat shows, after leaving it, on Home's top and counts as unread on the My tab. */
    @Test
    public void supportMessageShowsOnTopAndCounts() throws Exception {
        PayFixtures.login();
        ActivityController<HomeActivity> homeScreen = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeScreen.get();
        home.findViewById(R.id.btnMy).performClick();
        assertTrue(Screens.runUntil(() -> home.findViewById(R.id.rlCustomer) != null, 5000));
        home.findViewById(R.id.rlCustomer).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        homeScreen.pause().stop();
        ActivityController<CustomerOnlineActivity> chat = Robolectric.buildActivity(CustomerOnlineActivity.class, next).setup();
        chatPost(chat.get().userId, "staff", "您好，请问有什么可以帮您？");
        chat.pause().stop().destroy();
        homeScreen.restart().resume();
        assertTrue(Screens.runUntil(() -> CustomerPrefs.getUnreadMsgNum(home) == 1, 20000));
        TextView badge = home.findViewById(R.id.tvCustomerMsgNum);
        assertTrue(Screens.runUntil(() -> "1".contentEquals(badge.getText()) && badge.getVisibility() == View.VISIBLE, 5000));
        assertEquals("您好，请问有什么可以帮您？", home.topMsgView.contentView.getText().toString());
    }

    /** K1: feedback needs a phone and content; a complete one is accepted by the server and the screen closes. */
    @Test
    public void feedbackNeedsContentAndIsSent() {
        PayFixtures.login();
        FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) fb.findViewById(R.id.etContact)).setText("13800138000");
        fb.findViewById(R.id.btnSumbit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) fb.findViewById(R.id.etDesc)).setText("导出的PDF缺少页码");
        assertEquals("10/150", ((TextView) fb.findViewById(R.id.tvDescWordNum)).getText().toString());
        fb.findViewById(R.id.btnSumbit).performClick();
        assertTrue(Screens.runUntil(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(Screens.runUntil(fb::isFinishing, 2000));
    }

    /** X1: a report with contact and two pictures uploads them to OSS and is received; a bad phone is refused. */
    @Test
    @Config(shadows = Screens.NumericHosts.class)
    public void reportUploadsPicturesAndIsReceived() throws Exception {
        PayFixtures.startApp();
        Screens.androidHostnameVerifier();
        MyReportActivity report = Robolectric.buildActivity(MyReportActivity.class).setup().get();
        report.resultCallback.onResult(new ArrayList<>(Arrays.asList(media(picture("r1.png")), media(picture("r2.png")))));
        report.descEdit.setText("模板里有违规内容");
        report.contactEdit.setText("张三");
        report.contactNoEdit.setText("12345");
        report.submitButton.performClick();
        assertEquals("联系号码格式错误", ShadowToast.getTextOfLatestToast());
        report.contactNoEdit.setText("13800138000");
        report.submitButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), Screens.runUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(String.valueOf(ShadowToast.shownToastCount()), report.isFinishing());
        assertEquals(2, report.uploadedUrls.size());
        for (String url : report.uploadedUrls.values()) assertTrue(url, url.startsWith("http") && url.contains("/" + report.getPackageName() + "/"));
    }

    /** X1: after the report request fails, the next tap sends it with the pictures already uploaded. */
    @Test
    @Config(shadows = Screens.NumericHosts.class)
    public void reportIsResentAfterAFailedRequest() throws Exception {
        PayFixtures.startApp();
        Screens.androidHostnameVerifier();
        MyReportActivity report = Robolectric.buildActivity(MyReportActivity.class).setup().get();
        report.resultCallback.onResult(new ArrayList<>(Arrays.asList(media(picture("r3.png")))));
        report.descEdit.setText(" ");
        report.contactEdit.setText("张三");
        report.contactNoEdit.setText("13800138000");
        report.submitButton.performClick();
        assertTrue(Screens.runUntil(() -> "提交失败，请重试！".equals(ShadowToast.getTextOfLatestToast()), 30000));
        report.descEdit.setText("模板里有违规内容");
        report.submitButton.performClick();
        assertTrue(Screens.runUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()), 30000));
    }

    /** X2: the add tile opens the gallery; a third picture hides it; clearing one deletes its file and shifts the rest. */
    @Test
    public void reportPicturesArePickedAndRemoved() throws Exception {
        MyReportActivity report = Robolectric.buildActivity(MyReportActivity.class).setup().get();
        report.addPictureLayout.performClick();
        assertNotNull(shadowOf(report).getNextStartedActivity());
        File one = picture("p1.png"), two = picture("p2.png"), three = picture("p3.png");
        report.resultCallback.onResult(new ArrayList<>(Arrays.asList(media(one), media(two), media(three), media(picture("p4.png")))));
        assertEquals(3, report.selectedPaths.size());
        assertEquals(View.GONE, report.uploadPictureLayout.getVisibility());
        report.imageOneClear.performClick();
        assertFalse(one.exists());
        assertEquals(Arrays.asList(two.getAbsolutePath(), three.getAbsolutePath()), report.selectedPaths);
        assertEquals(View.GONE, report.imageThreeLayout.getVisibility());
        assertEquals(View.VISIBLE, report.uploadPictureLayout.getVisibility());
    }

    /** X2: clearing a photo picked from the gallery takes it out of the report and leaves it on the device. */
    @Test
    public void clearedGalleryPhotoStaysOnTheDevice() throws Exception {
        MyReportActivity report = Robolectric.buildActivity(MyReportActivity.class).setup().get();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "IMG_0001.png");
        photo.getParentFile().mkdirs();
        assertTrue(picture("g1.png").renameTo(photo));
        report.resultCallback.onResult(new ArrayList<>(Arrays.asList(media(photo))));
        report.imageOneClear.performClick();
        assertTrue(report.selectedPaths.isEmpty());
        assertTrue(photo.exists());
    }

    /** W1: the web page loads its url; customer:// opens the chat, tel:, document and store links go to other apps. */
    @Test
    public void webPageHandsSpecialLinksOn() throws Exception {
        PayFixtures.startApp();
        Intent intent = new Intent().putExtra("url", "http://m.vendor.example/m/app/protocol.html");
        MyWebBrowseActivity web = Robolectric.buildActivity(MyWebBrowseActivity.class, intent).setup().get();
        assertEquals("http://m.vendor.example/m/app/protocol.html", shadowOf(web.webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "customer://open"));
        assertEquals(CustomerOnlineActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "tel:4001234567"));
        assertEquals("tel:4001234567", startedUrl(web));
        assertTrue(client.shouldOverrideUrlLoading(web.webView, "https://files.example/guide.pdf"));
        assertEquals("https://files.example/guide.pdf", startedUrl(web));
        // the rating page's 去评分 opens this app's store listing
        String rate = new String(new URL("http://m.pages.example/m/appassess.html?name=AI").openStream().readAllBytes(), "UTF-8");
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=\"(market:[^\"]+)\">去评分").matcher(rate);
        assertTrue(rate, link.find() && client.shouldOverrideUrlLoading(web.webView, link.group(1)));
        assertEquals("market://details?id=" + web.getPackageName(), startedUrl(web));
    }

    /** W2: an aippt/aitools promo opens the store listing of its id; a link to this app itself is ignored. */
    @Test
    public void promoLinksOpenTheStore() {
        MyWebBrowseActivity web = Robolectric.buildActivity(MyWebBrowseActivity.class, new Intent()).setup().get();
        WebViewClient client = shadowOf(web.webView).getWebViewClient();
        client.shouldOverrideUrlLoading(web.webView, "https://aippt.example/get?from=a&id=com.example.ppt");
        assertEquals("market://details?id=com.example.ppt", startedUrl(web));
        client.shouldOverrideUrlLoading(web.webView, "https://aitools.example/get?id=" + web.getPackageName());
        assertNull(shadowOf(web).getNextStartedActivity());
        CustomerOnlineActivity chat = Robolectric.buildActivity(CustomerOnlineActivity.class).setup().get();
        shadowOf(chat.webView).getWebViewClient().shouldOverrideUrlLoading(chat.webView, "https://aitools.example/x?id=com.example.tools");
        assertEquals("market://details?id=com.example.tools", startedUrl(chat));
    }

    /** W1: a WeChat link on a phone without WeChat is passed over; the page stays open. */
    @Test
    public void chatAppLinkWithoutTheAppKeepsThePage() {
        MyWebBrowseActivity web = Robolectric.buildActivity(MyWebBrowseActivity.class, new Intent()).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebResourceRequest link = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("weixin://dl/business/?t=support"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, link));
        assertFalse(web.isFinishing());
    }

    /** C1: with the service's status out of reach the chat page still opens the chat URL. */
    @Test
    public void chatPageLoadsWhenTheStatusRequestFails() throws Exception {
        PayFixtures.login();
        CustomerPrefs.setBaseUrl(RuntimeEnvironment.getApplication(), "https://offline.customer.example/");
        CustomerOnlineActivity chat = Robolectric.buildActivity(CustomerOnlineActivity.class).setup().get();
        assertTrue(Screens.runUntil(() -> shadowOf(chat.webView).getLastLoadedUrl() != null, 15000));
        String url = shadowOf(chat.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://m.support.example/m/customer.html?name=PayUser&uid=" + chat.userId));
    }

    /** H19: a top message that the user presses and whose press is then cancelled (a swipe) still closes by itself. */
    @Test
    public void topMessageClosesAfterCancelledPress() {
        PayFixtures.login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.showTopMessage("您好，请问有什么可以帮您？");
        assertTrue(Screens.runUntil(home.topMsgView::isShow, 5000));
        home.topMsgView.msgCard.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        home.topMsgView.msgCard.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertTrue(Screens.runUntil(home.topMsgView::isDismiss, 15000));
    }
}
