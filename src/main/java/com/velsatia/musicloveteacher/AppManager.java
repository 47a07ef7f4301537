/*
 * A single shared instance, created when the class loads, that holds screens in a stack; the
 * screens shown here add themselves from initPreViewAction.
 */
package com.velsatia.musicloveteacher;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理
 */
public class AppManager {

	private static final AppManager instance = new AppManager();
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static AppManager getInstance() {
		return instance;
	}

	/** 将界面加入栈中 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}
}
