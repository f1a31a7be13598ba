/*
 * Shows the sell-car photos in a grid and saves each image that another activity returns as a JPEG
 * in the temp image directory. The saved file is then either stored straight into
 * PublishSellCarActivity's shared edit cache or handed to DrawPhotoActivity for editing first.
 * DrawPhotoActivity reports back through obtainImage, which writes the image into the slot given
 * by the static PhotoGridAdapter.index and relaunches this activity. onStart rebuilds the grid
 * adapter from the cache's image list each time, so new images appear on return.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatActivity;
import com.zendalin.custom.adapter.PhotoGridAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 照片上传的GridView activity
 */
public class PublishSellPhotoActivity extends StatActivity implements DrawPhotoActivity.ObtainResultCallback {
	private Context context;
	public PhotoGridAdapter adapter;
	public TextView bottomText;
	/**
	 * 继续编辑的Button
	 */
	public Button CarEditBt;
	public GridView photoGrid;
	/**
	 * Title-bar button that initView hides on this screen.
	 */
	Button hideSend;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sell_car_photo_grid);
		context = this;
		initView();
	}

	private void initView() {
		TextView title = (TextView) findViewById(R.id.title_bar_user);
		hideSend = (Button) findViewById(R.id.title_bar_right_btn);
		hideSend.setVisibility(View.GONE);
		title.setText(R.string.publishsell_upload_image);
		ImageButton goBack = (ImageButton) findViewById(R.id.publish_sell_return);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		CarEditBt = (Button) findViewById(R.id.sell_car_continue_edit);
		photoGrid = (GridView) findViewById(R.id.car_photo_gridview);
		CarEditBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				String fileName = msg.getData().getString("File");
				Intent intent = new Intent();
				intent.putExtra("action", fileName);
				DrawPhotoActivity.setObtainResultCallback(PublishSellPhotoActivity.this);
				intent.setClass(context, DrawPhotoActivity.class);
				startActivity(intent);
				break;
			}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			Uri uri;
			uri = data.getData();

			ContentResolver cr = this.getContentResolver();
			if (uri == null) {
				return;
			}
			try {
				// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4, so it halves decode
				// memory.
				System.gc();
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inJustDecodeBounds = false;
				newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
				newOpts.inInputShareable = true;
				newOpts.inPurgeable = true;
				Bitmap bitmap = null;
				// The temp directory is created before the JPEG is written into it.
				File mFile = new File(GlobalData.tempImagePaht);
				if (mFile != null && !mFile.exists()) {
					mFile.mkdirs();
				}
				InputStream is = cr.openInputStream(uri);
				try {
					bitmap = BitmapFactory.decodeStream(is, null, newOpts);
				} catch (OutOfMemoryError e) {
					// 直接减少一半的大小
					is.close();
					// The first decode used up the stream, so it is reopened; sample size 2
					// decodes 4000x3000 as 2000x1500, a quarter of the pixels.
					newOpts.inSampleSize = 2;
					is = cr.openInputStream(uri);
					bitmap = BitmapFactory.decodeStream(is, null, newOpts);
				} finally {
					is.close();
				}
				// The current time in milliseconds gives each saved image its own file name in the
				// temp directory.
				String fileName = GlobalData.tempImagePaht + "/" + System.currentTimeMillis() + ".jpg";
				File file = new File(fileName);
				BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
				// The decoded bitmap is recompressed to JPEG at quality 90, and it is recycled
				// once written.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
				bos.close();
				bitmap.recycle();
				System.gc();
				// Request codes 1 and 2 store the image directly as a non-redraw; any other code
				// routes it through DrawPhotoActivity via the handler.
				if (requestCode == 1 || requestCode == 2) {
					obtainImage(context, fileName, false);
					return;
				} else {
					Message msg = new Message();
					msg.what = 1;
					msg.getData().putString("File", fileName);
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				// A failed decode or write is only printed, and the picked image is dropped.
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		// The adapter is rebuilt on each start, so images added through obtainImage show when the
		// grid returns.
		adapter = new PhotoGridAdapter(this, PublishSellCarActivity.getEditCacahe().image);
		photoGrid.setAdapter(adapter);
		super.onStart();
	}

	@Override
	public void obtainImage(Context context, String imagePath, boolean isRedaw) {
		// The target slot comes from the static index that PhotoGridAdapter holds, so it reflects
		// the most recent slot stored there.
		int PagerIndex = PhotoGridAdapter.index;
		ImagePathModel mImagePathModel = new ImagePathModel(PagerIndex, imagePath);
		// When IntentFlag is 2, both branches set isChange, and a replaced slot keeps the old
		// entry's id.
		if (PublishSellCarActivity.IntentFlag == 2) {
			ImagePathModel model = SellCarModel.getImageIndex(PagerIndex, PublishSellCarActivity.getEditCacahe().image);
			// 该位置已有图片，则替换并标记为已修改
			if (model != null) {
				mImagePathModel.index = PagerIndex;
				mImagePathModel.id = model.id;
				mImagePathModel.isChange = true;
				if (model.imagePath != null && !model.imagePath.equals("")) {
					// The old path's bitmap is evicted from the memory cache, so the grid cannot
					// show a stale picture for that slot.
					GlobalData.getMemoryCache(context).removeBitmapFromCache(model.imagePath);
				}
				SellCarModel.InsertNetImage(PagerIndex, PublishSellCarActivity.getEditCacahe().image, mImagePathModel);
			}
			// 该位置没有图片，则作为新图片添加
			else {
				mImagePathModel.index = PagerIndex;
				mImagePathModel.isChange = true;
				mImagePathModel.file_path = "";// 默认值，网络新添的图片为空
				SellCarModel.InsertImage2(PagerIndex, PublishSellCarActivity.getEditCacahe().image, mImagePathModel);
			}
		} else {// 本地
			// A redraw replaces the slot's entry through InsertNetImage after evicting its cached
			// bitmap; a new image goes through InsertImage2.
			if (isRedaw) {
				ImagePathModel model = SellCarModel.getImageIndex(PagerIndex, PublishSellCarActivity.getEditCacahe().image);
				if (model != null) {
					if (model.imagePath != null) {
						GlobalData.getMemoryCache(context).removeBitmapFromCache(model.imagePath);
					}
				}
				SellCarModel.InsertNetImage(PagerIndex, PublishSellCarActivity.getEditCacahe().image, mImagePathModel);
			} else {
				SellCarModel.InsertImage2(PagerIndex, PublishSellCarActivity.getEditCacahe().image, mImagePathModel);
			}
		}
		Intent intent = new Intent();
		// CLEAR_TOP removes activities above an existing instance of this screen, such as
		// DrawPhotoActivity, so the user lands back on the grid.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(context, PublishSellPhotoActivity.class);
		startActivity(intent);
	}
}
