/*
 * Opens ad 2 with ShowAdActivity.openAd and checks what the server's answer fills in. That means
 * the title, a WebView page loaded with the server as Referer, and only the public-account contact
 * row. Reading the ad and tapping its button each add a record on the server, checked against
 * counts taken beforehand. Link taps go through WebLinks: phone and app links leave the page,
 * while the server's own pages load in place.
 */
package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
public class ShowAdActivityTest {
    private final PutongServer server = AppHarness.server();

    @Test
    public void adWithContactRow() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // Baselines, so the awaits below only pass on records made by this ad.
        int reads = server.records("adRead").size(), clicks = server.records("adClick").size();
        ShowAdActivity.openAd(from, "2");
        ShowAdActivity ad = Robolectric.buildActivity(ShowAdActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        TextView title = ad.findViewById(R.id.tvTitle);
        AppHarness.await(() -> title.getText().length() > 0);
        assertEquals("关注公众号", title.getText().toString());
        WebView page = ad.findViewById(R.id.wvContext);
        assertEquals(server.homePage() + "indexrun.php?s=/AppCom/Index/ShowNews.html&pid=21", page.getUrl());
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        assertEquals(View.VISIBLE, ad.findViewById(R.id.layoutAdGzhID).getVisibility());
        assertEquals("普通话学习园地", ((TextView) ad.findViewById(R.id.tvAdGzhID)).getText().toString());
        // Only the public-account row is shown for this ad; the other three contact rows stay
        // hidden.
        for (int row : new int[]{R.id.layoutAdMobile, R.id.layoutAdWeixin, R.id.layoutAdSApp})
            assertEquals(View.GONE, ad.findViewById(row).getVisibility());
        AppHarness.await(() -> server.records("adRead").size() > reads);
        Map<String, String> read = last(server.records("adRead"));
        assertEquals("2", read.get("AdID"));
        assertEquals("关注公众号", read.get("AdTitle"));

        ad.findViewById(R.id.btnGzh).performClick();
        // The button copies the account name to the clipboard and reports a click of type 公众号.
        assertEquals("普通话学习园地", ((ClipboardManager) ad.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        AppHarness.await(() -> server.records("adClick").size() > clicks);
        assertEquals("公众号", last(server.records("adClick")).get("ClickType"));

        assertEquals("tel:4000000000", WebLinks.tap(ad, page, "tel:4000000000").getDataString());
        String apk = "https://127.0.0.1/putong.apk"; // a download opens in the browser
        // Calls the download listener directly; it must start an activity with the file's URL.
        shadowOf(page).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        assertEquals(apk, shadowOf(ad).getNextStartedActivity().getDataString());
        String member = "zhappurl://putong_buymember.com?pid=0";
        assertEquals(BuyMemberActivity.class.getName(), WebLinks.screen(ad, WebLinks.tap(ad, page, member), member));
        // A server page loads in the same WebView, so no screen starts and the Referer header is
        // sent again.
        assertNull(WebLinks.tap(ad, page, server.homePage() + "indexrun.php?s=/AppCom/Index/ShowNews.html&pid=20"));
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        ad.findViewById(R.id.tvBack).performClick();
        assertTrue(ad.isFinishing());
    }

    /**
     * Returns the most recent record; an empty list throws IndexOutOfBoundsException.
     */
    private static Map<String, String> last(List<Map<String, String>> records) {
        return records.get(records.size() - 1);
    }
}
