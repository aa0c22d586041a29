/*
 * Checks TransformActivity's single record button against sentences queued with
 * EventManagerFactory.setTestSentences. With none queued, recognition ends by itself and testState
 * returns to 0. With one queued, final_result receives it, and testState stays 1 until a second
 * tap stops it.
 */
package ui.study;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.speech.EventManagerFactory;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.putong.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The administrator's speech-to-text tool on the recognition stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TransformActivityTest {
    { AppHarness.server(); }

    @Test
    public void tapRecognisesSpeechThenStops() {
        TransformActivity transform = Robolectric.buildActivity(TransformActivity.class).setup().get();
        // hearing no speech ends recognition by itself; the next tap starts again
        EventManagerFactory.setTestSentences();
        transform.findViewById(R.id.ivStartTest).performClick();
        // Runs every pending main-looper task, so the end of recognition has been delivered before
        // testState is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, transform.testState);

        EventManagerFactory.setTestSentences("我们一起学习普通话");
        transform.findViewById(R.id.ivStartTest).performClick();
        AppHarness.await(() -> transform.final_result.equals("我们一起学习普通话"));
        assertEquals(1, transform.testState);
        transform.findViewById(R.id.ivStartTest).performClick();
        assertEquals(0, transform.testState);
    }
}
