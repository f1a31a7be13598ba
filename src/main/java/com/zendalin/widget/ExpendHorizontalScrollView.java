/*
 * Scrolls horizontally to a chosen position over a chosen time by driving a Scroller from
 * computeScroll, which the view calls while drawing.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.Scroller;

/**
 * HorizontalScrollView that code scrolls to a place over a given time.
 */
public class ExpendHorizontalScrollView extends HorizontalScrollView {

	private static final int DEFAULT_DURATION = 300;

	private Scroller mScroller;

	public ExpendHorizontalScrollView(Context context) {
		this(context, null);
	}

	public ExpendHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
	}

	public void customSmoothScrollTo(int x, int y) {
		customSmoothScrollTo(x, y, DEFAULT_DURATION);
	}

	/**
	 * @param duration the time of the scroll in milliseconds
	 */
	public void customSmoothScrollTo(int x, int y, int duration) {
		// Stops any running animation so the new one starts from the current position; startScroll
		// takes a distance, so going from scrollX 100 to x 400 moves 300 px.
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY(), duration);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Each step asks for another frame until the Scroller finishes; after that the
			// parent's own handling runs.
			postInvalidate();
		} else {
			super.computeScroll();
		}
	}
}
