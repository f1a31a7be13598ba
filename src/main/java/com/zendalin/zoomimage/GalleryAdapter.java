/*
 * Supplies one full-screen view per ImagePathModel to a Gallery: a zoomable photo scaled to the
 * screen, a progress layout while no bitmap is available, or a scaled failure picture once the
 * model's downBigLoadFail flag is set. getView asks getBitmap for the image. getBitmap reads local
 * paths directly, or passes remote ones to ImageUtil.getCacheImage with a Handler and the shared
 * three-thread pool. That Handler later changes the flag and calls notifyDataSetChanged, so
 * getView runs again and picks the matching view. getMatrix fits each bitmap inside the screen
 * size measured in the constructor.
 */
package com.zendalin.zoomimage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoView;

public class GalleryAdapter extends BaseAdapter {
	private Activity context;
	private LayoutInflater inflater;
	private ArrayList<ImagePathModel> images;
	/**
	 * Static, so all instances share it; the download Handler refreshes the list only for a
	 * message whose position equals this value.
	 */
	public static int nowPosition;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Static, so every GalleryAdapter shares the same three worker threads for remote loads.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	/**
	 * 构造方法
	 * @param context
	 * @param path
	 */
	public GalleryAdapter(Activity context, ArrayList<ImagePathModel> path) {
		this.context = context;
		this.images = path;
		inflater = this.context.getLayoutInflater();
		WindowManager wm = this.context.getWindowManager();
		// The screen size is read once here; getMatrix treats a zero size as unknown and leaves
		// bitmaps unscaled.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	/**
	 * 返回当前图片总长度
	 */
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private String getImagePath(ImagePathModel model) {
		return ImageUtil.getBigImageLoaderPath(model);
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a new view and ignores convertView, so the page always reflects the
		// model's current flag and bitmap.
		View proView = null;
		String path = getImagePath(images.get(position));
		if (!images.get(position).downBigLoadFail) {
			Bitmap btemp = getBitmap(path, position);
			// The cover badge is drawn onto the unscaled bitmap, so it shrinks along with the
			// photo.
			if (btemp != null && images.get(position).isCover) {
				Drawable coverDrawable = context.getResources().getDrawable(R.drawable.cover_big);
				btemp = ImageUtil.drawBitmapLeftTopCover(btemp, ((BitmapDrawable) coverDrawable).getBitmap());
			}
			if (btemp != null) {
				Matrix matrix = getMatrix(btemp);
				btemp = Bitmap.createBitmap(btemp, 0, 0, btemp.getWidth(), btemp.getHeight(), matrix, true);
				PhotoView imageView = new PhotoView(context);
				proView = imageView;
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
				proView.setLayoutParams(layoutParams);
				imageView.setImageBitmap(btemp);

			} else {
				// A null bitmap (an empty path, or nothing returned yet by the loader) shows the
				// progress layout; a later Handler refresh lets getView try again.
				proView = inflater.inflate(R.layout.showprogress, null);
				Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
				proView.setLayoutParams(layoutParams);
			}

		} else {
			ImageView tempImg = new ImageView(context);
			Gallery.LayoutParams layoutParams = new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT);
			tempImg.setLayoutParams(layoutParams);
			// The failure picture comes from resources and is fitted the same way, but without
			// filtering.
			Bitmap btemp = BitmapFactory.decodeResource(context.getResources(), R.drawable.downloadpicfail);
			Matrix matrix = getMatrix(btemp);
			btemp = Bitmap.createBitmap(btemp, 0, 0, btemp.getWidth(), btemp.getHeight(), matrix, false);
			tempImg.setImageBitmap(btemp);
			proView = tempImg;
		}
		return proView;
	}

	/**
	 * 计算图片的缩放系数
	 * @param btemp 
	 * @return Matrix
	 */
	private Matrix getMatrix(Bitmap btemp) {
		// Builds a scale matrix that fits the bitmap inside the screen while keeping its aspect
		// ratio.
		Matrix matrix = null;
		int width = btemp.getWidth();
		int height = btemp.getHeight();
		// Both targets start from the full screen size.
		int targetHeight = screenHeight;
		int targetWidth = screenWidth;
		if (screenWidth != 0 && screenHeight != 0) {
			// Compares aspect ratios by cross-multiplying: x > y means the bitmap is wider than
			// the screen, so the width fills the screen and the height shrinks. E.g. screen
			// 1080x1920 with bitmap 2000x1000 gives x=3,840,000, y=1,080,000, targetHeight=540,
			// targetWidth=1080, so the scale is 0.54 on both axes.
			double x = width * targetHeight;
			double y = height * targetWidth;
			if (x > y) {
				targetHeight = (int) (y / width);
			} else if (x < y) {
				targetWidth = (int) (x / height);
			}
			// The bitmap keeps its own size only when both targets exceed it, so small images are
			// never enlarged.
			if (targetWidth > width && targetHeight > height) {
				targetWidth = width;
				targetHeight = height;
			}
			matrix = new Matrix();
			matrix.reset();
			// 缩放比例 
			float scaleWidth = ((float) targetWidth) / width;
			float scaleHeight = ((float) targetHeight) / height;
			matrix.postScale(scaleWidth, scaleHeight);
		} else {
			// With an unknown screen size the matrix is an identity scale.
			matrix = new Matrix();
			matrix.postScale(1f, 1f);
		}
		return matrix;
	}

	/**
	 * 获取图片位图
	 * 
	 * @param url
	 * @param position
	 */
	@SuppressLint("HandlerLeak")
	private Bitmap getBitmap(final String url, final int position) {
		// new Handler() binds to the calling thread, the UI thread in getView, so handleMessage
		// may touch the model and the adapter. Message 0 clears the failure flag, but only for the
		// current page. Message 1 sets the flag for any position, refreshes only the current page,
		// and drops url from GlobalData.TaskJobs.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:
						if (position == nowPosition) {
							images.get(position).downBigLoadFail = false;
							notifyDataSetChanged();
						}
						break;
					case 1:
						images.get(position).downBigLoadFail = true;
						if (position == nowPosition) {
							notifyDataSetChanged();
						}
						GlobalData.TaskJobs.remove(url);
						break;
				}
			}
		};
		Bitmap tempImg = null;
		// A null or empty url returns null, which getView shows as the progress layout.
		if (TextUtils.isEmpty(url)) return tempImg;
		// Paths on external storage are decoded directly; anything else goes through the cache
		// loader with the handler and the shared pool.
		if (url.contains(GlobalData.SDcardPaht) || url.contains("/storage/")) {
			tempImg = ImageUtil.getBitmapByPath(context, url);
		} else {
			tempImg = ImageUtil.getCacheImage(context, handler, executorService, url);
		}
		if (tempImg == null) {
			tempImg = null;
		}
		return tempImg;
	}
}
