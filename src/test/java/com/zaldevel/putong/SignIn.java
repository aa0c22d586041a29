package com.zaldevel.putong;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import org.robolectric.Robolectric;

/** Test helper: signs in through LoginActivity as other screens open it (password, or QQ with an account handed to the ShareSDK stand-in). */
public final class SignIn {

    /** Password sign-in; returns once LoginActivity has finished. */
    public static void password(String loginId, String password) {
        // open() has already ticked the agreement box.
        LoginActivity login = open();
        ((EditText) login.findViewById(R.id.edtLoginID)).setText(loginId);
        ((EditText) login.findViewById(R.id.edtLoginPsw)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        AppHarness.await(login::isFinishing);
    }

    /** QQ sign-in with this account; returns the screen LoginActivity started (the profile editor after a registration), or null. */
    public static Intent qq(String userId, String userName) {
        LoginActivity login = open();
        // Set before the tap, which reads it.
        ShareSDK.setTestAccount(userId, userName, "");
        login.findViewById(R.id.ivLoginQQ).performClick();
        AppHarness.await(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    private static LoginActivity open() {
        // An empty intent, as when some other screen opens login. Ticking the agreement keeps the
        // taps from being refused.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        login.findViewById(R.id.ckbReadXieyi).performClick();
        return login;
    }
}
