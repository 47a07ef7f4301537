/*
 * Static input checks: whether an EditText holds only blank text, and whether a string has the
 * shape of an 11-digit mobile number.
 */
package com.velsatia.frame.utils;

import android.widget.EditText;

/**
 * 输入格式校验
 */
public class FormatUtils {

	/** 输入框为空或只有空白 */
	public static boolean isNull(EditText editText) {
		return editText.getText().toString().trim().length() == 0;
	}

	/** 11 位手机号，1 开头，第二位 3-9 */
	public static boolean matchPhone(String phone) {
		// matches needs the whole string to fit, so "13800000000" passes while a leading "+86" or
		// a space fails; null returns false.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}
}
