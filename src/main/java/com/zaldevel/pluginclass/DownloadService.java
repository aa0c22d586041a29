/*
 * Downloads files in a started service, one thread per distinct URL, and shows progress in a
 * status-bar notification. onStartCommand stores a DownloadTask under its URL in map_downloadtask
 * and starts a MyRunnable. The MyRunnable schedules a MyTimerTask on the shared Timer and calls
 * DownloadUtil.downloadFile. The timer task's listener turns progress callbacks into messages for
 * MyHandler, which redraws the notification, shows toasts and stops the service once the map is
 * empty.
 */
package com.zaldevel.pluginclass;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.utils.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//文件下载服务
public class DownloadService extends Service {
	//定义下载相关变量
	private String FileName;//文件名
	private String FileExt;//文件扩展名
	private String DownUrl;//下载地址
	private String DownID;//通知ID
	//下载线程map
	protected Map<String, DownloadTask> map_downloadtask;
	//通知悬浮框
	protected NotificationManager mNotificationManager;
	private final int DOWN_LOADING = 0; // 正在下载
	private final int DOWN_COMPLETE = 1; // 下载完成
	private final int DOWN_ERR = 2; // 下载失败
	private final int TIMER_PERIOD = 1500;//更新通知时间间隔,毫秒
	//定时器
	protected Timer mTimer;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCreate() {//初始化操作
		super.onCreate();
		//定时器
		mTimer = new Timer();
		//通知
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		//下载任务队列
		map_downloadtask = new HashMap<String, DownloadTask>();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent, and nothing to download.
		if (intent == null)
			return START_NOT_STICKY;
		//获取Extra信息
		this.FileName = intent.getExtras().getString("FileName");
		this.FileExt = intent.getExtras().getString("FileExt");
		this.DownUrl = intent.getExtras().getString("DownUrl");
		this.DownID = intent.getExtras().getString("DownID");
		//创建下载通知
		Notification mNotification = new NotificationClass(this, FileName
				+ getString(R.string.ver_downloading));
		mNotification.contentView.setTextViewText(R.id.tvDownloadInfo,
				this.FileName);
		// A duplicate URL only gets a toast, and the notification built above is never shown.
		if (map_downloadtask.containsKey(DownUrl)) {
			CommFunClass.showShortToast(BaseApplication.getInstance(),
					getString(R.string.ver_existtask));
		} else {
			//启动下载线程
			DownloadTask mDownTask = new DownloadTask();
			mDownTask.setUrl(DownUrl);
			// This ID travels as arg2 of each progress message, so a distinct ID per download
			// gives each download its own notification.
			mDownTask.setNotifyID(Integer.parseInt(DownID));
			mDownTask.setNotification(mNotification);
			map_downloadtask.put(DownUrl, mDownTask);//多任务下载支持
			MyRunnable mRunnable = new MyRunnable(mDownTask);
			new Thread(mRunnable).start();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	//多任务执行类
	class MyRunnable implements Runnable {
		private DownloadUtil mDownUtil;
		private Handler mHandler;
		private DownloadTask mDownTask;
		private TimerTask mTimerTask;

		public MyRunnable(DownloadTask mDownTask) {
			this.mDownUtil = new DownloadUtil();
			this.mDownTask = mDownTask;
			// The handler is built on the main thread inside onStartCommand, so it uses the main
			// looper and handles messages there.
			mHandler = new MyHandler(mDownUtil);
			mTimerTask = new MyTimerTask(mDownUtil, mHandler, this.mDownTask);
		}

		@Override
		public void run() {
			// Delay 0 registers the listener at once, then again every 1500 ms. The path and name
			// come from the service fields as they are when run starts.
			mTimer.schedule(mTimerTask, 0, TIMER_PERIOD);
			// 下载文件
			mDownUtil.downloadFile(mDownTask.getUrl(),
					BaseApplication.SDcardCommDir + "/download/", FileName + "." + FileExt);
		}
	}

	//Handler类(包含定时更新进行处理的语句)
	class MyHandler extends Handler {
		public MyHandler(DownloadUtil DownUtil) {
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj is a Notification for DOWN_LOADING, a File for DOWN_COMPLETE and the
			// DownloadTask for DOWN_ERR.
			switch (msg.what) {
			case DOWN_LOADING: // 正在下载
				((Notification) msg.obj).contentView.setProgressBar(R.id.pbBar,
						100, msg.arg1, false);
				((Notification) msg.obj).contentView.setTextViewText(
						R.id.tvScale,
						getString(R.string.ver_downbutton) + msg.arg1 + "%");
				mNotificationManager.notify(msg.arg2, (Notification) msg.obj);
				break;

			case DOWN_COMPLETE: // 下载完成
				// Discards queued progress so a stale percentage cannot redraw the notification
				// after the end.
				removeMessages(DOWN_LOADING);
				CommFunClass.showShortToast(BaseApplication.getInstance(),
						getString(R.string.ver_downsuccess));
				stopService();
				break;

			case DOWN_ERR: // 下载出错
				removeMessages(DOWN_LOADING);
				map_downloadtask.remove(((DownloadTask) msg.obj).getUrl());
				CommFunClass.showShortToast(BaseApplication.getInstance(),
						getString(R.string.ver_downerror));
				stopService();
				break;
			default:
				break;
			}
		}
		//退出服务条件
		private void stopService() {
			// Other downloads may still be running, so the service stops only when no task is
			// left.
			if (map_downloadtask.isEmpty()) {
				stopSelf(-1);
			}
		}
	}

	//TimerTask类(包含发送数据通知handler更新进度)
	class MyTimerTask extends TimerTask {
		private DownloadUtil.IOnDownloadListener mListener;
		private Handler mHandler;
		private DownloadUtil mDownUtil;
		private DownloadTask mDownTask;

		public MyTimerTask(DownloadUtil DownUtil, Handler handler,
				DownloadTask DownTask) {
			this.mHandler = handler;
			this.mDownUtil = DownUtil;
			this.mDownTask = DownTask;

			mListener = new DownloadUtil.IOnDownloadListener() {
				@Override
				public void updateNotification(int current, int total,
						File file) {
					// 下载进度（0-100）
					if (total > 0) {
						// The 100L keeps the product in long, so large files cannot overflow it.
						// For example, current 512 of total 2048 gives 25.
						int progress = (int) (current * 100L / total);
						mHandler.obtainMessage(DOWN_LOADING, progress,
								mDownTask.getNotifyID(),
								mDownTask.getNotification())
								.sendToTarget();
					} else if (total == 0) {
						mHandler.obtainMessage(DOWN_LOADING, 0,
								mDownTask.getNotifyID(),
								mDownTask.getNotification()
								).sendToTarget();
					} else {
						// A negative total counts as failure: the task stops, and DOWN_ERR carries
						// the DownloadTask so the handler can drop its URL.
						cancel();//取消定时任务
						mHandler.obtainMessage(DOWN_ERR, mDownTask)
								.sendToTarget();
					}
					// 下载完毕
					if (total > 0 && file != null && total == (int) file.length()) {
						cancel();//取消定时任务
						mHandler.obtainMessage(DOWN_COMPLETE, file)
								.sendToTarget();
						map_downloadtask.remove(mDownTask.getUrl());
					}
				}
			};
		}

		@Override
		public void run() {
			mDownUtil.setOnDownloadListener(mListener);
		}

	}
}
