/*
 * Drives sign-in end to end against the server from AppHarness.server(). It covers a password
 * sign-in reached from the Me tab's login popup, a WeChat sign-in that registers a new id and then
 * reuses it, and two QQ cases. Each step taps real views and reads the outcome from ShadowToast,
 * the started intents and BaseApplication's config. Asynchronous results are polled with
 * AppHarness.await, and server record counts are taken before an action so only new requests
 * count.
 */
package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;

import cn.sharesdk.framework.ShareSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.PutongServer;
import ui.dialog.Dialog_OpenLogin;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final PutongServer server = AppHarness.server();

    @Test
    public void passwordSignInFromMeTab() {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        // MainActivity's setup queues its own launches; clearing them makes the next started
        // activity the one the login popup opens.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rbTabMyself).performClick();
        main.findViewById(R.id.tvLogin).performClick();
        // The popup is reached through Dialog_OpenLogin's static popupWin field, so it must
        // already be showing from the tap above.
        Dialog_OpenLogin.popupWin.mMenuView.findViewById(R.id.layoutApplogin).performClick();
        // Runs the main looper's pending tasks so the launch posted by the popup is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        login.findViewById(R.id.btnLogin).performClick();
        // With the agreement box unchecked, the agreement toast comes before any field check; the
        // next two taps show the rest of the order: empty account, then empty password.
        assertEquals("需要选择软件协议已经阅读并且接受，才能进行登录。", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.ckbReadXieyi).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.edtLoginID)).setText("13800000000");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.edtLoginPsw)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password must leave the screen open and nobody signed in.
        AppHarness.await(() -> "登录账户或密码输入错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(BaseApplication.getInstance().ifLogin());

        // Baseline of im requests, so the await below only passes on a request made by this
        // sign-in.
        int im = server.records("im").size();
        ((EditText) login.findViewById(R.id.edtLoginPsw)).setText("putong123");
        login.findViewById(R.id.btnLogin).performClick();
        AppHarness.await(login::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(BaseApplication.getInstance()).getBroadcastIntents().stream()
                .anyMatch(i -> "android.intent.action.AppLogin".equals(i.getAction())));
        // For account 13800000000 the server answers with SysID 100002 and issue I, which the app
        // stores in its config.
        BaseAppConfig cfg = BaseApplication.getInstance().GetBaseAppConfig();
        assertEquals("100002", cfg.getSysID());
        assertEquals("13800000000", cfg.getLoginID());
        assertEquals("I", cfg.getTheIssue());
        assertTrue(server.records("query").stream().noneMatch(r -> r.get("query").contains("putong123"))); // the password goes in the body
        AppHarness.await(() -> server.records("im").size() > im);

        // Pausing and resuming MainActivity makes the Me tab show the signed-in user's name,
        // fetched from the server.
        mc.pause().resume();
        AppHarness.await(() -> ((TextView) main.findViewById(R.id.tvFriendName)).getText().toString().equals("普通话学员"));
    }

    @Test
    public void weChatSignInRegistersUnknownIdThenSignsIn() {
        // nanoTime makes the id new to the server, so the first sign-in has to register it.
        String wxId = "wx-" + System.nanoTime();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ShareSDK.setTestAccount(wxId, "微信同学", "");
        login.findViewById(R.id.ckbReadXieyi).performClick();
        login.findViewById(R.id.ivLoginWeixin).performClick();
        AppHarness.await(login::isFinishing);
        // A registration ends in the profile editor, started by action rather than by class.
        assertEquals("putong_EditUserInfo", shadowOf(login).getNextStartedActivity().getAction());
        BaseAppConfig cfg = BaseApplication.getInstance().GetBaseAppConfig();
        Map<String, String> acc = server.account(cfg.getSysID());
        assertEquals(wxId, acc.get("WXID"));
        assertEquals("微信同学", cfg.getUserName());

        // After the session is cleared, signing in again with the same WeChat id must find the
        // registered account and store its SysID rather than register a second one.
        BaseApplication.getInstance().ClearLoginInfo();
        login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ShareSDK.setTestAccount(wxId, "微信同学", "");
        login.findViewById(R.id.ckbReadXieyi).performClick();
        login.findViewById(R.id.ivLoginWeixin).performClick();
        AppHarness.await(login::isFinishing);
        assertEquals(acc.get("SysID"), BaseApplication.getInstance().GetBaseAppConfig().getSysID());
    }

    @Test
    public void qqSignInWithoutAUserNameRegisters() {
        // A QQ account with a null user name is registered too, and the user is left signed in.
        assertEquals("putong_EditUserInfo", SignIn.qq("qq-" + System.nanoTime(), null).getAction());
        assertTrue(BaseApplication.getInstance().ifLogin());
    }

    @Test
    public void qqSignInWithoutAnAccountEndsInError() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        // The QQ button shows its own agreement toast text, which differs from the password
        // button's.
        login.findViewById(R.id.ivLoginQQ).performClick();
        assertEquals("请选择已阅读并且接受软件服务协议", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.ckbReadXieyi).performClick();
        login.findViewById(R.id.ivLoginQQ).performClick();
        // This test sets no ShareSDK account before the tap; after the looper runs, the screen
        // must stay open with nothing started and nobody signed in.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.isFinishing());
        assertFalse(BaseApplication.getInstance().ifLogin());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
