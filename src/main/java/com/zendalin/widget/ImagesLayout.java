/*
 * Hosts an image ViewPager and a row of indicator dots: after inflation it finds both, gives the
 * pager an adapter over the current image list, and restyles the dots on each page change. A tap
 * on an image returns through the adapter's click callback and opens the full-screen viewer at
 * that position. The list can be set before inflation, where onFinishInflate picks it up, or later
 * through setImageData.
 */
package com.zendalin.widget;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.activity.ShowCarImageActivity;
import com.zendalin.custom.adapter.ImagePagerAdapter;
import com.zendalin.model.ImagePathModel;

import java.util.ArrayList;

public class ImagesLayout extends LinearLayout implements ImagePagerAdapter.IImageItemClickListener {
    private LinearLayout mIndicatorLl;//指示器
    private ViewPager mViewPager;//图片滑动view
    private ImagePagerAdapter mAdapter;//图片滑动view适配器，与图片滑动view是一对，bind在一起的
    private ArrayList<ImagePathModel> mDataList;//图片
    private Context mContext = null;

    public ImagesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }
    public ImagesLayout(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mIndicatorLl = (LinearLayout) findViewById(R.id.indicator_layout);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter keeps the list it gets here. setImageData called after inflation
        // finishes builds a new adapter for the new list.
        mAdapter = new ImagePagerAdapter(mDataList, mContext, this);
        mViewPager.setAdapter(mAdapter);
        // The selected page's dot gets the selected drawable and all others the plain one; dots
        // match pages by child index, and every indicator child must be an ImageView for the cast.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
            	Log.i("ImagesLayout", "onPageSelected position:" + arg0);
                int count = mIndicatorLl.getChildCount();
                for (int i = 0; i < count; i++) {
                    ImageView imageview = (ImageView) mIndicatorLl.getChildAt(i);
                    if (i == arg0) {
                        imageview.setImageResource(R.drawable.ic_point_selected);
                    } else {
                        imageview.setImageResource(R.drawable.ic_point);
                    }
                }
            }

            // Scroll callbacks only log.
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            	Log.i("ImagesLayout", "onPageScrolled arg0:" + arg0 + " arg1:" + arg1 + " arg2:" + arg2);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            	Log.i("ImagesLayout", "onPageScrollStateChanged arg0:" + arg0);
            }
        });
    }

    @Override
    public void onClick(ArrayList<ImagePathModel> list, int position) {
    	showBigImage(list, position);
    }

    /**
     * 看大图
     * @param list
     * @param position
     */
    private void showBigImage(ArrayList<ImagePathModel> list, int position) {
        
		// Records a Baidu Mobile Stats event, then hands the list and position to
		// ShowCarImageActivity through its static setter before starting it, not through Intent
		// extras.
		StatService.onEvent(mContext, "goToShowPhotoPage", "pass1", 1);
		Intent intent = new Intent();
		intent.setClass(mContext, ShowCarImageActivity.class);
		ShowCarImageActivity.setImages(list, position);
        mContext.startActivity(intent);
    }
    
    /**
     * Changes the field and, once inflated, gives the pager an adapter for the new list.
     */
    public void setImageData(ArrayList<ImagePathModel> list){
    	mDataList = list;
    	// Before inflation mViewPager is null, so only the field changes and onFinishInflate uses
    	// it.
    	if (mViewPager != null) {
    		mAdapter = new ImagePagerAdapter(mDataList, mContext, this);
    		mViewPager.setAdapter(mAdapter);
    	}
    }
}
