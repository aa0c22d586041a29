// Stand-in (stubs/) for the Alibaba OSS 1.x connection settings: no connection is made, so they are unused.
package com.alibaba.sdk.android.oss.model;

public class ClientConfiguration {

    public void setConnectTimeout(int connectTimeout) {
    }

    public void setSocketTimeout(int socketTimeout) {
    }

    public void setMaxConnections(int maxConnections) {
    }
}
