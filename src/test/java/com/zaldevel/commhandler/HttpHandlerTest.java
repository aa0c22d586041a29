/*
 * Robolectric test of HttpHandler routing messages by their what: 0 and 1 reach the success
 * callback with their obj, and negative codes reach the failure callback.
 */
package com.zaldevel.commhandler;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.zaldevel.putong.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {
    static { AppHarness.server(); }

    @Test
    public void codesSplitIntoSuccessAndFailure() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // as on a phone, so the time stamp is written
        List<String> calls = new ArrayList<>();
        HttpHandler handler = new HttpHandler(new HandlerCallback() {
            @Override public void mHandlerSuccess(Object obj, int what) { calls.add(what + ":" + obj); }
            @Override public void mHandlerFair(boolean isempty) { calls.add("fail:" + isempty); }
        });
        // Expected: -1, -3 and -4 with no obj fail with true, while -2 and -4 carrying "x" fail
        // with false.
        Object[][] messages = {{1, "<r/>"}, {0, null}, {-1, null}, {-2, "x"}, {-3, null}, {-4, "x"}, {-4, null}};
        for (Object[] m : messages) handler.obtainMessage((Integer) m[0], m[1]).sendToTarget();
        // Idling the main looper delivers all seven messages in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("1:<r/>", "0:null", "fail:true", "fail:false", "fail:true", "fail:false", "fail:true"), calls);
        // the first network error shows its message; the next ones, within 90 s of it, stay quiet
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
    }
}
