/*
 * Turns request result messages into calls on a HandlerargCallback, in the same way as
 * HttpHandler, with two differences. A -4 result also shows the return-error toast before
 * reporting failure. A success passes msg.arg1 and msg.arg2 along with msg.obj and msg.what. For
 * each failure code, mHandlerFair receives true when msg.obj is null and false otherwise, so the
 * callback can tell an empty error from one with a payload.
 */
package com.zaldevel.commhandler;

import android.os.Handler;
import android.os.Message;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.utils.R;

/**
 * 描述：http 请求消息回调,返回错误消息提示，主要的为返回用的
 */

public class HttpargHandler extends Handler {

    private HandlerargCallback callback;

    public HttpargHandler(HandlerargCallback callback) {

        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        BaseApplication app = BaseApplication.getInstance();
        if (msg.what == -1) { // 网络非正常连接
            CommFunClass.showTimeToast(app.getString(R.string.Network_nonet));
            if (null == msg.obj) {
                callback.mHandlerFair(true);
            } else {
                callback.mHandlerFair(false);
            }
        } else if (msg.what == -2) { // 网络错误
            CommFunClass
                    .showTimeToast(app.getString(R.string.Network_texterror));
            if (null == msg.obj) {
                callback.mHandlerFair(true);
            } else {
                callback.mHandlerFair(false);
            }
        } else if (msg.what == -3) {
            // Same toast text as -1.
            CommFunClass.showTimeToast(app.getString(R.string.Network_nonet));
            if (null == msg.obj) {
                callback.mHandlerFair(true);
            } else {
                callback.mHandlerFair(false);
            }
        } else if (msg.what == -4) { // 返回错误
            CommFunClass.showTimeToast(app.getString(R.string.Network_returnerror));
            if (null == msg.obj) {
                callback.mHandlerFair(true);
            } else {
                callback.mHandlerFair(false);
            }
        } else {
            // Any what other than -1 to -4 counts as success, so senders must keep real result
            // codes outside that range.
            callback.mHandlerSuccess(msg.obj, msg.what, msg.arg1, msg.arg2);
        }
    }
}
