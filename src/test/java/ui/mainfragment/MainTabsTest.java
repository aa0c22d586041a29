package ui.mainfragment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.MainActivity;
import com.zaldevel.putong.R;
import com.zaldevel.putong.ShowAdActivity;
import com.zaldevel.putong.WebLinks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    private final PutongServer server = AppHarness.server();
    /**
     * Query tail of the tab pages while nobody is logged in; tests compare whole URLs, and after
     * login userid=0 is replaced, e.g. by userid=100002.
     */
    private final String tail = "&userid=0&vername=6.5&marketver=x-mahuatun-6.5";

    private static MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Consuming the welcome intent here keeps it from being mistaken for a screen a test
        // opens.
        assertEquals("com.zaldevel.putong.WelcomeActivity", shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        return main;
    }

    /** Taps each zhappurl:// link of the view's page: each opens a screen of the app (putong_openad.com in code when adInCode). */
    private static Map<String, Intent> tapDeepLinks(Activity activity, WebView view, boolean adInCode) throws Exception {
        Map<String, Intent> screens = new HashMap<>();
        for (String link : WebLinks.of(view.getUrl())) {
            // Only app deep links are checked here; web pages and external schemes are tested
            // separately.
            if (!link.startsWith("zhappurl://")) continue;
            Intent started = WebLinks.tap(activity, view, link);
            // When adInCode is set, ad links must open ShowAdActivity with the link's pid as AdId;
            // every other deep link is handed to WebLinks.screen.
            if (adInCode && link.contains("putong_openad.com")) {
                assertEquals(ShowAdActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(Uri.parse(link).getQueryParameter("pid"), started.getStringExtra("AdId"));
            } else {
                WebLinks.screen(activity, started, link);
            }
            screens.put(link, started);
        }
        // A page with no deep links would pass the loop without checking anything, so an empty
        // result fails.
        assertFalse(screens.isEmpty());
        return screens;
    }

    /** Phone and mail links, and a download over https, go to the apps that take them. */
    private static void leavesTheApp(Activity activity, WebView view) {
        // Each link must come back unchanged as the data of the intent the tap starts.
        for (String link : new String[] {"tel:4000000000", "mailto:support@mail.example"})
            assertEquals(link, WebLinks.tap(activity, view, link).getDataString());
        // Calls the download listener set on the view directly; the file URL must be the data of
        // the started intent.
        shadowOf(view).getDownloadListener().onDownloadStart("https://127.0.0.1/putong.apk", "", "", "application/vnd.android.package-archive", 1);
        assertEquals("https://127.0.0.1/putong.apk", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static void login(String sysId) {
        BaseApplication app = BaseApplication.getInstance();
        // commit writes the SysID synchronously, so it is stored before the login broadcast is
        // handled.
        app.getSharedPreferences(BaseApplication.Share_AppConfig_Tag, BaseApplication.Share_Mode).edit()
                .putString(BaseApplication.Share_AppConfig_SysID, sysId).commit();
        app.sendBroadcast(new Intent("android.intent.action.AppLogin"));
        // Idling runs the broadcast's receivers, so the pages have reloaded by the time the test
        // reads their URLs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void homeTab() throws Exception {
        MainActivity main = main();
        View home = main.findViewById(R.id.TabHome);
        WebView page = home.findViewById(R.id.wvContext);
        TextView back = home.findViewById(R.id.tvBack);
        String mainUrl = server.homePage() + "indexrun.php?s=/AppSaas/Putong/LoadApp.html" + tail;
        assertEquals(mainUrl, page.getUrl());

        View menu = home.findViewById(R.id.tvMenu);
        // A positive width shows the menu label is laid out, not just marked visible.
        assertTrue(menu.isShown() && menu.getWidth() > 0);
        menu.performClick();
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals("com.zaldevel.putong.ShowNewsActivity", help.getComponent().getClassName());
        assertEquals(server.homePage() + "indexrun.php?s=/AppCom/Index/AppHelp.html", help.getStringExtra("openurl"));

        // deep links; the course one opens CourseListActivity on that course
        Map<String, Intent> screens = tapDeepLinks(main, page, true);
        // The course deep link's intent is reused to build CourseListActivity, which must show
        // course 1's title and reading page.
        Intent courseLink = screens.get(WebLinks.find(mainUrl, "putong_courselist.com"));
        CourseListActivity course = Robolectric.buildActivity(CourseListActivity.class, courseLink).setup().get();
        assertEquals("词语练习", ((TextView) course.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(server.homePage() + "indexrun.php?s=/AppCom/Course/CourseRead.html&userid=0&appname=putong&courseid=1&marketver=x-mahuatun-6.5",
                ((WebView) course.findViewById(R.id.wvContext)).getUrl());

        // The weixin scheme is handed to the system as ACTION_VIEW with the link unchanged.
        Intent weixin = WebLinks.tap(main, page, "weixin://dl/chat");
        assertEquals(Intent.ACTION_VIEW, weixin.getAction());
        assertEquals("weixin://dl/chat", weixin.getDataString());
        leavesTheApp(main, page);

        // pages load in the view; the back label goes from a CourseRead page to the course page, else to the main page
        String courses = WebLinks.find(mainUrl, "AppCourse.html");
        // A null result means no activity started: the page loaded in the view itself and the back
        // label appears.
        assertNull(WebLinks.tap(main, page, courses));
        assertEquals(View.VISIBLE, back.getVisibility());
        assertNull(WebLinks.tap(main, page, WebLinks.find(courses, "CourseRead.html")));
        // Back from the CourseRead page returns to the course page; a second back returns to the
        // main page and hides the label.
        back.performClick();
        assertEquals(courses, page.getUrl());
        back.performClick();
        assertEquals(mainUrl, page.getUrl());
        assertEquals(View.GONE, back.getVisibility());

        login("100002");
        // After login the home page reloads with the signed-in user id in its query.
        assertEquals(mainUrl.replace("userid=0", "userid=100002"), page.getUrl());
    }

    @Test
    public void examTab() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.rbTabKaoshi).performClick();
        View exam = main.findViewById(R.id.TabKaoshi);
        WebView page = exam.findViewById(R.id.wvContext);
        String examUrl = server.homePage() + "indexrun.php?s=/AppSaas/Putong/AppExam.html" + tail;
        assertEquals(examUrl, page.getUrl());
        // The exam tab shows no menu label, unlike the home tab.
        assertEquals(View.GONE, exam.findViewById(R.id.tvMenu).getVisibility());

        String examine = WebLinks.find(examUrl, "putong_examine.com");
        assertEquals("ui.kaoshi.ShowExamineActivity", WebLinks.screen(main, tapDeepLinks(main, page, true).get(examine), examine));
        assertEquals("tel://4000000000", WebLinks.tap(main, page, "tel://4000000000").getDataString());
        leavesTheApp(main, page);
        // The help page loads inside the view, so no activity is started.
        assertNull(WebLinks.tap(main, page, WebLinks.find(examUrl, "AppHelpShow.html")));

        login("100002");
        assertEquals(examUrl.replace("userid=0", "userid=100002"), page.getUrl());
    }

    /** FragmentJiaoch (the web course page, in no tab): the same link handling. */
    @Test
    public void tabsAddedToAContainerShowTheirOwnLayout() {
        MainActivity main = main();
        // Each fragment is added to the TabJiaoch container; commitNow creates its view before the
        // check that this view is a direct child of that container.
        for (Fragment f : new Fragment[] {new FragmentHome(), new FragmentJiaoch(), new FragmentJiaochNew(), new FragmentKaoshi(), new FragmentMyself()}) {
            main.getSupportFragmentManager().beginTransaction().add(R.id.TabJiaoch, f).commitNow();
            assertSame(main.findViewById(R.id.TabJiaoch), f.getView().getParent());
        }
    }

    @Test
    public void courseWebPage() throws Exception {
        MainActivity main = main();
        FragmentJiaoch fragment = new FragmentJiaoch();
        // Added under a tag with no container, so the test reaches its widgets through the
        // fragment's own view.
        main.getSupportFragmentManager().beginTransaction().add(fragment, "jiaochweb").commitNow();
        WebView page = fragment.getView().findViewById(R.id.wvContext);
        TextView back = fragment.getView().findViewById(R.id.tvBack);
        // The course page asks for showtype=1 and places userid after appname, unlike the tab
        // pages.
        String courses = server.homePage() + "indexrun.php?s=/AppCom/Course/AppCourse.html&showtype=1&appname=putong&userid=0&marketver=x-mahuatun-6.5";
        assertEquals(courses, page.getUrl());

        assertNull(WebLinks.tap(main, page, WebLinks.find(courses, "CourseRead.html")));
        assertEquals(View.VISIBLE, back.getVisibility());
        // false: here ad links get no special check and go through WebLinks.screen like the rest.
        tapDeepLinks(main, page, false);
        leavesTheApp(main, page);
        back.performClick();
        assertEquals(courses, page.getUrl());
        assertEquals(View.GONE, back.getVisibility());
    }

    @Test
    public void courseTab() throws Exception {
        MainActivity main = main();
        main.findViewById(R.id.rbTabJiaoch).performClick();
        View tab = main.findViewById(R.id.TabJiaoch);
        ListView list = tab.findViewById(R.id.lvDatalist);
        // The list fills from the server; two rows are expected, and the second is course 2.
        AppHarness.await(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, tab.findViewById(R.id.tvShowNoData).getVisibility());
        View row = list.getChildAt(1);
        assertEquals("短文朗读", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());

        row.performClick();
        // The intent the row click started is used to build the course screen directly.
        CourseListActivity course = Robolectric.buildActivity(CourseListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("短文朗读", ((TextView) course.findViewById(R.id.tvTitle)).getText().toString());
        WebView page = course.findViewById(R.id.wvContext);
        String courseUrl = server.homePage() + "indexrun.php?s=/AppCom/Course/CourseRead.html&userid=0&appname=putong&courseid=2&marketver=x-mahuatun-6.5";
        assertEquals(courseUrl, page.getUrl());
        // The page is requested with the home page as Referer header, and so is the purchase page
        // below.
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));

        tapDeepLinks(course, page, false);
        // the purchase page loads in the view (with the Referer); back returns from it, else closes the screen
        assertNull(WebLinks.tap(course, page, WebLinks.find(courseUrl, "CourseBuy.html")));
        assertEquals(server.homePage(), shadowOf(page).getLastAdditionalHttpHeaders().get("Referer"));
        TextView back = course.findViewById(R.id.tvBack);
        // The first back leaves the purchase page without finishing; the second, with nothing to
        // return to, finishes the activity.
        back.performClick();
        assertEquals(courseUrl, page.getUrl());
        assertFalse(course.isFinishing());
        back.performClick();
        assertTrue(course.isFinishing());
    }

    @Test
    public void courseTabWithoutCourses() {
        // content(key, null) clears the value and returns the previous one, which the finally
        // block restores so later tests see both courses.
        String one = server.content("course.1.title", null), two = server.content("course.2.title", null);
        try {
            MainActivity main = main();
            View tab = main.findViewById(R.id.TabJiaoch);
            // With both titles cleared the list is hidden and the no-data label shows.
            AppHarness.await(() -> tab.findViewById(R.id.tvShowNoData).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, tab.findViewById(R.id.lvDatalist).getVisibility());
        } finally {
            server.content("course.1.title", one);
            server.content("course.2.title", two);
        }
    }
}
