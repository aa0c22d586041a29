/*
 * Builds a download notification with the stock download-done icon, a ticker and the
 * plugin_bind_view layout as its custom view. Callers fill that layout by view ID.
 */
package com.zaldevel.pluginclass;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.utils.R;

/**
 * 悬浮框类，此类仅定义框的基本类型，显示内容需要自己定义
 **/
public class NotificationClass extends Notification {
	private Context mContext;

	@SuppressWarnings("deprecation")
	public NotificationClass(Context context, CharSequence tickerText) {
		super(android.R.drawable.stat_sys_download_done, tickerText,
				System.currentTimeMillis());

		mContext = context;
		this.flags = Notification.FLAG_AUTO_CANCEL;// 点击后自动清除

		this.contentView = new RemoteViews(mContext.getPackageName(),
				R.layout.plugin_bind_view);

		// 定义Notification的响应事件
		Intent intent = new Intent(mContext, BaseActivity.class);// 此为activity自己指定
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);// 设置如果在栈顶不需要创建新的Activity
		// Request code 0 with FLAG_UPDATE_CURRENT makes every instance share one PendingIntent,
		// whose intent is replaced by the latest one. Tapping the notification opens BaseActivity.
		contentIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
}
