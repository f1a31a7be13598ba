/*
 * Custom RelativeLayout for a brand or series row: an image loaded from a URL, a name, and an
 * input view whose visibility and click listener callers set. Child views are found by id only
 * once inflation finishes, so every setter needs an inflated layout that contains those ids.
 */
package com.zendalin.sync.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BrandSeriesLayout extends RelativeLayout {

	private ImageView mBrandIv = null;
	private TextView mNameTv = null ;
	private TextView mInputTv = null ;
	
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;
	
	public BrandSeriesLayout(Context context) {
		super(context);
		init();
	}
	
	public BrandSeriesLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	/**
	 * Runs from both constructors, so mOptions exists before any setImgUrl call. The no_car
	 * drawable covers loading, empty URL and failure, and images are cached in memory and on disk.
	 */
	private void init(){
		mOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.no_car)
			.showImageForEmptyUri(R.drawable.no_car)
			.showImageOnFail(R.drawable.no_car)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The fields stay null until this point, so a setter called on a layout without these
		// children fails.
		mBrandIv = (ImageView)findViewById(R.id.brand_series_img_iv);
		mNameTv  = (TextView)findViewById(R.id.brand_series_name_tv);
		mInputTv = (TextView)findViewById(R.id.brand_series_input_tv);
	}

	public void setName(CharSequence name) {
		mNameTv.setText(name);
	}

	public void setImgUrl(String url) {
		mImageLoader.displayImage(url, mBrandIv, mOptions, null);
	}
	
	public void setImgVisibility(int visibility){
		mBrandIv.setVisibility(visibility);
	}
	
	/**
	 * true shows the view; false uses GONE, so the view also gives up its layout space instead of
	 * only being hidden.
	 */
	public void setInputViewVisibility(boolean visibility){
		if(visibility){
			mInputTv.setVisibility(View.VISIBLE);
		}else{
			mInputTv.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 添加监听器
	 * @param clickListener
	 */
	public void setOnInputViewLinstener(OnClickListener clickListener){
		mInputTv.setOnClickListener(clickListener);
	}
	

}
