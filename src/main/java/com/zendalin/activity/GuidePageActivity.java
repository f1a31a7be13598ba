/*
 * Shows swipeable guide pages. Each page is the window of an activity run inside a
 * LocalActivityManager and placed in a ViewPager. An empty action or ACTION_FROM_START gives four
 * ShowGuideImageActivity pages with the title bar hidden. Any other action gives three
 * ShowLicenGuideActivity pages, opened at the POSITION extra, with a per-page title and a back
 * button that finishes. The page listener passes every selection to setTitleStr, which changes the
 * title only in the second mode.
 */
package com.zendalin.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalin.R;
import com.zendalin.custom.adapter.PagerViewAdapter;

import java.util.ArrayList;

/**
 * 展示引导页面
 * 
 * 
 */
public class GuidePageActivity extends CoreActivity {
	public static final String ACTION_FROM_START = "from_start_page";
	public static final String ACTION_FROM_LICEN = "from_start_licen";
	public static final String POSITION="position";
	ViewPager viewPager = null;
	LocalActivityManager manager = null;
	
	RelativeLayout titleBarRl = null;
	ImageButton returnIb = null;
	TextView title = null;
	
	String action="";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guidepage);
		initView();
		
		// The manager must get dispatchCreate before any page is started through getView.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		
		Intent intent = getIntent();
		action = intent.getAction();
		if(TextUtils.isEmpty(action)){
			
			initPagerViewer();
			
		}else if(action.equals(ACTION_FROM_START)){
			
			initPagerViewer();
		}else{
			// A missing extra defaults to page 0.
			int positon = intent.getIntExtra(POSITION, 0);
			initPagerViewer2(positon);
		}
		
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.guidiepage_pager);
		titleBarRl = (RelativeLayout) findViewById(R.id.title_bar_black);
		returnIb = (ImageButton) findViewById(R.id.title_bar_left_btn);
		title  = (TextView)findViewById(R.id.title_bar_title);
	}
	
	
	/**
	 * 不带标题栏的引导页
	 */
	private void initPagerViewer() {
		titleBarRl.setVisibility(View.GONE);
		ArrayList<View> list = new ArrayList<View>();
		
		Intent intent = new Intent(context, ShowGuideImageActivity.class);
		// The static position is set just before each page is started, so the value in place when
		// that activity launches matches its page index.
		ShowGuideImageActivity.setPosition(0);
		// Each page needs its own id because the manager keys embedded activities by id.
		list.add(getView("A", intent));
		Intent intent2 = new Intent(context, ShowGuideImageActivity.class);
		ShowGuideImageActivity.setPosition(1);
		list.add(getView("B", intent2));
		Intent intent3 = new Intent(context, ShowGuideImageActivity.class);
		ShowGuideImageActivity.setPosition(2);
		list.add(getView("C", intent3));
		Intent intent4 = new Intent(context, ShowGuideImageActivity.class);
		ShowGuideImageActivity.setPosition(3);
		list.add(getView("D", intent4));
		PagerViewAdapter adapter = new PagerViewAdapter(list);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	private void initPagerViewer2(int positon) {
		
		ArrayList<View> list = new ArrayList<View>();
		
		Intent intent = new Intent(context, ShowLicenGuideActivity.class);
		ShowLicenGuideActivity.setPosition(0);
		list.add(getView("A", intent));
		Intent intent2 = new Intent(context, ShowLicenGuideActivity.class);
		ShowLicenGuideActivity.setPosition(1);
		list.add(getView("B", intent2));
		Intent intent3 = new Intent(context, ShowLicenGuideActivity.class);
		ShowLicenGuideActivity.setPosition(2);
		list.add(getView("C", intent3));
		
		PagerViewAdapter adapter = new PagerViewAdapter(list);
		viewPager.setAdapter(adapter);
		// ViewPager clamps the index to the page range, but setTitleStr handles only 0 to 2. A
		// position of 5 therefore shows the last page without setting a title.
		viewPager.setCurrentItem(positon);
		// This is called directly because the listener is attached afterwards and does not see
		// this first selection.
		setTitleStr(positon);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		
		returnIb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	

	private View getView(String id, Intent intent) {
		// Starts the activity under the given id and returns its window's decor view as the page
		// content.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	
	private void setTitleStr(int position){
		// 只有带标题栏的引导页才设置标题
		if(!TextUtils.isEmpty(action) && !action.equals(ACTION_FROM_START)){
			
			switch (position) {
			
			//车辆照片首页
			case 0:
				title.setText(R.string.sample_pic_frond);
				break;

				//驾驶照片引导	
			case 1:
				title.setText(R.string.sample_pic_licen);
				break;
				//全部引导	
			case 2:
				title.setText(R.string.sample_pic_all);
				break;
			default:
				break;	
			}
		}
	}

	/**
	 * 左右滑动改变title
	 */
	private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
			
		}

		@Override
		public void onPageSelected(int position) {
			
			setTitleStr(position);
			
		}
	
	}

}
