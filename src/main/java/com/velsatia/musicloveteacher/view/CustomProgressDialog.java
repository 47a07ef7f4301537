/*
 * Builds the app's loading dialog, only through createDialog, which applies the custom style and
 * layout.
 */
package com.velsatia.musicloveteacher.view;

import android.app.Dialog;
import android.content.Context;

import com.velsatia.musicloveteacher.R;

/**
 * 加载中对话框
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Private, so every instance gets its layout and cancel setting from createDialog.
	 */
	private CustomProgressDialog(Context context) {
		super(context, R.style.style_progress_dialog_custom);
	}

	public static CustomProgressDialog createDialog(Context context, boolean cancelable) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setContentView(R.layout.progress_dialog_custom);
		// With false, the back key and outside touches do not close the dialog; the code must
		// dismiss it itself.
		dialog.setCancelable(cancelable);
		return dialog;
	}
}
