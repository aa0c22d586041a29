/*
 * Checks the launch sequence of MainActivity. It starts WelcomeActivity for a result with request
 * code 102, and the splash finishes with RESULT_OK. Feeding that result back makes MainActivity
 * open YinsiActivity and send a stat request to the server. The tab buttons then switch the
 * TabHost, which starts on home.
 */
package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final PutongServer server = AppHarness.server();

    @Test
    public void startsWithSplashThenConsentAndTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult splash = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(WelcomeActivity.class.getName(), splash.intent.getComponent().getClassName());
        assertEquals(102, splash.requestCode);

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, splash.intent).setup().get();
        AppHarness.await(welcome::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());

        int stats = server.records("stat").size();
        // Robolectric does not hand one built activity's result to another, so the splash's
        // outcome is delivered by hand.
        shadowOf(main).receiveResult(splash.intent, Activity.RESULT_OK, null);
        Intent consent = shadowOf(main).getNextStartedActivity();
        assertEquals(YinsiActivity.class.getName(), consent.getComponent().getClassName());
        AppHarness.await(() -> server.records("stat").size() > stats);

        TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertEquals("home", tabs.getCurrentTabTag());
        // The order ends on home so every click changes the current tab.
        int[] buttons = {R.id.rbTabJiaoch, R.id.rbTabKaoshi, R.id.rbTabMyself, R.id.rbTabHome};
        String[] tags = {"jiaoch", "kaoshi", "myself", "home"};
        for (int i = 0; i < tags.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(tags[i], tabs.getCurrentTabTag());
        }
    }
}
