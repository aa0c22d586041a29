// Stand-in (stubs/) for the Alibaba OSS 1.x service provider: gives the one local-folder storage service.
package com.alibaba.sdk.android.oss;

public class OSSServiceProvider {

    private static OSSService service;

    public static synchronized OSSService getService() {
        if (service == null) {
            service = new OSSService();
        }
        return service;
    }
}
