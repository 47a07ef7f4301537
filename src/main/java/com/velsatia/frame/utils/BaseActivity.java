/*
 * Gives every screen a fixed setup order and a few shared helpers. onCreate runs the framework's
 * own setup, then calls the six abstract hooks in a fixed sequence. A subclass can rely on the
 * layout being set before initViews looks up views, and on those views existing before initData
 * and setListener use them. The helpers show short toasts, start another screen with optional
 * extras, and build a configured progress dialog that the caller must show.
 */
package com.velsatia.frame.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 界面基类：onCreate 中依次调用 initPreViewAction、setContentView、initViews、initData、
 * setListener、setMoreAction
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initPreViewAction();
		setContentView();
		initViews();
		initData();
		setListener();
		setMoreAction();
	}

	/** 设置布局之前的操作 */
	protected abstract void initPreViewAction();

	/** 设置布局 */
	protected abstract void setContentView();

	/** 初始化控件 */
	protected abstract void initViews();

	/** 初始化数据 */
	protected abstract void initData();

	/** 设置监听 */
	protected abstract void setListener();

	/** 其他操作 */
	protected abstract void setMoreAction();

	protected void showShortToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void startActivity(Class<?> cls) {
		startActivity(cls, null);
	}

	/**
	 * A null bundle starts the screen with no extras, because putExtras is skipped.
	 */
	protected void startActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	protected ProgressDialog getProgressDialog(String title, String message, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
