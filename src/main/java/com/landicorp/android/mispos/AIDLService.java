/*
 * A bound Android service that hands clients a ServiceAPI binder for driving one card-reader
 * connection, over Bluetooth or the audio jack. openDevice must succeed before sendData or
 * cancelExchange can do anything. Once a device is open, further opens return false until
 * closeDevice clears mDeviceInfo. Every event from the communication manager passes through cbImp
 * and goes out to listeners as a broadcast. Unplugging the headset, unbinding or destroying the
 * service closes the device.
 */
package com.landicorp.android.mispos;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposAppPara;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.api.HeadsetPlugReceiver;

import java.util.ArrayList;
import java.util.List;

public class AIDLService extends Service implements HeadsetPlugReceiver.OnHeadsetDetechedChangeListener {

	private String logTag = "AIDLService";

	private boolean isAudioIn = false;
	
	/**
	 * Set on each open attempt made while no device is open, even a failed one, and kept after
	 * closeDevice.
	 */
	private CommunicationManagerBase mCommunicateManager;
	/**
	 * A non-null value marks an open connection and blocks openDevice from reopening.
	 */
	private DeviceInfo mDeviceInfo;

	/**
	 * This single callback is given to both openDevice and exchangeData, so all device events end
	 * up broadcast.
	 */
	private CommunicationCallBackImp cbImp = new CommunicationCallBackImp();

	private final ServiceAPI.Stub cBinder = new ServiceAPI.Stub() {

		@Override
		public boolean openDevice(String identifier)
				throws RemoteException {
			DebugHelper.d(logTag, "openDevice");
			boolean isSuccess = false;
			DeviceInfo devInfo = new DeviceInfo();
			// A null or empty identifier selects the audio jack; anything else is taken as a
			// Bluetooth identifier.
			if(identifier!=null&&identifier.length()>0)
			{
				devInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
				devInfo.setIdentifier(identifier);
			}
			else
			{
				devInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
				devInfo.setIdentifier(null);
			}

			// If a device is already open, the call returns false without touching the current
			// connection.
			if (mDeviceInfo == null) {

				mCommunicateManager = CommunicationManagerBase.getInstance(devInfo.getDevChannel(), getApplicationContext());

				// A return of 0 from openDevice means success.
				if ( mCommunicateManager != null &&
					 mCommunicateManager.openDevice(
							devInfo.getIdentifier(), cbImp) == 0)
				{
					isSuccess = true;
					mDeviceInfo = devInfo;
					sendConnectStateBroadcast(true);
				}
				else
				{
					mDeviceInfo = null;
				}
			}
			return isSuccess;
		}

		@Override
		public void closeDevice() throws RemoteException {
			DebugHelper.d(logTag, "closeDevice");
			if (mCommunicateManager != null) {
				mCommunicateManager.closeResource();
				mDeviceInfo = null;
			}
			// Clients are told the device is disconnected even when nothing was open.
			sendConnectStateBroadcast(false);
		}

		@Override
		public boolean sendData(byte[] temp, int timeout)
				throws RemoteException {
			DebugHelper.d(logTag, "sendData");
			boolean isSuccess = false;
			if (mCommunicateManager != null) {
				
				List<Byte> send = new ArrayList<Byte>();
				// A null temp throws NullPointerException here.
				for(int i = 0 ; i < temp.length ; i++)
				{
					send.add(temp[i]);
				}
				
				// The timeout is given in seconds and converted to milliseconds, so 5 becomes
				// 5000. Replies reach the client through cbImp broadcasts, not through this return
				// value.
				int res = mCommunicateManager.exchangeData(
						send, timeout * 1000, cbImp);
				if (res == 0)
					isSuccess = true;
			}
			return isSuccess;
		}

		@Override
		public boolean printSlip(String identifier, byte[] message)
				throws RemoteException {
			DebugHelper.d(logTag, "printSlip");
			// Fetches a Bluetooth manager by itself, independent of mDeviceInfo and
			// mCommunicateManager.
			return CommunicationManagerBase
					.getInstance(
							CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH,
							getApplicationContext()).printer(identifier, message) == 0;
		}

		@Override
		public boolean hasConnect() throws RemoteException {
			boolean flag=false;
			if(mCommunicateManager!=null)
				flag = mCommunicateManager.isConnected();
			DebugHelper.d(logTag, "hasConnect = " + flag);
			return flag;
		}

		@Override
		public void breakOpenProcess() throws RemoteException {
			if(mCommunicateManager!=null){
				mCommunicateManager.breakOpenProcess();
			}
		}

		@Override
		public boolean cancelExchange()  throws RemoteException{
			boolean result = false;
			if (mCommunicateManager != null) {
				result = mCommunicateManager.cancelExchange() == 0;
			}
			return result;
		}
	};

