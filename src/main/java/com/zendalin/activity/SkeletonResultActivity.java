/*
 * A read-only skeleton screen that lists the entries with the given selection marked. For each
 * selected key it stacks an image over the others in a frame container, and it hides the option
 * button.
 */
package com.zendalin.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zendalin.adapter.SkeletonResultAdapter;
import com.zendalin.model.KeyValuePairs;

import java.util.ArrayList;
import java.util.List;

public class SkeletonResultActivity extends SkeletonActivity {
	public  String scratches;
	private FrameLayout show_skeleton_container;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This is checked after super.onCreate has already started the load; only a non-empty
        // value replaces the selection taken from the intent.
        if (!TextUtils.isEmpty(this.scratches)){
        	this.mSelectedItems = this.scratches;
        }
        findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);
        show_skeleton_container = (FrameLayout) findViewById(R.id.show_skeleton_pic_container);
        mTitle.setTitle(getString(R.string.skeleton));
    }

    @Override
    protected void setLayout() {
        setContentView(R.layout.activity_car_skeleton_result);
    }

    @Override
    protected void initAdapter(Context context, ArrayList<KeyValuePairs> datas) {
    	mSkeletonAdapter = new SkeletonResultAdapter(context, datas);
    	
    	// Images are only added when a selection exists; with none, the list shows unmarked
    	// entries and the container stays empty.
    	if (!TextUtils.isEmpty(mSelectedItems)) {
    		((SkeletonResultAdapter)mSkeletonAdapter).setSelectedItem(mSelectedItems);
    		/**
    		 * 定位图片
    		 */
    		setCarAccidentTracePic(((SkeletonResultAdapter)mSkeletonAdapter).getKeyList());
    	}
    }
    
    /**
     * 加载车辆轨迹图片
     */
	private void setCarAccidentTracePic(List<String> keyList) {
		// Each key becomes a drawable name, e.g. key "3" looks up "trace3"; getIdentifier returns
		// 0 when no such drawable exists, and a 0 background resource leaves the view without a
		// background.
		for (String key : keyList) {
			int picDrawableId = getResources().getIdentifier("trace" + key, "drawable",getPackageName());
			 ImageView imageView = new ImageView(this);  
	          imageView.setScaleType(ImageView.ScaleType.FIT_XY);  
	          imageView.setBackgroundResource(picDrawableId);  
	          // Every image fills the whole FrameLayout, so the pictures for all keys are drawn on
	          // top of one another.
	          ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);   
	          show_skeleton_container.addView(imageView,params);
		}
	}
}
