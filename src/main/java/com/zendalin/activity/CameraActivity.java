/*
 * Runs a full-screen camera screen that takes photos through a custom surface view, saves each one
 * as a JPEG file and shows thumbnails in a horizontal strip. onCreate finds the views, sets up the
 * shared image loader, copies the incoming image list into pathS and builds its thumbnails, then
 * attaches listeners. A shutter press captures a picture; the callback plays a sound and hands
 * saving to a background task, whose completion adds a thumbnail and re-enables the shutter. pathS
 * and the strip's children are kept in step by addView and the delete callback, and Done passes
 * pathS to the static listener, which must be set through setOnResultListener first.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.camera.CameraSurfaceView;
import com.zendalin.camera.CameraSurfaceView.STATE;
import com.zendalin.camera.PhotoImageView;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ImagePathModel;
import com.zendalin.thread.DatabaseAsyncTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.DialogUtil;
import com.zendalin.util.ImageUtil;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

@SuppressLint("NewApi")
public class CameraActivity extends Activity {

	/**
	 * Build.MODEL prefix that marks devices whose saved pictures are rotated by the current
	 * orientation in saveToSDCard.
	 */
	private static final String MODEL_GT = "GT";

	private CameraSurfaceView surfaceView = null;

	private Bundle bundle = null;

	private MediaPlayer shootMP = null;

	/**
	 * Entries are appended in the same order their thumbnails are added to contentView, and this
	 * list is what Done delivers.
	 */
	private ArrayList<ImagePathModel> pathS = new ArrayList<ImagePathModel>();

	private ImageButton takeBt = null;
	private TextView dissTv = null;
	/**
	 * The user's choice to show the thumbnail strip; dissTv toggles it, and addView checks it
	 * before revealing the strip.
	 */
	private boolean isVisible = true;
	private TextView doneTv = null;
	private TextView cancelTv = null;
	private TextView countTv = null;
	private HorizontalScrollView scrollView = null;
	private TextView lightTv = null;

	/**
	 * Static, so it is shared by every instance of this activity; it has to be assigned before
	 * Done is pressed, because the Done handler calls it directly.
	 */
	private static OnCameraResultListener listener = null;
	private LinearLayout contentView = null;
	/**
	 * Used only to delay the strip scroll after a new thumbnail is appended.
	 */
	private static Handler scrollHandler = new Handler() {
	};
	/**
	 * Latest orientation in degrees from the orientation listener, read on the save thread when a
	 * photo is written.
	 */
	private int orientation = 0;
	private ImageLoader imageLoader;
	private OrientationEventListener mOrientationListener;

	private ProgressDialog progressDialog = null;

	/**
	 * Limit on the thumbnail count, replaced by the "maxPathSize" extra when the intent carries
	 * one.
	 */
	private int maxPathSize = 20;

	/**
	 * Callback that receives the final image list plus a tag naming its source; this screen only
	 * sends FROM_CAMERA.
	 */
	public static interface OnCameraResultListener {
		public static final String FROM_CAMERA = "from_camera";
		public static final String FROM_PHOTO = "from_photo";
		public void onResult(ArrayList<ImagePathModel> pathS,String from);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_camera);

		initView();
		initImageLoader();
		fillData();
		setListener();
		// mOrientationListener only exists after setListener has run, so this check must stay
		// after it.
		if (mOrientationListener.canDetectOrientation()) {
			mOrientationListener.enable();
		}
	}

	@SuppressWarnings("deprecation")
	private void fillData() {
		@SuppressWarnings("unchecked")
		ArrayList<ImagePathModel> selected = (ArrayList<ImagePathModel>) getIntent()
				.getSerializableExtra("extra_images");
		if (pathS == null) {
			pathS = new ArrayList<ImagePathModel>();
		}
		for (ImagePathModel item : selected) {
			ImagePathModel path = new ImagePathModel();
			path.imagePath = item.imagePath;
			path.url = item.url;
			path.originalPath = item.originalPath;
			path.isCover = item.isCover;
			path.file_path = item.file_path;
			pathS.add(path);
		}
		// Builds one thumbnail per entry at the same index, so strip order matches pathS; the
		// count label is set to the full size each pass, so with 3 images it shows "3".
		for (int i = 0; i < pathS.size(); i++) {
			final PhotoImageView view = makeView(ImageUtil
					.getImagePath(pathS.get(i)));
			scrollView.setVisibility(View.VISIBLE);
			contentView.addView(view, i);
			countTv.setVisibility(View.VISIBLE);
			countTv.setText(pathS.size() + "");
		}
		
		// The limit also counts the preloaded images, because isCanTakePhoto compares it with
		// every thumbnail on the strip.
		if (getIntent().hasExtra("maxPathSize")) {
			maxPathSize = getIntent().getIntExtra("maxPathSize", 0);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the sensor updates that onCreate enabled.
		mOrientationListener.disable();
	}

	private void initView() {
		surfaceView = (CameraSurfaceView) findViewById(R.id.camera_surfaceView);
		contentView = (LinearLayout) findViewById(R.id.camera_scrollView);

		takeBt = (ImageButton) findViewById(R.id.camera_image_shutter);
		dissTv = (TextView) findViewById(R.id.camera_diss_show);
		doneTv = (TextView) findViewById(R.id.camera_bt_done);
		cancelTv = (TextView) findViewById(R.id.camera_image_cancel);
		countTv = (TextView) findViewById(R.id.camera_text_count);
		scrollView = (HorizontalScrollView) findViewById(R.id.camera_horizontalScrollView);
		lightTv = (TextView) findViewById(R.id.camera_light);
	}
	
	/**
	 * Counts thumbnails, not pathS entries; with the default limit of 20 and 20 thumbnails, a
	 * shutter press shows the limit toast instead of capturing.
	 */
	public boolean isCanTakePhoto(){
		return contentView.getChildCount()<maxPathSize;
	}

	private void setListener() {
		mOrientationListener = new OrientationEventListener(this,
				SensorManager.SENSOR_DELAY_NORMAL) {
			@Override
			public void onOrientationChanged(int degrees) {
				orientation = degrees;
			}
		};
		takeBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isCanTakePhoto()) {
					takePhoto();
				}else {
					DialogUtil.showToastInCenterScreen(CameraActivity.this, String.format(getResources().getString(R.string.retch_photo_select_num_limit),maxPathSize));
				}
			}
		});
		cancelTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		doneTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This is the live pathS list, not a copy.
				ArrayList<ImagePathModel> pathS = getCameraImages();
				listener.onResult(pathS, OnCameraResultListener.FROM_CAMERA);
				finish();
			}
		});
		dissTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressLint("NewApi")
				int size = contentView.getChildCount();
				// isVisible flips on every tap, while the icon, label and strip change only when
				// at least one thumbnail exists.
				isVisible = !isVisible;
				if (size > 0) {
					if (isVisible) {
						// Copies the bounds of the current left drawable so the swapped icon keeps
						// the same size; this needs dissTv to have a left compound drawable.
						Rect rect=dissTv.getCompoundDrawables()[0].getBounds();
						Drawable d = getResources().getDrawable( R.drawable.camera_dis_show );
						d.setBounds( rect );
						dissTv.setCompoundDrawables(d, null, null, null);	
						dissTv.setText(getResources().getString(R.string.publishsell_publish_camera_diss));
						scrollView.setVisibility(View.VISIBLE);
					} else {
						Rect rect=dissTv.getCompoundDrawables()[0].getBounds();
						Drawable d = getResources().getDrawable( R.drawable.camera_dis_colse );
						d.setBounds( rect );
						dissTv.setCompoundDrawables(d, null, null, null);						
						dissTv.setText(getResources().getString(R.string.publishsell_publish_camera_show));
						scrollView.setVisibility(View.GONE);
					}
				}
			}
		});

		lightTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cycles the flash label through the first three camera_state entries: 0 to 1 sets
				// ON, 1 to 2 sets OFF, 2 to 0 sets DEPENT. The current label text picks the next
				// state, so a label that matches no entry leaves both label and flash unchanged.
				String[] stateArr = getResources().getStringArray(R.array.camera_state);
				String nowState = lightTv.getText().toString();
				if (stateArr.length >= 3) {
					if (nowState.equals(stateArr[0])) {
						lightTv.setText(stateArr[1]);
						surfaceView.setCameraLight(STATE.ON);
					} else if (nowState.equals(stateArr[1])) {
						lightTv.setText(stateArr[2]);
						surfaceView.setCameraLight(STATE.OFF);
					} else if (nowState.equals(stateArr[2])) {
						lightTv.setText(stateArr[0]);
						surfaceView.setCameraLight(STATE.DEPENT);
					}
				}
			}
		});
	}
	

	/**
	 * Configures the process-wide ImageLoader singleton with disk caching, RGB_565 bitmaps, exact
	 * stretched scaling and a weak-reference memory cache.
	 */
	private void initImageLoader(){
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
		.cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.bitmapConfig(Bitmap.Config.RGB_565).build();

		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
				this).defaultDisplayImageOptions(defaultOptions).memoryCache(
				new WeakMemoryCache());
		ImageLoaderConfiguration config = builder.build();
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(config);
	}

	public void takePhoto() {
		// Stays disabled until doAfter runs, so a second capture cannot start while one is being
		// saved.
		takeBt.setEnabled(false);
		surfaceView.capture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] data, final Camera camera) {
				shootSound();
				DatabaseAsyncTask task = new DatabaseAsyncTask(new DatabaseAsyncTask.DatabaseListener() {
					// Stays empty if saving throws, and addView then only closes the progress
					// dialog.
					String path = "";
					@Override
					public void doWork() {
						try {
							bundle = new Bundle();
							bundle.putByteArray("bytes", data);
							// Saving and restarting the preview run on the background thread, and
							// the preview restarts only after the file has been written.
							path = saveToSDCard(data,orientation);
							camera.startPreview();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void doBefore() {
						// A new dialog is made when none exists or the last one is hidden; one
						// that is already showing is dismissed and shown again.
						if (progressDialog == null || !progressDialog.isShowing()) {
							progressDialog = new ProgressDialog(CameraActivity.this);
							progressDialog.setMessage(getResources().getString(R.string.dealing_please_wait));
							// 点击对话框外部时不取消
				            progressDialog.setCanceledOnTouchOutside(false);
						}
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						progressDialog.show();
					}
					
					@Override
					public void doAfter() {
						// Runs once doWork is done; addView is also what closes the progress
						// dialog.
						addView(path);
						takeBt.setEnabled(true);
					}
				});
				// When Car273Util.hasHoneycomb() is true, the task goes to the shared thread pool
				// executor instead of plain execute.
				if (Car273Util.hasHoneycomb()) {
		            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		        } else {
		        	task.execute(new Void[0]);
		        }
			}
		});
	}

	/**
	 * Inflates a thumbnail for the path, loads its image through the image loader, and wires
	 * deletion so that removing the view also drops the matching pathS entry.
	 */
	private PhotoImageView makeView(String path) {
		final PhotoImageView view = (PhotoImageView) LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.camera_imageview, null);
		view.setImagePath(path);
		imageLoader.displayImage(
				ImageUtil.getImageLoaderPath(path),
				view.getImageView());
		view.setOnDeleteListener(new PhotoImageView.DeleteImageListener() {
			@Override
			public void onDelete(int position) {
				String path = view.getImagePath();
				contentView.removeView(view);
				// Removes the first entry whose originalPath, imagePath or url equals the
				// thumbnail path, checked in that order for each entry; the break right after
				// remove keeps the for-each from continuing over the changed list.
				for(ImagePathModel item:pathS){
					if(!TextUtils.isEmpty(item.originalPath)
							&&item.originalPath.equals(path)){
						pathS.remove(item);
						break;
					}
					if(!TextUtils.isEmpty(item.imagePath)
							&&item.imagePath.equals(path)){
						pathS.remove(item);
						break;
					}
					if(!TextUtils.isEmpty(item.url)
							&&item.url.equals(path)){
						pathS.remove(item);
						break;
					}
				}
				// Renumbers the remaining thumbnails so each position equals its child index.
				updatePosition(contentView);
				if (contentView.getChildCount() <= 0) {
					countTv.setVisibility(View.GONE);
					scrollView.setVisibility(View.GONE);
				} else {
					countTv.setText(contentView.getChildCount() + "");
				}
			}
		});
		// Runs before the new view is attached, so it renumbers only the existing children.
		updatePosition(contentView);
		return view;
	}

	private void updatePosition(LinearLayout contentView) {
		for (int i = 0; i < contentView.getChildCount(); i++) {
			PhotoImageView view = (PhotoImageView) contentView.getChildAt(i);
			view.setPosition(i);
		}
	}

	/**
	 * Records a newly saved photo in pathS, appends its thumbnail, scrolls the strip to the end
	 * and closes the progress dialog; an empty path only closes the dialog.
	 */
	private void addView(String path) {
		try {
			if (!TextUtils.isEmpty(path)) {
				ImagePathModel item = new ImagePathModel();
				item.originalPath =path;
				pathS.add(item);
				
				final PhotoImageView view = makeView(path);
				
				if (isVisible) {
					if (scrollView.getVisibility() == View.GONE) {
						scrollView.setVisibility(View.VISIBLE);
					}
				}
				contentView.addView(view, contentView.getChildCount());
				// Strip width is the child count times the item width from Car273Util.dip2px; for
				// example 6 items at 100 px on a 480 px screen gives 600, so the strip scrolls to
				// x 120 and the newest thumbnail sits at the right edge.
				final int childViewWidth = contentView.getChildCount()
						* Car273Util.dip2px(this, getResources()
								.getDimension(R.dimen.camera_image_item_width));
				if (childViewWidth > GlobalData.screenWidth) {
					// The scroll runs after 20 ms, and the dialog is closed inside that runnable
					// so it stays up until the scroll happens.
					scrollHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							scrollView.scrollTo(childViewWidth
									- GlobalData.screenWidth, 0);
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					}, 20);
					
				}else {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				}
				countTv.setVisibility(View.VISIBLE);
				countTv.setText(contentView.getChildCount() + "");
			} else if (progressDialog != null && progressDialog.isShowing()) {
				// Nothing was saved, so only the progress dialog is closed.
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the JPEG bytes, rotates them on "GT" models, and writes the image at quality 90 into
	 * GlobalData.COSTUMCAMERAPATH, creating the folder if needed. It returns the file path, or
	 * null when opening or writing the file fails.
	 */
	public static String saveToSDCard(byte[] data,int nowOrientation) {
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		String model = Build.MODEL;
		// 型号以 "GT" 开头的机型需要按方向旋转图片
		if (!TextUtils.isEmpty(model)&&model.length()>2&&model.substring(0, 2).equals(MODEL_GT)) {
			bitmap=ImageUtil.getTotateAngle(bitmap, nowOrientation);
		}
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
        // File names are precise only to the second, so a later capture within the same second
        // gets a numbered name instead of overwriting the earlier file.
        String filename = format.format(new Date()) + ".jpg";
        File fileFolder = new File(GlobalData.COSTUMCAMERAPATH);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        File jpgFile = new File(fileFolder, filename);
        // If T.jpg exists it tries T_1.jpg, then T_2.jpg, and so on, stopping at the first free
        // name.
        for (int n = 1; jpgFile.exists(); n++) {
            jpgFile = new File(fileFolder, filename.replace(".jpg", "_" + n + ".jpg"));
        }
        String filePath = jpgFile.getPath();
        System.gc();
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        newOpts.inJustDecodeBounds = false;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        newOpts.inInputShareable = true;               // 当系统内存不够时候图片自动被回收
        newOpts.inPurgeable = true;
        try {
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpgFile));// 文件输出流
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

            bos.flush();
            bos.close();
            // The bitmap is recycled only after the stream is flushed and closed.
            bitmap.recycle();  //回收图片所占的内存
            
            System.gc();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // A failed write returns null, which addView skips.
        return filePath;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private ArrayList<ImagePathModel> getCameraImages() {
		return pathS;
	}

	/**
	 * Creates the player once and reuses it; MediaPlayer.create returns null when the sound cannot
	 * be loaded, and then no sound plays.
	 */
	private void shootSound() {
		if (shootMP == null) {
			shootMP = MediaPlayer.create(this, Uri.parse("file:///system/media/audio/ui/camera_click.ogg"));
		}
		if (shootMP != null) {
			shootMP.start();
		}
	}

	/**
	 * Sets the shared static result callback that the Done handler uses for every instance.
	 */
	public static void setOnResultListener(OnCameraResultListener l) {
		listener = l;
	}
}
