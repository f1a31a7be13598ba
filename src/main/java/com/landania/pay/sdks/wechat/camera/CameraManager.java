/*
 * Holds a process-wide singleton made by init with the application context and returned by get,
 * which is null before init. openDriver opens the default camera once and binds it to the preview
 * surface; startPreview and stopPreview keep a previewing flag so repeated calls do nothing;
 * requestPreviewFrame registers a one-shot callback that hands the next frame to a handler. Calls
 * must go in the order openDriver, startPreview, then frame requests, which are ignored otherwise;
 * closeDriver stops the preview before releasing the camera.
 */
package com.landania.pay.sdks.wechat.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 扫码用的摄像头：打开、预览、按需取一帧预览数据交给解码线程
 */
public final class CameraManager {

	private static CameraManager cameraManager;
	private final Context context;
	private Camera camera;
	private boolean previewing;
	private Rect framingRect;

	private CameraManager(Context context) {
		// The application context is kept so the long-lived singleton does not hold an activity.
		this.context = context.getApplicationContext();
	}

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Camera.open returns null on a device without a back-facing camera, which the check
			// below turns into an IOException.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			// Turns the on-screen preview 90 degrees for portrait; frames delivered to the
			// callback are not rotated.
			camera.setDisplayOrientation(90);
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the callback keeps a pending one-shot request from firing after the preview
			// stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 下一帧预览数据以message(what, 宽, 高, 数据)发给handler
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// A one-shot callback is removed after one frame, so each frame must be requested
			// again.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					Camera.Size size = camera.getParameters().getPreviewSize();
					// The message carries preview width in arg1, height in arg2 and the frame
					// bytes in obj, which decodeHandler reads back.
					handler.obtainMessage(what, size.width, size.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * 取景框：屏幕中央、边长为屏幕短边五分之三的正方形
	 */
	public Rect getFramingRect() {
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			Point screen = new Point(dm.widthPixels, dm.heightPixels);
			// Computed once and cached: a 1080x1920 screen gives side 648, left 216 and top 636;
			// later orientation changes are not reflected.
			int side = Math.min(screen.x, screen.y) * 3 / 5;
			int left = (screen.x - side) / 2;
			int top = (screen.y - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}
