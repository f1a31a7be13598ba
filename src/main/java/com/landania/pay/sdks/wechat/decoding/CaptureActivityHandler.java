/*
 * Runs a decode loop between the main thread and a background HandlerThread. The constructor
 * starts the preview and requests the first frame; CameraManager sends that frame to decodeHandler
 * as DECODE, decode runs on the decode thread and posts DECODE_SUCCEEDED or DECODE_FAILED back to
 * this main-looper handler. Failure requests another frame; success hands the result and thumbnail
 * to the activity and requests no more frames. CameraManager must be initialized with the driver
 * open before construction, and quitSynchronously stops both threads.
 */
package com.landania.pay.sdks.wechat.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.landania.pay.sdks.wechat.CaptureActivity;
import com.landania.pay.sdks.wechat.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * 扫码流程：预览帧交给解码线程，解出条码后在主线程交给CaptureActivity.handleDecode，解不出则取下一帧
 */
public final class CaptureActivityHandler extends Handler {

	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;

	private final CaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private final MultiFormatReader reader = new MultiFormatReader();
	private boolean running;

	public CaptureActivityHandler(CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, String characterSet) {
		// Bound to the main looper so handleMessage and the calls into the activity run on the UI
		// thread whichever thread builds this handler.
		super(Looper.getMainLooper());
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty list falls back to QR, Code 128 and EAN-13; the empty check also matters
		// because EnumSet.copyOf throws on an empty ordinary collection.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
				? EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.CODE_128, BarcodeFormat.EAN_13)
				: EnumSet.copyOf(decodeFormats));
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		// Decoding runs only on this handler's thread, so the reader is used by one thread at a
		// time.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DECODE) {
					decode((byte[]) msg.obj, msg.arg1, msg.arg2);
				}
			}
		};
		running = true;
		CameraManager.get().startPreview();
		restartPreviewAndDecode();
	}

	private void decode(byte[] data, int width, int height) {
		// The whole frame is used as luminance, taking the first width times height bytes as the Y
		// plane; the framing rectangle is not applied.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			int[] pixels = source.renderThumbnail();
			Bitmap barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			// Result and thumbnail travel together in one Object array since a message has a
			// single obj slot.
			obtainMessage(DECODE_SUCCEEDED, new Object[] { result, barcode }).sendToTarget();
		} catch (ReaderException e) {
			obtainMessage(DECODE_FAILED).sendToTarget();
		} finally {
			// Runs on success and failure alike, clearing state that decodeWithState keeps between
			// frames.
			reader.reset();
		}
	}

	@Override
	public void handleMessage(Message message) {
		// After quitSynchronously clears running, any late result or failure is dropped.
		if (!running) {
			return;
		}
		if (message.what == DECODE_SUCCEEDED) {
			Object[] decoded = (Object[]) message.obj;
			activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
		} else if (message.what == DECODE_FAILED) {
			// A failed frame loops by requesting the next one, which also redraws the viewfinder.
			restartPreviewAndDecode();
		}
	}

	private void restartPreviewAndDecode() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	public void quitSynchronously() {
		// running is cleared first so messages handled during shutdown are already ignored.
		running = false;
		CameraManager.get().stopPreview();
		decodeThread.quit();
		try {
			// Waits at most 500 ms; a decode still running may post afterwards, which is why
			// pending results are removed next.
			decodeThread.join(500);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
