/*
 * Checks StudyArticleNewActivity, which shows a lesson as a web page and offers a read-aloud test.
 * open deletes every cached TestlistDBUtil row for the intent's pid and ptype before building the
 * activity. It reads those values from the URI query of deep links or from the pId and pType
 * extras of intents started by openStudyArticle. page returns the last URL the WebView loaded,
 * which is null while nothing has loaded, so tests await a non-null value before comparing.
 */
package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyPhraseActivityTest.link;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;
import com.zaldevel.putong.WebLinks;
import com.zaldevel.views.ImageTextButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import data.database.TestlistDBUtil;
import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyArticleNewActivityTest {
    private final PutongServer server = AppHarness.server();

    private static StudyArticleNewActivity open(Intent intent) {
        TestlistDBUtil db = TestlistDBUtil.getInstance(RuntimeEnvironment.getApplication());
        // Deep links carry the ids in the URI query; intents from openStudyArticle carry them as
        // extras.
        String pid = intent.getData() != null ? intent.getData().getQueryParameter("pid") : intent.getStringExtra("pId");
        String ptype = intent.getData() != null ? intent.getData().getQueryParameter("ptype") : intent.getStringExtra("pType");
        while (db.isExist(pid, ptype)) db.delete(db.getid(pid, ptype).SysID); // asked of the server, not the cache
        return Robolectric.buildActivity(StudyArticleNewActivity.class, intent).setup().get();
    }

    private static String page(StudyArticleNewActivity a) {
        WebView web = a.findViewById(R.id.wvContext);
        // Null until the activity has loaded a page into the view.
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void showsTheLessonPageThenOpensTheReadAloudTest() {
        // With storage access granted, the permission panel must stay hidden.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Baseline count of read records, so the wait below detects the one this visit adds and
        // its RelateID can be checked.
        int reads = server.records("read").size();
        StudyArticleNewActivity a = open(link("zhappurl://putong_studyarticlenew.com?pid=3&ptype=3"));
        AppHarness.await(() -> page(a) != null);
        assertEquals(server.homePage() + "indexrun.php?s=/AppSaas/Putong/ShowTest.html&pid=3", page(a));
        assertEquals(View.GONE, a.findViewById(R.id.layoutPermission).getVisibility());
        AppHarness.await(() -> server.records("read").size() > reads);
        assertEquals("3", server.records("read").get(reads).get("RelateID"));
        // phone and mail links go to the apps that take them
        for (String tel : new String[] {"tel:4000000000", "mailto:support@mail.example"})
            assertEquals(tel, WebLinks.tap(a, a.findViewById(R.id.wvContext), tel).getDataString());

        ImageTextButton langdu = a.findViewById(R.id.btnLangduShow);
        assertEquals("朗读测试", langdu.getShowText());
        langdu.performClick();
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(TestArticleNewActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("3", test.getStringExtra("TestId"));
        // The lesson type travels to the test screen as TestType, next to TestId.
        assertEquals("3", test.getStringExtra("TestType"));
    }

    @Test
    public void takesType3FromTheLessonsAndOtherTypesFromTheDayStudy() {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // openStudyArticle starts the screen from the plain activity, and the intent it started is
        // passed to open.
        StudyArticleNewActivity.openStudyArticle(home, "4", "4");
        StudyArticleNewActivity day = open(shadowOf(home).getNextStartedActivity());
        AppHarness.await(() -> page(day) != null);
        assertEquals(server.homePage() + "indexrun.php?s=/AppSaas/Putong/ShowTest.html&pid=4", page(day));

        // lesson 3 is no day study: asked for as type 4 it is not found, so no page
        StudyArticleNewActivity wrong = open(link("zhappurl://putong_studyarticlenew.com?pid=3&ptype=4"));
        StudyArticleNewActivity right = open(link("zhappurl://putong_studyarticlenew.com?pid=3&ptype=3"));
        AppHarness.await(() -> page(right) != null);
        // wrong was opened before right, so waiting for right's page gives its request time too;
        // the lesson is not found as type 4, so no page loads.
        assertNull(page(wrong));
    }
}
