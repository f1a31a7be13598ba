/*
 * Gives one shared entry point for terminal operations, backed either by a bound remote service
 * or, when useAidl is false, by the local DeviceManager. bindService starts and binds the service;
 * the connection callback then fills blueService, and every remote call first checks it through
 * check(). Remote failures are printed and turned into false, so callers only see a boolean.
 * Opening a device while a transaction is still marked in progress flags that a sync is needed
 * before new trades.
 */
package com.landicorp.android.mispos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.landicorp.android.baseActivity.MisposApplication;
import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposAppPara;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

public class AIDLUtils {
	private static AIDLUtils instance = null;

	/**
	 * Lazily creates the single instance on first call.
	 */
	public static AIDLUtils getInstance() {
		if (instance == null) {
			instance = new AIDLUtils();
		}
		return instance;
	}

	/**
	 * Chooses the path for every method: true uses the remote service, false calls DeviceManager
	 * directly.
	 */
	public boolean useAidl = true;
	/**
	 * Set on every sendData call, before it is known whether the data could be sent.
	 */
	public byte[] lastSendData;

	/**
	 * Null until the service connects and again after it disconnects; check() tests this field.
	 */
	public ServiceAPI blueService;
	public boolean hasBind = false;

	public void bindService(Context context) {
		if (useAidl == true) { // 调用aidl模式
			// Skips a second bind while already bound and connected; if bound but not yet
			// connected, it starts and binds again.
			if (hasBind && blueService != null) {
				return;
			}
			hasBind = true;
			Intent intent = new Intent(context, AIDLService.class);
			intent.setAction("android_service_aidl_server");
			// Starting as well as binding keeps the service running after unbindService.
			context.startService(intent); // 启动服务
			context.bindService(intent, conn, Context.BIND_AUTO_CREATE); // 绑定服务
		}
	}

	public void unbindService(Context context) {
		if (useAidl == true) {
			if (hasBind == false)
				return;
			hasBind = false;
			context.unbindService(conn);
		}
	}

	public ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			blueService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			blueService = ServiceAPI.Stub.asInterface(service);
		}
	};

	public void searchDevices(CommunicationManagerBase.DeviceSearchListener dsl, boolean detectAudioDevice, boolean detectBluetoothDevice, long timeout, Context activity) {
		if (useAidl == false) {
			DeviceManager.getInstance().searchDevices(dsl, detectAudioDevice, detectBluetoothDevice, timeout, activity);
			return;
		}

		// In service mode the search still runs locally through CommunicationManagerBase but only
		// once the service is connected.
		if (check()) {
			CommunicationManagerBase.searchDevices(dsl, detectAudioDevice, detectBluetoothDevice, timeout, activity);
		}
	}

	public void stopSearching() {
		if (useAidl == false) {
			DeviceManager.getInstance().stopSearching();
			return;
		}

		if (check()) {
			CommunicationManagerBase.stopSearchDevices();
		}
	}

	public void updateFirmware(String filePath, DownloadCallback cb) {
		if (useAidl == false) {
			DeviceManager.getInstance().updateFirmware(filePath, cb);
			return;
		}
		if (check()) {
			// Firmware download always goes over the Bluetooth channel, using the application
			// context.
			CommunicationManagerBase mbBase = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, MisposApplication.getInstance().appContext);
			mbBase.downLoad(filePath, cb);
		}
	}

	public boolean openDevice(DeviceInfo deviceInfo) {
		if (useAidl == false) {
			return DeviceManager.getInstance().openDevice(deviceInfo == null ? "" : deviceInfo.getIdentifier());
		}
		if (!check())
			return false;

		boolean opened = false;

		try {
			opened = blueService.openDevice(deviceInfo == null ? "" : deviceInfo.getIdentifier());
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// A transaction saved as in progress means the previous session did not finish, so new
		// trades are blocked until a sync clears synTransing.
		if (opened && MisposAppPara.getInstance().getTransing()) {
			MisposAppPara.getInstance().needSynTransing = true;
			MisposAppPara.getInstance().synTransing = false;
		}

		return opened;
	}

	public void closeDevice() {
		if (useAidl == false) {
			DeviceManager.getInstance().closeDevice();
			return;
		}
		if (!check())
			return;

		try {
			blueService.closeDevice();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public void breakOpenProcess() {
		if (useAidl == false) {
			DeviceManager.getInstance().breakOpenProcess();
			return;
		}
		if (!check())
			return;

		try {
			blueService.breakOpenProcess();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	public boolean cancelExchange() {
		if (useAidl == false) {
			return DeviceManager.getInstance().cancelExchange();
		}
		if (!check())
			return false;

		boolean cancelled = false;
		try {
			cancelled = blueService.cancelExchange();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return cancelled;
	}

	public boolean sendData(byte[] temp, int timeout) {

		lastSendData = temp;

		if (useAidl == false) {
			return DeviceManager.getInstance().sendData(temp, timeout);
		}
		if (!check())
			return false;

		boolean sent = false;
		try {
			// Returns false both when the service reports failure and when the remote call throws.
			sent = blueService.sendData(temp, timeout);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		return sent;
	}

	public boolean printSlip(String devAddr, byte[] message) {
		if (useAidl == false) {
			return DeviceManager.getInstance().printSlip(devAddr, message);
		}
		if (!check())
			return false;
		boolean printed = false;
		try {
			printed = blueService.printSlip(devAddr, message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return printed;

	}

	public boolean hasConnect() {
		if(useAidl == false){
			return DeviceManager.getInstance().hasConnect();
		}
		if (!check())
			return false;
		boolean connected= false;
		try {
			// A null blueService counts as not connected, so startTrans refuses to trade before
			// binding completes.
			connected = blueService.hasConnect();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return connected;
	}

	/**
	 * Returns false and logs when the service is not yet connected; callers then return their
	 * default value.
	 */
	boolean check() {
		if (blueService == null) {
			DebugHelper.fwh("蓝牙服务未启动！");
			return false;
		}
		return true;
	}
}
