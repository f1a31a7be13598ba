/*
 * Pops up a list of operations above a given view, sized to fit its labels, with an arrow image
 * below the list. The constructor inflates the layout, attaches an adapter over the operations and
 * measures three sizes before configuring the window: the width of the longest label, the full
 * list height and the arrow height. showLocationAtViewTop uses the two heights to place the window
 * so its bottom meets the top of the anchor view. Callers reach the list through getMenuLV, for
 * example to handle item taps.
 */
package com.zendalin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.Operators;
import com.zendalin.util.Car273Util;

import java.util.List;

/**
 * 订单操作方式列表弹出框
 */
public class CustomOperateMenuPopuWindow extends PopupWindow {

	private Context context;
	private List<Operators> dataList;
	private View dependView;
	private ImageView arrowsIV;
	/**
	 * A detached row, inflated only so its text view's paint can measure label widths.
	 */
	private LinearLayout menuItemll;
	private TextView menuItemTV;
	private ListView menuLV;
	private int dependViewX, dependViewY;
	private Resources resources;
	private int listViewHeight, arrowsHeight;

	public CustomOperateMenuPopuWindow(Context context, List<Operators> dataList, View dependView) {
		super(context);
		this.context = context;
		this.dataList = dataList;
		this.dependView = dependView;
		resources = context.getResources();
		View contentView = LayoutInflater.from(context).inflate(R.layout.operate_type_select, null);

		menuLV = (ListView)contentView.findViewById(R.id.operate_list);
		arrowsIV = (ImageView)contentView.findViewById(R.id.operate_select_arrow);
		menuItemll = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.operate_list_item, null);
		menuItemTV = (TextView)menuItemll.findViewById(R.id.operate_text);
		menuLV.setAdapter(new OperateMenuAdapter());

		// Measuring must follow setAdapter, because getListViewHeight reads its rows from the
		// list's adapter.
		int popuWindowWidth = getPopuWindowWidth(dataList);
		listViewHeight = getListViewHeight(menuLV);
		arrowsHeight = getArrowsHeight();
		
		// 28dp is added to the widest label to leave room around the text; with an empty list the
		// width is just that 28dp.
		setWidth(Car273Util.dip2px(context, 28.0f) + popuWindowWidth);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(contentView);

		update();

	}


	/**
	 * 获取PopuWindow的宽度
	 */
	private int getPopuWindowWidth(List<Operators> dataList) {
		int width = 0;
		String longString = "";

		if (dataList == null || dataList.isEmpty()) return width;

		// The longest label is chosen by character count, not drawn width, and ties keep the first
		// one; its pixel width is then measured with the row's paint, so it follows that view's
		// text size.
		for (int i=0; i<dataList.size(); i++) {
			if (dataList.get(i).getText().length() > longString.length()) {
				longString = dataList.get(i).getText();
			}
		}

		TextPaint paint = menuItemTV.getPaint();
		width = (int)paint.measureText(longString);

		return width;
	}


	/**
	 * 获取箭头的高度
	 */
	private int getArrowsHeight() {
		int arrowsWidth = 0;
		int arrowsHeight = 0;
		// UNSPECIFIED lets the arrow report its natural size; the zero sizes passed with it are
		// ignored.
		int w = View.MeasureSpec.makeMeasureSpec(arrowsWidth ,View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(arrowsHeight ,View.MeasureSpec.UNSPECIFIED);

		arrowsIV.measure(w, h);
		arrowsHeight = arrowsIV.getMeasuredHeight();

		return arrowsHeight;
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
		// There is one divider fewer than rows: three rows of 40px with a 1px divider give 122px.
		// Setting this as the list's own height lets it show every row without scrolling.
		layoutParams.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		listView.setLayoutParams(layoutParams);

		return layoutParams.height;
	}


	/**
	 * 在依赖的View上面出现列表框
	 */
	public void showLocationAtViewTop(){
		AnimationSet showAnimation = new AnimationSet(false);
		showAnimation.addAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		showAnimation.addAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
		getContentView().startAnimation(showAnimation);
		int[] location = new int[2];
		dependView.getLocationOnScreen(location);
		dependViewX = location[0];
		dependViewY = location[1];
		// The window's top-left goes at the anchor's x and at its top minus the list and arrow
		// heights: an anchor at y 800 with a 122px list and a 10px arrow puts the window at y 668.
		showAtLocation(dependView, Gravity.NO_GRAVITY, dependViewX, dependViewY - listViewHeight - arrowsHeight);
	}


	/**
	 * 操作列表的适配器
	 */
	private class OperateMenuAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Operators getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are positions, so a tapped id indexes dataList directly.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.operate_list_item, null);
			}
			
			TextView menuItem = (TextView)convertView.findViewById(R.id.operate_text);
			menuItem.setText(dataList.get(position).getText());

			return convertView;
		}

	}
	
	public ListView getMenuLV() {
		return menuLV;
	}

}
