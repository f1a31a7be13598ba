/*
 * Keeps decoded bitmaps in memory, keyed by path or url, evicting the least recently used once
 * their total byte size passes an eighth of the heap limit.
 */
package com.zendalin.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片内存缓存, 按地址(本地路径或 url)存取, 大小为进程可用内存的八分之一
 */
public class ImageMemoryCache {

	private final LruCache<String, Bitmap> mLruCache;

	public ImageMemoryCache(Context context) {
		// In bytes: a 64 MB heap limit gives an 8 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Must count in bytes like cacheSize, otherwise the limit means nothing.
				return value == null ? 0 : value.getRowBytes() * value.getHeight();
			}
		};
	}

	public Bitmap getBitmapFromCache(String url) {
		// LruCache rejects null keys, so null lookups return null here instead of throwing.
		if (url == null) {
			return null;
		}
		return mLruCache.get(url);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		if (url != null && bitmap != null) {
			mLruCache.put(url, bitmap);
		}
	}

	public void removeBitmapFromCache(String url) {
		if (url != null) {
			mLruCache.remove(url);
		}
	}
}
