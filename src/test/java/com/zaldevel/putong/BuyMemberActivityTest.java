package com.zaldevel.putong;

import static org.junit.Assert.*;

import android.widget.CheckBox;
import android.widget.EditText;

import com.zaldevel.baseclass.BaseApplication;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyMemberActivityTest {

    /** Signs in the seeded password account (SysID 100002) through LoginActivity. */
    public static void signIn() {
        AppHarness.server();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edtLoginID)).setText("13800000000");
        ((EditText) login.findViewById(R.id.edtLoginPsw)).setText("putong123");
        ((CheckBox) login.findViewById(R.id.ckbReadXieyi)).setChecked(true);
        login.findViewById(R.id.btnLogin).performClick();
        AppHarness.await(login::isFinishing);
        assertEquals("100002", BaseApplication.getInstance().GetBaseAppConfig().getSysID());
    }
}
