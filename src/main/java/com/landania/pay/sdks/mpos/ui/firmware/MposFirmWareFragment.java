/*
 * Checks a connected card terminal's firmware and either updates it from a bundled asset or goes
 * on to fetch terminal parameters. checkFirmware starts the chain by asking the device helper for
 * its version. The helper answers through mposTransListener, whose callbacks post codes to
 * handler, and each handler case either starts the next step or ends with an activity result and a
 * dialog or finish. The update path copies the asset into internal storage with copyBigDataToSD
 * and then calls updateFirmware on the same helper. The failure paths write transFailedMessage
 * just before posting a code, and the handler reads it to fill the dialog.
 */
package com.landania.pay.sdks.mpos.ui.firmware;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.mpos.base.MposHelper;
import com.landania.pay.sdks.mpos.base.MposHelperFactory;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.mpos.base.MposTransListener;
import com.landania.pay.sdks.mpos.base.TransferStation;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pay.sdks.utils.StreamUtils;
import com.landania.pay.sdks.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class MposFirmWareFragment extends Fragment {
	private Activity mActivity;
	private View rootView;
	private MposHelper mposHelper = null;
	private MposConnectHelper mposConnectHelper;
	/**
	 * Text for the failure dialog, overwritten by each failure path before it posts its code.
	 */
	private String transFailedMessage = "";
	private static final int GET_POS_VERSION_SUCCEED = 0;
	private static final int FIRM_UPDATE_SUCCESS = 6;
	private static final int FIRM_UPDATE_FAIL = 7;
	private static final int FIRMWARE_VERSION_FAIL = 8;
	private static final int GETTERMPARA_SUCCESS = 9;
	private static final int GETTERMPARA_FAIL = 10;

	/**
	 * Callbacks arrive here as what-codes; the no-argument Handler binds to the looper of the
	 * thread that creates the fragment, so dialogs and finish() run there. Result codes given to
	 * the activity: 1 after a successful update, 2 when the version cannot be read, 3 when the
	 * update fails, 0 once terminal parameters are fetched.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_POS_VERSION_SUCCEED:
				checkFirmwareVersion();
				break;
			case FIRM_UPDATE_SUCCESS:
				mActivity.setResult(1);
				CustomDialog.createDialog(mActivity, "固件更新成功，请重新连接！", true);
				break;
			case FIRMWARE_VERSION_FAIL:
				mActivity.setResult(2);
				CustomDialog.createDialog(mActivity, transFailedMessage, true);
				break;
			case FIRM_UPDATE_FAIL:
				mActivity.setResult(3);
				CustomDialog.createDialog(mActivity, transFailedMessage, true);
				break;
			case GETTERMPARA_SUCCESS:
				mActivity.setResult(0);
				getActivity().finish();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		rootView = inflater.inflate(getResources().getIdentifier(
				"cmbc_firmware_fragment", "layout",
				mActivity.getPackageName()), container, false);

		checkFirmware();

		return rootView;
	}

	/**
	 * Runs once from onCreateView; when isConnected reports false no request is sent and no result
	 * is set.
	 */
	public void checkFirmware() {
		// 获取连接设备
		mposConnectHelper = new MposConnectHelper();
		// 若已连接到设备，获取设备固件版本
		if (mposConnectHelper.isConnected()) {
			String modelName = TransferStation.getMposModel(mActivity);
			mposHelper = MposHelperFactory.getMposHelperInstance(modelName);
			// The listener must be set before initDevice and getVersion so that the version reply
			// reaches it.
			mposHelper.setTransListener(mposTransListener);
			mposHelper.initDevice(mActivity, "");
			mposHelper.getVersion();

		}
	}

	void checkFirmwareVersion() {
		// 比较固件版本，有新版本时更新固件，否则获取终端参数
		String pos_version_old = TransferStation.getPosVersion(mActivity);

		// The stored value was written by the FIRMWARE_VERSION callback just before this message
		// was posted; the value it is compared with comes from getCurrentPosVersion on the helper.
		String pos_version_new = mposHelper.getCurrentPosVersion();

		// Only the characters from index 8 onward are parsed as an int, e.g. tails "105" and "106"
		// give 105 and 106, so the update runs; a string shorter than 8 characters or with a
		// non-numeric tail throws here.
		int date_pos_version_old = Integer.parseInt(pos_version_old.substring(8,
				pos_version_old.length()));
		int date_pos_version_new = Integer.parseInt(pos_version_new.substring(8,
				pos_version_new.length()));
		// Equal or lower values skip the update and go straight to getTermPara.
		if (date_pos_version_new > date_pos_version_old) {
			ToastUtils.show(mActivity,
					mActivity.getString(
							getResources().getIdentifier("cmbc_sdk_gjgx_doing_infor", "string",
									mActivity.getPackageName())));
			// 准备固件更新文件
			File file = new File(mActivity.getFilesDir(),
					File.separator + mposHelper.getPosFirmName());
			// 如果文件不存在，创建文件
			if (!file.exists()) {
				// A failure here is only printed; the copy below still runs and FileOutputStream
				// reports its own error.
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// 复制固件更新文件到应用私有目录
			try {
				// copyBigDataToSD handles its own IOException and also starts the update, so this
				// catch only prints other exceptions.
				copyBigDataToSD(file.getAbsolutePath());
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			mposHelper.getTermPara();
		}
	}

	// 将assets中的固件文件复制到应用私有目录后更新固件
	private void copyBigDataToSD(String posFileName) {
		InputStream myInput = null;
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(posFileName);
			String posFirmName = mposHelper.getPosFirmName();
			// The asset and the target file share the name from getPosFirmName.
			myInput = getActivity().getAssets().open(posFirmName);
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			// The loading dialog opens only after the first read succeeds; the listener closes it
			// when the update reports back, or the catch below closes it.
			LoadingDialog.createLoadingDialog(mActivity,
					"正在进行固件升级，请不要退出...");
			// read returns -1 at end of stream, which ends the loop.
			while (length > 0) {
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}

			myOutput.flush();

		} catch (IOException e) {
			e.printStackTrace();
			LoadingDialog.closeDialog(mActivity);
			transFailedMessage = "固件更新失败";
			handler.sendEmptyMessage(FIRM_UPDATE_FAIL);
			return;
		} finally {
			StreamUtils.salfCloseInputStream(myInput);
			StreamUtils.salfCloseOutputStream(myOutput);
		}

		// Reached only after a full copy and flush; the device's outcome comes back as
		// FIRMWARE_UPDATE.
		mposHelper.updateFirmware(posFileName);
	}

	private MposTransListener mposTransListener = new MposTransListener() {

		@Override
		public void onTransSucceed(int transCode, HashMap<String, String> params) {
			LoadingDialog.closeDialog(mActivity);
			switch (transCode) {
			case MposTransData.FIRMWARE_VERSION: // 获取固件版本
				// Saved first so that checkFirmwareVersion reads it as the old value.
				String pos_version = params.get("terminalVersion");
				TransferStation.setPosVersion(mActivity, pos_version);
				Message msg = new Message();
				msg.what = GET_POS_VERSION_SUCCEED;
				msg.obj = pos_version;
				handler.sendMessage(msg);
				break;

			case MposTransData.FIRMWARE_UPDATE: // 更新固件
				handler.sendEmptyMessage(FIRM_UPDATE_SUCCESS);
				break;
			case MposTransData.GETTERMPARA: // 获取终端参数
				handler.sendEmptyMessage(GETTERMPARA_SUCCESS);
				break;
			}
		}

		@Override
		public void onTransFailed(int transCode, int errorCode, String message) {
			LoadingDialog.closeDialog(mActivity);
			// Default text; FIRMWARE_VERSION and FIRMWARE_UPDATE overwrite it below, and other
			// codes post nothing, so for them only the loading dialog closes.
			if (message == null || message.equals("")) {
				transFailedMessage = "交易失败";
			} else {
				transFailedMessage = message;
			}

			switch (transCode) {
			case MposTransData.FIRMWARE_VERSION: // 获取固件版本
				transFailedMessage = "固件版本获取失败";
				handler.sendEmptyMessage(FIRMWARE_VERSION_FAIL);
				break;
			case MposTransData.FIRMWARE_UPDATE: // 更新固件
				transFailedMessage = "固件更新失败";
				handler.sendEmptyMessage(FIRM_UPDATE_FAIL);
				break;
			}
		}

		// Progress reports are ignored.
		@Override
		public void onProgress(int transCode, int progressCode, String message) {
		}

	};

}
