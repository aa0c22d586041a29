/*
 * Reports the connection type from the system's active network and caches whether any connection
 * exists. getCurrentNetInfo queries ConnectivityManager through the application instance and
 * refreshes the shared cache on every call. getCacheNetState answers from that cache while it is
 * younger than CACHE_TIME, and otherwise falls back to a fresh query. The two cache fields are
 * read and written only under the class lock.
 */
package com.zaldevel.commutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zaldevel.baseclass.BaseApplication;

/**
 * 网络状态工具类（上下文取自 BaseApplication.getInstance()）
 */
public class NetworkUtils {
	private static final int NET_NONE = 0;     //无网络
	private static final int NET_WIFI = 1;     //WiFi
	private static final int NET_MOBILE = 2;   //移动网络
	private static final int NET_OTHER = 3;    //其它网络

	// 网络状态缓存时间,毫秒
	private static final long CACHE_TIME = 3000;
	private static boolean cacheNetState = false;
	/**
	 * 0 means never checked, so the first getCacheNetState call always queries.
	 */
	private static long cacheNetTime = 0;

	/**
	 * 获取当前网络类型（同时刷新网络状态缓存）
	 *
	 * @return NET_NONE / NET_WIFI / NET_MOBILE / NET_OTHER
	 */
	public static int getCurrentNetInfo() {
		int netType = NET_NONE;
		// Any failure while querying counts as no network.
		try {
			NetworkInfo info = getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					netType = NET_WIFI;
				} else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
					netType = NET_MOBILE;
				} else {
					netType = NET_OTHER;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		synchronized (NetworkUtils.class) {
			cacheNetState = (netType != NET_NONE);
			cacheNetTime = System.currentTimeMillis();
		}
		return netType;
	}

	/**
	 * 网络是否可用（缓存的网络状态，超过缓存时间重新检测）
	 */
	public static boolean getCacheNetState() {
		synchronized (NetworkUtils.class) {
			long delta = System.currentTimeMillis() - cacheNetTime;
			// Example: cached at t, a call at t+2000 returns the cached value and a call at t+3000
			// queries again. A negative delta, as after the clock is set back, also forces a
			// query.
			if (cacheNetTime > 0 && delta >= 0 && delta < CACHE_TIME) {
				return cacheNetState;
			}
		}
		// The query runs outside the lock, so a slow system call does not block other callers.
		return getCurrentNetInfo() != NET_NONE;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		Context context = BaseApplication.getInstance();
		// With no application instance, no network is reported.
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
