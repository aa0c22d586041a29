/*
 * Receives a request's outcome: a result with its code, or a failure.
 */
package com.zaldevel.commhandler;

/**
 * handler callback
 *
 */

public interface HandlerCallback {
    public void mHandlerSuccess(Object obj, int what);

    public void mHandlerFair(boolean isempty);
}
