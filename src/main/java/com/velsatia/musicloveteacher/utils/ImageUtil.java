/*
 * Saves a bitmap as a JPEG file.
 */
package com.velsatia.musicloveteacher.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具
 */
public class ImageUtil {

	/**
	 * 以 JPEG 保存图片到指定路径，目录不存在时创建
	 */
	public static boolean saveBitmapToFile(Bitmap bitmap, String path) {
		// A null bitmap returns false before any file or folder is made.
		if (bitmap == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// A path that cannot be opened throws FileNotFoundException, an IOException, so it also
		// returns false. The stream is closed on every path.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// Quality 100 is the least lossy JPEG setting. The result is whatever compress
			// reports.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
