/*
 * Holds process-wide state set up in onCreate: the instance itself, a cookie store backed by
 * preferences, and the login record restored from the "login_info" preferences file. Static
 * getters expose these without a Context, so they return null before onCreate runs. Login changes
 * go through setLoginInfo and exitLogin, which update the in-memory copy and the stored JSON
 * together.
 */
package com.velsatia.musicloveteacher;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.lidroid.xutils.util.PreferencesCookieStore;
import com.velsatia.musicloveteacher.entity.LoginInfo;

/**
 * 应用：服务器地址、屏幕尺寸、登录信息（保存在 SharedPreferences 中，重启后仍在）和 cookies
 */
public class BaseApplication extends Application {

	/** 服务器主机，取自系统属性 server.host */
	public static final String SERVER_HOST = System.getProperty("server.host", "203.0.113.10");

	/**
	 * Static so getInstance can reach the application from code that has no Context.
	 */
	private static BaseApplication instance;
	private static PreferencesCookieStore cookies;
	private static LoginInfo loginInfo;

	private SharedPreferences sp;
	private int screenWidth;
	private int screenHeight;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		cookies = new PreferencesCookieStore(this);
		sp = getSharedPreferences("login_info", MODE_PRIVATE);
		String saved = sp.getString("info", null);
		// A missing saved string gives null, meaning not logged in; otherwise Gson rebuilds the
		// LoginInfo from the JSON that setLoginInfo wrote.
		loginInfo = saved == null ? null : new Gson().fromJson(saved, LoginInfo.class);
	}

	public static BaseApplication getInstance() {
		return instance;
	}

	public static PreferencesCookieStore getCookies() {
		return cookies;
	}

	public static LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfo info) {
		loginInfo = info;
		// commit writes synchronously, so the JSON is stored by the time the method returns.
		sp.edit().putString("info", new Gson().toJson(info)).commit();
	}

	/** 退出登录：清除登录信息和 cookies */
	public void exitLogin() {
		loginInfo = null;
		sp.edit().remove("info").commit();
		// Clearing the cookie store as well means later requests configured with it send no stored
		// cookies.
		cookies.clear();
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}
}
