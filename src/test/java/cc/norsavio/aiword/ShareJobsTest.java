package cc.norsavio.aiword;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.dingtalk.share.ddsharemodule.message.SendAuth;
import com.lxj.xpopup.XPopup;

import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.RechargeVipActivity;
import cc.norsavio.aiword.activity.SearchDocActivity;
import cc.norsavio.aiword.ddshare.DDShareActivity;
import cc.norsavio.sharelib.view.ShareLinkView;
import model.ShareData;

import static cc.norsavio.aiword.DocsFixtures.idle;
import static cc.norsavio.aiword.DocsFixtures.menu;
import static cc.norsavio.aiword.DocsFixtures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing jobs of JOBS.md §15: SH1–SH3. */
public class ShareJobsTest extends JobsTestBase {

    /** SH1 (gate): a non-member sharing a doc gets the VIP notice, whose button opens the VIP screen. */
    @Test
    public void nonMemberGetsVipNotice() {
        DocsFixtures.login();
        HomeActivity home = DocsFixtures.homeOnDocs();
        long doc = DocsFixtures.newNote(home, home.docFragment.homeFab);
        menu(DocsJobsTest.cloudList(home), DocsFixtures.db().findDocById(doc).getPath(), "分享");
        assertNotNull(DocsFixtures.find(DocsFixtures.popup(), v -> v instanceof android.widget.TextView
                && "此功能会员用户独享使用".equals(((android.widget.TextView) v).getText().toString())));
        DocsFixtures.tapView(R.id.btnOpenVip);
        assertEquals(RechargeVipActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** SH1: a member shares an imported file to an installed app (ACTION_SEND with the file) or "more". */
    @Test
    public void memberSharesDocFile() throws Exception {
        ResolveInfo wx = new ResolveInfo();
        wx.activityInfo = new ActivityInfo();
        wx.activityInfo.packageName = "com.tencent.mm";
        wx.activityInfo.name = "com.tencent.mm.ui.tools.ShareImgUI";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("application/*"), wx);
        DocsFixtures.becomeMember(DocsFixtures.login());
        HomeActivity home = DocsFixtures.homeOnDocs();
        DocsFixtures.importFile(home, "标书.docx", "docx");
        home.docFragment.tabLayout.getTabAt(1).select();
        menu(DocsJobsTest.localList(home), "标书", "分享");
        tap("微信");
        Intent send = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getComponent().getPackageName());
        String stream = send.getParcelableExtra(Intent.EXTRA_STREAM).toString();
        assertTrue(stream, stream.startsWith("content://cc.norsavio.aiword.fileprovider/") && stream.endsWith(".DOCX"));

        menu(DocsJobsTest.localList(home), "标书", "分享");
        tap("更多");
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_VIEW, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    static ShareLinkView showLink(Activity host) {
        ShareLinkView view = new ShareLinkView(host);
        view.setupShare("wx-app", "qq-app", "dd-app", "示例应用", false, null);
        ShareData data = new ShareData();
        data.setTitle("季度报告");
        data.setUrl("https://m.pages.example/s/1");
        data.setDescription("报告摘要");
        view.setShareData(data);
        new XPopup.Builder(host).asCustom(view).show();
        idle(200);
        return view;
    }

    /** SH2: the link panel (no caller in the tree) sends the link through the system chooser; QQ and DingTalk report they are missing. */
    @Test
    public void shareLinkPanel() {
        Activity host = Robolectric.buildActivity(SearchDocActivity.class).setup().get();
        showLink(host);
        tap("QQ");
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        showLink(host);
        tap("钉钉");
        assertEquals("未安装钉钉", ShadowToast.getTextOfLatestToast());
        showLink(host);
        tap("更多");
        Intent chooser = shadowOf(host).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://m.pages.example/s/1《欢迎使用示例应用》，点击链接浏览☞ 季度报告", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** SH3: DingTalk's answer closes its callback screen. */
    @Test
    public void dingTalkAnswerClosesScreen() {
        DDShareActivity dd = Robolectric.buildActivity(DDShareActivity.class).setup().get();
        dd.onResp(new SendAuth.Resp());
        assertTrue(dd.isFinishing());
    }

    /** SH2: with the QQ id missing the link panel keeps no platform ids; DingTalk still reports it is missing. */
    @Test
    public void shareLinkPanelWithoutQqId() {
        Activity host = Robolectric.buildActivity(SearchDocActivity.class).setup().get();
        ShareLinkView view = new ShareLinkView(host);
        view.setupShare("wx-app", "", "dd-app", "示例应用", false, null);
        ShareData data = new ShareData();
        data.setTitle("季度报告");
        data.setUrl("https://m.pages.example/s/1");
        view.setShareData(data);
        new XPopup.Builder(host).asCustom(view).show();
        idle(200);
        tap("钉钉");
        assertEquals("未安装钉钉", ShadowToast.getTextOfLatestToast());
    }
}
