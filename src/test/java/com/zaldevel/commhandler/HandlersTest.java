/*
 * Robolectric tests of two message handlers: DialogHandler finishing an activity with a result,
 * and HttpargHandler routing messages by their what to a success or a failure callback. Each test
 * queues messages and then idles the main looper to run them.
 */
package com.zaldevel.commhandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zaldevel.putong.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DialogHandler hands the chosen value back; HttpargHandler sorts the request codes. */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
    { AppHarness.server(); }

    @Test
    public void dialogHandlerReturnsTheChosenValueAndCloses() {
        Activity chooser = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor's 7 is expected back as the result code, and the message obj as the
        // chooseValue extra.
        new DialogHandler(7, chooser).obtainMessage(0, "初二").sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chooser.isFinishing());
        assertEquals(7, shadowOf(chooser).getResultCode());
        assertEquals("初二", shadowOf(chooser).getResultIntent().getStringExtra("chooseValue"));
    }

    @Test
    public void httpargHandlerSortsFailuresFromResults() {
        List<String> calls = new ArrayList<>();
        HttpargHandler handler = new HttpargHandler(new HandlerargCallback() {
            public void mHandlerSuccess(Object obj, int what, int arg1, int arg2) { calls.add(obj + ":" + what + arg1 + arg2); }
            public void mHandlerFair(boolean isempty) { calls.add("fail:" + isempty); }
        });
        // A positive what goes to success with obj, what, arg1 and arg2, -1 fails with false, and
        // -2, -3 and -4 fail with true.
        handler.obtainMessage(1, 2, 3, "ok").sendToTarget();
        handler.obtainMessage(-1, "body").sendToTarget();
        handler.obtainMessage(-2).sendToTarget();
        handler.obtainMessage(-3).sendToTarget();
        handler.obtainMessage(-4).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ok:123", "fail:false", "fail:true", "fail:true", "fail:true"), calls);
    }
}
