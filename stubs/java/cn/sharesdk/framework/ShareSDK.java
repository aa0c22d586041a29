// Stand-in (stubs/) for the ShareSDK entry point: hands out the sign-in platforms; no network, no client apps.
package cn.sharesdk.framework;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static String[] testAccount;

    /** The platform of that name (one instance each), or null for a platform this app does not ship. */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (Wechat.NAME.equals(name)) {
                platform = new Wechat();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }

    /**
     * Test hook: the next sign-in (showUser) on any platform completes with this account instead of
     * failing for want of the QQ / WeChat client. Used once; a null userId withdraws it.
     */
    public static synchronized void setTestAccount(String userId, String userName, String userIcon) {
        testAccount = userId == null ? null : new String[]{userId, userName, userIcon};
    }

    /** The account handed by setTestAccount, once; null when there is none. */
    static synchronized String[] takeTestAccount() {
        String[] account = testAccount;
        testAccount = null;
        return account;
    }
}
