package cc.norsavio.aiword;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.image2.AppPrefs;
import cc.norsavio.aiword.activity.AiSlideActivity;
import cc.norsavio.aiword.activity.FolderDocsActivity;
import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.MyWebBrowseActivity;
import cc.norsavio.aiword.activity.RechargeVipActivity;
import cc.norsavio.aiword.activity.SearchTemplateListsActivity;
import cc.norsavio.lib.bean.BannerItemBean;
import cc.norsavio.lib.bean.UpgradeBean;
import cc.norsavio.obslib.utils.DiskLruCacheUtils;
import cc.norsavio.obslib.utils.SharedObsUtils;
import common.AppConstants;
import common.UserSession;
import customer2.CustomerPrefs;
import stubs.server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen jobs of JOBS.md §1-2: H20, H13, H1, H2, H11, H15, HF1, MY1, MY2. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class HomeJobsTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    @Before
    public void services() {
        Screens.bindServices(RuntimeEnvironment.getApplication());
    }

    @After
    public void fresh() {
        AppConstants.upgrade = null;
        Screens.freshProcess();
    }

    private static Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    static HomeActivity home() {
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(Screens.runUntil(() -> a.homeFragment.topBannerAdapter != null, 10000));
        return a;
    }

    /** H20: start-up fetches categories, VIP plans and types, storage tokens, and downloads the chat logo. */
    @Test
    public void startupPrefetchesCatalogueTokensAndLogo() {
        HomeActivity a = home();
        assertTrue(Screens.runUntil(() -> AppPrefs.getCategorys(ctx()) != null && AppPrefs.getVips(ctx()) != null
                && AppPrefs.getPrefs(ctx()).getString("vipTypes", "").contains("13")
                && !SharedObsUtils.getToken(ctx(), "huawei", "data").isEmpty()
                && new File(a.imageDownloadDir).list().length > 0, 10000));
        assertEquals(3, AppPrefs.getCategorys(ctx()).size());
        assertEquals(3, UserSession.categories.size());
        assertEquals(UserSession.vips.size(), AppPrefs.getVips(ctx()).size());
        assertFalse(SharedObsUtils.getToken(ctx(), "aliyun", "data").isEmpty());
        assertTrue(new File(a.imageDownloadDir).list()[0].endsWith(".png"));
    }

    /** HF1: the carousel (group 4) and the feature grid (group 5) are built from the server's banners and cached. */
    @Test
    public void homeShowsServerBannersAndCachesThem() {
        HomeActivity a = home();
        assertEquals(3, a.homeFragment.topBannerAdapter.getRealCount());
        ViewGroup grid = a.homeFragment.bannerItemContainer;
        assertEquals(2, grid.getChildCount());
        BannerItemBean first = (BannerItemBean) ((ViewGroup) grid.getChildAt(0)).getChildAt(0).getTag();
        assertEquals(16, first.getType());
        assertTrue(DiskLruCacheUtils.read(ctx(), "home_data_key").contains("首页功能"));
    }

    /** H13: a maintenance window shows the notice bar instead of any prompt. */
    @Test
    public void maintenanceShowsNotice() {
        AppConstants.upgrade = new Gson().fromJson("{\"repair\":0,\"repairDesc\":\"系统维护中\",\"repairTime\":\"02:00-04:00\"}", UpgradeBean.class);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.repairLayout.getVisibility());
        assertEquals("系统维护中\n02:00-04:00", a.repairText.getText().toString());
        assertFalse(a.upgradeAppView.isShow());
    }

    /** H13: a newer version from the config opens the upgrade popup; its button opens the APK link; forced stays open. */
    @Test
    public void newerVersionOffersUpgrade() {
        AppConstants.versionCode = 1;
        AppPrefs.setVersionOp(ctx(), 2);
        AppConstants.upgrade = new Gson().fromJson("{\"repair\":1,\"mustUp\":1,\"reason\":\"修复问题\\\\n提升速度\","
                + "\"apkUrl\":\"http://m.app.example/download/app.apk\"}", UpgradeBean.class);
        HomeActivity a = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(a.upgradeAppView.isShow());
        assertEquals("修复问题\n提升速度", a.upgradeAppView.reasonView.getText().toString());
        a.upgradeAppView.upgradeButton.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("http://m.app.example/download/app.apk", next.getDataString());
        assertTrue(a.upgradeAppView.isShow());
        // Not forced and no APK link: the store page, and the popup closes.
        AppConstants.upgrade.setMustUp(0);
        AppConstants.upgrade.setApkUrl("");
        a.upgradeAppView.upgradeButton.performClick();
        assertEquals("market://details?id=cc.norsavio.aiword", shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(a.upgradeAppView.isShow());
    }

    /** H1: the bottom tabs show one fragment at a time. */
    @Test
    public void tabsSwitchFragments() {
        HomeActivity a = home();
        a.docTab.performClick();
        Screens.runUntil(() -> a.docFragment.isVisible(), 3000);
        assertTrue(a.docFragment.isVisible());
        assertTrue(a.homeFragment.isHidden());
        assertTrue(a.docTab.isSelected());
        a.myTab.performClick();
        Screens.runUntil(() -> a.myFragment.isVisible(), 3000);
        assertTrue(a.docFragment.isHidden());
        assertFalse(a.homeTab.isSelected());
        a.homeTab.performClick();
        Screens.runUntil(() -> a.homeFragment.isVisible(), 3000);
        assertTrue(a.myFragment.isHidden());
        assertEquals(0, a.currentTab);
    }

    /** H2: one Back warns, a second within 3 s moves the app to the back; after 3 s it warns again. */
    @Test
    public void doubleBackLeaves() {
        HomeActivity a = home();
        a.getOnBackPressedDispatcher().onBackPressed();
        assertEquals("再按一次返回，退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(a).isTaskMovedToBack());
        Screens.runUntil(() -> !a.exitPending, 5000);
        a.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(shadowOf(a).isTaskMovedToBack());
        a.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(shadowOf(a).isTaskMovedToBack());
        assertFalse(a.isFinishing());
    }

    /** H11: Home banners open their target by type (grid taps and carousel items from the server). */
    @Test
    public void homeBannersOpenTargets() {
        HomeActivity a = home();
        assertTrue(Screens.runUntil(() -> UserSession.categories != null, 5000));
        ViewGroup grid = a.homeFragment.bannerItemContainer;
        ((ViewGroup) grid.getChildAt(0)).getChildAt(0).performClick(); // type 16, item 101
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(SearchTemplateListsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("categoryId", 0));
        assertEquals(101, next.getIntExtra("categoryItemId", 0));
        ((ViewGroup) grid.getChildAt(0)).getChildAt(2).performClick(); // type 9, assess page
        assertEquals("http://m.pages.example/m/appassess.html?name=" + a.getString(R.string.app_name),
                shadowOf(a).getNextStartedActivity().getStringExtra("url"));
        String[] carousel = {AiSlideActivity.class.getName(), RechargeVipActivity.class.getName(), SearchTemplateListsActivity.class.getName()};
        for (int i = 0; i < carousel.length; i++) {
            a.homeFragment.OnBannerClick(a.homeFragment.topBannerAdapter.getData(i), i);
            assertEquals(carousel[i], shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }
        // A type without a positive key opens nothing.
        ((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick(); // type 17, key 0
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    /** H11: a folder's banners carry the folder on to the template list. */
    @Test
    public void folderBannerCarriesFolder() {
        FolderDocsActivity f = Robolectric.buildActivity(FolderDocsActivity.class,
                new Intent(ctx(), FolderDocsActivity.class).putExtra("folderId", 7L)).setup().get();
        f.onBannerClick(new Gson().fromJson("{\"type\":17,\"keyId\":3}", BannerItemBean.class));
        Intent next = shadowOf(f).getNextStartedActivity();
        assertEquals(SearchTemplateListsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("categoryId", 0));
        assertEquals(6, next.getIntExtra("editType", 0));
        assertEquals(7L, next.getLongExtra("folderId", 0));
        f.onBannerClick(new Gson().fromJson("{\"type\":1}", BannerItemBean.class));
        assertEquals(RechargeVipActivity.class.getName(), shadowOf(f).getNextStartedActivity().getComponent().getClassName());
    }

    /** H15: a new cloud doc's event brings the Docs tab to its cloud list, which shows the doc. */
    @Test
    public void docEventShowsCloudTab() {
        HomeFixtures.login("事件用户", false);
        HomeActivity a = home();
        a.docTab.performClick();
        assertTrue(Screens.runUntil(() -> a.docFragment.tabLayout != null && a.docFragment.tabLayout.getTabCount() == 2, 5000));
        a.docFragment.tabLayout.getTabAt(1).select();
        Screens.runUntil(() -> false, 300);
        assertEquals(1, a.docFragment.tabLayout.getSelectedTabPosition());
        a.createDocument(1);
        assertTrue(Screens.runUntil(() -> a.docFragment.tabLayout.getSelectedTabPosition() == 0, 5000));
    }

    /** MY1: My tab shows the nickname, the VIP expiry and the unread support message count. */
    @Test
    public void myTabShowsUserVipAndUnread() {
        HomeFixtures.login("会员小明", true);
        // Unread support messages as the chat service stored them (H19).
        CustomerPrefs.setUnreadMsgNum(ctx(), 150);
        HomeActivity a = home();
        a.myTab.performClick();
        assertTrue(Screens.runUntil(() -> a.myFragment.isVisible(), 3000));
        assertEquals("会员小明", a.myFragment.headerView.titleText.getText().toString());
        assertTrue(a.myFragment.vipExpireText.getText().toString().startsWith("会员到期："));
        assertEquals("99+", a.myFragment.unreadBadge.getText().toString());
        assertEquals(View.VISIBLE, a.myFragment.unreadBadge.getVisibility());
        CustomerPrefs.setUnreadMsgNum(ctx(), 0);
        a.myFragment.refreshUnreadCount();
        assertEquals(View.GONE, a.myFragment.unreadBadge.getVisibility());
    }

    /** MY2: About opens the about page with the app and ICP info; logged out, account rows ask to log in. */
    @Test
    public void aboutPageAndLoginReminder() {
        HomeActivity a = home();
        a.myTab.performClick();
        Screens.runUntil(() -> a.myFragment.isVisible(), 3000);
        a.myFragment.aboutText.performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MyWebBrowseActivity.class.getName(), next.getComponent().getClassName());
        String url = next.getStringExtra("url");
        assertTrue(url.startsWith("http://about.example/m/about-app.html?appInfo={"));
        assertTrue(url.contains("&icpInfo={"));
        assertTrue(url.contains(a.getString(R.string.app_name)));
        a.myFragment.rechargeVipLayout.performClick();
        assertTrue(HomeFixtures.dialogText().contains("您未登录，请先登录"));
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
