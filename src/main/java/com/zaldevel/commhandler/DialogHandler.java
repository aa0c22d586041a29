/*
 * Returns a chosen value to the Activity that started the given Activity, then closes it. When a
 * message arrives, msg.obj's string form is put in the result Intent under "chooseValue". It is
 * sent back with the result code given at construction.
 */
package com.zaldevel.commhandler;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

/**
 * 描述：选择弹出值回调Handler
 */
public class DialogHandler extends Handler {

    private int REQUEST_resultCode;
    private Activity REQUEST_Activity;

    public DialogHandler(int resultCode, Activity activity) {
        this.REQUEST_resultCode = resultCode;
        this.REQUEST_Activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Intent intent = new Intent();
        // 把选择值返回到上一个页面
        intent.putExtra("chooseValue", msg.obj.toString());
        REQUEST_Activity.setResult(REQUEST_resultCode, intent);
        // Finishing right after setResult is what delivers the result to the calling page.
        REQUEST_Activity.finish();
    }

}
