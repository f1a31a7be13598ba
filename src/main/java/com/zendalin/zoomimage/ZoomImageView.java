/*
 * Keeps its own Matrix as the image matrix. fitToView resets it to a centred fit whenever the
 * view's bounds change or a new drawable is set. zoomTo scales it about a point, between one and
 * MAX_SCALE times that fit. The timed zoomTo reposts itself each frame and steps linearly with
 * time.
 */
package com.zendalin.zoomimage;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that zooms its picture around a point. The picture starts fitted to the view; that
 * fitted scale is the scale rate, and the current scale is read from the image matrix.
 */
public class ZoomImageView extends ImageView {

	private static final float MAX_SCALE = 4f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private float mScaleRate = 1f;

	public ZoomImageView(Context context) {
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fitToView();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitToView();
	}

	/** 图片按比例缩放到适应控件并居中 */
	private void fitToView() {
		Drawable d = getDrawable();
		int w = getWidth();
		int h = getHeight();
		// Before the first layout the size is 0, so fitting waits for onLayout; drawables without
		// an intrinsic size are left as they are.
		if (d == null || w == 0 || h == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// The smaller ratio makes the whole image fit. Example: view 400x800, image 800x800:
		// min(0.5, 1) = 0.5, giving a 400x400 image centred with a 200px top offset.
		mScaleRate = Math.min((float) w / dw, (float) h / dh);
		mMatrix.reset();
		mMatrix.postScale(mScaleRate, mScaleRate);
		mMatrix.postTranslate((w - dw * mScaleRate) / 2, (h - dh * mScaleRate) / 2);
		setImageMatrix(mMatrix);
	}

	public float getScaleRate() {
		return mScaleRate;
	}

	public float getScale() {
		mMatrix.getValues(mValues);
		// Both axes share one scale, so the X entry stands for the zoom.
		return mValues[Matrix.MSCALE_X];
	}

	public void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(mScaleRate, Math.min(scale, mScaleRate * MAX_SCALE));
		// postScale multiplies, so the step is the ratio of target to current. Example: current
		// 1.0, target 2.0, step 2.
		float delta = scale / getScale();
		mMatrix.postScale(delta, delta, centerX, centerY);
		setImageMatrix(mMatrix);
	}

	public void zoomTo(final float scale, final float centerX, final float centerY, final float durationMs) {
		// The target is not clamped here; each step is clamped by the other zoomTo. Time is read
		// from the wall clock, so slow frames skip ahead instead of slowing the zoom.
		final float incrementPerMs = (scale - getScale()) / durationMs;
		final float oldScale = getScale();
		final long startTime = System.currentTimeMillis();
		post(new Runnable() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				float currentMs = Math.min(durationMs, now - startTime);
				zoomTo(oldScale + incrementPerMs * currentMs, centerX, centerY);
				// The last frame lands exactly on durationMs, which gives the target scale within
				// the clamp.
				if (currentMs < durationMs) {
					post(this);
				}
			}
		});
	}
}
