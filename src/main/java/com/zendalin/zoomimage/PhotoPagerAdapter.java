/*
 * Feeds a PagerAdapter with one page per ImagePathModel: a zoomable PhotoView of the scaled big
 * image, a progress layout while no bitmap is available, or a scaled failure picture once the
 * model's downBigLoadFail flag is set. instantiateItem adds the chosen view to the container and
 * returns it as the page key, and destroyItem removes it again. getBitmap reads local paths
 * directly, or passes remote ones to ImageUtil.getCacheImage with a Handler and a shared
 * three-thread pool. The Handler updates the flag and calls notifyDataSetChanged. Because
 * getItemPosition always returns POSITION_NONE, the pager then rebuilds its pages.
 */
package com.zendalin.zoomimage;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.zendalin.activity.R;
import com.zendalin.activity.ShowCarImageActivity;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends PagerAdapter {
	/**
	 * Typed as ShowCarImageActivity because a long press calls its showBottomMenuView.
	 */
	private ShowCarImageActivity activity;
	private LayoutInflater inflater;
	private ArrayList<ImagePathModel> images;
	/**
	 * Static and shared by all instances; the Handler refreshes the pager only for a message whose
	 * position equals this value.
	 */
	public static int nowPosition;
	private int screenWidth;
	private int screenHeight;
	/**
	 * One pool of three threads shared by every PhotoPagerAdapter.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

	/**
	 * 构造函数
	 * @param context
	 * @param path
	 */
	public PhotoPagerAdapter(ShowCarImageActivity context, ArrayList<ImagePathModel> path) {
		this.activity = context;
		this.images = path;
		inflater = this.activity.getLayoutInflater();
		WindowManager wm = this.activity.getWindowManager();
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild its pages on notifyDataSetChanged, so a page
		// left as a progress bar shows the photo once it is downloaded.
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Page keys are the views themselves, because instantiateItem returns the view it added.
		return view == object;
	}

    @SuppressWarnings("deprecation")
	@Override
	public View instantiateItem(ViewGroup container, final int position) {
		// PagerAdapter requires instantiateItem to add the page to container, so each branch adds
		// its own view at fill-parent size before returning it.
		final View proView;
		String path = getImagePath(images.get(position));
		if (!images.get(position).downBigLoadFail) {
			Bitmap btemp = getBitmap(path, position);
			if (btemp != null && images.get(position).isCover) {
				Drawable coverDrawable = activity.getResources().getDrawable(com.zendalin.activity.R.drawable.cover_big);
				// The cover badge is drawn before fitting, so it is scaled together with the
				// photo.
				btemp = ImageUtil.drawBitmapLeftTopCover(btemp, ((BitmapDrawable) coverDrawable).getBitmap());
			}
			if (btemp != null) {
				Matrix matrix = getMatrix(btemp);
				btemp = Bitmap.createBitmap(btemp, 0, 0, btemp.getWidth(), btemp.getHeight(), matrix, true);
				final PhotoView photoView = new PhotoView(activity);
				proView = photoView;
				photoView.setImageBitmap(btemp);
				container.addView(proView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
				// A long press opens the activity's bottom menu for this photo; returning true
				// consumes the press.
				photoView.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						activity.showBottomMenuView(photoView);
						return true;
					}
				});

			} else {
				// A null bitmap (an empty path, or nothing from the loader yet) shows the progress
				// layout until a Handler refresh rebuilds the page.
				proView = inflater.inflate(R.layout.showprogress, null);
				container.addView(proView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			}
		} else {
			ImageView tempImg = new ImageView(activity);
			// The failure picture comes from resources and is fitted to the screen without
			// filtering.
			Bitmap btemp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.downloadpicfail);
			Matrix matrix = getMatrix(btemp);
			btemp = Bitmap.createBitmap(btemp, 0, 0, btemp.getWidth(), btemp.getHeight(), matrix, false);
			tempImg.setImageBitmap(btemp);
			proView = tempImg;
			container.addView(proView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}

		return proView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view that instantiateItem returned as the key.
		container.removeView((View) object);
	}

	/**
	 * These are not PagerAdapter overrides, only plain lookups by position.
	 */
	public Object getItem(int position) {
		return images.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	private String getImagePath(ImagePathModel model) {
		return ImageUtil.getBigImageLoaderPath(model);
	}

	/**
	 * 计算图片的缩放系数
	 * @param btemp 
	 * @return Matrix
	 */
	private Matrix getMatrix(Bitmap btemp) {
		// Builds a scale matrix that fits the bitmap inside the screen while keeping its aspect
		// ratio and never enlarging it.
		Matrix matrix = null;
		int width = btemp.getWidth();
		int height = btemp.getHeight();
		// Both targets start at the screen size.
		int targetHeight = screenHeight;
		int targetWidth = screenWidth;
		if (screenWidth != 0 && screenHeight != 0) {
			// Cross-multiplying compares aspect ratios without division; x > y means a bitmap
			// wider than the screen, so the width fills the screen and the height is reduced.
			double x = width * targetHeight;
			double y = height * targetWidth;
			if (x > y) {
				targetHeight = (int) (y / width);
			} else if (x < y) {
				targetWidth = (int) (x / height);
			}
			// E.g. a 500x500 bitmap on 1080x1920 gives x=960,000 and y=540,000, so
			// targetHeight=1080 and targetWidth=1080; both exceed 500, so the targets fall back to
			// 500x500 and the scale is 1.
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
	 * @return Bitmap
	 */
	@SuppressLint("HandlerLeak")
	private Bitmap getBitmap(final String url, final int position) {
		// new Handler() binds to the calling thread, the UI thread in instantiateItem. Message 0
		// clears the failure flag only for the current page. Message 1 sets it for any position,
		// refreshes only the current page, and drops url from GlobalData.TaskJobs.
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
		// A null or empty url returns null, which instantiateItem shows as the progress layout.
		if (TextUtils.isEmpty(url)) return tempImg;
		// External-storage paths are decoded directly; all others go through the cache loader with
		// the handler and the shared pool.
		if (url.contains(GlobalData.SDcardPaht) || url.contains("/storage/")) {
			tempImg = ImageUtil.getBitmapByPath(activity, url);
		} else {
			tempImg = ImageUtil.getCacheImage(activity, handler, executorService, url);
		}
		if (tempImg == null) {
			tempImg = null;
		}
		return tempImg;
	}
}
