/*
 * Drives the Me tab of MainActivity under Robolectric against the server that AppHarness supplies.
 * The tests cover sign-in through the QQ entry of the login popup, sign-out, the badge before and
 * after the server marks an account paid, the name, points and version labels, and where each menu
 * entry leads. Every test first calls meTab, which builds the activity, switches to the tab and
 * stores its view in tab; text and topDrawable read that field, so they only work after meTab.
 * nextScreen idles the main looper before it reads the next started activity, so work posted by a
 * click has already started its screen.
 */
package ui.mainfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.BuyMemberActivity;
import com.zaldevel.putong.ConcernActivity;
import com.zaldevel.putong.EditUserActivity;
import com.zaldevel.putong.FreebackActivity;
import com.zaldevel.putong.MainActivity;
import com.zaldevel.putong.R;
import com.zaldevel.putong.SettingActivity;
import com.zaldevel.putong.SignIn;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.PutongServer;
import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_OpenLogin;

@RunWith(RobolectricTestRunner.class)
public class FragmentMyselfTest {
    /**
     * Read for account fields and used to mark an account paid and to announce versions, which the
     * app then fetches.
     */
    private final PutongServer server = AppHarness.server();
    /**
     * Set by meTab; nextScreen and the pause/resume cycle of the first test act on it.
     */
    private ActivityController<MainActivity> mc;
    private View tab;

    /** The main screen on its Me tab. */
    private View meTab() {
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup can start activities of its own; dropping them makes the next started activity the
        // one a test's click opens.
        shadowOf(mc.get()).clearNextStartedActivities();
        mc.get().findViewById(R.id.rbTabMyself).performClick();
        tab = mc.get().findViewById(R.id.TabMyself);
        return tab;
    }

    private String text(int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }

    private int drawable(ImageView view) {
        // getCreatedFromResId yields the resource id the drawable was loaded from, so tests
        // compare it with R.drawable constants instead of images.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private int topDrawable(int id) {
        // getCompoundDrawables returns left, top, right and bottom in that order, so index 1 is
        // the icon above the label.
        return shadowOf(((TextView) tab.findViewById(id)).getCompoundDrawables()[1]).getCreatedFromResId();
    }

    private void qqFromPopup(String qqId) {
        // This default name is the one the first test later expects to see as the friend name.
        qqFromPopup(qqId, "QQ同学");
    }

    private void qqFromPopup(String qqId, String name) {
        // Fixes the id and name the next QQ sign-in reports; a null name is passed through as
        // given.
        ShareSDK.setTestAccount(qqId, name, "");
        tab.findViewById(R.id.tvLogin).performClick();
        // The login click opens the popup, and its QQ row is reached through the static popupWin
        // field.
        Dialog_OpenLogin.popupWin.mMenuView.findViewById(R.id.layoutQQlogin).performClick();
    }

