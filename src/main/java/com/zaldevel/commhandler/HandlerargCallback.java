/*
 * Like HandlerCallback, but a success also carries both integer message arguments.
 */
package com.zaldevel.commhandler;

/**
 * handler argCallback
 */

public interface HandlerargCallback {
    public void mHandlerSuccess(Object obj, int what, int arg1, int arg2);

    public void mHandlerFair(boolean isempty);
}
