/*
 * Fragment base class that keeps one progress dialog per fragment. The first showProgress call
 * creates the dialog from the host activity and shows it; later calls only show it again.
 * hiddenProgress dismisses the dialog while it is visible.
 */
package com.zaldevel.baseclass;

import android.support.v4.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * 基类Fragment
 */
public class BaseFragment extends Fragment {
    protected SweetAlertDialog progress;
    private String message;
    
    public void showProgress(String message) {
        this.message = message;
        // The title and cancelable flag are applied only when the dialog is built, so a later call
        // with a different message still shows the first title.
        if (progress == null) {
            progress = new SweetAlertDialog(this.getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(this.message);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(true);
        }
        progress.show();

    }

    public void showProgress(String message, boolean cancelable) {
        this.message = message;
        if (progress == null) {
            progress = new SweetAlertDialog(this.getActivity(), SweetAlertDialog.PROGRESS_TYPE)
                    .setTitleText(this.message);
            progress.setCanceledOnTouchOutside(false);
            progress.setCancelable(cancelable);
        }
        progress.show();

    }

    /**
     * Does nothing if no dialog was ever built or the dialog is already hidden.
     */
    public void hiddenProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }

    }
    
}
