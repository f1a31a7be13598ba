/*
 * Puts a MyDataListView with an inflated footer inside a vertical LinearLayout. Three busy flags
 * (searching, loading more, refreshing) block new work while any one is set. The set, show and
 * hide methods switch the footer between loading, message, no-more-data and empty states, and some
 * also toggle the list's useOnMore flag. As the list's scroll-over callback, a touch down records
 * the raw Y. A touch up marks a refresh as started when the list has set canRefleash and nothing
 * else is busy. Callers must clear the flags with searchComplete and onMoreComplete, or
 * isCanBeDone keeps returning false.
 */
package com.zendalin.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalin.activity.R;

@SuppressLint("HandlerLeak")
public class NewPullDownView extends LinearLayout implements MyDataListView.OnScrollOverListener {
	private static final String TAG = "listview";
	/**
	 * Minimum raw vertical distance, in pixels, that onMotionMove compares against.
	 */
	private static final int START_PULL_DEVIATION = 50;
	private static final int WHAT_DID_REFRESH = 3;
	private static final int WHAT_DID_MORE = 5;
	public Activity activity;
	/**
	 * When false, onMotionUp never starts a refresh.
	 */
	public boolean candoRefresh = true;
	/** 指示mListView滑动到尾部时，是否已加载更多(加载更多会有一次延迟) */
	private boolean mIsPullUpDone;
	/** ListView手指Down时的Y值 */
	private float mMotionDownLastY;
	private OnPullDownListener mOnPullDownListener;
	private TextView mFooterTextView;
	private ProgressBar mFooterLoadingView;
	private MyDataListView mListView;
	private RelativeLayout mFooterView;
	private TextView mFooterEmptyTextView;
	private boolean isRefreshing = false;
	private boolean isOnMoreing = false;
	private boolean isSearching = false;
	public Context context;

	/**
	 * The init helper reads its parameter rather than the context field, so assigning the field
	 * after the call is fine here. setListDividerDrawable does read the field later.
	 */
	public NewPullDownView(Context context) {
		super(context);
		initHeaderViewAndFooterViewAndListView(context);
		this.context = context;
	}

