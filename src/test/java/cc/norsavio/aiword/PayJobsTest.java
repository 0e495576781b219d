package cc.norsavio.aiword;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cc.norsavio.aiword.activity.HomeActivity;
import cc.norsavio.aiword.activity.MyWebBrowseActivity;
import cc.norsavio.aiword.activity.MyWebPayActivity;
import cc.norsavio.aiword.activity.OrderPayActivity;
import cc.norsavio.aiword.activity.RechargeVipActivity;
import common.UserSession;
import stubs.server.TestPayments;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** VIP, order and pay jobs of JOBS.md §4: V1-V3, H12, Y1, O1-O4, H17. */
public class PayJobsTest extends JobsTestBase {
    private static final String VIP_PAGE = "file:///android_asset/vip.html";

    private static ActivityController<RechargeVipActivity> openVip(Intent intent) {
        ActivityController<RechargeVipActivity> c = Robolectric.buildActivity(RechargeVipActivity.class, intent).setup();
        WebView web = c.get().webView;
        assertEquals(VIP_PAGE, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, VIP_PAGE);
        return c;
    }

    /** V3 + Y1: GOPAY with Alipay creates the order and opens its H5 cashier page; returns the pay screen. */
    private static ActivityController<MyWebPayActivity> buy(RechargeVipActivity vip, int vipId) {
        vip.onMessage("{\"target\":\"GOPAY\",\"data\":{\"payWay\":\"ali\",\"vipId\":" + vipId + "}}");
        assertTrue(Screens.runUntil(() -> shadowOf(vip).peekNextStartedActivity() != null, 15000));
        return PayFixtures.nextScreen(vip, MyWebPayActivity.class);
    }

    /** Back from the cashier: the confirm popup asks whether the payment is done. */
    private static void comeBack(ActivityController<RechargeVipActivity> c) {
        c.pause().resume();
        Screens.runUntil(() -> false, 300);
    }

