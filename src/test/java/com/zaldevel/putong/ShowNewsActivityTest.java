/*
 * Opens the server's help page in ShowNewsActivity and checks its title, its URL and the Referer
 * header sent with it. Taps on links then show which ones start another screen and which load
 * inside the WebView. Two back taps show that the page history is used before the screen closes.
 */
package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
public class ShowNewsActivityTest {
    private final PutongServer server = AppHarness.server();

    @Test
    public void helpPages() throws Exception {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        String helpUrl = server.homePage() + "indexrun.php?s=/AppCom/Index/AppHelp.html";
        ShowNewsActivity.openUrl(from, helpUrl, "应用帮助");
        ShowNewsActivity news = Robolectric.buildActivity(ShowNewsActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        assertEquals("应用帮助", ((TextView) news.findViewById(R.id.tvTitle)).getText().toString());
        WebView page = news.findViewById(R.id.wvContext);
        assertEquals(helpUrl, page.getUrl());
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        // app links leave the page; pages load in it with the Referer
        assertEquals("tel://4000000000", WebLinks.tap(news, page, "tel://4000000000").getDataString());
        // Both tel forms, with and without slashes, and mailto are handed on unchanged.
        assertEquals("tel:4000000000", WebLinks.tap(news, page, "tel:4000000000").getDataString());
        assertEquals("mailto:a@b.cn", WebLinks.tap(news, page, "mailto:a@b.cn").getDataString());
        String apk = "https://127.0.0.1/putong.apk"; // a download opens in the browser
        shadowOf(page).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 1);
        assertEquals(apk, shadowOf(news).getNextStartedActivity().getDataString());
        String member = "zhappurl://putong_buymember.com?pid=0";
        assertEquals(BuyMemberActivity.class.getName(), WebLinks.screen(news, WebLinks.tap(news, page, member), member));
        // A help item link found on the help page itself loads in place, and WebLinks.tap records
        // both pages in the view's history.
        assertNull(WebLinks.tap(news, page, WebLinks.find(helpUrl, "AppHelpShow.html")));
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        // back: from a help item to the list, else closes the screen
        TextView back = news.findViewById(R.id.tvBack);
        back.performClick();
        // With the help list behind it in the history, the first back returns to that list and
        // keeps the screen open; the second, with no history left, finishes it.
        assertEquals(helpUrl, page.getUrl());
        assertFalse(news.isFinishing());
        back.performClick();
        assertTrue(news.isFinishing());
    }
}
