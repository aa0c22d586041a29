/*
 * Runs the spoken exam on Robolectric with native graphics. ShowExamineActivity loads an exam by
 * the deep link's pid, from the stub server or from the ExamineDBUtil cache. Starting the exam
 * leads through TestWordExamineActivity, TestPhraseExamineActivity and TestContextExamineActivity
 * to ShowTestExamineActivity. The parts pass exam id, wrong counts and results onward as string
 * extras, and the passage part posts one exam record to the server. Speech is fed through
 * EventManagerFactory.setTestSentences, and the timed parts run by advancing the main looper's
 * clock. setUp gives every test the database tables, an empty exam cache and the record
 * permission.
 */
package ui.kaoshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TabHost;
import android.widget.TextView;

import app.calverio.PermissionNewUtils;
import com.baidu.speech.EventManagerFactory;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.BuyMemberActivityTest;
import com.zaldevel.putong.MainActivity;
import com.zaldevel.putong.R;
import com.zaldevel.yuyin.CommFunYuyin;

import data.database.ExamineDBUtil;
import data.database.InitDBUtil;
import data.entity.XmlExamine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ShowExamineActivityTest {
    private final PutongServer server = AppHarness.server();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        new InitDBUtil(app).initDB(); // the database as MainActivity opens it at start
        // Emptying the exam cache means each test sees only the exams it writes itself.
        ExamineDBUtil.getInstance(app).delete();
        // The record permission is granted before any exam part starts; the interrupted-request
        // test denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    /** Exam 7, which only the cache holds. */
    private void cacheExam(String words, String passage) {
        XmlExamine exam = new XmlExamine();
        exam.ExamID = "7";
        exam.TestWord = words;
        exam.TestPhrase = "国家";
        exam.TestContext = passage;
        ExamineDBUtil.getInstance(app).update(exam);
    }

    private static void idle(int seconds) {
        // idleFor moves the looper clock forward and runs every task that falls due in that span,
        // so the countdowns elapse without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Intent next(Activity a) {
        Intent it = shadowOf(a).getNextStartedActivity();
        // Fails the test right here when nothing was started, instead of failing later on a null
        // intent.
        assertNotNull(it);
        return it;
    }

    /** The passage's segments as the exam shows them, each as a reader would say it (Hanzi only). */
    private static String[] segments(String text) {
        // parseContextData splits the text at line breaks, at marks and at a length of 70. The
        // replace then keeps only characters from U+4E00 to U+9FA5, so "春天来了。" becomes "春天来了".
        String[] parts = CommFunYuyin.parseContextData(text, 70);
        for (int i = 0; i < parts.length; i++) parts[i] = parts[i].replaceAll("[^\\u4e00-\\u9fa5]", "");
        return parts;
    }

    @Test
    public void examRunsFromDeepLinkToScore() {
        // Signing in without an id gives account 100002, which is later checked as the exam's
        // CreateID.
        assertEquals("100002", BuyMemberActivityTest.signIn(null));
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://putong_examine.com?pid=1"));
        // resolveActivity shows that the manifest routes the examine link to ShowExamineActivity.
        assertEquals(ShowExamineActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ShowExamineActivity show = Robolectric.buildActivity(ShowExamineActivity.class, link).setup().get();
        TextView context = show.findViewById(R.id.tvContext);
        // The passage arrives from the server after setup. The wait ends once tvContext has text,
        // and by then the same exam is in the cache.
        AppHarness.await(() -> context.getText().length() > 0);
        XmlExamine exam = ExamineDBUtil.getInstance(app).get("1");
        assertEquals(context.getText().toString(), exam.TestContext);
        // The recognizer is fed the passage's segments in order, so the passage part hears each
        // segment as written.
        EventManagerFactory.setTestSentences(segments(exam.TestContext));

        show.findViewById(R.id.tvStartTest).performClick();
        TestWordExamineActivity word = Robolectric.buildActivity(TestWordExamineActivity.class, next(show)).setup().get();
        word.findViewById(R.id.ivStartTest).performClick();
        // Fifty seconds of looper time run out the word part's clock. The SweetAlert confirm then
        // starts the phrase part.
        idle(50);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestPhraseExamineActivity phrase = Robolectric.buildActivity(TestPhraseExamineActivity.class, next(word)).setup().get();
        // Forty-five seconds do the same for the phrase part, whose confirm starts the passage
        // part.
        idle(45);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestContextExamineActivity passage = Robolectric.buildActivity(TestContextExamineActivity.class, next(phrase)).setup().get();
        // Exam records are counted before the passage part posts, so its record is expected at
        // index exams.
        int exams = server.records("exam").size();
        idle(150);
        // The passage part finishes on its own clock, and the wait also covers any posting that
        // completes after the looper has idled.
        AppHarness.await(passage::isFinishing);
        idle(30); // a further round of the passage's countdown would post the exam again
        List<Map<String, String>> posted = server.records("exam");
        assertEquals(exams + 1, posted.size());
        Map<String, String> result = posted.get(exams);
        assertEquals("1", result.get("ExamID"));
        assertEquals("100002", result.get("CreateID"));
        // the timed word and phrase parts hear nothing, so every item counts wrong; the passage was read right
        assertEquals("20", result.get("WordValue"));
        assertEquals("10", result.get("PhraseValue"));
        assertEquals("0", result.get("ContextValue"));

        // The score screen is built from the intent that the passage part started.
        ShowTestExamineActivity score = Robolectric.buildActivity(ShowTestExamineActivity.class, next(passage)).setup().get();
        // Twenty wrong words at 0.1 and ten wrong phrases at 0.2 deduct 4, so (60 - 4) * 5/3 =
        // 93.33, which falls in the 一乙 band of 92 up to 97.
        assertEquals("93.33分", ((TextView) score.findViewById(R.id.tvFs)).getText().toString());
        assertEquals("一乙", ((TextView) score.findViewById(R.id.tvDj)).getText().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbTabMyself).performClick();
        // The count expected on the profile tab is the number of read and exam records on the
        // server that carry CreateID 100002, including the exam just posted.
        int studied = 0;
        for (String kind : new String[]{"read", "exam"})
            for (Map<String, String> r : server.records(kind)) if ("100002".equals(r.get("CreateID"))) studied++;
        String expected = "" + studied;
        TextView readNum = main.findViewById(R.id.tvReadNum);
        // Waits until the tab has loaded that count from the server.
        AppHarness.await(() -> expected.equals(readNum.getText().toString()));
    }

    @Test
    public void cachedExamShownAndPassageMarkedPerCharacter() {
        ExamineDBUtil cache = ExamineDBUtil.getInstance(app);
        XmlExamine exam = new XmlExamine();
        exam.ExamID = "7"; // not on the server: only the cache has it
        exam.TestWord = "八 爬";
        exam.TestPhrase = "国家";
        exam.TestContext = "老人";
        // The first write adds exam 7 with a two-character passage, and the second write replaces
        // that passage.
        cache.update(exam);
        exam.TestContext = "我家门前有一棵老槐树。\n每年春天，槐树开满了白色的小花。"; // two lines: two segments
        cache.update(exam); // the same ExamID is updated in place
        // Only exam 7 was written, so id 8 is absent.
        assertFalse(cache.isExist("8"));
        ShowExamineActivity show = Robolectric.buildActivity(ShowExamineActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://putong_examine.com?pid=7"))).setup().get();
        // The screen shows the passage from the second write, taken from the cache.
        assertEquals(exam.TestContext, ((TextView) show.findViewById(R.id.tvContext)).getText().toString());

        // first sentence: a homophone (怀 for 槐) counts right, 花 for 树 wrong; the second sentence is not heard
        EventManagerFactory.setTestSentences("我家门前有一棵老怀花");
        // The passage part is started directly with zero wrong words and phrases and empty
        // results, so ContextNum holds only the passage's own count.
        Intent it = new Intent(app, TestContextExamineActivity.class);
        it.putExtra("ExamId", "7");
        it.putExtra("WordNum", "0");
        it.putExtra("PhraseNum", "0");
        it.putExtra("WordResult", "");
        it.putExtra("PhraseResult", "");
        TestContextExamineActivity passage = Robolectric.buildActivity(TestContextExamineActivity.class, it).setup().get();
        // Sixty seconds of looper time cover reading both segments.
        idle(60);
        AppHarness.await(passage::isFinishing);
        Intent score = next(passage);
        assertEquals(ShowTestExamineActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("15", score.getStringExtra("ContextNum")); // 1 + the 14 characters of the second sentence
    }

    @Test
    public void examThatDidNotLoadIsNotStarted() {
        ShowExamineActivity show = Robolectric.buildActivity(ShowExamineActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://putong_examine.com?pid=99"))).setup().get(); // not on the server
        // Two seconds let the load of the missing exam settle before start is tapped.
        idle(2);
        show.findViewById(R.id.tvStartTest).performClick();
        assertNull(shadowOf(show).getNextStartedActivity()); // the word part would read the exam's missing words
        // The screen stays open after the start is refused.
        assertFalse(show.isFinishing());
    }

    @Test
    public void oneSegmentPassageReadThenScoredOnce() {
        cacheExam("八", "我家门前有一棵老槐树。"); // one segment: 11 cells, 5 seconds to read
        EventManagerFactory.setTestSentences("我家门前有一棵老怀花"); // 花 for 树 is wrong
        // Started directly, the passage part carries zero word and phrase counts.
        Intent it = new Intent(app, TestContextExamineActivity.class).putExtra("ExamId", "7")
                .putExtra("WordNum", "0").putExtra("PhraseNum", "0").putExtra("WordResult", "").putExtra("PhraseResult", "");
        TestContextExamineActivity passage = Robolectric.buildActivity(TestContextExamineActivity.class, it).setup().get();
        // Counted after setup, so only records posted after this point count.
        int exams = server.records("exam").size();
        idle(8); // time is up; the next step waits 3 seconds, and start moves on at once
        passage.findViewById(R.id.ivStartTest).performClick();
        // Five more seconds pass the 3-second wait as well, so if both the tap and the timer moved
        // on, a second exam record would appear.
        idle(5);
        AppHarness.await(passage::isFinishing);
        // The one wrong character, 花 for 树, gives a ContextNum of 1.
        assertEquals("1", next(passage).getStringExtra("ContextNum"));
        assertEquals(exams + 1, server.records("exam").size());
    }

    @Test
    public void interruptedPermissionRequestLeavesEachPartOpen() {
        cacheExam("八", "老人");
        // With the record permission denied, each part asks for it during setup.
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // One intent carries every extra any part reads. new Intent(it) copies it for each part,
        // and setClass points the copy at that part.
        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://putong_examine.com?pid=7")).putExtra("ExamId", "7")
                .putExtra("WordNum", "0").putExtra("PhraseNum", "0").putExtra("ContextNum", "0")
                .putExtra("WordResult", "1").putExtra("PhraseResult", "1");
        for (Class<? extends Activity> part : List.of(ShowExamineActivity.class, ShowTestExamineActivity.class,
                TestWordExamineActivity.class, TestPhraseExamineActivity.class, TestContextExamineActivity.class)) {
            Activity a = Robolectric.buildActivity(part, new Intent(it).setClass(app, part)).setup().get();
            // Every part asks with request code 10.
            assertEquals(10, shadowOf(a).getLastRequestedPermission().requestCode);
            a.onRequestPermissionsResult(10, new String[0], new int[0]); // as the system answers an interrupted request
            assertFalse(a.isFinishing());
        }
    }

    @Test
    public void leavingAPartEarlyStopsItsTimers() {
        cacheExam("八 爬", "我家门前有一棵老槐树。\n每年春天，槐树开满了白色的小花。");
        Intent it = new Intent(app, TestWordExamineActivity.class).putExtra("ExamId", "7");
        ActivityController<TestWordExamineActivity> word = Robolectric.buildActivity(TestWordExamineActivity.class, it).setup();
        // Tapping start and then back leaves the word part after its timer has begun.
        word.get().findViewById(R.id.ivStartTest).performClick();
        word.get().findViewById(R.id.tvBack).performClick();
        word.pause().stop().destroy(); // as the system does after finish
        ActivityController<TestPhraseExamineActivity> phrase = Robolectric.buildActivity(TestPhraseExamineActivity.class,
                it.setClass(app, TestPhraseExamineActivity.class)).setup();
        while (phrase.get().recordPhraseCurrent < 0) shadowOf(Looper.getMainLooper()).runOneTask(); // the first phrase is read
        phrase.get().findViewById(R.id.tvBack).performClick();
        phrase.pause().stop().destroy();
        ActivityController<TestContextExamineActivity> passage = Robolectric.buildActivity(TestContextExamineActivity.class,
                it.setClass(app, TestContextExamineActivity.class)).setup();
        idle(2); // the first segment is being read
        passage.get().findViewById(R.id.tvBack).performClick();
        passage.pause().stop().destroy();
        // Counted after all three parts have been destroyed.
        int exams = server.records("exam").size();
        // Two minutes of looper time let any timer that is still posted fire; none of them may
        // show a dialog, start an activity or post an exam.
        idle(120);
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(exams, server.records("exam").size());
    }

    @Test
    public void scoreAndGradeBandsAtTheirEdges() {
        cacheExam("八", "老人");
        // wrong words (0.1 each), phrases (0.2), passage characters (0.1); score = (60 - deduction) * 5/3
        Object[][] cases = {
                {0, 0, 0, "100.0分", "一甲"}, {10, 4, 0, "97.0分", "一甲"}, {0, 0, 19, "96.83分", "一乙"},
                {0, 0, 48, "92.0分", "一乙"}, {0, 0, 49, "91.83分", "二甲"}, {0, 0, 78, "87.0分", "二甲"},
                {0, 0, 79, "86.83分", "二乙"}, {0, 0, 120, "80.0分", "二乙"}, {0, 0, 121, "79.83分", "三甲"},
                {0, 0, 180, "70.0分", "三甲"}, {0, 0, 181, "69.83分", "三乙"}, {0, 0, 240, "60.0分", "三乙"},
                {0, 0, 241, "59.83分", "无等级"}};
        for (Object[] c : cases) {
            Intent it = new Intent(app, ShowTestExamineActivity.class);
            it.putExtra("ExamId", "7");
            // The counts go in as strings, as the passage part passes them.
            it.putExtra("WordNum", "" + c[0]);
            it.putExtra("PhraseNum", "" + c[1]);
            it.putExtra("ContextNum", "" + c[2]);
            // WordResult and PhraseResult stay fixed, so only the three counts change the score.
            it.putExtra("WordResult", "0");
            it.putExtra("PhraseResult", "1");
            ShowTestExamineActivity score = Robolectric.buildActivity(ShowTestExamineActivity.class, it).setup().get();
            // The score shows one decimal when the second is zero, as in "92.0分", and two
            // otherwise, as in "91.83分".
            assertEquals(c[3], ((TextView) score.findViewById(R.id.tvFs)).getText().toString());
            assertEquals(c[4], ((TextView) score.findViewById(R.id.tvDj)).getText().toString());
        }
    }

    @Test
    public void belowApi23TheRecordPermissionIsReportedHeld() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field; ReflectionHelpers overwrites it so that the permission
        // utility runs as on API 22.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22); // granted at install there
        // try/finally puts back the real SDK level even if the assertion fails, so later tests in
        // the same run see the original value.
        try {
            List<Integer> what = new ArrayList<>();
            // The handler collects the what code of each message; the activity is only created,
            // not set up.
            PermissionNewUtils.settingPermissionNew(Robolectric.buildActivity(Activity.class).get(), 10, new Handler(Looper.getMainLooper()) {
                @Override public void handleMessage(Message msg) { what.add(msg.what); }
            });
            // Runs the message that the utility posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            // Exactly one message arrives, with what 11, in answer to the request made with code
            // 10.
            assertEquals(List.of(11), what);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
