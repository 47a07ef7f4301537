/*
 * Static helpers that check whether external storage is mounted and create directories or empty
 * files from a path string.
 */
package com.velsatia.frame.utils;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * 存储卡与文件工具
 */
public class FileUtils {

	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 创建目录（含上级目录） */
	public static boolean createDirFile(String path) {
		File dir = new File(path);
		// An existing directory returns true without calling mkdirs; otherwise the result is
		// whether mkdirs created it.
		return dir.isDirectory() || dir.mkdirs();
	}

	/** 创建空文件，已存在时保持不变 */
	public static File createNewFile(String path) {
		File file = new File(path);
		try {
			// The boolean result is ignored and an IOException is only printed, so the returned
			// File may not exist on disk.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
}
