package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import cn._273.framework.widget.DataListView;

/**
 * The framework's paging list as the app's pull-down lists hold it (NewPullDownView): the owner
 * keeps its load-more and refresh flags here and listens to its scrolling.
 */
public class MyDataListView extends DataListView {

	/** Whether reaching the bottom may load more; the owner clears it once there is no more data. */
	public boolean useOnMore = true;

	/** Set while a pull-down has gone far enough to refresh; the owner clears it when it refreshes. */
	public boolean canRefleash = false;

	public MyDataListView(Context context) {
		super(context);
	}

	public MyDataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Scroll events go to the listener; the list's own paging keeps running beside it. */
	public void setOnMyScrollListener(final OnMyScorllListener listener) {
		setOnScrollListener(listener == null ? null : new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(view, scrollState);
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
	}

	public interface OnScrollOverListener {
		boolean onListViewTopAndPullDown(int delta);

		boolean onListViewBottomAndPullUp(int delta);

		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}

	public interface OnMyScorllListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
