// Stand-in (stubs/) for the Alibaba OSS 1.x failure report: wraps the cause.
package com.alibaba.sdk.android.oss.model;

public class OSSException extends Exception {

    private final Exception exception;

    public OSSException(Exception exception) {
        super(exception);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
