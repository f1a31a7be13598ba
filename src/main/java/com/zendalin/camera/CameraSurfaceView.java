/*
 * Hosts a live camera preview in a SurfaceView using the legacy android.hardware.Camera API, and
 * offers photo capture and flash control. The surface callbacks drive the lifecycle:
 * surfaceCreated opens the camera, surfaceChanged picks preview and picture sizes from the surface
 * size and starts the preview, and surfaceDestroyed stops and releases it. The configured
 * Camera.Parameters stay in mParams across that cycle, so sizes are chosen only once per view and
 * are reapplied when the surface is created again. capture and setCameraLight act on the camera
 * and parameters held between those callbacks.
 */
package com.zendalin.camera;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

/**
 * 相机预览界面类
 */
@SuppressLint("WrongCall")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	/* 判断手机是否支持缩放的属性 */
	private static final boolean IS_SUPPORT_RESIZE = false ;
	/* 调试属性 */
	private static final boolean IS_DEBUG = true;
	/* 是否保持屏幕常亮属性 */
	private static final boolean IS_KEEP_SCREEN_ON = true;
	/* 拍照后返回图片的格式属性 */
	private static final int DEFAULT_IMAGE_FORMAT = ImageFormat.JPEG;
	/* 拍照后返回图片的质量属性（100：最好，70：一般） */
	private static final int DEFAULT_IMAGE_QUALITY = 100;
	/* 摄像头位置属性 */
	private static int mCameraPosition = 0;
	private Context mContext = null;
	/* 相机摄像参数类 */
	private Camera.Parameters mParams = null;
	private SurfaceHolder mHolder = null;
	private Camera mCamera = null;
	/**
	 * Chosen once in initCameraParam and read by resizeSurfaceSize. pictureSize is derived from
	 * it.
	 */
	private Camera.Size previewSize = null;
	private Camera.Size pictureSize = null;
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;

	/**
	 * Flash states for setCameraLight: ON, OFF and DEPENT map to the flash modes on, off and auto.
	 */
	public enum STATE {
		ON, OFF, DEPENT
	}

	/**
	 * 构造函数，用于new一个类时
	 */
	public CameraSurfaceView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造函数，用于xml生成一个View
	 * 
	 * @param context
	 * @param attrs
	 */
	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 带样式参数的构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化SurfaceHolder并注册回调
	 * 
	 * @param context
	 */
	public void init(Context context) {
		mContext = context;
		mHolder = this.getHolder();
		mHolder.setKeepScreenOn(IS_KEEP_SCREEN_ON);
		mHolder.addCallback(CameraSurfaceView.this);
		// Registering this view as the callback is what starts the camera lifecycle. The
		// push-buffer type is the surface type older platform versions require for camera preview.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*
	 * 通过MeasureSpec类获取surface预览宽高
	 */
	private int getMeasureSize(int measureSpec) {
		return MeasureSpec.getSize(measureSpec);
	}

	/*
	 * 在预览过程中改变相机缩放比例
	 */
	private void resizeSurfaceSize(int parentWidth, int parentHeight) {
		// Fits the preview's aspect ratio inside the parent and writes surfaceWidth and
		// surfaceHeight. It does nothing until a preview size has been chosen. Both ratios are
		// short side over long side and are compared exactly. Example: a 1280x720 preview (0.5625)
		// in a 1080x2160 parent (0.5) first gives width 2160*0.5625 = 1215. That exceeds 1080, so
		// the width is clamped to 1080 and the height becomes 1080/0.5625 = 1920.
		if (previewSize != null) {
			double previewRadio = 0;
			if (previewSize.width < previewSize.height) {
				previewRadio = (double) previewSize.width / (double) previewSize.height;
				if (parentWidth < parentHeight) {
					double parentRadio = (double) parentWidth / (double) parentHeight;
					if (previewRadio == parentRadio) {
						surfaceWidth = parentWidth;
						surfaceHeight = parentHeight;
					} else {
						surfaceWidth = (int) (parentHeight * previewRadio);
						surfaceHeight = parentHeight;
						if (surfaceWidth > parentWidth) {
							surfaceWidth = parentWidth;
							surfaceHeight = (int) (surfaceWidth / previewRadio);
						}
					}
				} else {
					double parentRadio = (double) parentHeight / (double) parentWidth;
					if (previewRadio == parentRadio) {
						surfaceWidth = parentWidth;
						surfaceHeight = parentHeight;
					} else {
						surfaceWidth = (int) (parentHeight / previewRadio);
						surfaceHeight = parentHeight;
						if (surfaceWidth > parentWidth) {
							surfaceWidth = parentWidth;
							surfaceHeight = (int) (surfaceWidth * previewRadio);
						}
					}
				}
			} else {
				previewRadio = (double) previewSize.height / (double) previewSize.width;
				if (parentWidth < parentHeight) {
					double parentRadio = (double) parentWidth / (double) parentHeight;
					if (previewRadio == parentRadio) {
						surfaceWidth = parentWidth;
						surfaceHeight = parentHeight;
					} else {
						surfaceWidth = (int) (parentHeight * previewRadio);
						surfaceHeight = parentHeight;
						if (surfaceWidth > parentWidth) {
							surfaceWidth = parentWidth;
							surfaceHeight = (int) (parentWidth / previewRadio);
						}
					}
				} else {
					double parentRadio = (double) parentHeight / (double) parentWidth;
					if (previewRadio == parentRadio) {
						surfaceWidth = parentWidth;
						surfaceHeight = parentHeight;
					} else {
						surfaceWidth = (int) (parentHeight / previewRadio);
						surfaceHeight = parentHeight;
						if (surfaceWidth > parentWidth) {
							surfaceWidth = parentWidth;
							surfaceHeight = (int) (surfaceWidth * previewRadio);
						}
					}
				}
			}
		}
	}

	/**
	 * 开启预览及对相机使用进行资源分配
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		// On the first creation mParams is still null, so startPreview does nothing and the
		// preview begins in surfaceChanged. After a destroy and re-create, the kept parameters let
		// it start here.
		openCamera();
	
		startPreview();
	}

	/**
	 * 预览界面改变时，初始化参数并重新预览
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Sizes are picked only on the first call, because initCameraParam skips all work once
		// mParams exists. Later surface sizes reuse that first choice.
		initCameraParam(width, height);
		mCamera.setDisplayOrientation(90);
		startPreview();
	}

	/**
	 * 关闭预览
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing the camera and nulling mCamera lets openCamera obtain the device again when
		// the surface returns. mParams is kept.
		stopCamera();
	}

	/**
	 * 切换摄像头
	 */
	private void switchCamera(int cameraPosition) {
		// Does nothing unless a camera is already open. mCameraPosition is static and so shared by
		// every instance. The loop assigns to mCamera the first camera facing front while the
		// position is 0, or facing back otherwise, recording 0 or 1 respectively.
		if (mCamera != null) {

			int cameraCount = 0;
			Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
			cameraCount = Camera.getNumberOfCameras(); // get cameras number
			for (int cameralndex = 0; cameralndex < cameraCount; cameralndex++) {
				Camera.getCameraInfo(cameralndex, cameraInfo); // get camerainfo
				if (mCameraPosition == 0) { // 现在是后置,变更为前置
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) { // 代表摄影头的方位，前置
						mCamera = Camera.open(cameralndex);// 打开当前选中的摄像头
						mCameraPosition = 0;
						break;
					}
				} else { // 现在是前置， 变更为后置
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {// 代表摄影头的方位，后置
						mCamera = Camera.open(cameralndex);// 打开当前选中的摄像头
						mCameraPosition = 1;
						break;
					}
				}
			}
		}
	}

	/**
	 * 打开相机
	 */
	public void openCamera() {
		// Opens only when no camera is held, so repeated calls keep the current instance.
		if (mCamera == null) {
			try {
				// If opening the default camera throws or returns null, it falls back to the
				// highest-index camera. A second failure propagates to the caller.
				mCamera = Camera.open();// 打开相机
				if (mCamera == null) {
					mCamera = Camera.open(Camera.getNumberOfCameras() - 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mCamera = Camera.open(Camera.getNumberOfCameras() - 1);
			}
		}
	}

	/**
	 * 初始化相机比例、方向，及闪光灯
	 */
	private void initCameraParam(int width, int height) {
		if (mCamera != null) {
			// 初始化相机
			if (mParams == null) {
				// The parameters are read and cached only once. Every setting below goes into this
				// object and takes effect when startPreview calls setParameters.
				mParams = mCamera.getParameters();
				mParams.setPictureFormat(DEFAULT_IMAGE_FORMAT);
				mParams.setJpegQuality(DEFAULT_IMAGE_QUALITY);
				// Rotation 90 marks the saved JPEG as rotated, while setDisplayOrientation below
				// rotates only the on-screen preview.
				mParams.setRotation(90);
				// 是否打开相机闪光灯
				if (mParams.getSupportedFlashModes() != null && mParams.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_AUTO)) {
					mParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				}

				// 设置摄像头的方向
				mCamera.setDisplayOrientation(90);// 设置相机正确的方向
				
				// 设置预览大小
				List<Camera.Size> psList = mParams.getSupportedPreviewSizes();
				previewSize = getOptimalPreviewSize(psList, width, height);
				mParams.setPreviewSize(previewSize.width, previewSize.height);
				// 设置图片大小
				List<Camera.Size> pictureList = mParams.getSupportedPictureSizes();
				// The picture size is chosen from the preview size: an exact match first,
				// otherwise the largest entry that fits inside it.
				pictureSize = getOpimalPictureSize(pictureList,previewSize);
				mParams.setPictureSize(pictureSize.width, pictureSize.height);
			}
		}
	}

	/**
	 * 启动预览
	 */
	private void startPreview() {
		if (null != mCamera) {
			if (null != mParams) {
				try {
					// Parameters are applied before the holder is attached and the preview
					// started, so the preview runs with the chosen sizes and flash mode. An
					// IOException from attaching the holder is only logged.
					mCamera.setParameters(mParams); // 将配置项设置生效
					mCamera.setPreviewDisplay(mHolder); // 通过SurfaceView显示取景画面
					mCamera.startPreview();
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
	}

	/**
	 * 关闭预览
	 */
	private void stopCamera() {
		if (mCamera != null) {
			// The preview is stopped before release, and mCamera is nulled so later calls see no
			// camera.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * 照相接口
	 * 
	 * @param jpegHandler
	 */
	public boolean capture(Camera.PictureCallback jpegHandler) {
		boolean hasCamera = false;
		if (null != mCamera) {
			try {
			  // Only the JPEG callback is supplied, so no shutter, raw or postview callback runs.
			  // The method returns true whenever a camera is held, even if takePicture threw, and
			  // false when none is open.
			  mCamera.takePicture(null, null, null, jpegHandler);
			} catch (Exception e) {
               e.printStackTrace();
			}
			hasCamera = true;
		}
      return hasCamera;
	}

	/*
	 * 获取相机设备的预览帧率范围
	 */
	private void getSupportedPreviewFpsRange(Camera.Parameters params) {
		List<int[]> list = params.getSupportedPreviewFpsRange();
		for (int i = 0; i < list.size(); i++) {
			int[] range = list.get(i);
			String str = "";
			for(int j = 0;j<range.length;j++){
				str += range[j] + ","; 
			}
		}
	}

	/*
	 * 选择与预览尺寸相同的图片尺寸，没有则取不超过预览尺寸的最大一项
	 */
 private Camera.Size getOpimalPictureSize(List<Camera.Size> pictureSizes, Camera.Size preSize){
	   // Example: preview 1280x720 with sizes 4000x3000, 1280x960 and 640x480. None matches
	   // exactly, 1280x960 is too tall (960 > 720), so 640x480 is returned. An empty list reaches
	   // pictureSizes.get(0) and throws IndexOutOfBoundsException.
	   Iterator<Camera.Size> iterator = pictureSizes.iterator();
	   while(iterator.hasNext()){
		   Camera.Size s = iterator.next();
		   if(s.width == preSize.width && s.height == preSize.height){
			   return s;
		   }
		   
	   }
	    // Otherwise it returns the largest entry (by area) that fits within the preview in both
	    // dimensions.
	    Camera.Size best = null;
	    for (Camera.Size s : pictureSizes) {
	    	if (s.width <= preSize.width && s.height <= preSize.height
	    			&& (best == null || s.width * s.height > best.width * best.height)) {
	    		best = s;
	    	}
	    }
	    if (best != null) {
	    	return best;
	    }
	    // If no entry fits, the first entry is returned.
	    return pictureSizes.get(0);
		   
	   
   }

	/*
	 * 选择宽高比接近目标且长边最接近目标的预览尺寸
	 */
	private Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		// Compares sizes regardless of orientation: each ratio is short side over long side, and
		// the key is the long side. Sizes within 0.05 of the target ratio compete on how close
		// their long side is to the key, and ties keep the earlier entry. Example for a 1080x1920
		// surface (0.5625, key 1920): 1920x1080 gives delta 0 and beats 1280x720 (delta 640),
		// while 640x480 (0.75) is skipped. The result is null only for a null or empty list.
		Camera.Size optimalSize = null;
		if(sizes == null) return null;
		double miniRatioDelta = Double.MAX_VALUE;
		double targetRatio;
		int key = 0;
		if(w < h){
			targetRatio = (double)w / h;
			key = h;
		}else{
			targetRatio = (double)h / w;
			key = w;
		}
		for (Camera.Size size : sizes) 
		{
			double ratio;
			int miniKey;
			if(size.width < size.height){
				ratio = (double)size.width / size.height;
				miniKey = size.height;
			}else{
				ratio = (double)size.height / size.width;
				miniKey = size.width;
			}
			
			if(Math.abs(ratio - targetRatio) > 0.05D)
			           continue;
			if(Math.abs(miniKey - key) < miniRatioDelta){
				optimalSize = size;
				miniRatioDelta = Math.abs(miniKey - key);
			}
				
		}
		// If no size is within the ratio tolerance, the ratio is ignored and closeness of the long
		// side alone decides.
		if (null == optimalSize) 
		{
			miniRatioDelta = Double.MAX_VALUE;
			for (Camera.Size size : sizes) 
			{
				int miniKey ;
				if(size.width < size.height){
					miniKey=size.height;
				}else{
					miniKey = size.width;
				}
				if (Math.abs(miniKey - key) < miniRatioDelta) 
				{
					optimalSize = size;
					miniRatioDelta = Math.abs(miniKey - key);
				}
			}
		}
		return optimalSize;
	}

	/**
	 * 设置相机闪光灯
	 * 
	 * @param state
	 */
	public void setCameraLight(STATE state) {
		// Requires an open camera and parameters already built by initCameraParam, which happens
		// in surfaceChanged. An unsupported mode leaves the settings untouched. A change goes into
		// the shared mParams, so a later startPreview keeps it.
		mCamera.setDisplayOrientation(90);// 设置摄像头的方向
		switch (state) {
		case ON:
			if (isFlashModeSupported(Camera.Parameters.FLASH_MODE_ON)) {
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
				mCamera.setParameters(mParams);
			}
			break;
		case OFF:
			if (isFlashModeSupported(Camera.Parameters.FLASH_MODE_OFF)) {
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				mCamera.setParameters(mParams);
			}
			break;
		case DEPENT:
			if (isFlashModeSupported(Camera.Parameters.FLASH_MODE_AUTO)) {
				mParams.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
				mCamera.setParameters(mParams);
			}
			break;
		default:
			break;
		}
	}

	private boolean isFlashModeSupported(String mode) {
		List<String> modes = mParams.getSupportedFlashModes();
		// A null mode list, as returned for a camera without flash, counts as unsupported.
		return modes != null && modes.contains(mode);
	}
}
