// Stand-in (stubs/) for the Alibaba OSS 1.x access setting (kept, no effect on local folders).
package com.alibaba.sdk.android.oss.model;

public enum AccessControlList {
    PRIVATE
}
