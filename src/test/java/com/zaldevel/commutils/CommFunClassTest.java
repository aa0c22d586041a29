/*
 * Runs CommFunClass helpers on plain input, including an image fetch from the harness server whose
 * outcome arrives as a message on a main-looper Handler.
 */
package com.zaldevel.commutils;

import static org.junit.Assert.*;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaldevel.putong.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shared helpers on plain input: Chinese text, paths and an image URL as the server gives it. */
@RunWith(RobolectricTestRunner.class)
public class CommFunClassTest {
    private final String home = AppHarness.server().homePage();

    @Test
    public void md5OfChineseTextAndFileNames() {
        assertEquals("2006BE9A8DC36CD67C37F20C9AF208A8", CommFunClass.getMD5String("普通话"));
        assertEquals("", CommFunClass.getFileContent("/no/such/file.txt", "utf-8"));
        // The dot lies in the folder name, not the last segment, so the whole segment comes back.
        assertEquals("readme", CommFunClass.getFileName("/sdcard/v1.2/readme", false));
    }

    @Test
    public void imageUrlKeepsItsCase() {
        // A one-element array lets the anonymous Handler write a value the lambda can read; -1
        // means no message yet.
        int[] what = {-1};
        // The path keeps its mixed case, as the test name requires.
        CommFunClass.getUrlImage(home + "BSkin/AppRes/images/putong/course1.png", new Handler(Looper.getMainLooper()) {
            @Override public void handleMessage(Message msg) { what[0] = msg.what; }
        });
        // The fetch answers from another thread, so the main looper is pumped until the message
        // lands.
        AppHarness.await(() -> what[0] != -1);
        assertEquals(1, what[0]);
    }
}
