/*
 * Opens TestArticleNewActivity from StudyArticleNewActivity's read-aloud button with storage and
 * microphone permissions already granted. It then drives the record and play buttons, checking
 * their toasts and the record button's animation. leavingReleasesTakeAndRecording is shared with
 * TestPhraseNewActivityTest: it starts a second take while the first plays, destroys the screen,
 * and checks that the private "music" player and "recorder" are both released.
 */
package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyPhraseActivityTest.link;
import static ui.study.StudyPhraseActivityTest.text;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.View;
import android.webkit.WebView;

import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestArticleNewActivityTest {

    @Test
    public void recordsASegmentAndPlaysItBack() {
        AppHarness.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        StudyArticleNewActivity study = Robolectric.buildActivity(StudyArticleNewActivity.class,
                link("zhappurl://putong_studyarticlenew.com?pid=4&ptype=4")).setup().get();
        // The study screen shows its lesson in a WebView. Waiting for a loaded URL means the
        // lesson has arrived before the button is tapped.
        AppHarness.await(() -> shadowOf((WebView) study.findViewById(R.id.wvContext)).getLastLoadedUrl() != null);
        study.findViewById(R.id.btnLangduShow).performClick();
        // The test screen is built from the intent the study screen started, so it receives the
        // same extras as in the app.
        ActivityController<TestArticleNewActivity> controller = Robolectric.buildActivity(TestArticleNewActivity.class,
                shadowOf(study).getNextStartedActivity()).setup();
        TestArticleNewActivity a = controller.get();
        assertEquals("每日一读：秋天的早晨", text(a, R.id.tvTestTitle));
        assertEquals("第1段/共2段", text(a, R.id.tvShowTitle));
        // Runs the pending main-looper tasks so the permission check has finished before the panel
        // is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, a.findViewById(R.id.layoutPermission).getVisibility()); // the microphone is allowed: no notice
        a.onRequestPermissionsResult(10, new String[0], new int[0]); // an interrupted request is taken as cancelled

        View record = a.findViewById(R.id.ivStartTest), play = a.findViewById(R.id.ivStartPlay);
        play.performClick(); // nothing recorded yet
        assertEquals("没有可播放的录音", ShadowToast.getTextOfLatestToast());
        // Set only now, so the take recorded next reports a 1000 ms duration when played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        record.performClick();
        // An animation on the record button marks a recording in progress, and while it runs Play
        // is refused with a toast.
        assertNotNull(record.getAnimation());
        play.performClick();
        assertEquals("先停止朗读测试，才能继续操作", ShadowToast.getTextOfLatestToast());
        record.performClick();
        // The second tap stops recording and clears the animation.
        assertNull(record.getAnimation());
        // The first tap starts the take. The second, made while it still plays, is refused with
        // the playing toast.
        play.performClick();
        play.performClick();
        assertEquals("朗读正在播放中...", ShadowToast.getTextOfLatestToast());
        // left while the take plays and another is recorded: both are released
        leavingReleasesTakeAndRecording(controller, record);
    }

    /** Starts a second take while the first plays, leaves the screen: the player and the recorder are released. */
    static void leavingReleasesTakeAndRecording(ActivityController<?> controller, View record) {
        // Recording starts while the earlier take is still playing, because the looper has not
        // been advanced through its 1000 ms.
        record.performClick();
        MediaPlayer player = ReflectionHelpers.getField(controller.get(), "music");
        MediaRecorder recorder = ReflectionHelpers.getField(controller.get(), "recorder");
        // destroy() is called without pause or stop, so the release must happen on destroy itself.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // END for the player and STATE_RELEASED for the recorder both mean release() was called.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }
}
