// Stand-in (stubs/) for the Alibaba OSS 1.x download callback.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

public interface GetFileCallback {

    void onSuccess(String objectKey, String cacheControl);

    void onProgress(String objectKey, int byteCount, int totalSize);

    void onFailure(String objectKey, OSSException ossException);
}
