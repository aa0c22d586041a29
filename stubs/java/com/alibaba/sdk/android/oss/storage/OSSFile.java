// Stand-in (stubs/) for the Alibaba OSS 1.x object: the file <bucket folder>/<object key>.
// Upload copies the upload file in, download copies it out (each on its own thread, reporting
// to the callback from there), delete removes it.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OSSFile {

    private final File bucketDir;
    private final String objectKey;
    private String uploadFilePath;

    public OSSFile(File bucketDir, String objectKey) {
        this.bucketDir = bucketDir;
        this.objectKey = objectKey;
    }

    /**
     * contentType is dropped in this stub; the library sends it as the object's Content-Type.
     */
    public void setUploadFilePath(String filePath, String contentType) {
        this.uploadFilePath = filePath;
    }

    /** A local copy has nothing to check in transit. */
    public void enableUploadCheckMd5sum() {
    }

    public void uploadInBackground(final SaveCallback callback) {
        new Thread() {
            @Override
            public void run() {
                int size;
                try {
                    size = copy(new File(uploadFilePath), new File(bucketDir, objectKey));
                } catch (Exception e) {
                    callback.onFailure(objectKey, new OSSException(e));
                    return;
                }
                callback.onProgress(objectKey, size, size);
                callback.onSuccess(objectKey);
            }
        }.start();
    }

    public void downloadToInBackground(final String filePath, final GetFileCallback callback) {
        new Thread() {
            @Override
            public void run() {
                File object = new File(bucketDir, objectKey);
                int size;
                try {
                    if (!object.isFile()) {
                        throw new FileNotFoundException("No such object: " + objectKey);
                    }
                    size = copy(object, new File(filePath));
                } catch (Exception e) {
                    callback.onFailure(objectKey, new OSSException(e));
                    return;
                }
                callback.onProgress(objectKey, size, size);
                callback.onSuccess(objectKey, null);
            }
        }.start();
    }

    public void delete() {
        new File(bucketDir, objectKey).delete();
    }

    private static int copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            to.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                int size = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    size += n;
                }
                return size;
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
