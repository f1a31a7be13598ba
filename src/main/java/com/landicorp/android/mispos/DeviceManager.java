/*
 * Keeps one process-wide connection to a card terminal, over Bluetooth or the audio jack, through
 * a CommunicationManagerBase obtained for the chosen channel; the connection is opened, used for
 * data exchange and closed from here. mDeviceInfo doubles as the connected flag: openDevice
 * proceeds only while it is null, so a connection must be closed before another open can succeed.
 * Device events arrive on the shared CommunicationCallBackImp and are passed on to
 * AIDLServiceReciver. Each successful open and each close sends a connect-state broadcast. A
 * headset-plug listener registered in the constructor tracks audio insertion and closes an
 * audio-jack connection when the plug is pulled.
 */
package com.landicorp.android.mispos;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.landicorp.android.baseActivity.MisposApplication;
import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposAppPara;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.api.CommunicationCallBack;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.api.HeadsetPlugReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责管理连接控制连接，发送，断开
 *
 */
public class DeviceManager  implements HeadsetPlugReceiver.OnHeadsetDetechedChangeListener {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static DeviceManager instance;
	String logTag	=	"DeviceManager";

	/**
	 * Set by the headset-plug listener, true after an insertion event and false after a removal;
	 * openDevice does not read it.
	 */
	public boolean isAudioIn = false;
	/**
	 * Set only after a successful open, and cleared by closeDevice or by an audio unplug.
	 */
	public DeviceInfo mDeviceInfo;/// 如果mDeviceInfo不为空则表示设备已经连接
	
	/**
	 * Replaced on each open that starts from the disconnected state; printSlip and updateFirmware
	 * fetch their own Bluetooth instance and leave this field alone.
	 */
	private CommunicationManagerBase mCommunicateManager;
	/**
	 * One callback object is passed to both openDevice and exchangeData, so connection events and
	 * exchange events share a single handler.
	 */
	private CommunicationCallBackImp cbImp = new CommunicationCallBackImp();
    Context context ;
    DeviceManager(){
    	// Reads appContext, so MisposApplication must be initialised before the first getInstance
    	// call.
    	context = MisposApplication.getInstance().appContext;
    	HeadsetPlugReceiver mHeadsetPlugReceiver = HeadsetPlugReceiver.getInstance();
    	mHeadsetPlugReceiver.setListener(this);
    	// Registering here means plug events reach onHeadsetDetechedChanged from the moment the
    	// singleton exists.
    	context.registerReceiver(mHeadsetPlugReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG), null, null);
    }
	public static DeviceManager getInstance(){
		if (instance == null){
			instance = new DeviceManager();
		}
		return instance;
	}
/////////////////////
//	DeviceManager接口
/////////////////////

	/**
	 * 连接设备，mac不为空时走蓝牙连接，否则走音频连接。
	 * <p>该API不会判断连接设备是否为有效设备。
	 * @param mac 蓝牙设备地址。
	 * @return 成功与否。
	 *
	*/
	public boolean openDevice(String mac){
		DebugHelper.d(logTag,"openDevice");
		DeviceInfo devInfo	=	new DeviceInfo();
		// Null and empty strings both select the audio jack with a null identifier; any non-empty
		// string is used as the Bluetooth identifier.
		if (mac!=null&& mac.length()>0){
			devInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
			devInfo.setIdentifier(mac);
		}else{
			devInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
			devInfo.setIdentifier(null);
		}
		// When a device is already recorded as open, the call returns false without touching the
		// current connection.
		if (null == mDeviceInfo) {
			mCommunicateManager = CommunicationManagerBase.getInstance(devInfo.getDevChannel(), context);
			/* 如果没有获得实例或打开失败则直接返回 */
			if (null == mCommunicateManager || mCommunicateManager.openDevice
					(devInfo.getIdentifier(), cbImp) != 0) {
				// A missing manager or any non-zero open result counts as failure and leaves the
				// state disconnected.
				mDeviceInfo = null;
				return false;
			} else {
				mDeviceInfo = devInfo;
				// Only a successful open broadcasts connected=true; a failed open sends nothing.
				sendConnectStateBroadcast(true);
				return true;
			}
		}
		return false;
	}
	/**
	 * 关闭设备。
	*/
	public void closeDevice(){
		DebugHelper.d(logTag,"closeDevice");
		// With no manager nothing is closed, but the disconnected broadcast below is still sent.
		if (mCommunicateManager != null){
			mCommunicateManager.closeResource();
			mDeviceInfo = null;
		}
		sendConnectStateBroadcast(false);
	}
	/**
	 *发送数据到设备端。
	 *@param temp 要发送的数据。
	 *@param timeout 超时时间（秒）。
	 *@return 发送操作是否成功。
	*/
	public boolean sendData(byte[] temp,int timeout){
		DebugHelper.d(logTag,"sendData");
		if (mCommunicateManager !=null){
			List<Byte> send = new ArrayList<Byte> ();
			for (int i = 0; i<temp.length;i++ ){
				// exchangeData takes a List<Byte>, so each byte is boxed in its original order.
				send.add(temp[i]);
			}
			// The timeout arrives in seconds and is passed on in milliseconds, so 5 becomes 5000.
			// Only a zero return counts as success, and replies come back through cbImp.
			int result = mCommunicateManager.exchangeData( send, timeout*1000,cbImp);
			return result == 0;
		}
		return false;
	}

