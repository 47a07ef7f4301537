/*
 * Holds small string helpers for blank checks and comma joining.
 */
package com.velsatia.musicloveteacher.utils;

import java.util.List;

/**
 * 字符串工具
 */
public class StringUtil {

	/**
	 * null 或只有空白时为空
	 */
	public static boolean isNull(String str) {
		// Trim removes spaces, so "  " counts as empty while " a " does not.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 以逗号连接，如 [1, 2, 3] 得到 "1,2,3"；null 得到空串
	 */
	public static String listToString(List<?> list) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0) {
					sb.append(",");
				}
				// StringBuilder.append writes a null element as "null", so [1, null] gives
				// "1,null". An empty list gives "".
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}
}
