/*
 * Draws the adapter's section labels in a strip at the right edge and turns touches in that strip
 * into jumps. The sections come from the adapter, or from the wrapped adapter when header rows
 * wrap it. Drawing and touch both split the full view height into equal cells, one per section, so
 * a touch picks the label drawn under it.
 */
package com.zendalin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * ListView with an index bar at its right edge when fast scroll is on: the sections of a
 * SectionIndexer adapter, a touch on one jumps to its first row.
 */
public class IndexableListView extends ListView {

	/**
	 * Strip width in dp; multiplied by the display density it gives pixels.
	 */
	private static final int BAR_WIDTH_DP = 20;

	private boolean mIndexEnabled = false;
	private Paint mPaint;
	private float mDensity;

	public IndexableListView(Context context) {
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(11 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mIndexEnabled = enabled;
		invalidate();
	}

	private SectionIndexer getIndexer() {
		Adapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] getSections() {
		SectionIndexer indexer = getIndexer();
		return indexer == null ? null : indexer.getSections();
	}

	private float barLeft() {
		return getWidth() - BAR_WIDTH_DP * mDensity;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = getSections();
		if (!mIndexEnabled || sections == null || sections.length == 0) {
			return;
		}
		// The baseline is the cell middle plus half the text size, which roughly centres each
		// label vertically.
		float cell = (float) getHeight() / sections.length;
		float x = barLeft() + BAR_WIDTH_DP * mDensity / 2;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), x, cell * i + cell / 2 + mPaint.getTextSize() / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object[] sections = getSections();
		if (mIndexEnabled && sections != null && sections.length > 0 && ev.getX() >= barLeft()) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
				// Example: height 600, 26 sections, touch at y 300: 300 * 26 / 600 = 13, the
				// fourteenth section. The clamp covers a finger dragged past the top or bottom.
				int section = (int) (ev.getY() * sections.length / getHeight());
				section = Math.max(0, Math.min(sections.length - 1, section));
				// Header rows come before the adapter rows, so their count is added to the
				// adapter's position for the section.
				setSelection(getIndexer().getPositionForSection(section) + getHeaderViewsCount());
			}
			// Every event inside the strip is consumed, so the list does not scroll under it.
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