	@Override
	public void onCreate() {
		DebugHelper.d(logTag, "onCreate");

	  	// Listening for headset-plug broadcasts lets an unplug close an audio-jack connection.
	  	HeadsetPlugReceiver mHeadsetPlugReceiver = HeadsetPlugReceiver.getInstance();
	  	mHeadsetPlugReceiver.setListener(this);
	  	getApplicationContext().registerReceiver(mHeadsetPlugReceiver, new IntentFilter(AudioManager.ACTION_HEADSET_PLUG), null, null); 
	  
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getApplicationContext().unregisterReceiver(HeadsetPlugReceiver.getInstance());
		try {
			cBinder.closeDevice();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return cBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		try {
			cBinder.closeDevice();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		// Returning false means onRebind will not be called for later binds.
		return false;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
     {
          // START_STICKY asks the system to restart the service if it is killed.
          return START_STICKY;
     }

	@Override
	public void onHeadsetDetechedChanged(boolean flag) {
		if(flag)
		{
			DebugHelper.d(logTag, "检测到音频设备插入");
			isAudioIn = true;
		}
		else
		{
			DebugHelper.d(logTag, "检测到音频设备拔出");
			isAudioIn = false;
			// Bluetooth connections are left open when the headset is unplugged.
			if (mDeviceInfo != null && mDeviceInfo.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
				try {
					cBinder.closeDevice();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				mDeviceInfo = null;
			}
		}
	}
	

	
	/**
	 * Receivers read the "type" extra to learn the event name, then read the bytes stored under
	 * that same name.
	 */
	void SendBroadcast(String broadcastName, byte[] bts)
	{
		DebugHelper.d(logTag, MisposAppPara.getInstance().getBroadcastActionName() + ":SendBroadcast");
		Intent intent = new Intent();
		intent.setAction(MisposAppPara.getInstance().getBroadcastActionName());
		intent.putExtra("type", broadcastName);
		intent.putExtra(broadcastName, bts);
		getApplicationContext().sendBroadcast(intent);
	}
	
	/**
	 * For "onError" the extras are "onErrorint" holding the code and "onErrorString" holding the
	 * message.
	 */
	void SendBroadcast(String broadcastName, int code, String msg)
	{
		DebugHelper.d(logTag, MisposAppPara.getInstance().getBroadcastActionName() + ":SendBroadcast");
		Intent intent = new Intent();
		intent.setAction(MisposAppPara.getInstance().getBroadcastActionName());
		intent.putExtra("type", broadcastName);
		intent.putExtra(broadcastName+"int", code);
		intent.putExtra(broadcastName+"String", msg);
		getApplicationContext().sendBroadcast(intent);
	}
	
	void sendConnectStateBroadcast(boolean flag)
	{
		DebugHelper.d(logTag, MisposAppPara.getInstance().getBroadcastActionName() + ":SendBroadcast");
		Intent intent = new Intent();
		// Uses a fixed action, unlike the other broadcasts, which use the configurable action
		// name.
		intent.setAction("com.landicorp.android.ConnectState");
		intent.putExtra("connected", flag);
		getApplicationContext().sendBroadcast(intent);
	}

	class CommunicationCallBackImp implements CommunicationCallBack {

		@Override
		public void onError(int errorCode, String errorMsg) {
			DebugHelper.d(logTag, "onError  " + errorCode + "  " + errorMsg);
			// Error codes 12 and 13 leave the device open, yet listeners still receive a
			// disconnected broadcast below.
			if (errorCode != 12 && errorCode != 13) {
				try {
					cBinder.closeDevice();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			SendBroadcast("onError", errorCode, errorMsg);
			sendConnectStateBroadcast(false);
		}

		@Override
		public void onProgress(byte[] progress) {
			DebugHelper.d(logTag, "onProgress");
			SendBroadcast("onProgress", progress);
		}

		@Override
		public void onReceive(byte[] recMsg) {
			DebugHelper.d(logTag, "onReceive");
			SendBroadcast("onReceive", recMsg);
		}

		@Override
		public void onSendOK() {
			DebugHelper.d(logTag, "onSendOK");
			// With null bytes the broadcast carries only the event type.
			SendBroadcast("onSendOK", null);			
		}

		@Override
		public void onTimeout() {
			DebugHelper.d(logTag, "onTimeout");
			SendBroadcast("onTimeout", null);			
		}

	}

}
