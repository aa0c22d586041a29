/*
 * Downloads one URL to a file on the calling thread and exposes progress through three volatile
 * fields. downloadFile resets them, then updates mCurrentSize as bytes arrive. It sets mTotalSize
 * to the declared length, to -1 on error, or to the final size on success. setOnDownloadListener
 * reads the fields from any thread and passes that snapshot on at once. After a download,
 * installApk can open the file in the system package installer.
 */
package com.zaldevel.pluginclass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载类：在调用线程中同步下载，进度由 setOnDownloadListener 时回报
 * （下载服务的定时任务定时调用 setOnDownloadListener 来取得当前进度）
 */
public class DownloadUtil {
	private final int CONNECT_TIMEOUT = 10000;//连接超时,毫秒
	private final int READ_TIMEOUT = 30000;//读取超时,毫秒

	private volatile int mCurrentSize = 0;//已下载字节数
	private volatile int mTotalSize = 0;//文件总字节数：0 未知/未开始，-1 下载出错
	private volatile File mFile = null;//下载完成后的文件

	//下载进度回调
	public interface IOnDownloadListener {
		/**
		 * @param current 已下载字节数
		 * @param total   总字节数（0 未知，小于0 出错）
		 * @param file    下载完成的文件，未完成时为null
		 */
		void updateNotification(int current, int total, File file);
	}

	/**
	 * 设置监听并立即回报当前下载进度
	 */
	public void setOnDownloadListener(IOnDownloadListener listener) {
		if (listener != null) {
			listener.updateNotification(mCurrentSize, mTotalSize, mFile);
		}
	}

	/**
	 * 下载文件（同步，在工作线程中调用）
	 *
	 * @param url      下载地址
	 * @param dir      保存目录
	 * @param fileName 文件名
	 */
	public void downloadFile(String url, String dir, String fileName) {
		// Reset first so a reused instance does not report the previous download.
		mCurrentSize = 0;
		mTotalSize = 0;
		mFile = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			File fileDir = new File(dir);
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			File file = new File(fileDir, fileName);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				mTotalSize = -1;
				return;
			}
			int length = conn.getContentLength();
			// A length of -1, as with chunked replies, leaves the total at 0, meaning unknown.
			if (length > 0) {
				mTotalSize = length;
			}
			in = conn.getInputStream();
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				mCurrentSize += len;
			}
			out.flush();
			out.close();
			// Cleared so the finally block does not close the stream a second time.
			out = null;
			// Example: a declared length of 1000 with 800 bytes read marks an error, while an
			// unknown length with 500 bytes read succeeds with a total of 500.
			if (mCurrentSize == 0 || (length > 0 && mCurrentSize != length)) {
				mTotalSize = -1;//没有数据或不完整
			} else {
				mFile = file;
				mTotalSize = mCurrentSize;
			}
		} catch (Exception e) {
			e.printStackTrace();
			mTotalSize = -1;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * 安装下载的apk
	 */
	public void installApk(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the context passed in may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			// From API 24 a file URI cannot be handed to another app, so the file is shared
			// through a FileProvider whose authority must be the package name plus .fileprovider.
			uri = FileProvider.getUriForFile(context,
					context.getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(intent);
	}
}
