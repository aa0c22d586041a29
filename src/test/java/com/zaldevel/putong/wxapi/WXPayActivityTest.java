/*
 * Drives the payment screen opened by a zhappurl deep link. The link's title and price fill the
 * screen. A WeChat pay tap while signed out leads through a dialog to LoginActivity. Once signed
 * in, both the WeChat and the Alipay buttons post orders to the stub server. The Alipay result is
 * seen by wrapping the activity's setZfbpayHandler, and an unchanged count of pay records shows
 * that no payment was confirmed. The helpers started, signIn and weChatMissing come from
 * BuyMemberActivityTest.
 */
package com.zaldevel.putong.wxapi;

import static com.zaldevel.putong.BuyMemberActivityTest.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.LoginActivity;
import com.zaldevel.putong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
public class WXPayActivityTest {
    private final PutongServer server = AppHarness.server();

    @Test
    public void payForItemNeedsSignInAndEndsUnpaid() {
        // The link's price=1990 shows as "￥19元" on screen and is posted as "19.90" in the Alipay
        // order, as the assertions below check.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("zhappurl://putong_wxpay.com?paytype=2&reateid=1&title=" + Uri.encode("音频教程词语练习") + "&price=1990"));
        // resolveActivity proves that the manifest routes this scheme and host to WXPayActivity,
        // not only that the activity can be built from the intent.
        assertEquals(WXPayActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        WXPayActivity pay = Robolectric.buildActivity(WXPayActivity.class, link).setup().get();
        assertEquals("购买音频教程", ((TextView) pay.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("￥19元", ((TextView) pay.findViewById(R.id.tvPrice)).getText().toString());
        pay.findViewById(R.id.btnWxPay).performClick();
        // The confirm button of the SweetAlert dialog raised by the first tap is what leads to
        // LoginActivity.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        started(pay, LoginActivity.class);

        signIn(null);
        // Counts are taken before the tap so that new records can be found by index: the order
        // this tap posts is at position orders.
        int orders = server.records("order").size(), pays = server.records("pay").size();
        pay.findViewById(R.id.btnWxPay).performClick();
        // Under Robolectric the WeChat app is not installed, so the wait ends when weChatMissing
        // holds, after the order has been posted.
        AppHarness.await(com.zaldevel.putong.BuyMemberActivityTest::weChatMissing);
        Map<String, String> order = server.records("order").get(orders);
        assertEquals("100002", order.get("memberno"));
        assertEquals("音频教程词语练习", order.get("title"));

        int[] alipay = {-1};
        // The original handler is kept so that the wrapper can record m.what and then let the
        // activity handle the message as before.
        Handler result = pay.setZfbpayHandler;
        pay.setZfbpayHandler = new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message m) { alipay[0] = m.what; result.handleMessage(m); }
        };
        pay.findViewById(R.id.btnZfbPay).performClick();
        AppHarness.await(() -> alipay[0] != -1);
        assertEquals(0, alipay[0]); // Alipay came back unpaid: Pay/setZfbPayAll is not asked
        // The index is orders + 1 because the WeChat tap already added the order at index orders.
        assertEquals("19.90", server.records("order").get(orders + 1).get("Price"));
        assertEquals(pays, server.records("pay").size());
    }
}
