/*
 * Finds the image folder on external storage, creating it on demand.
 */
package com.velsatia.musicloveteacher.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 文件目录
 */
public class FileUtil {

	/**
	 * 存储卡上的图片目录（不存在时创建）；没有存储卡时返回空串
	 */
	public static String getImageDownloadDir(Context context) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return "";
		}
		// For a package named p the folder is <storage root>/p/images. Its path is returned
		// whether or not mkdirs created anything.
		File dir = new File(Environment.getExternalStorageDirectory(), context.getPackageName() + "/images");
		dir.mkdirs();
		return dir.getPath();
	}
}
