/*
 * Turns image records into local paths or loader addresses, decodes local images at reduced size,
 * fetches network images through a memory cache, a file cache and a background download, and
 * rotates, marks, shrinks and saves bitmaps. Path choice prefers imagePath, then originalPath,
 * then the network url, and a local file counts only if it exists on disk. decodeSampled is the
 * one decoder behind the screen-sized, drawable and compression paths; revitionImageSize writes
 * shrunk JPEGs into the temp folder held in GlobalData.
 */
package com.zendalin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;

/**
 * 图片的读取、压缩、旋转、保存与缓存
 */
public class ImageUtil {

	/** 压缩后图片的最长边 */
	private static final int COMPRESS_MAX_SIDE = 1280;

	/**
	 * JPEG quality (0 to 100) for files written by revitionImageSize; saveMyBitmap uses its own
	 * fixed 90.
	 */
	private static final int COMPRESS_QUALITY = 80;

	// ---------------------------------------------------------------- 路径

	/** 本地图片路径（压缩图优先，其次原图），文件不存在时为 "" */
	public static String getLocalImagePath(ImagePathModel model) {
		if (model == null) {
			return "";
		}
		if (!TextUtils.isEmpty(model.imagePath) && new File(model.imagePath).exists()) {
			return model.imagePath;
		}
		if (!TextUtils.isEmpty(model.originalPath) && new File(model.originalPath).exists()) {
			return model.originalPath;
		}
		return "";
	}

	/** ImageLoader 的地址：本地文件加 "file://"，网络地址不变 */
	public static String getImageLoaderPath(String path) {
		if (TextUtils.isEmpty(path) || path.contains("://")) {
			return path;
		}
		return "file://" + path;
	}

	/** 缩略图地址：本地压缩图、原图，其次网络地址 */
	public static String getSmallImageLoaderPath(ImagePathModel model) {
		String local = getLocalImagePath(model);
		return getImageLoaderPath(TextUtils.isEmpty(local) ? model.url : local);
	}

	/** 大图地址：同缩略图，本地图（imagePath 为涂抹后的图，先于原图），其次网络地址 */
	public static String getBigImageLoaderPath(ImagePathModel model) {
		return getSmallImageLoaderPath(model);
	}

	/** 图片的路径：本地文件（压缩图、原图），没有时为网络地址 */
	public static String getImagePath(ImagePathModel model) {
		String local = getLocalImagePath(model);
		return TextUtils.isEmpty(local) ? model.url : local;
	}

	/** Uri（file:// 或媒体库 content://）对应的文件路径 */
	public static String getImagePath(Uri uri, Context context) {
		if (uri == null) {
			return null;
		}
		// A file URI carries the path directly; any other URI is looked up in the media store's
		// DATA column, giving null when there is no cursor or no row.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return path;
	}

	// ---------------------------------------------------------------- 分类

	/** 列表中第一张该类型的图片，没有时为 null */
	public static ImagePathModel getImageByType(ArrayList<ImagePathModel> images, ImagePathModel.PICTYPE type) {
		int index = getImageIndexByType(images, type);
		return index < 0 ? null : images.get(index);
	}

	/** 列表中第一张该类型图片的位置，没有时为 -1 */
	public static int getImageIndexByType(ArrayList<ImagePathModel> images, ImagePathModel.PICTYPE type) {
		if (images != null) {
			for (int i = 0; i < images.size(); i++) {
				// Null entries are skipped, and the first entry of that type wins even if later
				// ones share it.
				if (images.get(i) != null && images.get(i).typePic == type) {
					return i;
				}
			}
		}
		return -1;
	}

	/** 删除车源各图片压缩后的本地文件（原图不删） */
	public static void deletePicture(SellCarModel car) {
		if (car == null || car.image == null) {
			return;
		}
		for (ImagePathModel image : car.image) {
			// A record whose imagePath equals its originalPath points at the source file, which
			// this check leaves in place.
			if (!TextUtils.isEmpty(image.imagePath) && !image.imagePath.equals(image.originalPath)) {
				new File(image.imagePath).delete();
			}
		}
	}

	// ---------------------------------------------------------------- 解码

	/** 按不超过 maxWidth x maxHeight 的采样率解码本地图片，失败时为 null */
	private static Bitmap decodeSampled(String path, int maxWidth, int maxHeight) {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass reads only width and height into options, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// Doubles the power-of-two sample while one more halving would still leave either side at
		// or above its bound. Example: 4000x3000 with bounds 1280: 2000 and 1500 pass, so sample
		// becomes 2; 1000 and 750 do not, so the decode is 2000x1500. A non-image reports sizes of
		// -1 and keeps sample at 1.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= maxWidth || options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static Bitmap decodeForScreen(Context context, String path) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The screen size is clamped to at least 1 so the doubling loop in decodeSampled stays
		// bounded.
		return decodeSampled(path, Math.max(1, dm.widthPixels), Math.max(1, dm.heightPixels));
	}

	/** 解码本地图片（不超过屏幕大小） */
	public static Bitmap getLoacalBitmap(Context context, String path) {
		return decodeForScreen(context, path);
	}

