/*
 * Exercises the Me tab's entries for two users written straight into the app's preferences:
 * 100002, an ordinary user, and 100001, for whom extra rows and pages appear. login sets the
 * session, and tapOnMe builds a fresh MainActivity, drains its launches, switches to the Me tab
 * and taps one view. open checks an intent's target and builds that screen. Each test calls login
 * before the screens it builds, since they read the stored SysID and issue; the issue value also
 * changes what the feedback entry does.
 */
package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhelper.AppWarnHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.pedant.SweetAlert.SweetAlertDialog;
import stubserver.PutongServer;
import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_BuyMember;
import ui.study.TransformActivity;

/** The Me tab's entries: settings, follow, feedback, about and the administrator's tools. */
@RunWith(RobolectricTestRunner.class)
public class MyselfToolsTest {
    private final PutongServer server = AppHarness.server();

    /** A signed-in user as the sign-in screens leave it (TheIssue comes from the login's AppVer). */
    static void login(String sysId, String issue) {
        // commit writes synchronously, so the values are in place before the next activity is
        // built; the user rank is always 1 here.
        BaseApplication.getInstance().getSharedPreferences(BaseApplication.Share_AppConfig_Tag, 0).edit()
                .putString(BaseApplication.Share_AppConfig_SysID, sysId)
                .putString(BaseApplication.Share_AppConfig_UserRank, "1")
                .putString(BaseApplication.Share_AppConfig_TheIssue, issue).commit();
    }

    /** Taps a view of the Me tab and returns the screen it opens (null when none). */
    static Intent tapOnMe(int id) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every launch queued during setup, such as the splash and consent screens, so only
        // the tap's launch is returned.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.rbTabMyself).performClick();
        // Lets the tab switch finish before the view is looked up and measured.
        shadowOf(Looper.getMainLooper()).idle();
        View view = main.findViewById(id);
        // Requires the view to be visible and laid out, so a tap on a hidden or zero-width view
        // fails the test instead of passing.
        assertTrue(view.isShown() && view.getWidth() > 0);
        view.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        // A null intent fails here with a NullPointerException, so callers must expect a screen to
        // open.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    static Intent tap(Activity a, int id) {
        // Returns null when the tap starts no activity, which the tests use to assert that an
        // entry does nothing.
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void settingsOpenPagesAndAdminShare() {
        login("100002", "I");
        SettingActivity setting = open(SettingActivity.class, tapOnMe(R.id.tvSetting));
        Intent page = tap(setting, R.id.LayoutXieyi);
        assertEquals(WeburlActivity.class.getName(), page.getComponent().getClassName());
        // The agreement page is the server's ShowNews page with pid 12, and the next row's page
        // ends in pid 1.
        assertTrue(page.getStringExtra("openurl").endsWith("ShowNews.html&pid=12"));
        assertEquals("软件服务协议", page.getStringExtra("opentitle"));
        assertTrue(tap(setting, R.id.LayoutYinsi).getStringExtra("openurl").endsWith("&pid=1"));
        // For 100002 the share-all row is hidden and the share row opens nothing.
        assertEquals(View.GONE, setting.findViewById(R.id.LayoutShareALL).getVisibility());
        assertNull(tap(setting, R.id.LayoutShare));
        setting.findViewById(R.id.LayoutPermission).performClick();
        // The permission row asks first in an AlertDialog; its positive button leads to the
        // system's app-details settings once the looper runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(setting).getNextStartedActivity().getAction());

        login("100001", "I");
        // After switching to 100001, SettingActivity is built directly instead of from the Me tab.
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View shareAll = setting.findViewById(R.id.LayoutShareALL);
        assertEquals(View.VISIBLE, shareAll.getVisibility());
        shareAll.performClick();
        assertTrue(Dialog_BuyMember.popupWin.isShowing());
        Dialog_BuyMember.popupWin.mMenuView.findViewById(R.id.layoutBuy1).performClick();
        // Choosing an option closes the popup and clears its static field.
        assertNull(Dialog_BuyMember.popupWin);
    }

    @Test
    public void followShowsAccountAndSavesItsImage() {
        login("100002", "I");
        ConcernActivity concern = open(ConcernActivity.class, tapOnMe(R.id.tvZhuan));
        TextView name = concern.findViewById(R.id.tvGzhName), unit = concern.findViewById(R.id.tvWorkUnit);
        ImageView image = concern.findViewById(R.id.ivGzhImage);
        // The name, unit and image load asynchronously, so all three are awaited together.
        AppHarness.await(() -> unit.length() > 0 && image.getDrawable() != null && name.length() > 0);
        assertTrue(name.getText().toString().contains("【普通话学习园地】"));
        assertEquals("B100002", unit.getText().toString());
        assertEquals("100002", ((TextView) concern.findViewById(R.id.tvMemberNo)).getText().toString());
        // The image is also written to the shared directory; a non-zero length shows it was saved,
        // not just shown.
        assertTrue(new File(BaseApplication.SDcardCommDir, "ImageHead/gzh.jpg_").length() > 0);
        // The test only requires this call to return without throwing.
        concern.onRequestPermissionsResult(20, new String[0], new int[0]); // an interrupted request
    }

