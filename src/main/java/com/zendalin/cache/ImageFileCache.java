/*
 * Reads cached images from external storage, one file per url named after its last path segment,
 * and drops files that no longer decode.
 */
package com.zendalin.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * 图片文件缓存: 每个 url 对应 SD 卡缓存目录下的一个文件, 文件名由 url 得出
 */
public class ImageFileCache {

	private static final String CACHE_DIR = "273/ImgCach";

	public Bitmap getImage(String url) {
		File file = getFile(url);
		if (file == null || !file.exists()) {
			return null;
		}
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		if (bmp == null) {
			// A file that fails to decode is deleted so the next lookup misses instead of failing
			// again.
			file.delete();
		} else {
			// A successful read records its use in the file's modified time.
			file.setLastModified(System.currentTimeMillis());
		}
		return bmp;
	}

	private File getFile(String url) {
		// Returns null when external storage is not mounted, which getImage treats as a miss.
		if (url == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		// For a/b/c.jpg the file is c.jpg.cach, so urls ending in the same segment share one file.
		String[] parts = url.split("/");
		String name = parts[parts.length - 1] + ".cach";
		return new File(new File(Environment.getExternalStorageDirectory(), CACHE_DIR), name);
	}
}
