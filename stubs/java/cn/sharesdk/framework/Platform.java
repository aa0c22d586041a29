// Stand-in (stubs/) for the ShareSDK sign-in platform: as on a phone without the QQ / WeChat client,
// sign-in fails, unless a test handed an account through ShareSDK.setTestAccount.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

    private static final int ACTION_USER_INFOR = 8;

    private final PlatformDb db = new PlatformDb();
    private boolean authValid;
    private PlatformActionListener listener;

    public boolean isAuthValid() {
        return authValid;
    }

    /**
     * removeCookie is ignored here; the library also clears the web sign-in cookies when it is
     * true.
     */
    public void removeAccount(boolean removeCookie) {
        authValid = false;
        db.set(null, null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    /** Whether to avoid the client app's single sign-on; there is no client app here either way. */
    public void SSOSetting(boolean disabled) {
    }

    /** Signs in and reports to the listener, later on the main looper. */
    public void showUser(String account) {
        final String[] testAccount = ShareSDK.takeTestAccount();
        final PlatformActionListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (testAccount == null) {
                    l.onError(Platform.this, ACTION_USER_INFOR,
                            new Throwable(getClass().getSimpleName() + " client is not installed"));
                } else {
                    db.set(testAccount[0], testAccount[1], testAccount[2]);
                    authValid = true;
                    l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
                }
            }
        });
    }
}
