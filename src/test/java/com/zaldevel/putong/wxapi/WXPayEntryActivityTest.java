/*
 * Feeds WeChat pay responses to the pay entry activity and checks that the user rank kept in the
 * app config follows the stub server, not the response's error code. A cancel or a communication
 * error leaves rank "1". An ERR_OK with no paid order also leaves rank "1". After server.markPaid,
 * the same ERR_OK ends in rank "2", which shows both in the server account and in the VIP badge on
 * MainActivity's own tab.
 */
package com.zaldevel.putong.wxapi;

import static com.zaldevel.putong.BuyMemberActivityTest.signIn;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.MainActivity;
import com.zaldevel.putong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private final PutongServer server = AppHarness.server();

    /**
     * Builds a fresh entry activity for each response and asserts that it finishes, whatever the
     * error code is.
     */
    private static void payResult(int errCode) {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
    }

    /**
     * Reads the rank from the config stored in the application object, which the pay result path
     * updates.
     */
    private static String rank() { return BaseApplication.getInstance().GetBaseAppConfig().getUserRank(); }

    @Test
    public void payResultTakesTheRankFromTheServer() {
        String id = signIn("qq-member-wxpay");
        payResult(PayResp.ErrCode.ERR_USER_CANCEL);
        payResult(PayResp.ErrCode.ERR_COMM);
        assertEquals("1", rank());

        payResult(PayResp.ErrCode.ERR_OK); // reported paid, but no paid order: the server's rank stands
        AppHarness.await(() -> rank().equals("1"));

        server.markPaid(id);
        payResult(PayResp.ErrCode.ERR_OK);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbTabMyself).performClick();
        ImageView vip = main.findViewById(R.id.ivVip);
        // The badge is matched by the resource its drawable was created from, so the wait lasts
        // until the tab has loaded the account and set profile_img_vip.
        AppHarness.await(() -> shadowOf(vip.getDrawable()).getCreatedFromResId() == com.zaldevel.utils.R.drawable.profile_img_vip);
        assertEquals("2", server.account(id).get("UserRank"));
    }
}
