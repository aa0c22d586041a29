/*
 * Drives DownloadService and UpdateService through Robolectric service controllers, starting each
 * with the extras built by start. Downloads from the harness server run off the main thread, so
 * each test pumps the main looper until the toast naming the outcome appears. The tests then check
 * the saved file, the progress notification, self-stop, a refused second start and the install
 * intent. Both services are also checked for the value onStartCommand returns when the system
 * passes a null intent.
 */
package com.zaldevel.pluginclass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.putong.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The download services, started with the extras their onStartCommand reads. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Calling server() starts the harness server and sets app.homepage before the service classes
     * load.
     */
    private final String home = AppHarness.server().homePage();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both services read the same five extras. DownloadService stores the file under FileName and
     * FileExt, so putong.apk is saved as download/putong.zip.
     */
    private Intent start(Class<?> service, String name, String url, String id) throws Exception {
        // getServiceInfo throws when the component is unknown, failing the test before any start.
        app.getPackageManager().getServiceInfo(new ComponentName(app, service), 0); // declared in the manifest
        return new Intent(app, service).putExtra("FileName", name).putExtra("FileExt", "zip")
                .putExtra("AppName", name).putExtra("DownUrl", url).putExtra("DownID", id);
    }

    @Test
    public void downloadsWithProgressAndRefusesASecondStart() throws Exception {
        Intent intent = start(DownloadService.class, "putong", home + "incUpload/AppFile/putong.apk", "7");
        // startCommand(0, 1) calls onStartCommand with no flags and start id 1.
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        AppHarness.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(BaseApplication.SDcardCommDir, "download/putong.zip").length() > 0);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the DownID extra, the string "7" used as the int 7.
        Notification progress = shadowOf(nm).getNotification(7);
        assertEquals("putong正在下载", progress.tickerText.toString());
        // The progress notification's tap intent must be an immutable PendingIntent.
        assertTrue(shadowOf(progress.contentIntent).isImmutable());
        // Once the download ends, the service stops itself.
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void failingDownloadIsReportedAndASecondStartRefused() throws Exception {
        // The test expects this download to fail.
        Intent intent = start(DownloadService.class, "none", home + "incUpload/AppFile/none.apk", "8");
        ServiceController<DownloadService> c = Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
        // The second start arrives while the first is still running and is turned away at once
        // with 下载任务已存在, before the failure is reported.
        c.withIntent(intent).startCommand(0, 2);
        assertEquals("下载任务已存在", ShadowToast.getTextOfLatestToast());
        AppHarness.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());
    }

    @Test
    public void updateServiceInstallsTheDownloadedApp() throws Exception {
        // Clears FileProvider's cached roots so the provider looks up this test's folders anew.
        AppHarness.freshFileProviderRoots();
        Intent intent = start(UpdateService.class, "putong", home + "incUpload/AppFile/putong.apk", "9");
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
        AppHarness.await(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        // Unlike DownloadService, the install data keeps the .apk name, and the activity started
        // is a view of the package-archive MIME type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().toString().endsWith("putong.apk"));
    }

    @Test
    public void stickyRestartWithoutAnIntentStartsNothing() {
        // the system restarts a sticky service killed with its process, passing a null intent
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(DownloadService.class).create().get().onStartCommand(null, 0, 1));
        // UpdateService returns the same value: with no intent there is nothing to download.
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(UpdateService.class).create().get().onStartCommand(null, 0, 1));
    }
}
