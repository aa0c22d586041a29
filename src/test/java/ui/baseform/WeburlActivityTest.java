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
        assertEquals("隐私政策", back.getText().toString());
        WebView page = web.findViewById(R.id.wvContext);
        assertEquals(server.homePage() + "indexrun.php?s=/AppCom/Index/ShowNews.html&pid=1", page.getUrl());
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        assertEquals("weixin://dl/chat", WebLinks.tap(web, page, "weixin://dl/chat").getDataString());
        String member = "zhappurl://putong_buymember.com?pid=0";
        assertEquals("com.zaldevel.putong.BuyMemberActivity", WebLinks.screen(web, WebLinks.tap(web, page, member), member));
        assertNull(WebLinks.tap(web, page, server.homePage() + "indexrun.php?s=/AppCom/Index/ShowNews.html&pid=12"));
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        back.performClick();
        assertTrue(web.isFinishing());
    }
}
