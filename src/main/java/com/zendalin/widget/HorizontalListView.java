/*
 * Lays out adapter views side by side, shifted left by a scroll offset, and keeps as children only
 * those overlapping the view. Gestures and the Scroller set mNextX and request layout. onLayout
 * clamps the offset to 0..mMaxX, rebuilds the visible children, stores the offset as mCurrentX and
 * reposts layout while a fling runs. The data observer either resets or marks the data changed, so
 * the next layout starts over.
 */
package com.zendalin.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * A list that scrolls sideways: the adapter's views side by side, dragged or flung with a finger,
 * a tap reporting the item under it. Inside a ViewPager (setmPager) it keeps the pager from taking
 * the drag while it scrolls.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/**
	 * mCurrentX is the offset last laid out; mNextX is the offset the next layout should use.
	 */
	private int mCurrentX;
	private int mNextX;
	/**
	 * Largest offset, total width minus view width; it stays at MAX_VALUE until the first layout
	 * has measured every item.
	 */
	private int mMaxX = Integer.MAX_VALUE;
	private Scroller mScroller;
	private GestureDetector mGesture;
	private ViewPager mPager;
	private boolean mDataChanged = false;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling, so the list holds under the finger.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// Flings in offset space, so a leftward swipe (negative velocity) raises the
				// offset, bounded to 0..mMaxX.
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mPager != null) {
					// Keeps the pager from taking the drag while this list scrolls sideways.
					mPager.requestDisallowInterceptTouchEvent(true);
				}
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						// Child index i maps to adapter position mFirstPosition + i, since
						// children are added in adapter order starting at the first visible item.
						int position = getFirstVisiblePosition() + i;
						OnItemClickListener listener = getOnItemClickListener();
						if (listener != null) {
							listener.onItemClick(HorizontalListView.this, child, position,
									mAdapter.getItemId(position));
						}
						break;
					}
				}
				return true;
			}
		});
	}

	public void setmPager(ViewPager pager) {
		this.mPager = pager;
	}

	private int mFirstPosition = 0;

	@Override
	public int getFirstVisiblePosition() {
		return mFirstPosition;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		// reset clears the offsets and children, so the new adapter starts at its first item.
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	private void reset() {
		mCurrentX = 0;
		mNextX = 0;
		mMaxX = Integer.MAX_VALUE;
		mFirstPosition = 0;
		removeAllViewsInLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// After a data change the old offset is kept, so the list does not jump back to the
			// start.
			int oldX = mCurrentX;
			reset();
			mNextX = oldX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		if (mNextX < 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		removeAllViewsInLayout();
		int height = bottom - top;
		int width = right - left;
		int x = 0;
		mFirstPosition = -1;
		// Every adapter item is fetched and measured on each pass to sum the total width, but only
		// items overlapping 0..width become children. Example: width 300, items 100 wide, offset
		// 150: item 1 spans -50..50 and is kept, item 4 starts at 250 and is kept, and item 5 at
		// 350 is dropped.
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View child = mAdapter.getView(i, null, this);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			int w = child.getMeasuredWidth();
			int childLeft = x - mNextX;
			if (childLeft + w > 0 && childLeft < width) {
				if (mFirstPosition < 0) {
					mFirstPosition = i;
				}
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
				child.layout(childLeft, 0, childLeft + w, child.getMeasuredHeight());
			}
			x += w;
		}
		if (mFirstPosition < 0) {
			mFirstPosition = 0;
		}
		// When the content is narrower than the view, mMaxX is 0 and the list cannot scroll.
		mMaxX = Math.max(0, x - width);
		if (mNextX > mMaxX) {
			mNextX = mMaxX;
			mScroller.forceFinished(true);
		}
		mCurrentX = mNextX;
		// While the Scroller still runs, another layout is posted so that each frame reads the
		// fling's next position.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every event, even one a child handles, so drags and taps still
		// work over clickable items.
		boolean handled = super.dispatchTouchEvent(ev);
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}
}
