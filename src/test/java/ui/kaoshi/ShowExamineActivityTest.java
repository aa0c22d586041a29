package ui.kaoshi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TabHost;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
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
        ExamineDBUtil.getInstance(app).delete();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Intent next(Activity a) {
        Intent it = shadowOf(a).getNextStartedActivity();
        assertNotNull(it);
        return it;
    }

    /** The passage's segments as the exam shows them, each as a reader would say it (Hanzi only). */
    private static String[] segments(String text) {
        String[] parts = CommFunYuyin.parseContextData(text, 70);
        for (int i = 0; i < parts.length; i++) parts[i] = parts[i].replaceAll("[^\\u4e00-\\u9fa5]", "");
        return parts;
    }

    @Test
    public void examRunsFromDeepLinkToScore() {
        BuyMemberActivityTest.signIn();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhappurl://putong_examine.com?pid=1"));
        assertEquals(ShowExamineActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ShowExamineActivity show = Robolectric.buildActivity(ShowExamineActivity.class, link).setup().get();
        TextView context = show.findViewById(R.id.tvContext);
        AppHarness.await(() -> context.getText().length() > 0);
        XmlExamine exam = ExamineDBUtil.getInstance(app).get("1");
        assertEquals(context.getText().toString(), exam.TestContext);
        EventManagerFactory.setTestSentences(segments(exam.TestContext));

        show.findViewById(R.id.tvStartTest).performClick();
        TestWordExamineActivity word = Robolectric.buildActivity(TestWordExamineActivity.class, next(show)).setup().get();
        word.findViewById(R.id.ivStartTest).performClick();
        idle(50);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestPhraseExamineActivity phrase = Robolectric.buildActivity(TestPhraseExamineActivity.class, next(word)).setup().get();
        idle(45);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        TestContextExamineActivity passage = Robolectric.buildActivity(TestContextExamineActivity.class, next(phrase)).setup().get();
        int exams = server.records("exam").size();
        idle(150);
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

        ShowTestExamineActivity score = Robolectric.buildActivity(ShowTestExamineActivity.class, next(passage)).setup().get();
        assertEquals("93.33分", ((TextView) score.findViewById(R.id.tvFs)).getText().toString());
        assertEquals("一乙", ((TextView) score.findViewById(R.id.tvDj)).getText().toString());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbTabMyself).performClick();
        int studied = 0;
        for (String kind : new String[]{"read", "exam"})
            for (Map<String, String> r : server.records(kind)) if ("100002".equals(r.get("CreateID"))) studied++;
        String expected = "" + studied;
        TextView readNum = main.findViewById(R.id.tvReadNum);
        AppHarness.await(() -> expected.equals(readNum.getText().toString()));
    }
}