    private String nextScreen() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(mc.get()).getNextStartedActivity();
        // Explicit intents yield the class name; implicit ones yield action and data, which is how
        // the rating entry gives ACTION_VIEW followed by its market URI.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction() + " " + next.getData();
    }

    @Test
    public void qqSignInRegistersUnknownIdThenSignsInAndLogsOut() {
        meTab();
        assertEquals("用户未登录", text(R.id.tvFriendName));
        // The nanoTime suffix gives an id the server has not seen, so the sign-in takes the
        // register path and ends in the user editor.
        qqFromPopup("qq-me-" + System.nanoTime());
        AppHarness.await(() -> BaseApplication.getInstance().ifLogin());
        assertEquals(EditUserActivity.class.getName(), nextScreen());
        String sysId = BaseApplication.getInstance().GetBaseAppConfig().getSysID();
        // The QQID the server stored for the new account is kept to sign in to that same account
        // later.
        String qqId = server.account(sysId).get("QQID");

        // The name and the normal-user badge are checked only after a pause/resume cycle of the
        // activity.
        mc.pause().resume();
        assertEquals("QQ同学", text(R.id.tvFriendName));
        assertEquals(com.zaldevel.utils.R.drawable.profile_img_normaluser, drawable((ImageView) tab.findViewById(R.id.ivVip)));
        // While a user is logged in, the same login label logs out and returns the tab to its
        // not-logged-in label and login icon.
        tab.findViewById(R.id.tvLogin).performClick();
        assertFalse(BaseApplication.getInstance().ifLogin());
        assertEquals("用户未登录", text(R.id.tvFriendName));
        assertEquals(R.drawable.myself_login, topDrawable(R.id.tvLogin));

        // Marking the account paid before signing in again must switch the badge to the VIP image,
        // while the SysID stays the one registered above.
        server.markPaid(sysId);
        qqFromPopup(qqId);
        AppHarness.await(() -> "QQ同学".equals(text(R.id.tvFriendName)));
        assertEquals(sysId, BaseApplication.getInstance().GetBaseAppConfig().getSysID());
        assertEquals(com.zaldevel.utils.R.drawable.profile_img_vip, drawable((ImageView) tab.findViewById(R.id.ivVip)));
    }

    /** QQ hands over no user name: the account registers all the same, and the editor opens to name it. */
    @Test
    public void qqSignInWithoutNameRegisters() {
        meTab();
        qqFromPopup("qq-noname-" + System.nanoTime(), null);
        AppHarness.await(() -> BaseApplication.getInstance().ifLogin());
        assertEquals(EditUserActivity.class.getName(), nextScreen());
    }

    @Test
    public void showsRecordAndVersionBadge() {
        // Signs in as account 100002, whose id reappears in the points check and in the sign and
        // share links.
        SignIn.password("13800000000", "putong123");
        meTab();
        // Points arrive from the server after the tab shows, so the test waits for the label to
        // fill.
        AppHarness.await(() -> !text(R.id.tvIntegrals).isEmpty());
        assertEquals("普通话学员", text(R.id.tvFriendName));
        assertEquals(server.account("100002").get("Points"), text(R.id.tvIntegrals));
        assertEquals("版本:6.5", text(R.id.tvEdition));

        try {
            // A higher announced version makes a click on the version label show the update text,
            // its new-version icon and a dialog; finally restores 6.5 so later tests see the
            // installed version as current.
            server.announceVersion("7.0", "0");
            tab.findViewById(R.id.tvEdition).performClick();
            AppHarness.await(() -> "下新版本".equals(text(R.id.tvEdition)));
            assertEquals(R.drawable.myself_edition_new, topDrawable(R.id.tvEdition));
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            server.announceVersion("6.5", "0");
        }
        ShadowDialog.getLatestDialog().dismiss();
        tab.findViewById(R.id.tvEdition).performClick();
        // With 6.5 current again, a further click returns the label to the plain version icon.
        AppHarness.await(() -> topDrawable(R.id.tvEdition) == R.drawable.myself_edition);
    }

    @Test
    public void menuEntriesShareAndRate() {
        SignIn.password("13800000000", "putong123");
        meTab();
        // entries and screens are parallel arrays: the click on entries[i] must start screens[i].
        int[] entries = {R.id.tvEditUserInfo, R.id.tvSetting, R.id.tvZhuan, R.id.tvFreeback, R.id.tvMemberCenter};
        Class<?>[] screens = {EditUserActivity.class, SettingActivity.class, ConcernActivity.class, FreebackActivity.class, BuyMemberActivity.class};
        for (int i = 0; i < entries.length; i++) {
            tab.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen());
        }
        tab.findViewById(R.id.tvSign).performClick();
        // Read here instead of through nextScreen because its openurl extra is checked too.
        Intent sign = shadowOf(mc.get()).getNextStartedActivity();
        assertEquals(WeburlActivity.class.getName(), sign.getComponent().getClassName());
        assertTrue(sign.getStringExtra("openurl").contains("SignList.html&userid=100002"));

        tab.findViewById(R.id.tvAppraise).performClick();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.zaldevel.putong", nextScreen());

        tab.findViewById(R.id.tvShare).performClick();
        // lastShown gives what the share sheet was handed: element 0 is checked as the text,
        // element 1 as the link carrying the user id as pid.
        assertTrue(OnekeyShare.lastShown()[0].endsWith("【邀请加入】"));
        assertTrue(OnekeyShare.lastShown()[1].endsWith("ShareAppUrl.html&appname=putong&pid=100002"));
    }
}
