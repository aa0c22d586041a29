/*
 * Exercises StudyArticleActivity opened from a deep link for article 3, using the link and text
 * helpers of StudyPhraseActivityTest. Tests wait until showLength is set and the speech
 * synthesizer exists before touching the controls. After a play, previous or next click they step
 * the main looper one task at a time until showIndex or IfPlayState reaches the wanted value, and
 * only then read the segment counter and grid. The first test also checks the pinyin data, the
 * read record sent to the server and the audio and test entries; the second checks the limits of
 * stepping between segments.
 */
package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyPhraseActivityTest.link;
import static ui.study.StudyPhraseActivityTest.text;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.PutongServer;
import ui.baseform.WeburlActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudyArticleActivityTest {
    private final PutongServer server = AppHarness.server();

    @Test
    public void readsTheArticleBySegmentsWithPinyinThenOpensTheTest() {
        // Baseline count, so the later wait detects the read record this visit adds.
        int reads = server.records("read").size();
        StudyArticleActivity a = Robolectric.buildActivity(StudyArticleActivity.class,
                link("zhappurl://putong_studyarticle.com?pid=3&ptype=3")).setup().get();
        AppHarness.await(() -> a.showLength > 0 && a.mSpeechSynthesizer != null);
        assertEquals("学说普通话", text(a, R.id.tvStudyTitle));
        assertEquals("第1段/共3段", text(a, R.id.tvShowTitle));
        GridView grid = a.findViewById(R.id.gvContext);
        // Segment 1 fills the grid with 36 cells; segment 2 has 51.
        assertEquals(36, grid.getAdapter().getCount());
        assertEquals("p\u016d", a.playArticleData.get(0).Pinyin);
        // Index 13 is a full stop; IsHanzi holds the string false for it.
        assertEquals("false", a.playArticleData.get(13).IsHanzi); // 。
        AppHarness.await(() -> server.records("read").size() > reads);

        // each spoken segment is followed by the next
        a.findViewById(R.id.tvPlay).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (a.showIndex < 2) looper.runOneTask();
        assertEquals("第2段/共3段", text(a, R.id.tvShowTitle));
        assertEquals(51, grid.getAdapter().getCount());

        a.findViewById(R.id.tvAudio).performClick();
        Intent audio = shadowOf(a).getNextStartedActivity();
        assertEquals(WeburlActivity.class.getName(), audio.getComponent().getClassName());
        assertEquals(AppHarness.server().homePage() + "indexrun.php?s=/AppSaas/Putong/ShowTest.html&pid=3", audio.getStringExtra("openurl"));
        a.findViewById(R.id.tvTest).performClick();
        // Opening the test stops playback before the test screen starts.
        assertFalse(a.IfPlayState);
        Intent test = shadowOf(a).getNextStartedActivity();
        assertEquals(TestArticleActivity.class.getName(), test.getComponent().getClassName());
        assertEquals("3", test.getStringExtra("TestId"));
    }

    @Test
    public void previousAndNextStepFromTheSegmentBeingSpoken() {
        StudyArticleActivity a = Robolectric.buildActivity(StudyArticleActivity.class,
                link("zhappurl://putong_studyarticle.com?pid=3&ptype=3")).setup().get();
        AppHarness.await(() -> a.showLength > 0 && a.mSpeechSynthesizer != null);
        a.findViewById(R.id.tvPlay).performClick();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (a.showIndex < 3) looper.runOneTask();
        assertEquals("第3段/共3段", text(a, R.id.tvShowTitle));
        // The counter is on the last of three segments here, so next only shows a toast.
        a.findViewById(R.id.tvNext).performClick();
        assertEquals("已经是最后一段", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.tvPrev).performClick();
        while (!a.IfPlayState) looper.runOneTask();
        assertEquals("第2段/共3段", text(a, R.id.tvShowTitle));
        assertEquals(51, a.playArticleData.size());
        a.findViewById(R.id.tvPrev).performClick();
        while (!a.IfPlayState) looper.runOneTask();
        assertEquals("第1段/共3段", text(a, R.id.tvShowTitle));
        // On segment 1, previous only shows a toast and the segment stays.
        a.findViewById(R.id.tvPrev).performClick();
        assertEquals("已经是第一段", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tvNext).performClick();
        while (!a.IfPlayState) looper.runOneTask();
        assertEquals("第2段/共3段", text(a, R.id.tvShowTitle));
    }
}
