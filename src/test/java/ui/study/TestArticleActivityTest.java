package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyPhraseActivityTest.link;
import static ui.study.StudyPhraseActivityTest.text;

import android.os.Looper;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventManagerFactory;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp") // a phone screen holds a whole segment, so every character is laid out and marked
public class TestArticleActivityTest {

    /** The read-aloud test of lesson pid, opened from its study screen. */
    private static TestArticleActivity openTest(String pid) {
        // Called for its effect of starting the server. The returned handle is not needed here.
        AppHarness.server();
        StudyArticleActivity study = Robolectric.buildActivity(StudyArticleActivity.class,
                link("zhappurl://putong_studyarticle.com?pid=" + pid + "&ptype=" + pid)).setup().get();
        AppHarness.await(() -> study.showLength > 0);
        study.findViewById(R.id.tvTest).performClick();
        return Robolectric.buildActivity(TestArticleActivity.class, shadowOf(study).getNextStartedActivity()).setup().get();
    }

    @Test
    public void marksEachCharacterCountsTheWrongOnesAndShowsTheResult() {
        TestArticleActivity a = openTest("3");
        assertEquals("学说普通话", text(a, R.id.tvTestTitle));
        assertEquals("第1段/共3段", text(a, R.id.tvShowTitle));

        // 国 heard as 果 (wrong), 朋 as 鹏 (same sound), the last two characters not heard
        EventManagerFactory.setTestSentences("普通话是我们果家的通用语言说好普通话可以让我们和各地的鹏友顺利");
        a.findViewById(R.id.ivStartTest).performClick();
        // 空 marks a character never heard. Waiting for the last index to be marked means the whole
        // segment is marked.
        AppHarness.await(() -> "空".equals(a.recordContextData.get(34).TContext) && "false".equals(a.recordContextData.get(34).IsEqual));
        assertEquals("果", a.recordContextData.get(6).TContext);
        assertEquals("false", a.recordContextData.get(6).IsEqual);
        assertEquals("朋", a.recordContextData.get(29).TContext);
        assertEquals("true", a.recordContextData.get(29).IsEqual);
        // Punctuation counts as right without being heard.
        assertEquals("true", a.recordContextData.get(13).IsEqual); // 。
        a.findViewById(R.id.tvNext).performClick();
        // Three errors: 果 and the two unheard characters. The same-sounding 鹏 counts as right.
        assertEquals(3, a.errorNum);
        assertEquals("第2段/共3段", text(a, R.id.tvShowTitle));

        // the second paragraph left unread, its 44 characters count as wrong; the last one is read right, then scored
        AppHarness.await(() -> a.recordContextData.get(50).IsEqual != null);
        // Leaving an unread paragraph counts its 44 characters as wrong: 3 + 44 = 47.
        a.findViewById(R.id.tvNext).performClick();
        assertEquals(47, a.errorNum);
        // still being spoken when the countdown ends: the last paragraph is marked and scored once its result has come
        a.findViewById(R.id.ivStartTest).performClick();
        while (!text(a, R.id.tvShowTime).startsWith("剩余")) shadowOf(Looper.getMainLooper()).runOneTask();
        a.onEvent("asr.begin", "{}", null, 0, 0);
        // The countdown runs out with the result still pending. The dialog must wait for
        // asr.finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        a.onEvent("asr.partial", "{\"result_type\":\"final_result\",\"best_result\":\"只要用心练习每个人都能说一口标准的普通话\"}", null, 0, 0);
        a.onEvent("asr.finish", "{\"error\":0,\"desc\":\"Speech Recognize success.\"}", null, 0, 0);
        AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(47, a.errorNum);
        // 57.66% fits 64 right of 111 counted characters: (111 − 47) / 111.
        assertEquals("测试完成(正确率：57.66%)，需要重新测试吗？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }

    @Test
    public void twoParagraphsReadRightScoreFull() {
        TestArticleActivity a = openTest("4");
        assertEquals("第1段/共2段", text(a, R.id.tvShowTitle));
        // started, then left for the last paragraph mid-countdown: nothing is scored; back again, paragraph 1 counted no more
        a.findViewById(R.id.ivStartTest).performClick();
        while (!text(a, R.id.tvShowTime).startsWith("剩余")) shadowOf(Looper.getMainLooper()).runOneTask();
        // Leaving mid-countdown counts paragraph 1 as wrong. The 30 s below show that no result is
        // scored.
        a.findViewById(R.id.tvNext).performClick();
        assertTrue(a.errorNum > 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        a.findViewById(R.id.tvPrev).performClick();
        // Returning to paragraph 1 withdraws its count, so a page is never counted twice.
        assertEquals(0, a.errorNum);
        EventManagerFactory.setTestSentences("秋天的早晨天空又高又蓝微风吹过树上的叶子轻轻地落下来像一只只金黄的蝴蝶");
        a.findViewById(R.id.ivStartTest).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(22)); // each paragraph's countdown, half a second a character
        assertEquals("蝶", a.recordContextData.get(38).TContext);
        a.findViewById(R.id.tvNext).performClick();
        EventManagerFactory.setTestSentences("小河边老人在散步孩子们背着书包走向学校田野里稻谷成熟了农民伯伯的脸上露出了笑容");
        a.findViewById(R.id.ivStartTest).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(24));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals(0, a.errorNum);
        // With no errors, the rate is 100.0%.
        assertEquals("测试完成(正确率：100.0%)，需要重新测试吗？", ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText());
    }
}
