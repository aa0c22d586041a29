/*
 * Runs the launch by hand. The splash is built from MainActivity's request and its result is fed
 * back; the consent screen is built separately and accepted, and each tab is then tapped in turn.
 * show renders an activity's whole window into a PNG and prints the texts found by collect, which
 * walks the visible view tree depth first. Native graphics mode is what lets the drawing produce
 * real pixels.
 */
package com.zaldevel.putong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;

/**
 * The start (README): runs the app in Robolectric against the server replacement, through the splash
 * and the consent screen, then shows each tab, saves target/tab-TAG.png and prints the texts on screen.
 * Not part of the test suite (its name matches no Surefire pattern); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        System.out.println("server: " + AppHarness.server().homePage());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.IntentForResult splash = shadowOf(main).getNextStartedActivityForResult();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, splash.intent).setup().get();
        show("splash", welcome);
        AppHarness.await(welcome::isFinishing);
        shadowOf(main).receiveResult(splash.intent, Activity.RESULT_OK, null);
        // The consent screen is built on its own rather than from the intent MainActivity started,
        // and tapping OK accepts the terms.
        YinsiActivity consent = Robolectric.buildActivity(YinsiActivity.class).setup().get();
        show("consent", consent);
        consent.findViewById(R.id.btnOk).performClick();
        int[] buttons = {R.id.rbTabHome, R.id.rbTabJiaoch, R.id.rbTabKaoshi, R.id.rbTabMyself};
        String[] tags = {"home", "jiaoch", "kaoshi", "myself"};
        for (int i = 0; i < tags.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // Waits 1.5 seconds of wall time through AppHarness.await, so content fetched after
            // the tap has time to show before the capture.
            long end = System.currentTimeMillis() + 1500;
            AppHarness.await(() -> System.currentTimeMillis() > end);
            show("tab-" + tags[i], main);
        }
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws for a zero width or height, so the window must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and opening fails if target does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + name + " (target/" + name + ".png):" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A hidden view's whole subtree is skipped.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.append("\n  ").append(((TextView) view).getText());
        // A WebView contributes its URL instead of its page text.
        if (view instanceof WebView) texts.append("\n  [page] ").append(((WebView) view).getUrl());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
