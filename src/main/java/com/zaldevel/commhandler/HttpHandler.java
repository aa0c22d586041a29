/*
 * Turns request result messages into calls on a HandlerCallback. msg.what values -1, -2 and -3
 * each show a toast with a network message from the application's strings, then report a failure.
 * -4 reports a failure with no toast. Any other value, including 0 and positive codes, is passed
 * on as a success with msg.obj and msg.what. On every failure path, the flag passed to
 * mHandlerFair is true when msg.obj is null and false when a payload came with the error.
 */
package com.zaldevel.commhandler;

import android.os.Handler;
import android.os.Message;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.utils.R;

/**
 * 描述：http 请求消息回调,返回错误消息提示
 */
public class HttpHandler extends Handler {

    private HandlerCallback callback;

    public HttpHandler(HandlerCallback callback) {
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
            CommFunClass.showTimeToast(app.getString(R.string.Network_nonet));
            if (null == msg.obj) {
                callback.mHandlerFair(true);
            } else {
                callback.mHandlerFair(false);
            }
        } else if (msg.what == -4) {  //直接转入错误处理
            if (null == msg.obj) {
                callback.mHandlerFair(true);
            } else {
                callback.mHandlerFair(false);
            }
        } else {
            // The payload is passed as is. The callback casts it according to msg.what.
            callback.mHandlerSuccess(msg.obj, msg.what);
        }
    }
}
