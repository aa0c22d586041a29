/*
 * Builds each custom view against a plain Robolectric activity, sets it up with attribute sets
 * built in code, lays it out at a fixed size and reads back the drawn text or the listener calls.
 * draw measures and lays out the view exactly, then draws it on a bitmap canvas whose shadow
 * records each drawText call. texts joins those calls with spaces. The calls list gathers listener
 * output within one test, and JUnit makes a new instance per test. The instance initializer starts
 * the harness before the activity field is built.
 */
package com.zaldevel.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.putong.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The views: attributes from res/values/attrs.xml, drawing and callbacks. */
@RunWith(RobolectricTestRunner.class)
public class CustomViewsTest {
    { AppHarness.server(); }
    /**
     * Instance initializers and field initializers run in the order they are written, so this
     * activity is built after AppHarness.server() has run.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> calls = new ArrayList<>();

    /**
     * Each drawn text is followed by one space, so two draws give "a b " with a trailing space, as
     * the assertions expect.
     */
    private static String texts(Canvas canvas) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) b.append(shadowOf(canvas).getDrawnTextEvent(i).text).append(' ');
        return b.toString();
    }

    private static Canvas draw(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // Math.max(1, ...) keeps the bitmap at least 1x1, because Bitmap.createBitmap throws on a
        // zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(canvas);
        return canvas;
    }

    @Test
    public void rangeSeekBarMovesTheLowerThumbOnATapOfTheTrack() {
        RangeSeekBar bar = new RangeSeekBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.MinRank, "0").addAttribute(R.attr.MaxRank, "100").addAttribute(R.attr.Prefixe, "¥").build());
        // The listener records "lower-upper", so a single string shows both thumb values.
        bar.setOnRangeChangedListener((down, up) -> calls.add(down + "-" + up));
        bar.SetRange(50, 100);
        Canvas canvas = draw(bar, activity.getWindowManager().getDefaultDisplay().getWidth(), 100);
        // Only the two end labels are drawn: the minimum with the Prefixe text before it, and the
        // maximum followed by 以上. The thumb values 50 and 100 add no text.
        assertEquals("¥0 ¥100以上 ", texts(canvas));
        // y lies below the bar's middle: for a bar 100 px high it is 100 - 10 - 25 = 65.
        float y = bar.getHeight() - 10 - bar.getHeight() / 4f;
        // x = 60 is near the left end of the track, so the lower thumb drops from 50 to a
        // one-digit value while the upper thumb stays at 100.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, y, 0));
        assertEquals(1, calls.size());
        // The message argument shows the actual call if the pattern does not match.
        assertTrue(calls.get(0), calls.get(0).matches("[0-9]-100"));

        // a range from 20: a tap at the track's right end moves the upper thumb and reports both values
        RangeSeekBar from20 = new RangeSeekBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.MinRank, "20").addAttribute(R.attr.MaxRank, "120").build());
        from20.setOnRangeChangedListener((down, up) -> calls.add(down + "-" + up));
        from20.SetRange(50, 100);
        // The display width is used both to lay the bar out and to place the tap 50 px from its
        // right end.
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        draw(from20, width, 100);
        from20.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width - 50, from20.getHeight() - 10 - from20.getHeight() / 4f, 0));
        assertEquals("50-120", calls.get(calls.size() - 1));
    }

    @Test
    public void spellTextViewDrawsPinyinOverHanzi() {
        SpellTextView spell = new SpellTextView(activity, null, 0);
        spell.setFontSize(14, 20);
        // With no syllables or characters set, drawing produces no text at all.
        assertEquals("", texts(draw(spell, 300, 120)));
        spell.setSpellAndChinese(new String[]{"pǔ", "tōng"}, new String[]{"普", "通"});
        // Each pinyin syllable is drawn just before its character, pair by pair and in order.
        assertEquals("pǔ 普 tōng 通 ", texts(draw(spell, 300, 120)));
    }

    @Test
    public void radioTabButtonSwitchesTabs() {
        RadioTabButton tabs = new RadioTabButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.leftText, "字词").addAttribute(R.attr.rightText, "短文").addAttribute(R.attr.isChecked, "false").build());
        TextView left = (TextView) tabs.getChildAt(0), right = (TextView) tabs.getChildAt(1);
        assertEquals("字词", left.getText().toString());
        // An isChecked of "false" leaves the right tab selected, and its text is white.
        assertFalse(tabs.getIsChecked());
        assertEquals(Color.WHITE, right.getCurrentTextColor());
        tabs.setOnLeftClick(() -> calls.add("left"));
        tabs.setOnRightClick(() -> calls.add("right"));
        // Clicking the left tab sets isChecked and turns the left text white. Each click also runs
        // its own callback, so calls receives "left" and then "right".
        left.performClick();
        assertTrue(tabs.getIsChecked());
        assertEquals(Color.WHITE, left.getCurrentTextColor());
        right.performClick();
        assertEquals(Arrays.asList("left", "right"), calls);
    }

    @Test
    public void resizeLayoutReportsCollapseAgainstItsFirstHeight() {
        ResizeLayout layout = new ResizeLayout(activity, null);
        layout.setOnResizeListener((w, h, oldw, oldh, collapsed) -> calls.add(oldh + ":" + collapsed));
        // The first layout at 400 reports nothing. The shrink to 250 reports 250 with true in the
        // listener's fourth and fifth slots, and the return to the first height reports 400 with
        // false.
        draw(layout, 100, 400);
        draw(layout, 100, 250);
        draw(layout, 100, 400);
        assertEquals(Arrays.asList("250:true", "400:false"), calls);
    }

    @Test
    public void myEditTextReportsContextMenuItems() {
        MyEditText edit = new MyEditText(activity);
        edit.setText("普通话");
        edit.setOnTextContext(id -> calls.add("" + id));
        // The menu id is passed to the listener. ID_SELECTALL equals android.R.id.selectAll, as
        // asserted, and the whole three-character text ends up selected.
        edit.onTextContextMenuItem(MyEditText.ID_SELECTALL);
        assertEquals(Arrays.asList("" + android.R.id.selectAll), calls);
        assertEquals(3, edit.getSelectionEnd() - edit.getSelectionStart());
    }
}
