// Stand-in (stubs/) for the ShareSDK one-key share panel: there is no share target here, so
// sharing goes nowhere and the callback hears that nothing was shared (onCancel).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

    private static final int ACTION_SHARE = 9;

    private static String[] lastShown;

    private PlatformActionListener callback;
    private String title;
    private String url;

    /** Test hook: the title and link of the share last shown, or null when none was. */
    public static synchronized String[] lastShown() {
        return lastShown;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Kept nowhere in this stub, like setText and setImageUrl; the library shares them.
     */
    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** No platform was chosen, so onCancel(null, ...) follows on the main looper. */
    public void show(Context context) {
        synchronized (OnekeyShare.class) {
            lastShown = new String[]{title, url};
        }
        final PlatformActionListener l = callback;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onCancel(null, ACTION_SHARE);
            }
        });
    }
}
