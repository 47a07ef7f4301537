// Stand-in for xUtils 2's LogUtils (not served by any registry here): debug lines to Android's log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
	/**
	 * Fixed tag; xUtils builds it from the caller.
	 */
	public static void d(String content) {
		Log.d("xUtils", content);
	}
}
