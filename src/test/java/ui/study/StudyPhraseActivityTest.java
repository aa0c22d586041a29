/*
 * Drives StudyPhraseActivity through deep links that the manifest resolves, and checks several of
 * its behaviours. These are the title and page text, the phrase grid and its pinyin, the "read"
 * record sent to the server, stepped voice playback, the page bounds, the lesson cache in
 * TestlistDBUtil and the release of the background MediaPlayer. The helpers link and text are
 * imported statically by the other test classes, and StudyPhraseNewActivityTest reuses
 * storeLesson. Tests that must see the lesson arrive from the server first delete every cached row
 * for id "1", type "1", so the screen cannot read an earlier copy.
 */
package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.GridView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;
import com.zaldevel.yuyin.TtsPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import data.database.TestlistDBUtil;
import data.entity.XmlTestList;

import java.time.Duration;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyPhraseActivityTest {
    /**
     * Each test instance takes the server from AppHarness.server(). records("read") lists the
     * requests it has seen under "read", and the tests count these before and after a screen
     * opens.
     */
    private final PutongServer server = AppHarness.server();

    /** The deep link as the server's pages carry it, resolved through the manifest's intent filters. */
    static Intent link(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity with flags 0 finds the activity whose intent filter matches the link's
        // scheme and host. The assertNotNull carries the url as its message, so an unmatched link
        // fails with that url. setClassName then makes the intent explicit, which
        // Robolectric.buildActivity needs.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertNotNull(url, info);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    static String text(android.app.Activity a, int id) {
        // Casts the found view to TextView. An id that is missing from the layout throws
        // NullPointerException, and one that is not a TextView throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void studiesPhrasesWithVoiceThenOpensTheTest() {
        // Counted before the screen is built, so the later await waits for a new record rather
        // than one left by an earlier test on the same server.
        int reads = server.records("read").size();
        StudyPhraseActivity a = Robolectric.buildActivity(StudyPhraseActivity.class,
                link("zhappurl://putong_studyphrase.com?pid=1&ptype=1")).setup().get();
        // The title is filled only after the lesson arrives, so the test waits for non-empty text
        // before comparing.
        AppHarness.await(() -> text(a, R.id.tvStudyTitle).length() > 0);
        assertEquals("双音节词语（一）", text(a, R.id.tvStudyTitle));
        assertEquals("第1段/共2段", text(a, R.id.tvShowTitle));
        GridView grid = a.findViewById(R.id.gvContext);
        // Page 1 of lesson 1 shows 28 phrases. Together with the 2 on page 2 asserted in the next
        // test, lesson 1 splits as 28 + 2.
        assertEquals(28, grid.getAdapter().getCount());
        assertEquals("péng y\u014fu", a.playPhraseData.get(0).Pinyin); // pinyin4j marks the third tone with a breve
        AppHarness.await(() -> server.records("read").size() > reads);
        // The record added after the count holds the pid from the link, "1", as RelateID.
        assertEquals("1", server.records("read").get(reads).get("RelateID"));

        // Play is tapped only once mSpeechSynthesizer has been created.
        AppHarness.await(() -> a.mSpeechSynthesizer != null);
        // played one phrase after another (stepped: the screen pauses between phrases, without holding the main thread)
        a.findViewById(R.id.tvPlay).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = SystemClock.uptimeMillis();
        while (a.playPhraseCurrent < 1) looper.runOneTask();
        assertTrue(SystemClock.uptimeMillis() - start >= 2000);
        assertTrue(a.IfPlayState);

        looper.idle(); // the second phrase spoken, the pause after it begun
        a.findViewById(R.id.tvTest).performClick();
        // Tapping Test stops playback at once, before any pending step runs.
        assertFalse(a.IfPlayState);
        // Three seconds of idle time leave playPhraseCurrent at 1, which shows the step that was
        // pending when Test was tapped never advanced to the next phrase.
        looper.idleFor(Duration.ofSeconds(3));
        assertEquals(1, a.playPhraseCurrent);
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(TestPhraseActivity.class.getName(), test.getComponent().getClassName());
        // The TestId and TestType extras carry the pid and ptype from the link, here "1" and "1".
        assertEquals("1", test.getStringExtra("TestId"));
        assertEquals("1", test.getStringExtra("TestType"));
    }

    @Test
    public void pagesStopAtTheFirstAndLastPage() {
        StudyPhraseActivity a = Robolectric.buildActivity(StudyPhraseActivity.class,
                link("zhappurl://putong_studyphrase.com?pid=1&ptype=1")).setup().get();
        // Paging waits for both the lesson (showLength above 0) and the synthesizer, as the play
        // test does.
        AppHarness.await(() -> a.showLength > 0);
        AppHarness.await(() -> a.mSpeechSynthesizer != null);
        a.findViewById(R.id.tvPrev).performClick();
        // Prev on page 1 gives the first-page toast and leaves the page unchanged.
        assertEquals("已经是第一段", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tvNext).performClick();
        assertEquals("第2段/共2段", text(a, R.id.tvShowTitle));
        // Page 2 holds the remaining 2 phrases, and its first one is the word used in the next
        // assertion.
        assertEquals(2, a.playPhraseData.size());
        assertEquals("拼音", a.playPhraseData.get(0).Context);
        a.findViewById(R.id.tvNext).performClick();
        assertEquals("已经是最后一段", ShadowToast.getTextOfLatestToast());
        // Next on the last page only shows a toast, so a single Prev returns straight to page 1.
        a.findViewById(R.id.tvPrev).performClick();
        assertEquals("第1段/共2段", text(a, R.id.tvShowTitle));
    }

    /** Stores a lesson as the screens' cache does, so a screen reads it without the server. */
    static void storeLesson(TestlistDBUtil db, String id, String type, String title, String context) {
        // Context holds the phrases separated by spaces. With "学  朋友 说" the double space still
        // yields three phrases, as the test below shows. insert does not check for an existing row
        // with the same id and type.
        XmlTestList lesson = new XmlTestList();
        lesson.TestID = id;
        lesson.TestType = type;
        lesson.Title = title;
        lesson.Context = context;
        db.insert(lesson);
    }

    @Test
    public void nextWaitsForTheLessonAndOneCharacterPhrasesShow() {
        TestlistDBUtil db = TestlistDBUtil.getInstance(RuntimeEnvironment.getApplication());
        while (db.isExist("1", "1")) db.delete(db.getid("1", "1").SysID);
        // Only create() is run, so the server's answer is not yet applied when Next is tapped.
        StudyPhraseActivity loading = Robolectric.buildActivity(StudyPhraseActivity.class,
                link("zhappurl://putong_studyphrase.com?pid=1&ptype=1")).create().get();
        loading.TtsRunable.run(); // speech is ready, the lesson's answer not yet taken
        // Next with no lesson loaded falls into the last-page toast instead of failing.
        loading.findViewById(R.id.tvNext).performClick();
        assertEquals("已经是最后一段", ShadowToast.getTextOfLatestToast());

        // Lesson 41 exists only in the local table, so this screen reads it during create()
        // without the server.
        storeLesson(db, "41", "1", "单音节字词", "学  朋友 说");
        StudyPhraseActivity a = Robolectric.buildActivity(StudyPhraseActivity.class,
                link("zhappurl://putong_studyphrase.com?pid=41&ptype=1")).create().get();
        // The three entries show that the double space produced no empty phrase.
        assertEquals(3, a.playPhraseData.size());
        // A one-character phrase still gets its own pinyin.
        assertEquals("xué", a.playPhraseData.get(0).Pinyin);
        assertEquals("朋友", a.playPhraseData.get(1).Context);
    }

    @Test
    public void keepsTheLessonByIdAndType() {
        TestlistDBUtil db = TestlistDBUtil.getInstance(RuntimeEnvironment.getApplication());
        while (db.isExist("1", "1")) db.delete(db.getid("1", "1").SysID);
        StudyPhraseActivity first = Robolectric.buildActivity(StudyPhraseActivity.class,
                link("zhappurl://putong_studyphrase.com?pid=1&ptype=1")).setup().get();
        AppHarness.await(() -> first.showLength > 0);
        // The cached row is keyed by both id and type. The same id "1" under type "2" is absent.
        assertTrue(db.isExist("1", "1"));
        assertFalse(db.isExist("1", "2"));
        assertEquals("双音节词语（一）", db.getid("1", "1").Title);

        // the second visit reads the stored lesson while the screen is made, without the server
        StudyPhraseActivity second = Robolectric.buildActivity(StudyPhraseActivity.class,
                link("zhappurl://putong_studyphrase.com?pid=1&ptype=1")).create().get();
        // No await is needed here, because create() alone fills the title and page text from the
        // cache.
        assertEquals("双音节词语（一）", text(second, R.id.tvStudyTitle));
        assertEquals("第1段/共2段", text(second, R.id.tvShowTitle));
    }

    @Test
    public void backgroundMusicPlayerIsReleasedOnResumeAndDestroy() throws Exception {
        // Every media source reports a 1000 ms duration with no preparation delay, so the
        // MediaPlayer can prepare and start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // An empty 1.mp3 is created under the Muisc directory so the screen finds a music file for
        // musicId "1".
        new File(BitmapUtil.getFilePath(BaseApplication.SDcardCommDir, "Muisc", "1.mp3")).createNewFile();
        // musicId is static and shared across tests. The finally block sets it back to "0" so
        // later tests do not start music.
        TtsPlayActivity.musicId = "1";
        try {
            ActivityController<StudyPhraseActivity> c = Robolectric.buildActivity(StudyPhraseActivity.class,
                    link("zhappurl://putong_studyphrase.com?pid=1&ptype=1")).setup();
            // The player is private, so it is read through reflection from the field named
            // "music".
            MediaPlayer first = ReflectionHelpers.getField(c.get(), "music");
            assertTrue(first.isPlaying());
            c.pause().resume();
            // After pause and resume the first player is in END, which means it was released, and
            // the field now holds a new player that is playing.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
            MediaPlayer second = ReflectionHelpers.getField(c.get(), "music");
            assertTrue(second.isPlaying());
            c.pause().stop().destroy();
            // Destroy releases the second player as well.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        } finally {
            TtsPlayActivity.musicId = "0";
        }
    }
}
