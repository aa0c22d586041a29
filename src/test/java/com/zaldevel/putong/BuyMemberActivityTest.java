/*
 * Walks BuyMemberActivity through three paths against the harness server. Lifetime membership is
 * bought from the Me tab with Alipay and then WeChat. Membership is tried with points. A question
 * bank is opened from a zhappurl link, first signed out and then signed in. Payment outcomes are
 * observed by wrapping the activity's result handler, by reading the WeChat SDK's log, and through
 * the orders and accounts the server records.
 */
package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.PutongServer;
import ui.dialog.Dialog_ShopPay;

@RunWith(RobolectricTestRunner.class)
public class BuyMemberActivityTest {
    private final PutongServer server = AppHarness.server();

    /** Signs in through LoginActivity: the seeded password account (SysID 100002), or a new QQ account of that id. */
    public static String signIn(String qqId) {
        // A static caller gets no field initializer, so the server, and with it app.homepage, is
        // started here before SignIn runs.
        AppHarness.server();
        // Null picks the seeded password account. Any other id signs in by QQ with the nickname 学员
        // plus the id.
        if (qqId == null) SignIn.password("13800000000", "putong123");
        else SignIn.qq(qqId, "学员" + qqId);
        return BaseApplication.getInstance().GetBaseAppConfig().getSysID();
    }

    /** The next activity of that class started (skipping others). */
    public static Intent started(Activity a, Class<?> cls) {
        // Each getNextStartedActivity call removes that intent from the queue, so skipped starts
        // are gone for later checks. An empty queue gives null and ends in the AssertionError.
        for (Intent it; (it = shadowOf(a).getNextStartedActivity()) != null; )
            if (it.getComponent() != null && it.getComponent().getClassName().equals(cls.getName())) return it;
        throw new AssertionError("not started: " + cls.getName());
    }

    /** The served WeChat OpenSDK turned the PayReq away: no WeChat app here. */
    public static boolean weChatMissing() {
        // With no WeChat app present, the OpenSDK logs a line starting "sendReq failed" under this
        // tag, and that line is the only sign available here.
        return ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq failed"));
    }

    @Test
    public void membershipFromMeTabEndsUnpaid() {
        // Null selects the password account, whose SysID is 100002.
        assertEquals("100002", signIn(null));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbTabMyself).performClick();
        main.findViewById(R.id.tvMemberCenter).performClick();
        Intent it = started(main, BuyMemberActivity.class);
        // The Me tab passes LibraryId 0, the same id the next test opens this screen with.
        assertEquals("0", it.getStringExtra("LibraryId"));
        BuyMemberActivity buy = Robolectric.buildActivity(BuyMemberActivity.class, it).setup().get();
        TextView remark = buy.findViewById(R.id.tvRemark);
        // The remark is filled from the server's answer, so the test waits for the ￥20.0 price
        // line before buying.
        AppHarness.await(() -> remark.getText().toString().equals("【终身会员】 限时 特价￥20.0元，原价200元"));

        int[] alipay = {-1};
        // The original handler is kept so the wrapper can record the what code and still pass the
        // message on, leaving the activity's reaction intact.
        Handler result = buy.mResultPayHandler;
        buy.mResultPayHandler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message m) { alipay[0] = m.what; result.handleMessage(m); }
        };
        // The count before buying indexes the new orders: Alipay's lands at orders and WeChat's at
        // orders + 1.
        int orders = server.records("order").size();
        buy.findViewById(R.id.btnBuy).performClick();
        // popupWin is static, so the newest payment popup is reached through the class.
        Dialog_ShopPay.popupWin.mMenuView.findViewById(R.id.layoutZfb).performClick();
        AppHarness.await(() -> alipay[0] != -1);
        assertEquals(0, alipay[0]); // Alipay came back unpaid
        // The order price matches the 20.0 shown in the remark.
        assertEquals("20.0", server.records("order").get(orders).get("Price"));

        buy.findViewById(R.id.btnBuy).performClick();
        Dialog_ShopPay.popupWin.mMenuView.findViewById(R.id.layoutWx).performClick();
        AppHarness.await(BuyMemberActivityTest::weChatMissing);
        // Even though WeChat could not be reached, the activity finishes, the order carries
        // memberno 100002, and the server and the app config both hold UserRank 1.
        assertTrue(buy.isFinishing());
        assertEquals("100002", server.records("order").get(orders + 1).get("memberno"));
        assertEquals("1", server.account("100002").get("UserRank"));
        assertEquals("1", BaseApplication.getInstance().GetBaseAppConfig().getUserRank());
    }

    @Test
    public void pointsDoNotBuyMembership() {
        // System.nanoTime makes an unused QQ id, so each run signs in a new account.
        String id = signIn("qq-points-" + System.nanoTime());
        // A cost of 0 makes any balance enough. The old value is restored in finally so later
        // tests see the server content unchanged.
        String cost = server.content("library.0.cost", "0"); // the points are enough
        try {
            Intent it = new Intent().putExtra("LibraryId", "0");
            BuyMemberActivity buy = Robolectric.buildActivity(BuyMemberActivity.class, it).setup().get();
            // The wait ends when tvBuylibrary's tag reads 0, the LibraryId passed in.
            AppHarness.await(() -> "0".equals(buy.findViewById(R.id.tvBuylibrary).getTag()));
            buy.findViewById(R.id.ckbBuyMember).performClick(); // unticked: pay with points
            buy.findViewById(R.id.btnBuy).performClick();
            AppHarness.await(() -> "购买失败！".equals(ShadowToast.getTextOfLatestToast()));
            // The failed purchase leaves this account's UserRank at 1.
            assertEquals("1", server.account(id).get("UserRank"));
        } finally {
            server.content("library.0.cost", cost);
        }
    }

    @Test
    public void questionBankNeedsSignInAndPoints() {
        // The manifest must route this scheme and host to BuyMemberActivity; pid 1 is the bank
        // titled 声调题库 below.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://putong_buymember.com?pid=1"));
        assertEquals(BuyMemberActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        BuyMemberActivity signedOut = Robolectric.buildActivity(BuyMemberActivity.class, link).setup().get();
        // Signed out, the screen starts LoginActivity; started throws if it did not.
        started(signedOut, LoginActivity.class);

        signIn(null);
        BuyMemberActivity buy = Robolectric.buildActivity(BuyMemberActivity.class, link).setup().get();
        TextView title = buy.findViewById(R.id.tvLibraryTitle);
        AppHarness.await(() -> title.getText().toString().equals("声调题库"));
        // The account has 0 points against a bank costing 500, so the buy click only shows a
        // toast.
        assertEquals("您有0积分", ((TextView) buy.findViewById(R.id.tvSurplus)).getText().toString());
        assertEquals("选择的题库需要500积分", ((TextView) buy.findViewById(R.id.tvBuylibrary)).getText().toString());
        buy.findViewById(R.id.btnBuy).performClick();
        assertEquals("你的积分太少，不能购买该题库！", ShadowToast.getTextOfLatestToast());
    }
}
