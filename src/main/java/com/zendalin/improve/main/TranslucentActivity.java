/*
 * Invisible helper activity that fetches one image from either the system gallery or the camera
 * and hands its path to a static callback. A caller registers the listener with
 * setOnCallBackListener, then starts this activity with EXTRA_REQUEST_CODE set to 6 (gallery, the
 * default) or 7 (camera). onCreate launches the chosen picker, onActivityResult turns the returned
 * image into a compressed file path and reports it, and the activity finishes after any result.
 */
package com.zendalin.improve.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.zendalin.globleData.GlobalData;
import com.zendalin.improve.intef.OnCallBackListener;
import com.zendalin.util.ImageUtil;
import com.zendalin.util.SDcardUtil;

import java.io.File;

// 透明Activity 处理获取系统相册 或 camera中照片
public class TranslucentActivity extends Activity {
    private int requestCode;
    private Uri origUri;			// camera照片返回的 uri

    /**
     * Static, so it stays registered across launches until replaced and is shared by every
     * instance.
     */
    private static OnCallBackListener onCallBackListener;

    public static final int REQUEST_CODE_GETIMAGE_SYSALBUM =6; 		// 选择系统相册
    public static final int REQUEST_CODE_GETIMAGE_SYSCREAM =7;  	// camera获取相片
    public static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";

    public static void setOnCallBackListener(OnCallBackListener listener) {
        onCallBackListener = listener;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation only the camera target uri is restored and nothing is launched,
        // otherwise a second picker or camera would open.
        if (savedInstanceState != null) {
            origUri = savedInstanceState.getParcelable("origUri");
            return;
        }

        Intent selectsIntent;
        requestCode = getIntent()
                .getIntExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_GETIMAGE_SYSALBUM);
        switch (requestCode) {
            // 选择系统相册
            case REQUEST_CODE_GETIMAGE_SYSALBUM:
                selectsIntent = new Intent(Intent.ACTION_PICK);
                selectsIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(Intent.createChooser(selectsIntent, "选择图片"),
                        REQUEST_CODE_GETIMAGE_SYSALBUM);
                break;
            // 照相获取
            case REQUEST_CODE_GETIMAGE_SYSCREAM:  	// 调用系统相机拍照
                // The camera writes straight into a new timestamp-named jpg under the temp image
                // path; origUri keeps that location because the camera result is read from origUri
                // rather than from the returned intent.
                File file = SDcardUtil.createFile(GlobalData.tempImagePaht,
                        System.currentTimeMillis() + ".jpg");
                selectsIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                origUri = Uri.fromFile(file);
                selectsIntent.putExtra(MediaStore.EXTRA_OUTPUT, origUri);
                startActivityForResult(selectsIntent, REQUEST_CODE_GETIMAGE_SYSCREAM);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("origUri", origUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed results skip the callback and only close the activity.
        if (resultCode == Activity.RESULT_OK) {
            String imagePath = null;
            switch (requestCode) {
                case REQUEST_CODE_GETIMAGE_SYSALBUM:
                    // 选择系统相册的select
                    imagePath = ImageUtil.getImagePath(data.getData(), this);
                    imagePath = ImageUtil.compressImage(this, imagePath, false);
                    break;

                case REQUEST_CODE_GETIMAGE_SYSCREAM:
                    // 用户点击了从照相机获取
                    imagePath = ImageUtil.getImagePath(origUri, this);
                    imagePath = ImageUtil.compressImage(this, imagePath, true);
                    break;
            }
            if (onCallBackListener != null) {
                onCallBackListener.onCallBackData(imagePath);
            }
        }
        finish();

    }

    /**
     * Closes the activity whenever it comes back after being stopped, so it does not remain on
     * screen once the picker or camera is left.
     */
    @Override protected void onRestart() {
        super.onRestart();
        finish();
    }
}