/////////////////////
//	打印机相关功能
/////////////////////
	/**
	 * 打印小票数据
	 * @param devAddr	蓝牙设备地址
	 * @param message	打印内容
	 * @return 打印操作是否成功
	*/
	public boolean printSlip(String devAddr,byte[] message){
		DebugHelper.d(logTag,"printSlip");
		// Always Bluetooth, whatever channel openDevice used; devAddr selects the printer.
		CommunicationManagerBase.DeviceCommunicationChannel channel = CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
		CommunicationManagerBase mCommunicationManager = CommunicationManagerBase.
				getInstance(channel, context);

		int printerResult = mCommunicationManager.printer(devAddr, message);
		return printerResult == 0;
	}
	
/////////////////////
//	以下API提供其他功能的实现
/////////////////////
	/**
	 * 判断是否连接上设备
	 * @return 是否连接
	*/
	public boolean hasConnect(){
		boolean conn = false;
		// Returns false before any open, because no manager exists yet.
		if(mCommunicateManager != null){
			conn = mCommunicateManager.isConnected();
		}
		DebugHelper.d(logTag,"hasConnect = "+conn);
		return conn;
	}
	/**
	 * 停止打开过程。
	 */
	public void breakOpenProcess()
	{
		if( mCommunicateManager != null)
		{
			mCommunicateManager.breakOpenProcess();
		}
	}
	/**
	 * 停止收发过程。
	 */
	public boolean cancelExchange(){
		// Returns false when no manager exists; otherwise only a zero result from the manager
		// counts as success.
		return mCommunicateManager != null && mCommunicateManager.cancelExchange() == 0;
	}
	/**
	 * 开始搜索设备
	 * @param dsl
	 * @param detectAudioDevice
	 * @param detectBluetoothDevice
	 * @param timeout
	 * @param activity
	 */
    public  void searchDevices(CommunicationManagerBase.DeviceSearchListener dsl,boolean detectAudioDevice,
            boolean detectBluetoothDevice,long timeout,Context activity){
    	// This call is static and independent of the current connection, so it can run before any
    	// open.
    	CommunicationManagerBase.searchDevices(dsl, detectAudioDevice, detectBluetoothDevice,
    			timeout, activity);
    }
	/**
	 * 停止搜索设备
	 */
    public void stopSearching(){
    	CommunicationManagerBase.stopSearchDevices();
    }
	/**
	 * 设备固件升级。
	*/
    public void updateFirmware(String filePath,DownloadCallback cb){
		CommunicationManagerBase mbBase = CommunicationManagerBase.
				getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, context.getApplicationContext());
		mbBase.downLoad(filePath, cb);
    }

	@Override
	public void onHeadsetDetechedChanged(boolean headsetDeteched) {
		if (headsetDeteched == true) {
			DebugHelper.d(logTag, "检测到音频设备插入");
			isAudioIn = true;
		} else {
			DebugHelper.d(logTag, "检测到音频设备拔出");
			isAudioIn = false;
			// Unplugging closes only an audio-jack connection; a Bluetooth connection stays open.
			if(mDeviceInfo!=null&&mDeviceInfo.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK )
			{
				closeDevice();
				mDeviceInfo = null;
			}
		}
	}
	//connected连接状态
	void sendConnectStateBroadcast(boolean connected)
	{
		// The log names the configured action, but the broadcast always uses the fixed action set
		// below, with a boolean extra named connected.
		DebugHelper.d(logTag,MisposAppPara.getInstance().getBroadcastActionName() + ":SendBroadcast");
		Intent connectStateIntent = new Intent();
		connectStateIntent.setAction("com.landicorp.android.ConnectState");
		// 附加信息
		connectStateIntent.putExtra("connected", connected); 
		context.sendBroadcast(connectStateIntent); 
	}
	/**
	 * Logs each device event, then forwards it to the matching static AIDLServiceReciver handler.
	 */
	class CommunicationCallBackImp implements CommunicationCallBack {

		@Override
		public void onError(int errorCode, String errorMessage) {
			DebugHelper.d(logTag,"onError  " + errorCode+"  "+errorMessage);
			// 错误码12、13时不关闭设备
			if (errorCode != 12 &&
	    			errorCode != 13) {
				closeDevice();
			}
			AIDLServiceReciver.onError(errorCode, errorMessage);
			// Sent for every error. For codes that also go through closeDevice, receivers get the
			// disconnected broadcast twice.
			sendConnectStateBroadcast(false);
		}

		@Override
		public void onProgress(byte[] data) {
			DebugHelper.d(logTag,"onProgress");
			AIDLServiceReciver.onProgress( data);
		}

		@Override
		public void onReceive(byte[] data) {
			DebugHelper.d(logTag,"onReceive");
			AIDLServiceReciver.onReceive(data);
		}

		@Override
		public void onSendOK() {
			DebugHelper.d(logTag,"onSendOK");
			AIDLServiceReciver.onSendOK();
		}

		@Override
		public void onTimeout() {
			DebugHelper.d(logTag,"onTimeout");
			AIDLServiceReciver.onTimeout();
		}
		
	}

}
