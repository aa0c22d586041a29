/*
 * Follows the privacy policy link on the welcome screen into WeburlActivity and checks how its
 * WebView handles links. The page loads the ShowNews address with pid=1 and sends the stub
 * server's home page as Referer. WebLinks.tap returns the intent that a tap would start, or null
 * when the link stays in the page. App-scheme links resolve to in-app screens. weixin, tel and
 * mailto links, and an https download, go out as intents. The back text closes the screen.
 */
package ui.baseform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaldevel.baseform.R;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.WebLinks;
import com.zaldevel.putong.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
public class WeburlActivityTest {
    private final PutongServer server = AppHarness.server();

    @Test
    public void privacyPolicyFromTheSplash() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView link = welcome.findViewById(com.zaldevel.putong.R.id.tvYansi);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        WeburlActivity web = Robolectric.buildActivity(WeburlActivity.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
        TextView back = web.findViewById(R.id.tvBack);
        // The back control shows the page title that the welcome screen passed.
        assertEquals("隐私政策", back.getText().toString());
        WebView page = web.findViewById(R.id.wvContext);
        assertEquals(server.homePage() + "indexrun.php?s=/AppCom/Index/ShowNews.html&pid=1", page.getUrl());
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        assertEquals("weixin://dl/chat", WebLinks.tap(web, page, "weixin://dl/chat").getDataString());
        String member = "zhappurl://putong_buymember.com?pid=0";
        // WebLinks.screen resolves the tapped intent to the class of the activity that would
        // handle it.
        assertEquals("com.zaldevel.putong.BuyMemberActivity", WebLinks.screen(web, WebLinks.tap(web, page, member), member));
        // Another ShowNews page of the same site loads inside the WebView, so no intent is
        // started, and the Referer sent with it is still the home page.
        assertNull(WebLinks.tap(web, page, server.homePage() + "indexrun.php?s=/AppCom/Index/ShowNews.html&pid=12"));
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        // phone and mail links, and a download over https, go to the apps that take them
        assertEquals("tel:4000000000", WebLinks.tap(web, page, "tel:4000000000").getDataString());
        assertEquals("mailto:support@mail.example", WebLinks.tap(web, page, "mailto:support@mail.example").getDataString());
        shadowOf(page).getDownloadListener().onDownloadStart("https://127.0.0.1/putong.apk", "", "", "application/vnd.android.package-archive", 1);
        // The download listener gets the url, user agent, content disposition, mime type and
        // length. For this package archive the screen starts an activity whose data is the
        // download url.
        assertEquals("https://127.0.0.1/putong.apk", shadowOf(web).getNextStartedActivity().getDataString());
        back.performClick();
        assertTrue(web.isFinishing());
    }
}
