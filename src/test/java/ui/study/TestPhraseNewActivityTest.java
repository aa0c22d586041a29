/*
 * Opens TestPhraseNewActivity from StudyPhraseNewActivity without microphone permission. It checks
 * the explanation panel and a RECORD_AUDIO request with code 10, then grants the permission and
 * answers the request, after which the panel hides. The record and play buttons are then driven as
 * in TestArticleNewActivityTest, with an added check that a finished take plays again. The test
 * ends with the shared release check.
 */
package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyPhraseActivityTest.link;
import static ui.study.StudyPhraseActivityTest.text;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;

import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestPhraseNewActivityTest {

    @Test
    public void asksForTheMicrophoneThenRecordsAndPlaysTheTake() {
        AppHarness.server();
        StudyPhraseNewActivity study = Robolectric.buildActivity(StudyPhraseNewActivity.class,
                link("zhappurl://putong_studyphrasenew.com?pid=2&ptype=2")).setup().get();
        AppHarness.await(() -> study.showLength > 0);
        study.findViewById(R.id.tvTest).performClick();
        Intent intent = shadowOf(study).getNextStartedActivity();
        ActivityController<TestPhraseNewActivity> controller = Robolectric.buildActivity(TestPhraseNewActivity.class, intent).setup();
        TestPhraseNewActivity a = controller.get();
        assertEquals("四字词语（一）", text(a, R.id.tvTestTitle));

        // no microphone permission yet: the explanation is shown and the permission asked for
        View panel = a.findViewById(R.id.layoutPermission);
        // The panel becomes visible only after the permission check has run, so the test waits for
        // it.
        AppHarness.await(() -> panel.getVisibility() == View.VISIBLE);
        assertEquals("获取录音权限说明：普通话学习，需要使用麦克风录音权限。", text(a, R.id.tvShowMsg));
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertEquals(10, request.requestCode);
        // The request has code 10 and asks only for RECORD_AUDIO.
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        a.onRequestPermissionsResult(10, new String[0], new int[0]); // an interrupted request is taken as cancelled
        // The grant is made in the shadow before the result is delivered, so a permission check in
        // the callback sees it as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        a.onRequestPermissionsResult(10, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHarness.await(() -> panel.getVisibility() == View.GONE);

        View record = a.findViewById(R.id.ivStartTest), play = a.findViewById(R.id.ivStartPlay);
        play.performClick(); // nothing recorded yet
        assertEquals("没有可播放的录音", ShadowToast.getTextOfLatestToast());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        record.performClick();
        // The record button's animation marks a recording in progress, and Play is refused until
        // it stops.
        assertNotNull(record.getAnimation());
        play.performClick();
        assertEquals("先停止朗读测试，才能继续操作", ShadowToast.getTextOfLatestToast());
        record.performClick();
        assertNull(record.getAnimation());

        // The first tap starts the take. The second, made while it plays, is refused with the
        // playing toast.
        play.performClick();
        play.performClick();
        assertEquals("朗读正在播放中...", ShadowToast.getTextOfLatestToast());
        // once the take has played to its end, it plays again
        long end = SystemClock.uptimeMillis() + 1200;
        AppHarness.await(() -> SystemClock.uptimeMillis() > end);
        int toasts = ShadowToast.shownToastCount();
        play.performClick();
        play.performClick();
        // Two taps add exactly one toast: the first starts playback without a toast, and the
        // second is refused.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        // left while the take plays and another is recorded: both are released
        TestArticleNewActivityTest.leavingReleasesTakeAndRecording(controller, record);
    }
}
