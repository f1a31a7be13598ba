/*
 * Adds a header that a negative top padding, equal to its height, hides; pulling reveals it.
 * onTouchEvent measures finger moves from the down point and offers each event to the
 * OnScrollOverListener first. It then updates the header's padding, its text and canRefleash. On
 * release the refreshing header stays open until onRefreshComplete. onScroll forwards to the
 * scroll listener and calls onMore at the end of the list.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendalin.activity.R;

/**
 * ListView with a pull-down header: pulled far enough at the top it marks canRefleash (the owner
 * refreshes on the finger's release); scrolled to the bottom it asks for more (useOnMore) once
 * until isGetingMore is cleared. Touches are reported to the OnScrollOverListener.
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉多少距离(头部高度的倍数)后松手可以刷新 */
	private static final float RATIO = 1.5f;

	/**
	 * candoRefresh turns pull-to-refresh on; isGetingMore blocks further onMore calls until the
	 * owner clears it.
	 */
	public boolean candoRefresh = true;
	public boolean canRefleash = false;
	public boolean useOnMore = false;
	public boolean isGetingMore = false;

	private View mHeadView;
	private TextView mHeadText;
	private ProgressBar mHeadProgress;
	private int mHeadHeight;
	private boolean mHeadAdded = false;
	private boolean mRefreshing = false;
	private int mLastY;

	/**
	 * The default listener returns false everywhere. Pulling moves the header only when
	 * onListViewTopAndPullDown returns true, so with this default the header never opens.
	 */
	private OnScrollOverListener mOnScrollOverListener = new OnScrollOverListener() {
		@Override
		public boolean onListViewTopAndPullDown(int delta) {
			return false;
		}

		@Override
		public boolean onListViewBottomAndPullUp(int delta) {
			return false;
		}

		@Override
		public boolean onMotionDown(MotionEvent ev) {
			return false;
		}

		@Override
		public boolean onMotionMove(MotionEvent ev, int delta) {
			return false;
		}

		@Override
		public boolean onMotionUp(MotionEvent ev) {
			return false;
		}
	};
	private OnMoreListener mOnMoreListener;
	private OnMyScorllListener mOnMyScrollListener;

	public ScrollOverListView(Context context) {
		this(context, null);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeadView = LayoutInflater.from(context).inflate(R.layout.models_scroll_over_head, null);
		mHeadText = (TextView) mHeadView.findViewById(R.id.models_scroll_over_head_text);
		mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.models_scroll_over_head_progress);
		// Measured once without limits, so its height is known before any layout.
		mHeadView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeadHeight = mHeadView.getMeasuredHeight();
		setHeadPadding(-mHeadHeight);
		// Added as not selectable, so taps on the header are not item clicks.
		addHeaderView(mHeadView, null, false);
		mHeadAdded = true;
		// The list listens to its own scrolling, both to forward it and to detect the end.
		super.setOnScrollListener(this);
	}

	private void setHeadPadding(int top) {
		mHeadView.setPadding(0, top, 0, 0);
	}

	public void reomveHead() {
		if (mHeadAdded) {
			removeHeaderView(mHeadView);
			mHeadAdded = false;
		}
	}

	public void showRefreshingState() {
		mRefreshing = true;
		canRefleash = false;
		setHeadPadding(0);
		mHeadText.setText(R.string.models_pull_refreshing);
		mHeadProgress.setVisibility(View.VISIBLE);
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		canRefleash = false;
		setHeadPadding(-mHeadHeight);
		mHeadProgress.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int y = (int) ev.getRawY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = y;
			if (mOnScrollOverListener.onMotionDown(ev)) {
				return true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// delta is measured from the down point, not from the previous move, so it is the
			// total pull so far.
			int delta = y - mLastY;
			if (mOnScrollOverListener.onMotionMove(ev, delta)) {
				return true;
			}
			// Moving back to or above the down point cancels a pending refresh and hides the
			// header again.
			if (delta <= 0 && !mRefreshing) {
				canRefleash = false;
				setHeadPadding(-mHeadHeight);
			}
			if (candoRefresh && mHeadAdded && !mRefreshing && getFirstVisiblePosition() == 0 && delta > 0
					&& mOnScrollOverListener.onListViewTopAndPullDown(delta)) {
				// The pull is damped by RATIO. Example: header 60; a 120px drag gives 80, padding
				// 20, and 80 >= 60, so releasing refreshes. A 60px drag gives 40 and padding -20,
				// so not yet.
				int pulled = (int) (delta / RATIO);
				setHeadPadding(pulled - mHeadHeight);
				canRefleash = pulled >= mHeadHeight;
				mHeadText.setText(canRefleash ? R.string.models_pull_release : R.string.models_pull_down);
				mHeadProgress.setVisibility(View.GONE);
			} else if (delta < 0 && getLastVisiblePosition() == getCount() - 1) {
				mOnScrollOverListener.onListViewBottomAndPullUp(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Read before onMotionUp runs, so the decision uses the state the pull left behind.
			boolean refresh = canRefleash;
			boolean handled = mOnScrollOverListener.onMotionUp(ev);
			if (refresh) {
				// showRefreshingState keeps the header fully open until onRefreshComplete.
				showRefreshingState();
			} else if (!mRefreshing) {
				setHeadPadding(-mHeadHeight);
			}
			if (handled) {
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (mOnMyScrollListener != null) {
			mOnMyScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnMyScrollListener != null) {
			mOnMyScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
		// Fires once the last item is visible, then stays blocked until the owner clears
		// isGetingMore. Example: 20 items, first 12, 8 visible: 12 + 8 >= 20 calls onMore.
		if (useOnMore && !isGetingMore && mOnMoreListener != null && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			isGetingMore = true;
			mOnMoreListener.onMore();
		}
	}

	public void setOnScrollOverListener(OnScrollOverListener listener) {
		mOnScrollOverListener = listener;
	}

	public void setOnMoreListener(OnMoreListener listener) {
		mOnMoreListener = listener;
	}

	public void setOnMyScrollListener(OnMyScorllListener listener) {
		mOnMyScrollListener = listener;
	}

	public interface OnScrollOverListener {
		boolean onListViewTopAndPullDown(int delta);

		boolean onListViewBottomAndPullUp(int delta);

		boolean onMotionDown(MotionEvent ev);

		boolean onMotionMove(MotionEvent ev, int delta);

		boolean onMotionUp(MotionEvent ev);
	}

	public interface OnMoreListener {
		void onMore();
	}

	public interface OnMyScorllListener {
		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
}
