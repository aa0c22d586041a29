/*
 * Opens each input form of the base form module through its static opener on a plain caller
 * activity, then builds the started form from the recorded intent. The text and number forms cap
 * what they keep by a length budget and show the room left in tvLen. Tapping enter returns
 * RESULT_OK with the value under "content". The sex form checks the woman box when no value is
 * given. The hint screen shows its text and closes on its close button.
 */
package ui.baseform;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.baseform.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class InputFormsTest {
    private final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Takes the next start-for-result made by the caller, checks its target class and request
     * code, then builds that activity from the same intent so that the opener's extras reach it.
     */
    private <T extends Activity> T started(Class<T> cls, int requestCode) {
        ShadowActivity.IntentForResult f = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(cls.getName(), f.intent.getComponent().getClassName());
        assertEquals(requestCode, f.requestCode);
        return Robolectric.buildActivity(cls, f.intent).setup().get();
    }

    @Test
    public void lentextKeepsTheWeightedLengthAndReturnsTheText() {
        // The text form is given a budget of 4, no starting text, a title, a hint and request code
        // 7.
        ImportLentextActivity.OpenInputText(caller, 4, "", "输入代码", "请输入", 7);
        ImportLentextActivity form = started(ImportLentextActivity.class, 7);
        assertEquals("输入代码", ((TextView) form.findViewById(R.id.tvTitle)).getText().toString());
        ((EditText) form.findViewById(R.id.edtContext)).append("abcdefghij"); // half width: 5, the form keeps 4
        // tvLen shows the room left, which is 0 once the budget is full.
        assertEquals("0", ((TextView) form.findViewById(R.id.tvLen)).getText().toString());
        form.findViewById(R.id.btnEnter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // Eight half-width letters at half a unit each fill the budget of 4 exactly, so the last
        // two letters are dropped.
        assertEquals("abcdefgh", shadowOf(form).getResultIntent().getStringExtra("content"));
    }

    @Test
    public void numberKeepsItsLengthAndReturnsTheNumber() {
        // For the number form, a budget of 3 counts each digit as one unit, so "12345" is cut to
        // 123.
        ImportNumberActivity.OpenInputNumber(caller, 3, "", "输入数量", "请输入", 8);
        ImportNumberActivity form = started(ImportNumberActivity.class, 8);
        ((EditText) form.findViewById(R.id.edtContext)).append("12345");
        assertEquals("0", ((TextView) form.findViewById(R.id.tvLen)).getText().toString());
        form.findViewById(R.id.btnEnter).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        // The number comes back as an int extra, not as a string.
        assertEquals(123, shadowOf(form).getResultIntent().getIntExtra("content", 0));
    }

    /** Content longer than the budget, handed in on opening, is cut to fit from its end. */
    @Test
    public void overLongContentIsCutOnOpening() {
        ImportLentextActivity.OpenInputText(caller, 4, "abcdefghij", "输入代码", "请输入", 7);
        // Cutting from the end keeps the leading part: ten letters become "abcdefgh" and five
        // digits become "123".
        assertEquals("abcdefgh", ((EditText) started(ImportLentextActivity.class, 7).findViewById(R.id.edtContext)).getText().toString());
        ImportNumberActivity.OpenInputNumber(caller, 3, "12345", "输入数量", "请输入", 8);
        assertEquals("123", ((EditText) started(ImportNumberActivity.class, 8).findViewById(R.id.edtContext)).getText().toString());
    }

    @Test
    public void numberRefusesTextThatIsNoNumber() {
        ImportNumberActivity.OpenInputNumber(caller, 5, "", "输入数量", "请输入", 8);
        ImportNumberActivity form = started(ImportNumberActivity.class, 8);
        // Tapping enter on an empty field, and again on "1a", leaves the form open both times.
        form.findViewById(R.id.btnEnter).performClick();
        ((EditText) form.findViewById(R.id.edtContext)).append("1a");
        form.findViewById(R.id.btnEnter).performClick();
        assertFalse(form.isFinishing());
    }

    @Test
    public void sexWithNoValueYetChecksTheSecondBox() {
        // null is passed as the current value.
        ImportSexActivity.OpenInputSex(caller, null, 9);
        ImportSexActivity form = started(ImportSexActivity.class, 9);
        assertTrue(((CheckBox) form.findViewById(R.id.ckbWoman)).isChecked());
    }

    @Test
    public void showHintShowsItsTextAndCloses() {
        // showhint uses a plain start rather than a start for result, so its intent is read with
        // getNextStartedActivity.
        ShowHintActivity.showhint(caller, "请先完成练习");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ShowHintActivity hint = Robolectric.buildActivity(ShowHintActivity.class, intent).setup().get();
        assertEquals("请先完成练习", ((TextView) hint.findViewById(R.id.tvContext)).getText().toString());
        hint.findViewById(R.id.btnClose).performClick();
        assertTrue(hint.isFinishing());
    }
}
