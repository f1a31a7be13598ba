/*
 * Pages through full-size images in a ViewPager. A zoomable PhotoView is created for each page on
 * demand and removed when the pager discards that page. The view itself serves as the page key, so
 * isViewFromObject is an identity check. getItemPosition always returns POSITION_NONE, which makes
 * the pager drop and recreate every page on notifyDataSetChanged. As a result, changes made to the
 * list returned by getDatas show up after that call.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.zendalin.activity.R;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class PhotoPagerAdapter extends PagerAdapter {

	private ArrayList<ImagePathModel> images = null;
	private DisplayImageOptions mOptions = null;

	public PhotoPagerAdapter(Context context, ArrayList<ImagePathModel> images) {
		this.images = images;
		initOptions();
	}
	
	private void initOptions() {
		
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_car)
				.showImageForEmptyUri(R.drawable.downloadpicfail).showImageOnFail(R.drawable.downloadpicfail)
				.cacheInMemory(true).cacheOnDisc(false).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	public ArrayList<ImagePathModel> getDatas() {
		return this.images;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE marks every existing page as stale, trading reuse for always matching the
		// current list.
		return POSITION_NONE;
	}
	  

	@Override
	public int getCount() {
		return (images != null) ? images.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	@Override
	public View instantiateItem(ViewGroup container, int position) {
		final PhotoView photoView = new PhotoView(container.getContext());
		Rect outRect = new Rect();
		photoView.getDrawingRect(outRect);
		photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// getItem is this class's own helper rather than a PagerAdapter method, and it returns
		// null for a position at or past the list size.
		ImagePathModel carDetailImg = (ImagePathModel)getItem(position);
		asyncLoadImage(photoView, carDetailImg);
		
		// The page must be added to the container before it is returned, because the pager expects
		// instantiateItem to have attached the view that it hands back as the key.
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return photoView;
	}
	
	public Object getItem(int position) {
		if (position < images.size()) {
			return images.get(position);
		} else {
			return null;
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	}
	
	private void asyncLoadImage(final PhotoView photoView, final ImagePathModel model) {
		// Only queues the display request; Universal Image Loader does the loading off the calling
		// thread and sets the bitmap when it is ready.
		ImageLoader.getInstance().displayImage(ImageUtil.getBigImageLoaderPath(model), photoView, mOptions);
	}
}
