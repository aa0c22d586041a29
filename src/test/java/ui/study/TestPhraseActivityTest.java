package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ui.study.StudyPhraseActivityTest.link;
import static ui.study.StudyPhraseActivityTest.text;

import android.app.Dialog;
import android.content.Intent;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventManagerFactory;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured for real, so the whole page of the grid is laid out and marked
public class TestPhraseActivityTest {

    @Test
    public void readsEachPhraseAloudAndShowsTheResult() {
        AppHarness.server();
        StudyPhraseActivity study = Robolectric.buildActivity(StudyPhraseActivity.class,
                link("zhappurl://putong_studyphrase.com?pid=2&ptype=2")).setup().get();
        AppHarness.await(() -> study.showLength > 0);
        study.findViewById(R.id.tvTest).performClick();
        Intent intent = shadowOf(study).getNextStartedActivity();
        TestPhraseActivity a = Robolectric.buildActivity(TestPhraseActivity.class, intent).setup().get();
        assertEquals("四字词语（一）", text(a, R.id.tvTestTitle));
        assertEquals("第1段/共1段", text(a, R.id.tvShowTitle));

        // right, right, a homophone (right by pinyin), wrong; the other ten phrases hear no speech
        EventManagerFactory.setTestSentences("一心一意", "春暖花开", "风和日立", "自言自乐");
        a.findViewById(R.id.ivStartTest).performClick();
        AppHarness.await(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertEquals("true", a.recordPhraseData.get(0).IsEqual);
        assertEquals("风和日丽", a.recordPhraseData.get(2).TContext);
        assertEquals("true", a.recordPhraseData.get(2).IsEqual);
        assertEquals("自言自乐", a.recordPhraseData.get(3).TContext);
        assertEquals("false", a.recordPhraseData.get(3).IsEqual);
        assertEquals("无", a.recordPhraseData.get(4).TContext);
        assertEquals(11, a.errorNum);
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("测试完成(正确率：21.43%)，需要重新测试吗？", ((SweetAlertDialog) result).getContentText());
    }
}
