/*
 * Base for activities that registers each instance with the BaseApplication singleton for its
 * lifetime and keeps one lazily built progress dialog per activity. The show and hide methods
 * swallow any exception, and the OnUi variants post the same calls to the main thread so worker
 * threads can use them.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.os.Bundle;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Activity基础类
 */
public abstract class BaseActivity extends Activity {
	private String message;// 对话框中的信息
	protected SweetAlertDialog progress;// 显示等待对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered after super.onCreate, and onDestroy removes it before super.onDestroy runs.
		BaseApplication.getInstance().addActivity(this);// 将自身注册到application中
	}

	@Override
	protected void onDestroy() {
		BaseApplication.getInstance().removeActivity(this);
		super.onDestroy();
	}

	public void showProgress(String msg) {
		try {
			this.message = msg;
			// The dialog is built only once, so the title and cancelable flag from the first call
			// stay; later calls only show it again.
			if (progress == null) {
				progress = new SweetAlertDialog(BaseActivity.this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(message);
				progress.setCancelable(true);
			}
			progress.show();
		
		} catch (Exception e) {
			
		}
	}

	public void showProgress(String msg, boolean flag) {
		try {
			this.message = msg;
			if (progress == null) {
				progress = new SweetAlertDialog(BaseActivity.this, SweetAlertDialog.PROGRESS_TYPE).setTitleText(message);
				progress.setCancelable(flag);
			}
			progress.show();
		
		} catch (Exception e) {
			
		}

	}

	public void hiddenProgress() {
		try {
			if (progress != null) {
				// Does nothing when no dialog was ever built or it is already hidden.
				if (progress.isShowing()) {
					progress.dismiss();
				
				}
			}
		} catch (Exception e) {
			
		}
	}

	/**
	 * 在UI线程中显示进度条
	 */
	public void showProgressOnUi(final String msg) {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showProgress(msg);
				}
			});
		} catch (Exception e) {
			
		}
	}

	/**
	 * 在UI线程中隐藏进度条
	 */
	public void hiddenProgressOnUi() {

		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					hiddenProgress();
				}
			});
		} catch (Exception e) {
			
		}
	}
}
