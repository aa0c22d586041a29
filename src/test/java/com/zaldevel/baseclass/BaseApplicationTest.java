/*
 * Robolectric tests of the application object: login state, a once-a-day flag stored as a date
 * string, the image upload queue in the BootAppCache table, and the list of open activities. The
 * static block starts the shared harness server before any test runs. Each queue test inserts
 * rows, starts processing with toRequestBootCache, and polls the table with AppHarness.await until
 * the expected rows are gone.
 */
package com.zaldevel.baseclass;

import static org.junit.Assert.*;
import com.zaldevel.putong.AppHarness;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import com.zaldevel.putong.AboutActivity;
import org.robolectric.RobolectricTestRunner;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.database.Cursor;
import com.zaldevel.database.BootAppCacheDBUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {
    static { AppHarness.server(); }

    @Test
    public void loginSetsTheIssueAndSignOutClearsIt() {
        BaseApplication app = BaseApplication.getInstance();
        assertFalse(app.ifLogin());

        XmlGetRegAppLogin login = new XmlGetRegAppLogin();
        // The test expects AppVer to come back as the issue and ifLogin to turn true once the
        // entity is saved.
        login.SysID = "100002";
        login.AppVer = "I";
        app.SaveLoginInfo(login, "13800000000");
        assertTrue(app.ifLogin());
        assertEquals("I", app.GetBaseAppConfig().getTheIssue());
        app.ClearLoginInfo();
        assertFalse(app.ifLogin());
        // After sign-out, the stored SysID is expected to reset to "0".
        assertEquals("0", app.GetBaseAppConfig().getSysID());
    }

    @Test
    public void onceADay() {
        BaseApplication app = BaseApplication.getInstance();
        assertTrue(app.ifDayTaobao());
        app.setDayTaobao();
        assertFalse(app.ifDayTaobao());
        // Writing yesterday's date back in the same yyyy-MM-dd form must make the flag due again.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
        app.getSharedPreferences(BaseApplication.Share_AppConfig_Tag, BaseApplication.Share_Mode).edit()
                .putString(BaseApplication.Share_AppConfig_DayTaobao, yesterday).commit();
        assertTrue(app.ifDayTaobao());
    }

    private static List<Integer> rows(BootAppCacheDBUtil queue) {
        List<Integer> ids = new ArrayList<>();
        // Reads the SysIDs straight from the table, and try-with-resources closes the cursor on
        // each poll.
        try (Cursor c = queue.getReadableDatabase().rawQuery("select SysID from BootAppCache", null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    @Test
    public void uploadQueueKeepsAFailedRowAndDeletesAnUploadedOne() throws Exception {
        BaseApplication app = BaseApplication.getInstance();
        BootAppCacheDBUtil queue = BootAppCacheDBUtil.getInstance(app);
        // its folder is gone, so the upload fails
        int failed = queue.insertImage(null, null, new File(app.getFilesDir(), "removed/photo.jpg").getPath(), "ImageHead/removed.jpg", false);
        // First run: the only queued row names a file whose folder does not exist.
        app.toRequestBootCache();
        // Waits until queue.get gives null, that is, until the failed row is no longer handed out,
        // before a second row is added.
        AppHarness.await(() -> queue.get() == null); // handed out

        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        int uploaded = queue.insertImage(null, null, photo.getPath(), "ImageHead/photo.jpg", false);
        app.toRequestBootCache();
        // Second run: the readable file is uploaded and its row deleted, while the failed row must
        // still be there.
        AppHarness.await(() -> !rows(queue).contains(uploaded));
        assertTrue(rows(queue).contains(failed));
    }

    @Test
    public void uploadQueueGoesOnPastAFailedUploadAndKeepsARowWhoseRequestFails() throws Exception {
        BaseApplication app = BaseApplication.getInstance();
        BootAppCacheDBUtil queue = BootAppCacheDBUtil.getInstance(app);
        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        int failed = queue.insertImage(null, null, new File(app.getFilesDir(), "removed/a.jpg").getPath(), "ImageHead/a.jpg", false);
        Thread.sleep(5);
        // uploaded, then its request finds no server
        int unsent = queue.insertImage("<postXml/>", "http://127.0.0.1:1/?", photo.getPath(), "ImageHead/b.jpg", false);
        Thread.sleep(5);
        int last = queue.insertImage(null, null, photo.getPath(), "ImageHead/c.jpg", false);
        app.toRequestBootCache();
        // Waiting for the last row shows that processing went on past both the failed upload and
        // the failed request, and both of those rows must remain.
        AppHarness.await(() -> !rows(queue).contains(last));
        assertTrue(rows(queue).containsAll(List.of(failed, unsent)));
    }

    @Test
    public void aClosedScreenLeavesTheActivityList() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // ActivityList is private, so it is read by reflection, and the same list object is
        // checked again after destroy.
        List<?> list = ReflectionHelpers.getField(BaseApplication.getInstance(), "ActivityList");
        assertTrue(list.contains(about.get()));
        // Taking the activity through to destroy must remove it from the list.
        about.pause().stop().destroy();
        assertFalse(list.contains(about.get()));
    }
}