	/** 解码本地图片（不超过屏幕大小），经内存缓存 */
	public static Bitmap getBitmapByPath(Context context, String path) {
		Bitmap bitmap = GlobalData.getMemoryCache(context).getBitmapFromCache(path);
		if (bitmap == null) {
			bitmap = decodeForScreen(context, path);
			GlobalData.getMemoryCache(context).addBitmapToCache(path, bitmap);
		}
		return bitmap;
	}

	public static Drawable getLoacalDrawable(Context context, String path, int maxWidth, int maxHeight) {
		Bitmap bitmap = decodeSampled(path, maxWidth, maxHeight);
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/** 用 ImageLoader 把网络图片显示到 imageView */
	public static void setDrawable(Context context, String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(getImageLoaderPath(url), imageView);
	}

	/**
	 * 取网络图片：内存缓存、文件缓存中有时立即返回；否则返回 null，并在 executor 中下载，成功后向 handler 发 what=0（obj
	 * 为图片），失败发 what=1
	 */
	public static Bitmap getCacheImage(final Context context, final Handler handler,
			ExecutorService executor, final String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		// Lookup order is memory cache, then file cache; a file-cache hit is copied into the
		// memory cache so the next call finds it there.
		Bitmap bitmap = GlobalData.getMemoryCache(context).getBitmapFromCache(url);
		if (bitmap == null) {
			bitmap = GlobalData.getImageFileCache().getImage(url);
			if (bitmap != null) {
				GlobalData.getMemoryCache(context).addBitmapToCache(url, bitmap);
			}
		}
		if (bitmap != null) {
			return bitmap;
		}
		// On a miss the download runs on the caller's executor. The result goes into the memory
		// cache only, and the handler gets what=0 with the bitmap, or what=1 when download returns
		// null, on the handler's own thread.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap downloaded = download(url);
				if (downloaded != null) {
					GlobalData.getMemoryCache(context).addBitmapToCache(url, downloaded);
					handler.sendMessage(handler.obtainMessage(0, downloaded));
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		});
		return null;
	}

	private static Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Connect times out after 15 s and read after 30 s. Any status but 200 and any
			// exception give null, and decodeStream itself yields null for data that is not an
			// image.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	// ---------------------------------------------------------------- 处理与保存

	/** 把图片旋转 degrees 度 */
	public static Bitmap getTotateAngle(Bitmap bitmap, int degrees) {
		// A multiple of 360, including 0, returns the same bitmap object; any other angle returns
		// a new rotated bitmap.
		if (bitmap == null || degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 按 EXIF 方向（6 为 90 度，3 为 180 度，8 为 270 度）把图片转正 */
	public static Bitmap getTotateBitmap(Bitmap bitmap, int exifOrientation) {
		// Only EXIF orientations 6, 3 and 8 rotate; every other value, mirrored ones included,
		// comes back unchanged.
		switch (exifOrientation) {
		case 6:
			return getTotateAngle(bitmap, 90);
		case 3:
			return getTotateAngle(bitmap, 180);
		case 8:
			return getTotateAngle(bitmap, 270);
		default:
			return bitmap;
		}
	}

	/** 在图片左上角画上封面标记 */
	public static Bitmap drawBitmapLeftTopCover(Bitmap src, Bitmap cover) {
		// Draws onto a mutable ARGB_8888 copy, so src stays unchanged; the cover is drawn at its
		// own size at the top-left corner.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(result).drawBitmap(cover, 0, 0, null);
		return result;
	}

	/** 以 JPEG 保存到文件 */
	public static boolean saveMyBitmap(File file, Bitmap bitmap) throws IOException {
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 把图片缩到最长边不超过 1280 并按 80 质量存为 JPEG（存在临时目录），返回新文件路径；失败时返回原路径
	 */
	public static String revitionImageSize(String path) {
		Bitmap bitmap = decodeSampled(path, COMPRESS_MAX_SIDE, COMPRESS_MAX_SIDE);
		if (bitmap == null) {
			return path;
		}
		// Sampling only gets within a factor of two, so an exact scale finishes the job: a
		// 2000x1500 decode gives 1280/2000 = 0.64 and becomes 1280x960. The scale is capped at 1,
		// so smaller images keep their size.
		float scale = Math.min(1f, (float) COMPRESS_MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		File dir = new File(GlobalData.tempImagePaht);
		dir.mkdirs();
		// The time prefix keeps compressions of the same file name made in different milliseconds
		// from overwriting each other.
		File out = new File(dir, "c" + System.currentTimeMillis() + "_" + new File(path).getName());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(out);
			// Every failure returns the input path unchanged, which is how compressImage tells
			// success from failure.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fos)) {
				return path;
			}
			return out.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 压缩图片（见 revitionImageSize），deleteSource 为 true 时（相机拍的临时文件）压缩成功后删除原文件
	 */
	public static String compressImage(Context context, String path, boolean deleteSource) {
		String result = revitionImageSize(path);
		// The source is deleted only when a different path came back, meaning a new compressed
		// file was written.
		if (deleteSource && result != null && !result.equals(path)) {
			new File(path).delete();
		}
		return result;
	}
}
