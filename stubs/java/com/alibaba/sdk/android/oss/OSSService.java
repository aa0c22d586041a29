// Stand-in (stubs/) for the Alibaba OSS 1.x storage service: a bucket is the folder
// <filesDir>/oss/<bucket>/ of the application context, or the folder the system property app.ossbucket
// names (shared with the server replacement); host ids, tokens and client settings are kept and contact nothing.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;

public class OSSService {

    private Context context;

    OSSService() {
    }

    public void setApplicationContext(Context context) {
        this.context = context;
    }

    public void setGlobalDefaultTokenGenerator(TokenGenerator tokenGenerator) {
    }

    public void setGlobalDefaultACL(AccessControlList acl) {
    }

    public void setGlobalDefaultHostId(String hostId) {
    }

    public void setClientConfiguration(ClientConfiguration conf) {
    }

    public OSSBucket getOssBucket(String bucketName) {
        return new OSSBucket(bucketName);
    }

    public OSSFile getOssFile(OSSBucket bucket, String objectKey) {
        String shared = System.getProperty("app.ossbucket");
        // With app.ossbucket set, all buckets share one folder, unlike OSS, whose buckets are
        // separate.
        File bucketDir = shared != null ? new File(shared) : new File(new File(context.getFilesDir(), "oss"), bucket.getBucketName());
        return new OSSFile(bucketDir, objectKey);
    }
}
