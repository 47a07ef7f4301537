/*
 * Treats login as the presence of login info held by BaseApplication.
 */
package com.velsatia.musicloveteacher.utils;

import android.content.Context;

import com.velsatia.musicloveteacher.BaseApplication;

/**
 * 登录状态
 */
public class LoginUtil {

	/**
	 * 保存有登录信息即为已登录
	 */
	public static boolean isLogin(Context context) {
		return BaseApplication.getLoginInfo() != null;
	}
}