    @Test
    public void feedbackShowsAccountOrContactDialog() {
        login("100002", "T");
        // With issue T the feedback entry opens no screen and shows a SweetAlertDialog instead.
        assertNull(tapOnMe(R.id.tvFreeback));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);

        login("100002", "I");
        FreebackActivity freeback = open(FreebackActivity.class, tapOnMe(R.id.tvFreeback));
        TextView name = freeback.findViewById(R.id.tvGzhName);
        ImageView image = freeback.findViewById(R.id.ivGzhImage);
        AppHarness.await(() -> name.length() > 0 && image.getDrawable() != null);
        assertTrue(name.getText().toString().contains("在公众号中反馈问题，公众号名:【普通话学习园地】"));
        freeback.onRequestPermissionsResult(20, new String[0], new int[0]); // an interrupted request
    }

    @Test
    public void aboutChecksVersionAndFlagsANewOne() {
        login("100002", "I");
        EditUserActivity edit = open(EditUserActivity.class, tapOnMe(R.id.tvEditUserInfo));
        // For 100002 both rows open nothing; for 100001, tvUserNames opens the management page and
        // tvAge opens AboutActivity.
        assertNull(tap(edit, R.id.tvAge));
        assertNull(tap(edit, R.id.tvUserNames));

        login("100001", "I");
        edit = Robolectric.buildActivity(EditUserActivity.class).setup().get();
        assertTrue(tap(edit, R.id.tvUserNames).getStringExtra("openurl").contains("AppManage.html&userid=100001"));
        AboutActivity about = open(AboutActivity.class, tap(edit, R.id.tvAge));
        assertEquals("当前版本：6.5", ((TextView) about.findViewById(R.id.tvAppVerName)).getText().toString());
        // Each check sends an AwLookme broadcast; counting before the tap shows that a new one
        // arrived.
        int warns = warnBroadcasts();
        about.findViewById(R.id.layout_check_update).performClick();
        AppHarness.await(() -> warnBroadcasts() > warns);
        assertFalse(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver));
        // The second check answers at once, with no wait, with a toast saying the version is
        // current.
        about.findViewById(R.id.layout_check_update).performClick();
        assertEquals("已经是最新版本", ShadowToast.getTextOfLatestToast());

        // The server now offers 6.6, newer than the app's 6.5; the finally block restores 6.5 so
        // later tests see no update.
        server.announceVersion("6.6", "0");
        try {
            // newer is a second, effectively final name for the lambda below, while about is
            // reassigned for the checks after the block.
            AboutActivity newer = about = Robolectric.buildActivity(AboutActivity.class).setup().get();
            about.findViewById(R.id.layout_check_update).performClick();
            AppHarness.await(() -> newer.findViewById(R.id.ivNew).getVisibility() == View.VISIBLE);
        } finally {
            server.announceVersion("6.5", "0");
        }
        // A newer version sets the newver flag and turns the button into a download; confirming
        // the dialog opens the store page.
        assertTrue(AppWarnHelper.getAppWarn(AppWarnHelper.AppWarnEnum.newver));
        assertEquals("下载更新", ((TextView) about.findViewById(R.id.tv_check_update)).getText().toString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("market://details?id=com.zaldevel.putong", shadowOf(about).getNextStartedActivity().getDataString());
    }

    private static int warnBroadcasts() {
        int n = 0;
        // Counts every broadcast the application has sent during this test, so callers compare two
        // counts rather than read one.
        for (Intent i : shadowOf(BaseApplication.getInstance()).getBroadcastIntents())
            if ("android.intent.action.AwLookme".equals(i.getAction())) n++;
        return n;
    }

    @Test
    public void adminToolsOnlyForTheAdministrator() {
        login("100002", "I");
        // For 100002 neither the points row nor the head icon opens anything.
        assertNull(tapOnMe(R.id.LayoutIntegrals));
        assertNull(tapOnMe(R.id.rivHeadIcon));

        login("100001", "I");
        Intent manage = tapOnMe(R.id.rivHeadIcon);
        assertEquals(WeburlActivity.class.getName(), manage.getComponent().getClassName());
        assertTrue(manage.getStringExtra("openurl").contains("AppManage.html&userid=100001"));
        TransformActivity transform = open(TransformActivity.class, tapOnMe(R.id.LayoutIntegrals));
        assertEquals("音频转文字", ((TextView) transform.findViewById(R.id.tvTitle)).getText().toString());
    }
}
