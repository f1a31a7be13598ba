/*
 * Collects three images, one per PICTYPE slot (BEFORE, LISEN, PEOCAR), shows each slot's upload
 * state, and returns them to the caller as JSON through pick. onDataInit parses the incoming
 * CarPhotoPickerParams into the licenImage list. initViewData renders the slots and restarts a
 * PublishSellImgThread over that list, and the thread reports back through the handler. Tapping a
 * slot stores its type in the static mType and opens a dialog leading to the camera, the album,
 * DrawPhotoActivity or deletion; each route replaces the slot's entry and calls initViewData
 * again. Continue returns the result only when isUploading and isUploadFail are both false, after
 * paramConvert copies the list back into the params.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn._273.framework.app.PickerActivity;
import cn._273.framework.util.Log;

import com.zendalin.R;
import com.zendalin.activity.CameraActivity.OnCameraResultListener;
import com.zendalin.activity.DrawPhotoActivity.ObtainResultCallback;
import com.zendalin.custom.adapter.ButtonListAdapter.ChoseButtonListItemListener;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.CarPhotoPickerParams;
import com.zendalin.model.CarPhotoPickerParams.CarImage;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.ImagePathModel.PICTYPE;
import com.zendalin.thread.PublishSellImgThread;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * obtainImage receives edited files from DrawPhotoActivity, and onResult receives album picks
 * registered through PhotoAlbumActivity.setOnResultListener.
 */
