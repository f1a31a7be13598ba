/*
 * Measures and places visible children in rows, wrapping to a new row when the next child would
 * pass the right padding. onMeasure and onLayout walk the children with the same wrap rule, so the
 * measured height matches where onLayout puts the rows. Each row is as tall as its tallest child,
 * and GONE children take no space.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line where the next child would not fit.
 */
public class FixGridLayout extends ViewGroup {

	public FixGridLayout(Context context) {
		super(context);
	}

	public FixGridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With an UNSPECIFIED width there is no limit, so every child stays on one row and the
		// width becomes that row's extent.
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		int widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// A child never wraps while it is first on its row (x still at the left padding), so a
			// child wider than the row sits alone on it. Example: width 300, no padding, children
			// 120 wide: the third starts at 240, 240 + 120 = 360 > 300, so it moves to row two.
			if (!unbounded && x > getPaddingLeft() && x + w > maxWidth - getPaddingRight()) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			x += w;
			widest = Math.max(widest, x);
			lineHeight = Math.max(lineHeight, h);
		}
		// Height is the rows above plus the last row's height; resolveSize then fits it to the
		// parent's height limit.
		int height = y + lineHeight + getPaddingBottom();
		int width = unbounded ? widest + getPaddingRight() : maxWidth;
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The wrap limit here is the given width r - l; the rule mirrors onMeasure but has no
		// unbounded case.
		int maxWidth = r - l;
		int x = getPaddingLeft();
		int y = getPaddingTop();
		int lineHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > maxWidth - getPaddingRight()) {
				x = getPaddingLeft();
				y += lineHeight;
				lineHeight = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w;
			lineHeight = Math.max(lineHeight, h);
		}
	}
}
