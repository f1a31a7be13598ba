/*
 * Extends Gallery with pinch and double-tap zoom on the selected item when that item is a
 * ZoomImageView, and tells an optional listener when each touch ends. The two-argument constructor
 * installs a touch listener. It first passes every event to a GestureDetector, whose onDoubleTap
 * toggles the zoom, and then tracks the two-finger distance for pinch scaling. The listener
 * returns false, so the Gallery still handles the same events itself.
 */
package com.zendalin.zoomimage;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

import com.zendalin.globleData.GlobalData;

/**
 * 描述：自定义，只能用于ShowCarImageActivity
 */

public class ZoomGallery extends Gallery {

	/**
	 * The most recent selected ZoomImageView, set by both the touch listener and the double-tap
	 * handler.
	 */
	private ZoomImageView imageView;
	private GestureDetector gestureScanner;
	private IUpdateDisplayIndexListener mUpdateDisplayIndesListener = null;

	public ZoomGallery(Context context) {
		super(context);
	}

	public ZoomGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ZoomGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureScanner = new GestureDetector(new MySimpleGesture());

		this.setOnTouchListener(new View.OnTouchListener() {

			// The finger distance at the first two-finger move; it stays zero until then and is
			// reset on every ACTION_DOWN.
			float baseValue;
			// The image's scale at ACTION_DOWN, which each pinch step multiplies.
			float originalScale;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("onTouch", "" + event.getAction());
				// Every event reaches the detector first, so double taps are seen whatever the
				// selected view is.
				gestureScanner.onTouchEvent(event);
				View view = ZoomGallery.this.getSelectedView();
				if (view instanceof ZoomImageView) {
					imageView = (ZoomImageView) view;

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						baseValue = 0;
						originalScale = imageView.getScale();
					}
					// Two-finger pinch: scale relative to the finger distance at the first move
					if (event.getAction() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 2) {
						float x = event.getX(0) - event.getX(1);
						float y = event.getY(0) - event.getY(1);
						float value = (float) Math.sqrt(x * x + y * y);
						if (baseValue == 0) {
							baseValue = value;
						} else {
							// E.g. fingers 200 apart at the start and 300 apart now give 1.5, so
							// an image at scale 2 goes to 3; the focus x + getX(1) equals getX(0),
							// so zoom centers on the first pointer.
							float scale = value / baseValue;
							imageView.zoomTo(originalScale * scale, x + event.getX(1), y + event.getY(1));
						}
					}

				}
				// This runs for every gesture end, whether or not the selected view is zoomable.
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					if (mUpdateDisplayIndesListener != null) {
						mUpdateDisplayIndesListener.update();
					}
				}
				return false;

			}

		});

	}

	private class MySimpleGesture extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			View view = ZoomGallery.this.getSelectedView();
			if (view instanceof ZoomImageView) {
				imageView = (ZoomImageView) view;
				// Above getScaleRate a double tap returns to that rate, otherwise it zooms to 3;
				// both are centered on the screen middle from GlobalData, with 200 as the last
				// argument.
				if (imageView.getScale() > imageView.getScaleRate()) {
					imageView.zoomTo(imageView.getScaleRate(), GlobalData.screenWidth / 2, GlobalData.screenHeight / 2, 200);
				} else {
					imageView.zoomTo(3, GlobalData.screenWidth / 2, GlobalData.screenHeight / 2, 200);
				}

			}
			return true;
		}

	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	/**
	 * Called with no arguments at the end of each touch, on up, cancel or outside.
	 */
	public interface IUpdateDisplayIndexListener {
		public void update();
	}

	public void setUpdateDisplayIndesListener(IUpdateDisplayIndexListener l) {
		mUpdateDisplayIndesListener = l;
	}
}
