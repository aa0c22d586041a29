/*
 * Opens TestPhraseActivity from StudyPhraseActivity's Test button and queues recognised text with
 * EventManagerFactory.setTestSentences, one sentence for each phrase in turn. It checks each
 * phrase's TContext and IsEqual marks, errorNum and the score in the final SweetAlertDialog. The
 * second test changes pages mid-reading and pauses the screen, checking that errorNum counts a
 * page only once per reading.
 */
package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyPhraseActivityTest.link;
import static ui.study.StudyPhraseActivityTest.text;

import android.app.Dialog;
import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventManagerFactory;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured for real, so the whole page of the grid is laid out and marked
public class TestPhraseActivityTest {

    /** The read-aloud test of lesson pid, opened from its study screen. */
    private static ActivityController<TestPhraseActivity> openTest(String pid) {
        // The pid is used as both pid and ptype in the link.
        AppHarness.server();
        StudyPhraseActivity study = Robolectric.buildActivity(StudyPhraseActivity.class,
                link("zhappurl://putong_studyphrase.com?pid=" + pid + "&ptype=" + pid)).setup().get();
        AppHarness.await(() -> study.showLength > 0);
        study.findViewById(R.id.tvTest).performClick();
        // The controller is returned, not the activity, so a test can drive pause and resume.
        return Robolectric.buildActivity(TestPhraseActivity.class, shadowOf(study).getNextStartedActivity()).setup();
    }

    @Test
    public void readsEachPhraseAloudAndShowsTheResult() {
        TestPhraseActivity a = openTest("2").get();
        assertEquals("四字词语（一）", text(a, R.id.tvTestTitle));
        assertEquals("第1段/共1段", text(a, R.id.tvShowTitle));

        // right, right, a homophone (right by pinyin), wrong; the other ten phrases hear no speech
        EventManagerFactory.setTestSentences("一心一意", "春暖花开", "风和日立", "自言自乐");
        a.findViewById(R.id.ivStartTest).performClick();
        AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("true", a.recordPhraseData.get(0).IsEqual);
        // A phrase heard by its homophone is marked true, and TContext holds the expected phrase
        // rather than the heard one.
        assertEquals("风和日丽", a.recordPhraseData.get(2).TContext);
        assertEquals("true", a.recordPhraseData.get(2).IsEqual);
        assertEquals("自言自乐", a.recordPhraseData.get(3).TContext);
        assertEquals("false", a.recordPhraseData.get(3).IsEqual);
        // A phrase that hears no speech gets the TContext "无".
        assertEquals("无", a.recordPhraseData.get(4).TContext);
        // 14 phrases with 3 right and 11 wrong (1 misread plus 10 unheard) give 3 / 14, shown as
        // 21.43%.
        assertEquals(11, a.errorNum);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("测试完成(正确率：21.43%)，需要重新测试吗？", ((SweetAlertDialog) result).getContentText());
    }

    @Test
    public void pageChangesAndAPauseMidPageKeepOneReadingChainAndCountEachPageOnce() {
        ActivityController<TestPhraseActivity> test = openTest("1");
        TestPhraseActivity a = test.get();
        assertEquals("第1段/共2段", text(a, R.id.tvShowTitle));
        EventManagerFactory.setTestSentences("朋友", "学习");
        a.findViewById(R.id.ivStartTest).performClick();
        // Page 1 is finished when phrase 15 is marked unheard and testState is back at 0.
        AppHarness.await(() -> "无".equals(a.recordPhraseData.get(15).TContext) && a.testState == 0);
        a.findViewById(R.id.tvNext).performClick();
        // Leaving page 1 adds its wrong phrases to errorNum.
        assertEquals(14, a.errorNum);

        // back while page 2's first phrase is still being heard: that phrase is dropped, page 1 read again
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (a.recordPhraseCurrent < 0) looper.runOneTask();
        a.findViewById(R.id.tvPrev).performClick();
        // Going back resets errorNum to 0, so page 1's earlier 14 are no longer counted.
        assertEquals(0, a.errorNum);
        AppHarness.await(() -> a.testState == 0);
        a.findViewById(R.id.tvNext).performClick();
        // 16 is this reading of page 1 alone, not added to the earlier 14.
        assertEquals(16, a.errorNum);
        // the screen left and come back to mid-page: start reads on
        while (a.recordPhraseCurrent < 3) looper.runOneTask();
        test.pause().resume();
        a.findViewById(R.id.ivStartTest).performClick();
        AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        // 0.0% means every phrase in the lesson ended wrong.
        assertEquals("测试完成(正确率：0.0%)，需要重新测试吗？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }
}