	public NewPullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initHeaderViewAndFooterViewAndListView(context);
	}

	public void setActivity(Activity a) {
		this.activity = a;
	}

	/**
	 * Turns the list's load-more back on and shows the footer with the spinner and a loading
	 * message, at match_parent size.
	 */
	public void setCanGetMore() {
		mListView.useOnMore = true;
		mFooterView.setVisibility(View.VISIBLE);
		mFooterEmptyTextView.setVisibility(View.GONE);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterTextView.setText("努力加载中...");
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setNotGetMore() {
		mFooterView.setVisibility(View.GONE);
	}

	public void setFootName(String name) {
		mFooterTextView.setText(name);
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterEmptyTextView.setVisibility(View.GONE);
		mFooterView.setVisibility(View.VISIBLE);
		mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setNoMoreData() {
		mListView.useOnMore = false;
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setText("没有更多数据了！");
		mFooterTextView.setVisibility(View.VISIBLE);
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterEmptyTextView.setVisibility(View.GONE);
		mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Disables load-more and shows only the empty text. The footer's height is the list height
	 * minus 50 pixels, so an 800 px list gives a 750 px footer. The footer text is set but stays
	 * hidden.
	 */
	public void showEmptyView() {
		mListView.useOnMore = false;
		mFooterView.setVisibility(View.VISIBLE);
		mFooterTextView.setText("没有更多数据了！");
		mFooterTextView.setVisibility(View.GONE);
		mFooterLoadingView.setVisibility(View.GONE);
		mFooterEmptyTextView.setVisibility(View.VISIBLE);
		mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, mListView.getHeight() - 50));
	}

	public void hideFooterView() {
		mFooterView.setVisibility(View.GONE);
	}

	/**
	 * Hides only the empty text and restores match_parent height; it leaves the footer's own
	 * visibility unchanged.
	 */
	public void hideEmptyView() {
		mFooterEmptyTextView.setVisibility(View.GONE);
		mFooterView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Marks a load-more as running; only onMoreComplete clears it.
	 */
	public void setOnMoreState() {
		isOnMoreing = true;
	}

	public boolean isSearching() {
		return isSearching;
	}

	/**
	 * Clears both searching and refreshing; nothing else in this class resets isRefreshing once
	 * onMotionUp has set it.
	 */
	public void searchComplete() {
		isSearching = false;
		isRefreshing = false;
	}

	public void onMoreComplete() {
		isOnMoreing = false;
	}

	/**
	 * Logs each flag and returns true only when all three are false.
	 */
	private boolean isCanBeDone() {
		Log.v("listview", "isSearching:" + isSearching);
		Log.v("listview", "isOnMoreing:" + isOnMoreing);
		Log.v("listview", "isRefreshing:" + isRefreshing);
		return !isSearching && !isOnMoreing && !isRefreshing;
	}

	/**
	 * Check-and-set: when it returns false, another operation is running and the caller should not
	 * start a search.
	 */
	public boolean showSearchingState() {
		if (isCanBeDone()) {
			isSearching = true;
			return true;
		} else {
			return false;
		}
	}

	public void setSelection(int selection) {
		mListView.setSelection(selection);
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public MyDataListView getListView() {
		return mListView;
	}

	/**
	 * Builds the list first and then the footer. The divider drawable comes from a color resource.
	 * The footer is inflated with no root, so its size comes from the layout params the footer
	 * methods set later. The footer is added here, before any setAdapter call, which older Android
	 * versions require for addFooterView.
	 */
	private void initHeaderViewAndFooterViewAndListView(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		// 初始化mListView
		mListView = new MyDataListView(context);
		Drawable divider = context.getResources().getDrawable(
				R.color.list_diveder);
		mListView.setDivider(divider);
		mListView.setDividerHeight(context.getResources().getDimensionPixelSize(
				R.dimen.divider_height));
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setFadingEdgeLength(0);
		addView(mListView, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// 初始化mFooterView
		View footerView = LayoutInflater.from(context).inflate(
				R.layout.custom_list_footer, null);
		mFooterView = (RelativeLayout) footerView.findViewById(R.id.footer_rl);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_text);
		mFooterEmptyTextView = (TextView) mFooterView
				.findViewById(R.id.pulldown_footer_empty_text);
		mFooterLoadingView = (ProgressBar) mFooterView
				.findViewById(R.id.pulldown_footer_loading);
		mListView.addFooterView(footerView);
	}

	public interface OnPullDownListener {
		public void onRefresh();

		public void onMore();
	}

	/**
	 * Returns false, so the event is not consumed here.
	 */
	@Override
	public boolean onListViewTopAndPullDown(int delta) {
		return false;
	}

	@Override
	public boolean onListViewBottomAndPullUp(int delta) {
		return false;
	}

	/**
	 * Resets mIsPullUpDone and records where the gesture started, in raw screen coordinates.
	 */
	@Override
	public boolean onMotionDown(MotionEvent ev) {
		mIsPullUpDone = false;
		mMotionDownLastY = ev.getRawY();

		return false;
	}

	/**
	 * Returns true only while mIsPullUpDone is set. Otherwise it returns false, whether or not the
	 * move passed the deviation threshold.
	 */
	@Override
	public boolean onMotionMove(MotionEvent ev, int delta) {
		if (mIsPullUpDone) {
			return true;
		}

		int absMotionY = (int) Math.abs(ev.getRawY() - mMotionDownLastY);
		if (absMotionY < START_PULL_DEVIATION) {
			return false;
		}
		return false;
	}

	/**
	 * Clears the list's canRefleash flag, so one gesture starts at most one refresh. It needs
	 * candoRefresh and no busy flag set, and it always returns false.
	 */
	@Override
	public boolean onMotionUp(MotionEvent ev) {
		if (candoRefresh) {
			if (isCanBeDone()) {
				if (mListView.canRefleash) {
					mListView.canRefleash = false;
					isRefreshing = true;
				}
			}
		}
		return false;
	}

	public void setListDividerDrawable(Drawable divider) {
		mListView.setDivider(divider);
		mListView.setDividerHeight(context.getResources().getDimensionPixelSize(
				R.dimen.divider_height));
	}

	public void setOnScrollListener(MyDataListView.OnMyScorllListener l) {
		mListView.setOnMyScrollListener(l);
	}

	/**
	 * Touch listeners go to the inner list, so this container never gets one itself.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener l) {
		mListView.setOnTouchListener(l);
	}
}
