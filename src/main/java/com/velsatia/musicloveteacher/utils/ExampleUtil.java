/*
 * Holds two static checks: one for a push alias or tag string, and one that asks the system
 * connectivity service whether an active network is connected.
 */
package com.velsatia.musicloveteacher.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送别名、标签和网络状态工具
 */
public class ExampleUtil {

	/**
	 * 推送的别名和标签只允许字母、数字、汉字、下划线和减号，且不为空
	 */
	public static boolean isValidTagAndAlias(String s) {
		// \w is ASCII letters, digits and underscore here, and the range covers the common CJK
		// ideographs. "teacher_01" passes, while "a b" and "" fail.
		return s != null && s.matches("[\\u4E00-\\u9FA5\\w-]+");
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}
}
