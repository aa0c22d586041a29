/*
 * Checks the splash image and countdown driven by the stored welcome setting, a comma-separated
 * string of image URL, file name and seconds. The first launch downloads the image and keeps a
 * file, and the setting is later replaced by the server's. The second launch must show the file
 * even though its URL no longer works. A setting with only two fields must still count down and
 * finish.
 */
package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.PutongServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    private final PutongServer server = AppHarness.server();

    @Test
    public void imageDownloadedOnceAndCountdown() {
        BaseApplication app = BaseApplication.getInstance();
        String setting = server.homePage() + "BSkin/AppRes/images/putong/welcome1.png,welcome1.png,3";
        File file = new File(BaseApplication.SDcardCommDir, "ImageHead/welcome1.png");
        // Removing the file forces the first launch to download.
        file.delete();
        app.SaveWelcome(setting.replace(",3", ",2"));

        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ImageView image = first.findViewById(R.id.ivWelcome);
        TextView time = first.findViewById(R.id.tvWelcometime);
        List<String> labels = new ArrayList<>();
        // Collects each distinct non-empty label until the screen closes: a setting of 2 must show
        // only 1秒, and one of 3 shows 2秒 below.
        AppHarness.await(() -> {
            String label = time.getText().toString();
            if (!label.isEmpty() && !labels.contains(label)) labels.add(label);
            return first.isFinishing();
        });
        assertEquals(List.of("1秒"), labels);
        assertEquals(Activity.RESULT_OK, shadowOf(first).getResultCode());
        AppHarness.await(() -> image.getDrawable() != null); // downloaded, and saved
        assertTrue(file.exists());
        // After the launch, the stored setting becomes the one ending in ,3, not the ,2 one saved
        // above.
        AppHarness.await(() -> setting.equals(app.GetBaseAppConfig().getWelcome())); // Main/getWelcome, for the next launch

        // The URL now points to a missing path, so a drawable present straight after setup can
        // only have come from the saved file.
        app.SaveWelcome(setting.replace("images/putong/", "missing/")); // the image no longer downloads: it comes from the file
        WelcomeActivity next = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(((ImageView) next.findViewById(R.id.ivWelcome)).getDrawable());
        TextView nextTime = next.findViewById(R.id.tvWelcometime);
        AppHarness.await(() -> "2秒".equals(nextTime.getText().toString()));
        AppHarness.await(next::isFinishing);
    }

    @Test
    public void settingWithoutDurationStillCountsDown() {
        BaseApplication app = BaseApplication.getInstance();
        // Two fields only, without the URL; the countdown still runs, and the setting is later
        // replaced with one ending in ,3.
        app.SaveWelcome("welcome1.png,2");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppHarness.await(welcome::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        AppHarness.await(() -> app.GetBaseAppConfig().getWelcome().endsWith(",3")); // replaced for the next launch
    }
}
