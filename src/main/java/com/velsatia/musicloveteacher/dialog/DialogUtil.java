/*
 * Keeps at most one dialog in a static field. Showing a view first dismisses any previous dialog,
 * then shows the new view at full width and wrapped height, placed by the given gravity.
 */
package com.velsatia.musicloveteacher.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velsatia.musicloveteacher.R;

/**
 * 以对话框显示一个视图（如底部的选择菜单），同一时间只有一个
 */
public class DialogUtil {

	private static Dialog dialog;

	public static void showDialog(View view, int gravity) {
		// Dismissing first means that opening another menu replaces the earlier one instead of
		// stacking on top of it.
		removeDialog(view.getContext());
		dialog = new Dialog(view.getContext(), R.style.CommonDialog);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setGravity(gravity);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * The context argument is not read; when nothing is showing, the call does nothing.
	 */
	public static void removeDialog(Context context) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