    /** V1: the VIP page gets the server's monthly plans (long plans hidden) once vip.html has loaded. */
    @Test
    public void vipPlansArePushedToThePage() {
        PayFixtures.login();
        WebView web = openVip(new Intent()).get().webView;
        assertTrue(Screens.runUntil(() -> shadowOf(web).getLastEvaluatedJavascript() != null, 15000));
        String js = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("javascript:Vip.setData('") && js.contains("PayUser"));
        assertTrue(js, js.contains("月度会员") && js.contains("年度会员"));
        // the lifetime plan (over 30 years) is listed only when the stored config allows long plans
        assertEquals(app.image2.AppPrefs.isLongVip(RuntimeEnvironment.getApplication()), js.contains("永久会员"));
    }

    /** V2: the page's agreement links open the web page with the privacy, user and VIP agreements. */
    @Test
    public void agreementsOpenTheirPages() {
        RechargeVipActivity vip = openVip(new Intent()).get();
        String[][] cases = {{"PRIVACY", "/privacy.html"}, {"AGREE", "/protocol.html"}, {"VIPAGREE", "/vip-protocol.html"}};
        for (String[] c : cases) {
            vip.onMessage("{\"target\":\"" + c[0] + "\"}");
            Intent next = shadowOf(vip).getNextStartedActivity();
            assertEquals(MyWebBrowseActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(next.getStringExtra("url").contains(c[1]));
        }
    }

    /**
     * V3, Y1, O4: buying a plan creates an order and opens its cashier page, whose 去支付 hands the order to the
     * wallet; back from it the pay screen closes, and the unpaid order leaves the user a non-member.
     */
    @Test
    public void buyingAPlanStaysUnpaid() throws Exception {
        PayFixtures.login();
        ActivityController<RechargeVipActivity> c = openVip(new Intent());
        RechargeVipActivity vip = c.get();
        ActivityController<MyWebPayActivity> payScreen = buy(vip, 1);
        MyWebPayActivity pay = payScreen.get();
        String cashier = "http://pay.app.example/m/cashier.html?way=ali&no=" + vip.orderCreate.getData().getNo();
        assertEquals(cashier, shadowOf(pay.webView).getLastLoadedUrl());
        String page = new String(new URL(cashier).openStream().readAllBytes(), "UTF-8");
        Matcher link = Pattern.compile("<a id=\"pay\" href=\"([^\"]+)\">去支付</a>").matcher(page);
        assertTrue(page, link.find() && link.group(1).startsWith("alipays://"));
        assertTrue(shadowOf(pay.webView).getWebViewClient().shouldOverrideUrlLoading(pay.webView, link.group(1)));
        assertEquals(link.group(1), shadowOf(pay).getNextStartedActivity().getDataString());
        payScreen.pause().resume();
        assertTrue(Screens.runUntil(pay::isFinishing, 2000));
        comeBack(c);
        assertTrue(PayFixtures.clickInDialog("支付已完成"));
        assertTrue(Screens.runUntil(() -> "未支付，请重新支付！".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(UserSession.user.getVips() == null || UserSession.user.getVips().isEmpty());
    }

    /** O4: after the provider's notice (markPaid) the return check stores the plan and the My tab shows the expiry. */
    @Test
    public void paidOrderShowsExpiryOnMyTab() {
        PayFixtures.login();
        ActivityController<RechargeVipActivity> c = openVip(new Intent());
        buy(c.get(), 2);
        assertTrue(TestPayments.markPaid(c.get().orderCreate.getData().getNo()));
        comeBack(c);
        assertTrue(PayFixtures.clickInDialog("支付已完成"));
        assertTrue(Screens.runUntil(() -> "支付成功".equals(ShadowToast.getTextOfLatestToast()), 15000));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btnMy).performClick();
        Screens.runUntil(() -> false, 300);
        TextView expiry = home.findViewById(R.id.tvMyVipEndTime);
        assertTrue(expiry.getText().toString(), expiry.getText().toString().startsWith("会员到期："));
    }

    /** H17: an unpaid result posts OrderQueryEvent; Home checks the order again and takes the plan once it is paid. */
    @Test
    public void homeRechecksAnUnpaidOrder() {
        PayFixtures.login();
        Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<RechargeVipActivity> c = openVip(new Intent());
        buy(c.get(), 1);
        comeBack(c);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        assertTrue(Screens.runUntil(() -> c.get().orderQuery != null, 15000));
        assertEquals(0, c.get().orderQuery.getData().getStatus());
        assertTrue(TestPayments.markPaid(c.get().orderQuery.getData().getNo()));
        assertTrue(Screens.runUntil(() -> UserSession.user.getVips() != null && !UserSession.user.getVips().isEmpty(), 15000));
    }

    /** H12: the non-member notice's "join VIP" opens the VIP page with the caller's source. */
    @Test
    public void joinVipFromNoticeCarriesSource() {
        PayFixtures.login();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.openFileChooser();
        Screens.runUntil(() -> false, 200);
        assertTrue(PayFixtures.clickInDialog("加入会员"));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(RechargeVipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("ID", next.getStringExtra("source"));
        RechargeVipActivity vip = openVip(next).get();
        assertEquals("ID", vip.source);
    }

    /** O1, O2, O3: the order screen shows the order of its extras, switches the channel and pays it by H5. */
    @Test
    public void orderScreenShowsAndPaysTheOrder() {
        PayFixtures.login();
        RechargeVipActivity vip = openVip(new Intent()).get();
        buy(vip, 1);
        Intent intent = new Intent().putExtra("id", vip.orderCreate.getData().getId()).putExtra("no", vip.orderCreate.getData().getNo());
        OrderPayActivity order = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        TextView no = order.findViewById(R.id.tvNo);
        assertTrue(Screens.runUntil(() -> vip.orderCreate.getData().getNo().contentEquals(no.getText()), 15000));
        assertEquals("月度会员", ((TextView) order.findViewById(R.id.tvTitle)).getText().toString());
        order.findViewById(R.id.rlWeixinSelect).performClick();
        assertEquals("wx", order.payType);
        order.findViewById(R.id.rlAlipaySelect).performClick();
        order.findViewById(R.id.btnPay).performClick();
        assertTrue(Screens.runUntil(() -> shadowOf(order).peekNextStartedActivity() != null, 15000));
        MyWebPayActivity pay = PayFixtures.next(order, MyWebPayActivity.class);
        assertTrue(shadowOf(pay.webView).getLastLoadedUrl().contains("/m/cashier.html?way=ali"));
    }
}
