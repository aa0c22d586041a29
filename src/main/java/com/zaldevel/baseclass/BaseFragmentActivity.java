/*
 * FragmentActivity base class that registers each instance with BaseApplication for its lifetime
 * and offers one reusable progress dialog. onCreate adds the activity after the framework setup,
 * and onDestroy removes it before the framework teardown. showProgress builds the dialog lazily
 * with this activity as its context. The OnUi variants post show and hide through runOnUiThread,
 * so background threads can call them.
 */
package com.zaldevel.baseclass;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 基类FragmentActivity
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected SweetAlertDialog progress;
    private String message;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public void showProgress(String message) {
        this.message = message;
        // Only the first call builds the dialog. A message or cancelable value passed later is
        // stored but not applied, so the first title keeps showing.
        if (progress == null) {
            progress = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(this.message);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
        }
        progress.show();

    }

    public void showProgress(String message, boolean cancelable) {
        this.message = message;
        if (progress == null) {
            progress = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(this.message);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(cancelable);
        }
        progress.show();

    }

    public void hiddenProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

    }

    /**
     * runOnUiThread runs the Runnable at once when called on the UI thread and otherwise queues
     * it. Calls posted from one background thread therefore run in the order they were posted.
     */
    public void showProgressOnUi(final String message) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(message);
            }
        });

    }

    public void hiddenProgressOnUi() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hiddenProgress();
            }
        });
    }
}
