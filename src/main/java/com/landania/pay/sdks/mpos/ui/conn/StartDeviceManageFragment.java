/*
 * Shows whether a card reader is connected, with its Bluetooth name and an ID read from the
 * device, and lets the user connect or switch. queryDevice checks the connection. When connected,
 * it builds a helper from the stored model and requests terminal parameters; their "pinpadSerial"
 * fills the ID view through mposTransListener. The button opens MposConnFragment with request code
 * 1, and queryDevice runs again when that returns. onDestroy reports the final state to the device
 * callback.
 */
package com.landania.pay.sdks.mpos.ui.conn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.mpos.base.MposHelper;
import com.landania.pay.sdks.mpos.base.MposHelperFactory;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.mpos.base.MposTransListener;
import com.landania.pay.sdks.mpos.base.TransferStation;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.LoadingDialog;

import java.util.HashMap;

/**
 * @ClassName: StartDeviceManageFragment
 * @Description: 设备管理：显示蓝牙连接状态和设备ID，可连接或切换设备
 */
public class StartDeviceManageFragment extends Fragment {
	private TextView tvConnectInfo;
	private TextView tvName;
	private TextView tvId;
	private Button btnSetting;
	private Activity mActivity;// 上下文环境对象
	private MposConnectHelper mposConnectHelper;
	private boolean connectFlag;// 连接状态
	private String deviceName;
	/**
	 * Set from a GETTERMPARA result and cleared to "" on a switch. It stays null if never read,
	 * and then appears as "null" in the callback string.
	 */
	protected String pinpadSerial;
	private int errorCode;
	private String errorMessage;
	private MposHelper mposHelper = null;
	
	/** 设备事件监听 */
	private MposTransListener mposTransListener  = new MposTransListener() {
		// Both callbacks close the loading dialog shown by queryDevice. runOnUiThread keeps view
		// updates on the main thread whichever thread delivers the result.
		@Override
		public void onTransFailed(int transCode, int errorCode, String errorInfo) {
			
			LoadingDialog.closeDialog(mActivity);
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					tvId.setText("获取设备ID失败");
				}
			});
			super.onTransFailed(transCode, errorCode, errorInfo);
		}

		@Override
		public void onTransSucceed(int transCode, final HashMap<String, String> transMap) {
			
			LoadingDialog.closeDialog(mActivity);
			// Only a GETTERMPARA result updates the ID; other transaction codes just close the
			// dialog.
			if(transCode == MposTransData.GETTERMPARA){
				pinpadSerial = transMap.get("pinpadSerial");
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						tvId.setText("设备ID：" + pinpadSerial);
					}
				});
			}
			super.onTransSucceed(transCode, transMap);
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		View rootView = inflater.inflate(getResources().getIdentifier("cmbc_start_device_manage_fragment","layout", mActivity.getPackageName()), null);
		tvConnectInfo = (TextView) rootView.findViewById(getResources().getIdentifier("tv_connect_info", "id", mActivity.getPackageName()));
		tvName = (TextView) rootView.findViewById(getResources().getIdentifier("tv_name", "id", mActivity.getPackageName()));
		tvId = (TextView) rootView.findViewById(getResources().getIdentifier("tv_id", "id", mActivity.getPackageName()));
		btnSetting = (Button) rootView.findViewById(getResources().getIdentifier("btn_setting", "id", mActivity.getPackageName()));
		mposConnectHelper = new MposConnectHelper();
		// 查询蓝牙连接状态
		queryDevice();
		btnSetting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				clickBtn();
			}
		});
		return rootView;
	}

	/**
	 * 已连接时先关闭当前设备再重新连接，否则直接连接
	 */
	protected void clickBtn() {
		// When switching, the current device is closed on a background thread while a loading
		// dialog shows. The state is reset so that onDestroy reports code 0 unless queryDevice
		// later finds a new connection.
		if(connectFlag){
			LoadingDialog.createLoadingDialog(mActivity, "正在切换设备，请稍等...");
			new Thread(new Runnable() {

				@Override
				public void run() {
					mposConnectHelper.closeDevice(deviceName);
					errorCode = 0;
					errorMessage = "未连接设备";
					deviceName = "";
					pinpadSerial = "";
					connect();
				}
			}).start();
		}else{
			connect();
		}
	}

	/**
	 * 打开蓝牙连接页面
	 */
	private void connect() {
		Intent intent = new Intent(getActivity(), SDKMainLayoutActivity.class);
		intent.putExtra("fragmentBody", MposConnFragment.class.getName());
		intent.putExtra("hideWindowTitle",true);
		intent.putExtra("hideBottom",true);
		startActivityForResult(intent, 1);
		// connectFlag is still true on the switch path, because only queryDevice changes it, so
		// the dialog opened in clickBtn is closed here.
		if(connectFlag){
			LoadingDialog.closeDialog(mActivity);
		}
	}

	/**
	 * 查询蓝牙设备连接状态
	 */
	private void queryDevice() {
		// The name and model come from TransferStation. The loading dialog stays open until
		// mposTransListener gets a result for getTermPara.
		if(mposConnectHelper.isConnected()){
			tvName.setVisibility(View.VISIBLE);
			tvId.setVisibility(View.VISIBLE);
			deviceName = TransferStation.getDeviceName(mActivity);
			tvConnectInfo.setText("当前已连接");
			btnSetting.setText("切换设备");
			tvName.setText("蓝牙名：" + deviceName);
			connectFlag = true;
			LoadingDialog.createLoadingDialog(mActivity, "正在获取设备序列号，请稍等...");
			String  mposModel = TransferStation.getMposModel(mActivity);
			deviceName = TransferStation.getDeviceName(mActivity);
			mposHelper = MposHelperFactory
					.getMposHelperInstance(mposModel);
			mposHelper.setTransListener(mposTransListener);
			// 初始化设备
			mposHelper.initDevice(mActivity, "");
			mposHelper.getTermPara();
		}else{
			tvName.setVisibility(View.GONE);
			tvId.setVisibility(View.GONE);
			tvConnectInfo.setText("当前未连接");
			connectFlag = false;
			btnSetting.setText("请连接");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The state is queried again for every result code, because the connection may have
		// changed whether or not the user cancelled.
		if(requestCode == 1){
			queryDevice();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A non-empty deviceName gives code 1, otherwise code 0. The extra string has the form
		// "bluetoothName:<name>&deviceId:<id>".
		if(CommonUtils.isEmpty(deviceName)){
			errorCode = 0;
			errorMessage = "未连接设备";
		}else{
			errorCode = 1;
			errorMessage = "已连接设备";
		}
		BusinessData.getInstance().getDevciceCallback().onResult(errorCode, errorMessage, "bluetoothName:"+deviceName+"&deviceId:"+pinpadSerial);
	}

}
