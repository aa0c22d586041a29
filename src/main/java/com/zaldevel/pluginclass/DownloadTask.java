/*
 * Bean that pairs a download URL with the id and Notification used to show its progress; fields
 * stay null or 0 until set.
 */
package com.zaldevel.pluginclass;

import android.app.Notification;

/**
 * 下载任务：下载地址、通知ID和显示进度的通知
 */
public class DownloadTask {
	private String url;//下载地址
	private int notifyID;//通知ID
	private Notification notification;//进度通知

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getNotifyID() {
		return notifyID;
	}

	public void setNotifyID(int notifyID) {
		this.notifyID = notifyID;
	}

	public Notification getNotification() {
		return notification;
	}

	public void setNotification(Notification notification) {
		this.notification = notification;
	}
}
