/*
 * Checks and measures external storage, creates a file along with its folders, and deletes a file
 * tree.
 */
package com.zendalin.util;

import java.io.File;
import java.io.IOException;

import android.os.Environment;
import android.os.StatFs;

/**
 * 外部存储（SD 卡）
 */
public class SDcardUtil {

	/** SD 卡已挂载且可写 */
	public static boolean isSDcardCanUse() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** SD 卡根目录 */
	public static String getSDcardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/** SD 卡可用空间（字节），不可用时为 0 */
	public static long getExternalStorageSize() {
		if (!isSDcardCanUse()) {
			return 0;
		}
		StatFs stat = new StatFs(getSDcardPath());
		// Free bytes are available blocks times block size, multiplied as long so large cards do
		// not overflow.
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
	}

	/** 在目录 dir 下建立文件 name（目录不存在时一并建立），返回该文件 */
	public static File createFile(String dir, String name) {
		File folder = new File(dir);
		if (!folder.exists()) {
			folder.mkdirs();
		}
		File file = new File(folder, name);
		try {
			if (!file.exists()) {
				// Errors are only printed, so the returned File may not exist on disk.
				file.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/** 删除目录及其中的全部文件 */
	public static void deleteDir(String path) {
		deleteFile(new File(path));
	}

	private static void deleteFile(File file) {
		// Children go first because File.delete fails on a non-empty folder; listFiles is null for
		// a plain file, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}
}
