/*
 * Draws a scanning window over the camera view: four filled bands mask everything outside the
 * framing rectangle that CameraManager reports, then a 4-pixel outline is stroked on the rectangle
 * itself. Nothing is drawn while CameraManager.get returns null, and callers ask for a redraw
 * through drawViewfinder.
 */
package com.landania.pay.sdks.wechat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.landania.pay.sdks.wechat.camera.CameraManager;

/**
 * 扫码取景框：框外半透明遮罩，框线为绿色
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xff00cc66;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		if (manager == null) {
			return;
		}
		Rect frame = manager.getFramingRect();
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The bands are the full-width top, the left and right strips beside the frame, and the
		// full-width bottom, so the frame's inside stays clear and no pixel is masked twice.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame, paint);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
