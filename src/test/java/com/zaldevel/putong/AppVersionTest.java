/*
 * Signs a user in, counts this start as the fifth launch, and has the harness server announce
 * version 6.6 with the flag "1". MainActivity is then run past its 6 second delay and must show
 * the follow-reward dialog first and the upgrade dialog second. It must also set the new-version
 * warning and mark the Me tab icon after a pause and resume. The finally block puts the server
 * back to 6.5 and "0" and clears the warning, so later tests start from the earlier state.
 */
package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.RadioButton;

import app.calverio.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.PutongServer;

/** MainActivity after 6 s: Main/GetAppVer and the follow-reward dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppVersionTest {
    private final PutongServer server = AppHarness.server();

    @Test
    public void newVersionMarksMeTabAndForcedUpdateAsks() {
        GlobalApp app = GlobalApp.getGlobalApp();
        XmlGetRegAppLogin login = new XmlGetRegAppLogin();
        login.SysID = "100002";
        login.AppVer = "I";
        app.SaveLoginInfo(login, "13800000000");
        for (int i = 0; i < 4; i++) app.SaveAppPingjia(); // this is the fifth launch
        // The warning is cleared first, so the assertion below shows that this run set it.
        AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
        server.announceVersion("6.6", "1");
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            RadioButton me = controller.get().findViewById(R.id.rbTabMyself);
            // Before the version check the tab icon is not a BitmapDrawable, which is the unmarked
            // state.
            assertFalse(me.getCompoundDrawables()[1] instanceof BitmapDrawable);
            AppHarness.await(() -> !controller.get().gzhName.isEmpty()); // Main/getGzhName, then the 6 s
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            // The follow reward and the upgrade prompt are the two dialogs, and their order in the
            // list is checked below.
            AppHarness.await(() -> ShadowDialog.getShownDialogs().size() == 2);
            List<String> dialogs = new ArrayList<>();
            for (Object d : ShadowDialog.getShownDialogs())
                dialogs.add(((SweetAlertDialog) d).getTitleText() + "|" + ((SweetAlertDialog) d).getContentText());
            assertEquals("关注奖励|关注微信公众号，并且绑定APP，获得1000积分奖励，公众号名:【普通话学习园地】", dialogs.get(0));
            assertTrue(dialogs.get(1), dialogs.get(1).startsWith("升级|"));
            assertTrue(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver));
            // The marked icon is expected only after this pause and resume.
            controller.pause().resume();
            assertTrue(me.getCompoundDrawables()[1] instanceof BitmapDrawable); // main_button_myself_new
        } finally {
            server.announceVersion("6.5", "0");
            AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
        }
    }
}
