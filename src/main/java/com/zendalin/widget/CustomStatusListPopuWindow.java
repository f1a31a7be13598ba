/*
 * Pops up a full-width list of sale status messages above an anchor view, each with an icon picked
 * by its type. The constructor attaches the adapter and measures the whole list at once, which
 * fixes the list's height. showLocationAtViewTop uses that height together with the anchor's
 * measured height to choose where the window's top goes.
 */
package com.zendalin.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.SellCarStatusDetails;

import java.util.List;

public class CustomStatusListPopuWindow extends PopupWindow {

	
	private List<SellCarStatusDetails> statusDetailsList;
	private Context context;
	private int listViewHeight;
	
	public CustomStatusListPopuWindow(Context context, List<SellCarStatusDetails> statusDetailsList) {
		super();
		this.context = context;
		this.statusDetailsList = statusDetailsList;
		View contentView = LayoutInflater.from(context).inflate(R.layout.status_details_layout, null);
		ListView statusLV = (ListView)contentView.findViewById(R.id.status_lv);
		statusLV.setAdapter(new StatusAdapter());
		
		listViewHeight = getListViewHeight(statusLV);
		
		// Width fills the parent; only the height wraps the content.
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);
		
		update();
	}
	
	
	/**
	 * 状态列表的适配器
	 */
	private class StatusAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return statusDetailsList.size();
		}

		@Override
		public SellCarStatusDetails getItem(int position) {
			return statusDetailsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.status_details_item, null);
			}
			ImageView iconIV = (ImageView)convertView.findViewById(R.id.status_icon);
			TextView statusTV = (TextView)convertView.findViewById(R.id.status_details);
			SellCarStatusDetails statusDetailsItem = statusDetailsList.get(position);
			// Type 1 shows the failure icon and type 2 the warning icon; any other type leaves the
			// icon's background as it was.
			switch (statusDetailsItem.getType()) {
			case 1:
				iconIV.setBackgroundResource(R.drawable.orderbuild_failured);
				break;
				
			case 2:
				iconIV.setBackgroundResource(R.drawable.warning_icon);
				break;
			}
			statusTV.setText(statusDetailsItem.getText());
			return convertView;
		}
	}
	
	
	/**
	 * 获取ListView的高度
	 */
	private int getListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) return 0;

		int totalHeight = 0;
		for (int i=0; i<listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams layoutParams = listView.getLayoutParams();
		// One divider per gap between rows: four rows of 50px with 2px dividers give 206px, which
		// becomes the list's own height so every row is shown.
		layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);

		return layoutParams.height;
	}
	
	
	public void showLocationAtViewTop(View dependView){
		AnimationSet showAnimation = new AnimationSet(false);
		showAnimation.addAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		showAnimation.addAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
		getContentView().startAnimation(showAnimation);
		int[] location = new int[2];
		dependView.getLocationOnScreen(location);
		int dependViewX = location[0];
		int dependViewY = location[1];
		// The window's top is placed above the anchor's top by the list height plus the anchor's
		// own height: an anchor at y 900 and 100px tall, with a 300px list, gives y 500. The
		// anchor must already be measured for its height to count.
		showAtLocation(dependView, Gravity.NO_GRAVITY, dependViewX, dependViewY - listViewHeight - dependView.getMeasuredHeight());
	}


}
