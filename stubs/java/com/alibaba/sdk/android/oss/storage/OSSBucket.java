// Stand-in (stubs/) for the Alibaba OSS 1.x bucket: only its name matters (the folder name);
// ACL, host id and token generator are kept and contact nothing.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.TokenGenerator;

public class OSSBucket {

    private final String bucketName;

    public OSSBucket(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketACL(AccessControlList acl) {
    }

    public void setBucketHostId(String hostId) {
    }

    public void setBucketTokenGen(TokenGenerator tokenGenerator) {
    }
}
