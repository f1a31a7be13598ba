/*
 * Loads an image into DrawView and lets the user paint thick black strokes over it. On done, the
 * strokes are baked into a copy that is saved under a .jpg name in GlobalData's temp folder, and
 * its path goes to the static callback. Strokes are kept in image coordinates by mapping each
 * touch through the inverse of the fit-and-center matrix, so the saved copy matches what was drawn
 * at any screen size.
 */
package com.zendalin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zendalin.globleData.GlobalData;
import com.zendalin.util.ImageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 图片涂抹编辑：打开 "filepath"（或 "action"）指定的图片，手指涂抹遮盖后另存为新图片，
 * 经 ObtainResultCallback 交回新路径。"action" 为 "takephoto" 时先拍照再编辑。
 */
public class DrawPhotoActivity extends CoreActivity {

	/** 编辑结果回调 */
	public interface ObtainResultCallback {
		void obtainImage(Context context, String imagePath, boolean isReDraw);
	}

	/**
	 * This field is static, so every instance shares it. It must be set before done is pressed,
	 * and it stays set after this activity ends.
	 */
	private static ObtainResultCallback callback;

	private static final int REQUEST_TAKE_PHOTO = 1;

	private DrawView drawView;
	private String cameraPath;
	private boolean isReDraw;

	public static void setObtainResultCallback(ObtainResultCallback resultCallback) {
		callback = resultCallback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_photo);
		drawView = new DrawView(this);
		((FrameLayout) findViewById(R.id.draw_photo_canvas)).addView(drawView);
		isReDraw = getIntent().getBooleanExtra("ReDraw", false);
		findViewById(R.id.draw_photo_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.draw_photo_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		String path = getIntent().getStringExtra("filepath");
		if (TextUtils.isEmpty(path)) {
			path = getIntent().getStringExtra("action");
		}
		// If the activity is recreated during the camera trip, cameraPath comes back from the
		// saved state. A non-empty file there is loaded at once; otherwise onActivityResult still
		// loads it when the camera returns OK.
		if (savedInstanceState != null) {
			cameraPath = savedInstanceState.getString("cameraPath");
		}
		if ("takephoto".equals(path) && cameraPath != null) {
			if (new File(cameraPath).length() > 0) {
				load(cameraPath);
			}
		} else if ("takephoto".equals(path)) {
			// The timestamp name keeps each capture separate. Parent folders are created first so
			// the camera app can write the file there.
			File f = new File(GlobalData.tempImagePaht, System.currentTimeMillis() + ".jpg");
			f.getParentFile().mkdirs();
			cameraPath = f.getAbsolutePath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
			startActivityForResult(intent, REQUEST_TAKE_PHOTO);
		} else {
			load(path);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraPath", cameraPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TAKE_PHOTO) {
			if (resultCode == RESULT_OK) {
				load(cameraPath);
			} else {
				// Any result other than OK, such as backing out of the camera, closes the editor.
				finish();
			}
		}
	}

	private void load(String path) {
		// An empty path or an unreadable image closes the screen rather than showing a blank
		// canvas.
		Bitmap bitmap = TextUtils.isEmpty(path) ? null : ImageUtil.getLoacalBitmap(this, path);
		if (bitmap == null) {
			finish();
			return;
		}
		drawView.setBitmap(bitmap);
	}

	/** 合成涂抹后的图片，存入临时目录并回调 */
	private void save() {
		Bitmap result = drawView.compose();
		if (result == null) {
			finish();
			return;
		}
		File file = new File(GlobalData.tempImagePaht, "d" + System.currentTimeMillis() + ".jpg");
		try {
			// The callback runs only when saving reports success. An IOException returns early and
			// keeps the editor open.
			if (ImageUtil.saveMyBitmap(file, result) && callback != null) {
				callback.obtainImage(this, file.getAbsolutePath(), isReDraw);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		finish();
	}

	/** 显示图片并记录涂抹笔迹（图片坐标） */
	private static class DrawView extends View {
		private Bitmap bitmap;
		private final ArrayList<Path> paths = new ArrayList<Path>();
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Matrix matrix = new Matrix();
		private final Matrix inverse = new Matrix();
		private Path current;

		DrawView(Context context) {
			super(context);
			paint.setColor(Color.BLACK);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setStrokeWidth(30);
		}

		void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
			paths.clear();
			invalidate();
		}

		Bitmap compose() {
			if (bitmap == null) {
				return null;
			}
			// Strokes go onto a mutable ARGB_8888 copy, so the loaded bitmap stays unmarked. The
			// paths are already in image coordinates and need no matrix here.
			Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(out);
			for (Path p : paths) {
				canvas.drawPath(p, paint);
			}
			return out;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) {
				return;
			}
			// Fit and center, for example: a 1000x500 image in a 500x500 view gives scale 0.5, a
			// drawn size of 500x250 and a vertical offset of 125. The inverse is refreshed on each
			// draw for onTouchEvent to use.
			float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
			matrix.setScale(scale, scale);
			matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
			matrix.invert(inverse);
			canvas.save();
			canvas.concat(matrix);
			canvas.drawBitmap(bitmap, 0, 0, null);
			for (Path p : paths) {
				canvas.drawPath(p, paint);
			}
			canvas.restore();
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bitmap == null) {
				return false;
			}
			float[] pt = {event.getX(), event.getY()};
			inverse.mapPoints(pt);
			// Down starts a new path and move extends the current one. Up, cancel or any other
			// action ends it, so later moves are ignored until the next down.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				current = new Path();
				current.moveTo(pt[0], pt[1]);
				paths.add(current);
				break;
			case MotionEvent.ACTION_MOVE:
				if (current != null) {
					current.lineTo(pt[0], pt[1]);
				}
				break;
			default:
				current = null;
				break;
			}
			invalidate();
			return true;
		}
	}
}
