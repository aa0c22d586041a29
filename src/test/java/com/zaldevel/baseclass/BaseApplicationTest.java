package com.zaldevel.baseclass;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.putong.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    private static List<Integer> rows(BootAppCacheDBUtil queue) {
        List<Integer> ids = new ArrayList<>();
        try (Cursor c = queue.getReadableDatabase().rawQuery("select SysID from BootAppCache", null)) {
            while (c.moveToNext()) ids.add(c.getInt(0));
        }
        return ids;
    }

    @Test
    public void uploadQueueKeepsAFailedRowAndDeletesAnUploadedOne() throws Exception {
        AppHarness.server();
        BaseApplication app = BaseApplication.getInstance();
        BootAppCacheDBUtil queue = BootAppCacheDBUtil.getInstance(app);
        // its folder is gone, so the upload fails
        int failed = queue.insertImage(null, null, new File(app.getFilesDir(), "removed/photo.jpg").getPath(), "ImageHead/removed.jpg", false);
        app.toRequestBootCache();
        AppHarness.await(() -> queue.get() == null); // handed out

        File photo = new File(app.getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        int uploaded = queue.insertImage(null, null, photo.getPath(), "ImageHead/photo.jpg", false);
        app.toRequestBootCache();
        AppHarness.await(() -> !rows(queue).contains(uploaded));
        assertTrue(rows(queue).contains(failed));
    }
}
