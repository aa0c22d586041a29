/*
 * Drives StudyPhraseNewActivity, which plays a downloaded audio file for each page, reusing link,
 * text and storeLesson from StudyPhraseActivityTest. The first test checks that page 2's audio is
 * saved under the Muisc directory, plays, and ends back in "noPlay", and that Test opens
 * TestPhraseNewActivity. The second test checks that audio which cannot be fetched or read leaves
 * isPlaying at "noPlay" and mediaPlayer null.
 */
package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyPhraseActivityTest.link;
import static ui.study.StudyPhraseActivityTest.text;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;

import app.calverio.GlobalApp;

import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import data.database.TestlistDBUtil;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyPhraseNewActivityTest {
    private final PutongServer server = AppHarness.server();

    @Before
    public void mediaLastsASecond() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @Test
    public void playsThePagesRecordedAudioThenOpensSelfRecording() {
        // Storage permissions are granted before the screen is created, so the permission panel
        // stays hidden.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int reads = server.records("read").size();
        StudyPhraseNewActivity a = Robolectric.buildActivity(StudyPhraseNewActivity.class,
                link("zhappurl://putong_studyphrasenew.com?pid=1&ptype=1")).setup().get();
        AppHarness.await(() -> a.showLength > 0);
        assertEquals("双音节词语（一）", text(a, R.id.tvStudyTitle));
        assertEquals(View.GONE, a.findViewById(R.id.layoutPermission).getVisibility());
        // Waits for a new "read" record beyond the count taken before the screen was built.
        AppHarness.await(() -> server.records("read").size() > reads);

        a.findViewById(R.id.tvNext).performClick();
        assertEquals("第2段/共2段", text(a, R.id.tvShowTitle));
        // For lesson 1 the file for page 2 is audio_phrase_1_1.mp3, so the last part of the name
        // is the zero-based page index.
        AppHarness.await(() -> "Playing".equals(a.isPlaying));
        assertTrue(new File(GlobalApp.SDcardCommDir + "/Muisc/audio_phrase_1_1.mp3").length() > 0);
        assertTrue(a.mediaPlayer.isPlaying());
        // With the 1000 ms duration, playback completes and isPlaying returns to "noPlay".
        AppHarness.await(() -> "noPlay".equals(a.isPlaying));

        a.findViewById(R.id.tvTest).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(TestPhraseNewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("TestId"));
    }

    @Test
    public void nextWaitsForTheLessonAndFailedAudioLeavesPlayReady() throws IOException {
        TestlistDBUtil db = TestlistDBUtil.getInstance(RuntimeEnvironment.getApplication());
        while (db.isExist("1", "1")) db.delete(db.getid("1", "1").SysID);
        StudyPhraseNewActivity loading = Robolectric.buildActivity(StudyPhraseNewActivity.class,
                link("zhappurl://putong_studyphrasenew.com?pid=1&ptype=1")).create().get();
        loading.findViewById(R.id.tvNext).performClick();
        assertEquals("已经是最后一段", ShadowToast.getTextOfLatestToast());

        // a stored lesson whose audio the server lacks, its first page's audio kept from before, unreadable
        StudyPhraseActivityTest.storeLesson(db, "42", "1", "双音节词语", "朋友  学 ".repeat(15));
        StudyPhraseNewActivity a = Robolectric.buildActivity(StudyPhraseNewActivity.class,
                link("zhappurl://putong_studyphrasenew.com?pid=42&ptype=1")).setup().get();
        assertEquals("第1段/共2段", text(a, R.id.tvShowTitle));
        assertEquals("xué", a.playPhraseData.get(1).Pinyin);
        a.findViewById(R.id.tvNext).performClick();
        // Waits until no live thread's class name starts with the activity's class name, which
        // covers its nested and anonymous classes. By then the failed audio fetch for page 2 has
        // finished.
        AppHarness.await(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getClass().getName().startsWith(StudyPhraseNewActivity.class.getName())));
        assertEquals("noPlay", a.isPlaying);

        File first = new File(GlobalApp.SDcardCommDir + "/Muisc/audio_phrase_42_0.mp3");
        // Sixteen bytes are written to the page-1 file, and ShadowMediaPlayer is told to throw
        // IOException for that path, so the cached file exists but fails to play.
        Files.write(first.toPath(), new byte[16]);
        ShadowMediaPlayer.addException(DataSource.toDataSource(first.getPath()), new IOException("unreadable"));
        a.findViewById(R.id.tvPrev).performClick();
        // Going back to page 1 tries that file, and the failure leaves isPlaying at "noPlay".
        assertEquals("noPlay", a.isPlaying);
        a.findViewById(R.id.tvPlay).performClick();
        // Play after the failure leaves no player set.
        assertNull(a.mediaPlayer);
    }
}