public class UploadLicenseImageActivity extends PickerActivity implements
		OnClickListener, ObtainResultCallback, OnCameraResultListener {

	ImageButton btn_return;
	TextView tv_title;
	Button btn_continueButton;

	Button hideSend;// 占位
	/**
	 * Type of the slot the user last tapped; obtainImage, writeImage and choseFormDialog read it
	 * to know which entry to replace. Being static, it is shared by every instance of this
	 * activity.
	 */
	private static ImagePathModel.PICTYPE mType;
	private CarPhotoPickerParams carPhotoPickerParams;

	/**
	 * Camera output file chosen by takePhoto and read back in onActivityResult for request code 1;
	 * static like mType.
	 */
	private static String path = null;
	private Context context;
	private ImageView before_add;
	private ImageView before_sf;
	private ImageView before_s;
	private ImageView before_ff;
	private ImageView before_f;
	private ProgressBar before_bar;

	private ImageView licen_add;
	private ImageView licen_sf;
	private ImageView licen_s;
	private ImageView licen_ff;
	private ImageView licen_f;
	private ProgressBar licen_bar;

	private ImageView all_add;
	private ImageView all_sf;
	private ImageView all_s;
	private ImageView all_ff;
	private ImageView all_f;
	private ProgressBar all_bar;

	private TextView frontalPlateTV = null;
	private TextView drivingLicenseTV = null;
	private TextView peoCarTV = null;
	private TextView licensePlateCommentTV;

	RelativeLayout exampleLy = null;
	public static final String EXTRA_PIC_TYPE = "extra_type";
	private Dialog dialog = null;
	/**
	 * Working list of slot entries, handed to PublishSellImgThread; inertImageByType keeps it to
	 * one entry per PICTYPE when it replaces a slot.
	 */
	private ArrayList<ImagePathModel> licenImage = null;
	private DisplayImageOptions mOptions;
	private Gson parseJson;
	/**
	 * Thread started by the latest continueUploadImg; earlier ones are only flagged to shut down.
	 */
	private PublishSellImgThread publishSellImgThread;

	/**
	 * what 1 carries a saved file path under "File" and opens DrawPhotoActivity to edit it; what 2
	 * carries a PICTYPE in obj and refreshes that slot's indicators. Messages are ignored once the
	 * activity is finishing.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!UploadLicenseImageActivity.this.isFinishing()) {
				switch (msg.what) {
				case 1:
					String fileName = msg.getData().getString("File");
					Intent intent = new Intent();
					intent.putExtra("filepath", fileName);
					// 取到路径后启动裁剪功能
					intent.putExtra(
							"from",
							"fromlicen");
					// Registers this activity so the edited result comes back through obtainImage.
					DrawPhotoActivity
							.setObtainResultCallback(UploadLicenseImageActivity.this);
					intent.setClass(context, DrawPhotoActivity.class);
					startActivity(intent);
					break;
				case 2:
					// A null obj skips the refresh; otherwise the slot's current entry, possibly
					// null, is passed to updataUI.
					ImagePathModel.PICTYPE name = (ImagePathModel.PICTYPE) msg.obj;
					ImagePathModel licenseImage = null;

					if (name != null) {

						switch (name) {
						case BEFORE:
							licenseImage = ImageUtil.getImageByType(licenImage, PICTYPE.BEFORE);
							updataUI(licenseImage);
							break;
						case LISEN:
							licenseImage = ImageUtil.getImageByType(licenImage, PICTYPE.LISEN);
							updataUI(licenseImage);
							break;
						case PEOCAR:
							licenseImage = ImageUtil.getImageByType(licenImage, PICTYPE.PEOCAR);
							updataUI(licenseImage);
							break;
						}

					}
					break;
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationBarHidden(true);
		setContentView(R.layout.activity_upload_license_plate);
		parseJson = new Gson();
		initOptions();
		context = this;
		// initImgView must run before initView, which attaches click listeners to before_add,
		// licen_add and all_add that initImgView looks up.
		initImgView();
		initView();
	}

	@Override
	public void onDataInit(CharSequence request, Object response) {
		Log.d(request, response);
		// Parses only on the first call; later responses are logged and ignored because
		// carPhotoPickerParams is already set.
		if(carPhotoPickerParams==null){
			try {
				carPhotoPickerParams = parseJson.fromJson(response.toString(),
						CarPhotoPickerParams.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return;
			}
			// For each of face, license and salesman, a present image becomes an entry whose url
			// and state are copied only when url is non-empty; a missing one is left out of the
			// list and the matching setInit method is called instead.
			licenImage = new ArrayList<ImagePathModel>();
			CarImage faceImage = carPhotoPickerParams.getFace();
			if (faceImage != null) {
				ImagePathModel faceModel = new ImagePathModel();
				faceModel.typePic = ImagePathModel.PICTYPE.BEFORE;
				if (!TextUtils.isEmpty(faceImage.getUrl())) {
					faceModel.url = faceImage.getUrl();
					faceModel.state = faceImage.getState();
				}
				faceModel.file_path = faceImage.getPath();
				faceModel.imagePath = faceImage.getLocal_path();
				licenImage.add(faceModel);
			} else {
				carPhotoPickerParams.setInitFace();
			}

			CarImage licenseImage = carPhotoPickerParams.getLicense();
			if (licenseImage != null) {
				ImagePathModel licenseModel = new ImagePathModel();
				licenseModel.typePic = ImagePathModel.PICTYPE.LISEN;
				if (!TextUtils.isEmpty(licenseImage.getUrl())) {
					licenseModel.url = licenseImage.getUrl();
					licenseModel.state = licenseImage.getState();
				}
				licenseModel.file_path = licenseImage.getPath();
				licenseModel.imagePath = licenseImage.getLocal_path();
				licenImage.add(licenseModel);
			} else {
				carPhotoPickerParams.setInitLicense();
			}

			CarImage salesmanImage = carPhotoPickerParams.getSalesman();

			if (salesmanImage != null) {
				ImagePathModel salesmanModel = new ImagePathModel();
				salesmanModel.typePic = ImagePathModel.PICTYPE.PEOCAR;
				if (!TextUtils.isEmpty(salesmanImage.getUrl())) {
					salesmanModel.url = salesmanImage.getUrl();
					salesmanModel.state = salesmanImage.getState();
				}
				salesmanModel.file_path = salesmanImage.getPath();
				salesmanModel.imagePath = salesmanImage.getLocal_path();
				licenImage.add(salesmanModel);
			} else {
				carPhotoPickerParams.setInitSalesman();
			}
			// Renders the slots and starts the first upload thread.
			initViewData();
		} 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.title_bar_user);
		tv_title.setText(getResources().getString(R.string.upload_license_plate_pic));

		//顶部提示部分点击事件
		findViewById(R.id.car_front_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goGuidePager(0);
			}
		});
		findViewById(R.id.car_driver_license_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goGuidePager(1);
			}
		});
		findViewById(R.id.car_men_tv).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				goGuidePager(2);
			}
		});
		
		btn_return = (ImageButton) findViewById(R.id.publish_sell_return);
		btn_return.setOnClickListener(this);
		frontalPlateTV = (TextView) findViewById(R.id.upload_lice_before);
		drivingLicenseTV = (TextView) findViewById(R.id.upload_licen_licen);
		peoCarTV = (TextView) findViewById(R.id.upload_licen_all);

		before_add.setOnClickListener(this);
		licen_add.setOnClickListener(this);
		all_add.setOnClickListener(this);

		hideSend = (Button) findViewById(R.id.title_bar_right_btn);
		hideSend.setVisibility(View.GONE);
		btn_continueButton = (Button) findViewById(R.id.btn_continue);
		btn_continueButton.setOnClickListener(this);

		// When ConfigHelper.isEnforce is false, the license and salesman labels are hidden and the
		// front label text is cleared; otherwise the number note shows upload_prompt2.
		if (!ConfigHelper.isEnforce(context)) {
			drivingLicenseTV.setVisibility(View.GONE);
			peoCarTV.setVisibility(View.GONE);
			frontalPlateTV.setText(("").toString());
		} else {
			((TextView) findViewById(R.id.upload_lice_numbernote))
					.setText(R.string.upload_prompt2);
		}

		licensePlateCommentTV = (TextView) findViewById(R.id.car_license_plate_comment);
	}

	private void initImgView() {
		before_add = (ImageView) findViewById(R.id.upload_lice_before_img_add);
		before_sf = (ImageView) findViewById(R.id.upload_lice_before_img_sf);
		before_s = (ImageView) findViewById(R.id.upload_lice_before_img_s);
		before_ff = (ImageView) findViewById(R.id.upload_lice_before_img_ff);
		before_f = (ImageView) findViewById(R.id.upload_lice_before_img_f);
		before_bar = (ProgressBar) findViewById(R.id.upload_lice_before_progress);

		licen_add = (ImageView) findViewById(R.id.upload_licen_licen_img_add);
		licen_sf = (ImageView) findViewById(R.id.upload_licen_licen_img_sf);
		licen_s = (ImageView) findViewById(R.id.upload_licen_licen_img_s);
		licen_ff = (ImageView) findViewById(R.id.upload_licen_licen_img_ff);
		licen_f = (ImageView) findViewById(R.id.upload_licen_licen_img_f);
		licen_bar = (ProgressBar) findViewById(R.id.upload_licen_licen_progress);

		all_add = (ImageView) findViewById(R.id.upload_licen_all_img_add);
		all_sf = (ImageView) findViewById(R.id.upload_licen_all_img_sf);
		all_s = (ImageView) findViewById(R.id.upload_licen_all_img_s);
		all_ff = (ImageView) findViewById(R.id.upload_licen_all_img_ff);
		all_f = (ImageView) findViewById(R.id.upload_licen_all_img_f);
		all_bar = (ProgressBar) findViewById(R.id.upload_licen_all_progress);
	}

	//跳转顶部说明页
	private void goGuidePager(int position){
		Intent intent = new Intent();
		intent.setAction("from_start_licen");
		intent.putExtra("position", position);
		intent.setClass(context,GuidePageActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Re-renders all three slots from licenImage, then calls continueUploadImg, so every change to
	 * the list restarts uploading. With no list yet, each slot shows car_no. It reads
	 * carPhotoPickerParams unconditionally, so it expects onDataInit to have set it.
	 */
	private void initViewData() {
		if (licenImage != null) {
			ImagePathModel image = ImageUtil.getImageByType(licenImage,PICTYPE.BEFORE);
			showCarImg(before_add, frontalPlateTV,  image, 1);
			
			image = ImageUtil.getImageByType(licenImage,PICTYPE.LISEN);
			showCarImg(licen_add, drivingLicenseTV,  image, 2);
			
			image = ImageUtil.getImageByType(licenImage,PICTYPE.PEOCAR);
			showCarImg(all_add, peoCarTV,  image, 3);
			
			continueUploadImg();
		} else {
			Drawable d = getResources().getDrawable(R.drawable.car_no);
			before_add.setImageDrawable(d);
			licen_add.setImageDrawable(d);
			all_add.setImageDrawable(d);
		}
		
		if(carPhotoPickerParams.getUnsigned()==1){
			licensePlateCommentTV.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * x picks the slot for updataUI(int) when image is null: 1 front, 2 license, anything else the
	 * third slot. The label colour follows state: 0 normal, 1 green, 2 red; other values leave the
	 * colour unchanged.
	 */
	private void showCarImg(ImageView iv, TextView tv, ImagePathModel image, int x) {
		if (image == null) {
			Drawable d = getResources().getDrawable(R.drawable.car_no);
			iv.setImageDrawable(d);
			updataUI(x);
		}else {
			ImageLoader.getInstance().displayImage(ImageUtil.getSmallImageLoaderPath(image), iv, mOptions);
			updataUI(image);
			switch (image.state) {
				case 0:
					tv.setTextColor(getResources().getColor(R.color.text_normal_color));
					break;
				case 1:
					tv.setTextColor(getResources().getColor(R.color.green));
					break;
				case 2:
					tv.setTextColor(getResources().getColor(R.color.alert_color_red));
					break;
			}
			
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_lice_before_img_add:
			mType = ImagePathModel.PICTYPE.BEFORE;
			onClickChose(mType);
			break;
		case R.id.upload_licen_licen_img_add:
			mType = ImagePathModel.PICTYPE.LISEN;
			onClickChose(mType);
			break;
		case R.id.upload_licen_all_img_add:
			mType = ImagePathModel.PICTYPE.PEOCAR;
			onClickChose(mType);
			break;
		// Blocks while any entry is uploading or has failed without a server path or url.
		case R.id.btn_continue:
			if (isUploading()) {
				DialogUtil.showDialogOprateTip(context, getString(R.string.prompt), "图片正在上传，请耐心等候！", null);
				return;
			}
			if(isUploadFail()){
				DialogUtil.showDialogOprateTip(context, getString(R.string.prompt), "请检查图片是否上传成功！", null);
				return;
			}
			
			// paramConvert must run first so the serialized params reflect the current list, not
			// the values parsed in onDataInit.
			paramConvert();
			pick("", parseJson.toJson(carPhotoPickerParams));
			break;
		case R.id.publish_sell_return:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Flags the running thread to shut down rather than waiting for it, then starts a new one over
	 * the current list with the same handler.
	 */
	private void continueUploadImg() {
		if (publishSellImgThread != null) {
			publishSellImgThread.setShutDown(true);
		}
		publishSellImgThread = new PublishSellImgThread(this, licenImage,
				handler);
		publishSellImgThread.start();
	}

	/**
	 * No entry, or one with state 2, gets the get_photo choices; an entry with a local imagePath
	 * gets modfy_photo, whose positions 2 and 3 are edit and delete in choseFormDialog; an entry
	 * with state 1 and no local path only gets a message dialog; any other entry gets nothing.
	 */
	private void onClickChose(final ImagePathModel.PICTYPE type) {
		ImagePathModel image = ImageUtil.getImageByType(licenImage, type);
		
		if (image == null || image.state==2) {
			// The listener reads the dialog field to dismiss it, so the field must hold this
			// dialog when the user picks an item.
			dialog = DialogUtil.showDialog_img(context,
					context.getResources().getStringArray(R.array.get_photo),
					new ChoseButtonListItemListener() {
						@Override
						public void onClick(String btTitle) {
							choseFormDialog(btTitle, dialog, type);
						}
					});
		} else if(!TextUtils.isEmpty(image.imagePath)){
			dialog = DialogUtil.showDialog_img(
					context,
					context.getResources().getStringArray(R.array.modfy_photo),
					new ChoseButtonListItemListener() {
						@Override
						public void onClick(String btTitle) {
							choseFormDialog(btTitle, dialog, type);
						}
					});

		}else if(image.state==1){
			Car273Util.showMessageDialog(context, "",
					getString(R.string.upload_licen_photo_change_tips),
					 "",
					getString(R.string.ok), null, null);
		}
	}

	/**
	 * Callback from DrawPhotoActivity with the edited file. image and oldImage are the same
	 * lookup. Cached bitmaps for the old local path and url are evicted only when reDraw is false.
	 * Unlike writeImage, there is no same-path check and state is not reset.
	 */
	@Override
	public void obtainImage(Context context, String datePath, boolean reDraw) {
		ImagePathModel image = ImageUtil.getImageByType(licenImage, mType);
		ImagePathModel oldImage = ImageUtil.getImageByType(licenImage, mType);
		if (!reDraw) {
			if (oldImage != null && !TextUtils.isEmpty(oldImage.imagePath)) {
				GlobalData.getMemoryCache(context).removeBitmapFromCache(
						oldImage.imagePath);
				if (!TextUtils.isEmpty(oldImage.url)) {
					GlobalData.getMemoryCache(context).removeBitmapFromCache(
							oldImage.url);
				}
			}
		}
		if (image == null) {
			image = new ImagePathModel();
		}
		// Marks the entry as a new local image, status 1, with no server path or url, so updataUI
		// and the upload thread treat it as not yet uploaded.
		image.imagePath = datePath;
		image.isChange = true;
		image.isPlate = "isPlate";
		image.typePic = mType;
		image.status = 1;
		image.file_path = "";
		image.url = "";
		
		inertImageByType(image, mType);
		initViewData();
	}

	/**
	 * 根据类型插入图片类容，保留照片的ID
	 * 
	 * @param image
	 *            图片
	 * @param type
	 *            图片类型
	 */
	private void inertImageByType(ImagePathModel image, ImagePathModel.PICTYPE type) {
		// Finds the first entry of the type, copies its file_path, removes it and appends the new
		// image carrying that file_path. When the passed image is that same entry, as in
		// writeImage, the copied value is whatever the caller just set. A replaced slot moves to
		// the end of the list.
		int index = -1;
		String serID = "";
		if (licenImage == null) {
			licenImage = new ArrayList<ImagePathModel>();
		}
		for (int i = 0; i < licenImage.size(); i++) {
			if (licenImage.get(i).typePic == type) {
				index = i;
				break;
			}
		}
		if (index != -1) {
			serID = licenImage.get(index).file_path;
			licenImage.remove(index);
		}
		image.file_path = serID;
		licenImage.add(image);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request code 1 is the camera shot from takePhoto and 2 maps a content Uri to a file
		// path; any other code with data decodes the picked stream into a new temp JPEG. Codes 1
		// and 2, and null data, return before super is called.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				// rotateImage returns null on failure, and writeImage then does nothing.
				path = rotateImage(path);
				writeImage(path);
				return;
			}
			if (intent == null) {
				return;
			}
			Uri originalUri = intent.getData();
			if (originalUri == null) {
				return;
			}
			if (requestCode == 2) {
				path = getImagePathByUri(originalUri);
				writeImage(path);
				return;
			}
			try {
				ContentResolver cr = getContentResolver();
				System.gc();
				// RGB_565 uses 2 bytes per pixel instead of 4, halving the decoded bitmap's
				// memory.
				BitmapFactory.Options newOpts = new BitmapFactory.Options();
				newOpts.inJustDecodeBounds = false;
				newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
				newOpts.inInputShareable = true;
				newOpts.inPurgeable = true;
				File tempFile = new File(GlobalData.tempImagePaht);
				if (tempFile != null && !tempFile.exists()) {
					tempFile.mkdirs();
				}
				Bitmap bitmap = BitmapFactory.decodeStream(
						cr.openInputStream(originalUri), null, newOpts);
				// Named by the current time in milliseconds, so each pick gets a fresh file and a
				// new cache key.
				String fileName = GlobalData.tempImagePaht + "/"
						+ System.currentTimeMillis() + ".jpg";
				File file = new File(fileName);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file));
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
				bos.flush();
				bos.close();
				bitmap.recycle();
				System.gc();
				// what 1 makes the handler open DrawPhotoActivity on this copy; the edit then
				// returns through obtainImage.
				Message msg = new Message();
				msg.what = 1;
				msg.getData().putString("File", fileName);
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 没有图片时，隐藏对应的状态控件
	 * 
	 * @param m
	 *            需要更新的图片位置
	 */
	private void updataUI(int m) {
		// Any m other than 1 or 2 targets the third slot.
		if (1 == m) {
			before_bar.setVisibility(View.GONE);
			before_s.setVisibility(View.GONE);
			before_sf.setVisibility(View.GONE);
			before_ff.setVisibility(View.GONE);
			before_f.setVisibility(View.GONE);
		} else if (2 == m) {
			licen_bar.setVisibility(View.GONE);
			licen_s.setVisibility(View.GONE);
			licen_sf.setVisibility(View.GONE);
			licen_ff.setVisibility(View.GONE);
			licen_f.setVisibility(View.GONE);
		} else {
			all_bar.setVisibility(View.GONE);
			all_s.setVisibility(View.GONE);
			all_sf.setVisibility(View.GONE);
			all_ff.setVisibility(View.GONE);
			all_f.setVisibility(View.GONE);
		}
	}

	/**
	 * 根据图片类型修改图片界面
	 * 
	 * @param imagePathModel
	 *            要修改的图片类型
	 */
	private void updataUI(ImagePathModel imagePathModel) {
		if (imagePathModel != null) {
			// A non-empty file_path or url takes priority and shows s and sf whatever the status.
			if (!TextUtils.isEmpty(imagePathModel.file_path) || !TextUtils.isEmpty(imagePathModel.url)) {
				if (ImagePathModel.PICTYPE.BEFORE.equals(imagePathModel.typePic)) {
					before_bar.setVisibility(View.GONE);
					before_s.setVisibility(View.VISIBLE);
					before_sf.setVisibility(View.VISIBLE);
					before_ff.setVisibility(View.GONE);
					before_f.setVisibility(View.GONE);
				} else if (ImagePathModel.PICTYPE.LISEN.equals(imagePathModel.typePic)) {
					licen_bar.setVisibility(View.GONE);
					licen_s.setVisibility(View.VISIBLE);
					licen_sf.setVisibility(View.VISIBLE);
					licen_ff.setVisibility(View.GONE);
					licen_f.setVisibility(View.GONE);
				} else {
					all_bar.setVisibility(View.GONE);
					all_s.setVisibility(View.VISIBLE);
					all_sf.setVisibility(View.VISIBLE);
					all_ff.setVisibility(View.GONE);
					all_f.setVisibility(View.GONE);
				}
				return;
			}

			// Otherwise status 0 shows only the progress bar, 1 hides all indicators, and 2 shows
			// ff and f; other values leave the views unchanged.
			switch (imagePathModel.status) {
			case 1:
				if (ImagePathModel.PICTYPE.BEFORE.equals(imagePathModel.typePic)) {
					before_bar.setVisibility(View.GONE);
					before_s.setVisibility(View.GONE);
					before_sf.setVisibility(View.GONE);
					before_ff.setVisibility(View.GONE);
					before_f.setVisibility(View.GONE);
				} else if (ImagePathModel.PICTYPE.LISEN.equals(imagePathModel.typePic)) {
					licen_bar.setVisibility(View.GONE);
					licen_s.setVisibility(View.GONE);
					licen_sf.setVisibility(View.GONE);
					licen_ff.setVisibility(View.GONE);
					licen_f.setVisibility(View.GONE);
				} else {
					all_bar.setVisibility(View.GONE);
					all_s.setVisibility(View.GONE);
					all_sf.setVisibility(View.GONE);
					all_ff.setVisibility(View.GONE);
					all_f.setVisibility(View.GONE);
				}
				break;
			case 0:
				if (ImagePathModel.PICTYPE.BEFORE.equals(imagePathModel.typePic)) {
					before_bar.setVisibility(View.VISIBLE);
					before_s.setVisibility(View.GONE);
					before_sf.setVisibility(View.GONE);
					before_ff.setVisibility(View.GONE);
					before_f.setVisibility(View.GONE);
				} else if (ImagePathModel.PICTYPE.LISEN.equals(imagePathModel.typePic)) {
					licen_bar.setVisibility(View.VISIBLE);
					licen_s.setVisibility(View.GONE);
					licen_sf.setVisibility(View.GONE);
					licen_ff.setVisibility(View.GONE);
					licen_f.setVisibility(View.GONE);
				} else {
					all_bar.setVisibility(View.VISIBLE);
					all_s.setVisibility(View.GONE);
					all_sf.setVisibility(View.GONE);
					all_ff.setVisibility(View.GONE);
					all_f.setVisibility(View.GONE);
				}
				break;
			case 2:
				if (ImagePathModel.PICTYPE.BEFORE.equals(imagePathModel.typePic)) {
					before_bar.setVisibility(View.GONE);
					before_s.setVisibility(View.GONE);
					before_sf.setVisibility(View.GONE);
					before_ff.setVisibility(View.VISIBLE);
					before_f.setVisibility(View.VISIBLE);
				} else if (ImagePathModel.PICTYPE.LISEN.equals(imagePathModel.typePic)) {
					licen_bar.setVisibility(View.GONE);
					licen_s.setVisibility(View.GONE);
					licen_sf.setVisibility(View.GONE);
					licen_ff.setVisibility(View.VISIBLE);
					licen_f.setVisibility(View.VISIBLE);
				} else {
					all_bar.setVisibility(View.GONE);
					all_s.setVisibility(View.GONE);
					all_sf.setVisibility(View.GONE);
					all_ff.setVisibility(View.VISIBLE);
					all_f.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	private void choseFormDialog(String btTitle,
			Dialog dialog, final ImagePathModel.PICTYPE type) {
		// The position is the index of btTitle in modfy_photo even when the dialog showed
		// get_photo; a title not found leaves the position at 0, which takes a photo.
		String[] muneArr = getResources().getStringArray(R.array.modfy_photo);
		if (dialog != null) {
			dialog.dismiss();
		}
		if (!TextUtils.isEmpty(btTitle)) {
			int positon = 0;
			for (int i = 0; i < muneArr.length; i++) {
				if (btTitle.equals(muneArr[i])) {
					positon = i;
					break;
				}
			}

			switch (positon) {
			case 0:// 拍照
				takePhoto();
				break;
			case 1:// 相册
				Intent intent = new Intent(this, PhotoAlbumActivity.class);
				PhotoAlbumActivity.setOnResultListener(this);
				intent.putExtra("identity", "car_plate");
				startActivity(intent);
				break;
			// Editing reads the slot's imagePath, so it relies on an entry existing; modfy_photo
			// is offered only when one with a local path does.
			case 2:// 编辑图片
				Intent it = new Intent();
				it.setClass(context, DrawPhotoActivity.class);
				DrawPhotoActivity
						.setObtainResultCallback(UploadLicenseImageActivity.this);
				it.putExtra("filepath",
						ImageUtil.getImageByType(licenImage, type).imagePath);
				it.putExtra("ReDraw", true);
				it.putExtra("from","fromlicen");
				startActivity(it);
				break;
			case 3:// 删除图片
				// Deleting evicts the cached bitmap, removes the entry and re-renders, which
				// restarts uploading over the shorter list.
				if (ImageUtil.getImageByType(licenImage, type) != null) {
					String path = ImageUtil.getImageByType(licenImage, type).imagePath;
					GlobalData.getMemoryCache(context).removeBitmapFromCache(path);
					int index = ImageUtil.getImageIndexByType(licenImage, type);
					if (index != -1) {
						licenImage.remove(index);
					}
					initViewData();
				}
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Stores a millisecond-named JPEG path under tempImagePaht in path, creates the folder and an
	 * empty file, and asks the camera to write there with request code 1. A creation failure is
	 * only printed and the intent is still sent.
	 */
	private void takePhoto() {
		path = GlobalData.tempImagePaht + "/" + System.currentTimeMillis()
				+ ".jpg";
		File f = new File(path);
		if (!f.exists()) {
			try {
				if (!new File(GlobalData.tempImagePaht).exists()) {
					new File(GlobalData.tempImagePaht).mkdirs();
				}
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri uri = Uri.fromFile(f);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		startActivityForResult(intent, 1);
	}

	/**
	 * Decodes at inSampleSize 2, so a 4000x3000 photo becomes 2000x1500, then rotates it by the
	 * EXIF orientation (0 when absent) through ImageUtil.getTotateBitmap and writes JPEG quality
	 * 80 to a new temp file. Returns the new path, or null on any exception.
	 */
	public String rotateImage(String imagePath) {
		String disposePath = null;
		try {
			BitmapFactory.Options mOpt = new BitmapFactory.Options();
			mOpt.inPreferredConfig = Bitmap.Config.RGB_565;
			mOpt.inInputShareable = true;
			mOpt.inPurgeable = true;
			mOpt.inJustDecodeBounds = false;
			mOpt.inSampleSize = 2;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, mOpt);
			String ddr = GlobalData.tempImagePaht;
			File ddrfile = new File(ddr);
			if (!ddrfile.exists()) {
				ddrfile.mkdirs();
			}
			disposePath = GlobalData.tempImagePaht + "/"
					+ System.currentTimeMillis() + ".jpg";
			File file = new File(disposePath);
			BufferedOutputStream bos = new BufferedOutputStream(
					new FileOutputStream(file));

			// EXIF is read from the original, so the original may be deleted only after this
			// point.
			ExifInterface exif = new ExifInterface(imagePath);
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);
			bitmap = ImageUtil.getTotateBitmap(bitmap, orientation);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			bos.flush();
			bos.close();
			bitmap.recycle();
			System.gc();
			File f = new File(imagePath);
			f.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
			disposePath = null;
		}
		return disposePath;
	}

	/**
	 * A null path does nothing. When the slot already holds this same path it also returns, so
	 * uploading is not restarted.
	 */
	private void writeImage(final String imagePathStr) {
		if (imagePathStr == null) {
			return;
		}
		ImagePathModel image  = ImageUtil.getImageByType(licenImage, mType);
		if (image != null) {
			if (!TextUtils.isEmpty(image.imagePath)) {
				if (image.imagePath.equals(imagePathStr)) {
					return;
				}
				// Old bitmaps are evicted by local path and url before the entry is overwritten.
				GlobalData.getMemoryCache(context).removeBitmapFromCache(image.imagePath);
				if (!TextUtils.isEmpty(image.url)) {
					GlobalData.getMemoryCache(context).removeBitmapFromCache(image.url);
				}
			}
		}else{
			image = new ImagePathModel();
		}
		// Resets the entry as a new local image: status 1, state 0, empty file_path and url.
		// Reinserting it and calling initViewData restarts uploading with it.
		image.imagePath = imagePathStr;
		image.isChange = true;
		image.isPlate = "isPlate";
		image.typePic = mType;
		image.status = 1;
		image.file_path = "";
		image.url = "";
		image.state = 0;
		inertImageByType(image, mType);
		initViewData();
	}

	/**
	 * Returns the DATA column of the first row the provider returns for the Uri.
	 */
	public String getImagePathByUri(Uri uri) {
		ContentResolver cr = getContentResolver();
		String[] projection = { MediaStore.Images.Media.DATA };

		Cursor cursor = cr.query(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}

	/**
	 * 图片上传失败
	 * 
	 * @return
	 */
	private boolean isUploadFail() {
		// An entry with status 2 counts as failed only when it has neither file_path nor url; one
		// that still has either does not block continue.
		for (ImagePathModel imagePathModel : licenImage) {
			if (imagePathModel.status == 2) {
				if (TextUtils.isEmpty(imagePathModel.file_path) && TextUtils.isEmpty(imagePathModel.url)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 是否有图片正在上传
	 * 
	 * @return
	 */
	private boolean isUploading() {
		for (ImagePathModel imagePathModel : licenImage) {
			// A freshly written image starts at status 1, so continue stays blocked until its
			// status becomes something other than 0 or 1.
			if (imagePathModel.status == 0 || imagePathModel.status == 1) {
				return true;
			}
		}
		return false;
	}

	private boolean paramConvert() {
		// With no entries the params become a fresh empty CarPhotoPickerParams.
		if (licenImage == null || licenImage.isEmpty()) {
			carPhotoPickerParams = new CarPhotoPickerParams();
			return true;
		}
		
		CarImage carImage;
		// Copies each entry's local path, state, file_path and url onto the matching CarImage in
		// the params.
		for (ImagePathModel imagePathModel : licenImage) {
			carImage = null;
			switch (imagePathModel.typePic) {
			case BEFORE:
				carImage = carPhotoPickerParams.getFace();
				break;
			case LISEN:
				carImage = carPhotoPickerParams.getLicense();
				break;
			case PEOCAR:
				carImage = carPhotoPickerParams.getSalesman();
				break;
			}
			carImage.setLocal_path(imagePathModel.imagePath);
			carImage.setState(imagePathModel.state);
			carImage.setPath(imagePathModel.file_path);
			carImage.setUrl(imagePathModel.url);
		}
		
		
		// Any of the three with neither path nor url is set to null, so an image with no server
		// copy is not kept in the result.
		CarImage faceImage = carPhotoPickerParams.getFace();
		if (faceImage!=null && TextUtils.isEmpty(faceImage.getPath()) && TextUtils.isEmpty(faceImage.getUrl())) {
			carPhotoPickerParams.setFace(null);
		}
		
		CarImage licenseImage = carPhotoPickerParams.getLicense();
		if (licenseImage!=null && TextUtils.isEmpty(licenseImage.getPath()) && TextUtils.isEmpty(licenseImage.getUrl())) {
			carPhotoPickerParams.setLicense(null);
		}
		
		CarImage salesmanImage = carPhotoPickerParams.getSalesman();
		if (salesmanImage!=null && TextUtils.isEmpty(salesmanImage.getPath()) && TextUtils.isEmpty(salesmanImage.getUrl())) {
			carPhotoPickerParams.setSalesman(null);
		}
		
		return true;
	}

	@Override
	public void onResult(ArrayList<ImagePathModel> pathModels, String type) {
		if (pathModels == null)
			return;
		// Only the first model is used, preferring imagePath over originalPath; an empty list or
		// no usable path changes nothing.
		if (!pathModels.isEmpty()) {
			ImagePathModel imagePathModel = pathModels.get(0);
			String path = null;
			if (!TextUtils.isEmpty(imagePathModel.imagePath)) {
				path = imagePathModel.imagePath;
			} else if (!TextUtils.isEmpty(imagePathModel.originalPath)) {
				path = imagePathModel.originalPath;
			}
			
			if (!TextUtils.isEmpty(path)) {
				writeImage(path);
			}
		}
	}

	private void initOptions() {
		// Thumbnails show no_car while loading and downloadpicfail on error, are cached in memory
		// and on disk, and decode as RGB_565 scaled EXACTLY.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.downloadpicfail)
				.showImageOnLoading(R.drawable.no_car).cacheInMemory(true)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
}
