/*
 * Shows that the share row on SettingActivity is hidden for the default user and shown once an
 * administrator login is saved. Tapping the row opens the Dialog_BuyMember popup. Picking the
 * first course closes the popup and clears its static popupWin. The main looper is then run, so
 * that the step posted for the chosen course runs inside the test.
 */
package ui.dialog;

import static org.junit.Assert.*;

import android.view.View;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;
import com.zaldevel.putong.SettingActivity;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class Dialog_BuyMemberTest {
    { AppHarness.server(); } // before the app's classes load

    @Test
    public void administratorOpensTheCoursePopup() {
        // Before any login is saved, the settings screen is built with the share row gone.
        SettingActivity user = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, user.findViewById(R.id.LayoutShareALL).getVisibility());

        XmlGetRegAppLogin admin = new XmlGetRegAppLogin(); // the state a sign-in as the administrator leaves
        admin.SysID = "100001";
        admin.UserRank = "2";
        // SaveLoginInfo stores the login result, and a new SettingActivity reads it during setup.
        // That is why a second screen is built instead of checking the first one again.
        BaseApplication.getInstance().SaveLoginInfo(admin, "admin");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View share = setting.findViewById(R.id.LayoutShareALL);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertTrue(Dialog_BuyMember.popupWin.isShowing());
        Dialog_BuyMember.popupWin.mMenuView.findViewById(R.id.layoutBuy1).performClick();
        // popupWin is a static field, and picking a course sets it to null.
        assertNull(Dialog_BuyMember.popupWin);
        ShadowLooper.idleMainLooper(); // the chosen course goes to the share panel, which has nowhere to share
    }
}
