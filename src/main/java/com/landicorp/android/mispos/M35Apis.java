package com.landicorp.android.mispos;

import android.content.Context;

import com.landicorp.android.baseActivity.MisposApplication;
import com.landicorp.android.m35class.MessageDefine;
import com.landicorp.android.m35class.TLVField;
import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposAppPara;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.android.util.NetUtils;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

/**
 * Static entry points. init() must be called first, and the calls go through the AIDLUtils and
 * AIDLServiceReciver singletons.
 */
public class M35Apis {
	/**
	 * 初始化接口<BR>
	 * 本类方法须先调用此方法，传入主程序的Application
	 * @param application
	 */
	public static void init(final Context application){
		MisposApplication.getInstance().init(application);
	}
	/**
	 * 是否使用蓝牙接口服务（AIDL）实现
	 * @param blueService
	 */
	public static void useBlueService(final Boolean blueService){
		AIDLUtils.getInstance().useAidl = blueService;
	}
	/**
	 * 使用老版本TLV解析
	 */
	public static void useOldTlv(){
		TLVField.isStanderTLV = false;
	}
	/**
	 * 设置TLV解析方式，将isStanderTLV置为true
	 */
	public static void useNewTlv(){
		TLVField.isStanderTLV = true;
	}
	/**
	 * 开始搜索设备
	 * @param dsl	搜索设备回调监听
	 * @param detectAudioDevice	是否检测音频设备
	 * @param detectBluetoothDevice	是否检测蓝牙设备
	 * @param timeout	搜索超时时间
	 * @param context	应用的context
	 */
	public static void searchDevices(CommunicationManagerBase.DeviceSearchListener dsl,boolean detectAudioDevice,
			boolean detectBluetoothDevice,long timeout,Context context){
		AIDLUtils.getInstance().
				searchDevices(dsl, detectAudioDevice, detectBluetoothDevice, timeout, context);
	}
	/**
	 * 停止搜索设备
	 */
	public static void stopSearching(){
		AIDLUtils.getInstance().stopSearching();
	}
	/**
	 * 连接device指定pos机<BR>
	 * <font color=red>阻塞操作</font><BR>
	 * 如果非阻塞调用使用 {@link #asyOpenDevice(DeviceInfo, OpenDeviceResult)}
	 * @param device
	 * @return 是否连接成功
	 */
	public static boolean openDevice(final DeviceInfo device){
		return AIDLUtils.getInstance().openDevice(device);
	}
	/**
	 * 停止打开设备
	 */
	public static void breakOpenProcess(){
		AIDLUtils.getInstance().breakOpenProcess();
	}
	/**
	 * 异步连接pos操作
	 * @param device	设备对象
	 * @param result	打开设备结果回调
	 */
	public static void asyOpenDevice(final DeviceInfo device,final OpenDeviceResult result){
		(new Thread(new Runnable() {
			// Each call starts a new thread. The result callback runs on that thread, and when
			// result is null the outcome is dropped.
			public void run() {
				boolean open = AIDLUtils.getInstance().openDevice(device);
				if (result != null) {
					result.onOpenDeviceResult(open);
				}
			}
		})).start();
	}
	/**
	 * 是否已经连接上pos机
	 * @return 是否连接
	 */
	public static boolean hasConnect(){
		return AIDLUtils.getInstance().hasConnect();
	}
	/**
	 * 关闭pos机的连接，阻塞操作
	 */
	public static void closeDevice(){
		AIDLUtils.getInstance().closeDevice();	
	}
	/**
	 * 异步断开pos连接
	 * @param succ 	断开结果回调
	 */
	public static void asyCloseDevice(final CloseDeviceResult succ){
		(new Thread(new Runnable() {
			@Override
			public void run() {
				
				// closeDevice() returns nothing, so the callback is reached whenever the close
				// call returns.
				AIDLUtils.getInstance().closeDevice();	
				if (succ != null) {
					succ.onCloseDeviceSucc();
				}
			}
		})).start();
	}
	/**
	 * 设置交易状态回调
	 */
	public static void setTransCallBack(AIDLServiceReciver.TransCallBack cb){
		AIDLServiceReciver.setTransCallBack(cb);
	}
	/**
	 * 开始交易<BR>
	 * 进行交易前需要先设置{@link TLVField}中的参数
	 * @param tlvField
	 * @return 是否可以进入
	 */
	public static boolean startTrans(final TLVField tlvField){
		return AIDLServiceReciver.startTrans(tlvField);
	}
	/**
	 * 结束交易，清除交易状态
	 */
	public static void endTrans(){
		// Clears the stored random that getSynTLVField() compares against, then the transaction
		// flag, the current transaction and the app flag.
		MessageDefine.clearRandom();
		MisposAppPara.getInstance().clearTransing();
		AIDLServiceReciver.curTrans = null;
		AIDLServiceReciver.appStraning = false;
	}
	/**
	 * 将服务中的交易数据返回个交易线程
	 * @param data
	 */
	public static void receiveServiceData(byte[] data){
		AIDLServiceReciver.receivePospData(MisposUtils.bytes2HexString(data));
	}
	/**
	 * 将服务中的交易数据返回个交易线程
	 * @param data
	 */
	public static void receiveServiceData(String data){
		AIDLServiceReciver.receivePospData(data);
	}
	/**
	 * pos端交易拒绝，给上位机发送拒绝响应包
	 * @param endTran
	 */
	public static void sendTransDeny(boolean endTran){
		AIDLServiceReciver.sendTransDeny(endTran);
	}
	/**
	 * 发送给pos端交易数据失败，发送交易错误响应包
	 */
	public static void sendTransSendFail(){
		AIDLServiceReciver.sendTransSendFail();
	}
	/**
	 * 是否开启同步交易
	 * @param check
	 */
	public static void enableSynTransing(final Boolean check){
		AIDLServiceReciver.checkAsyTrans = check;
	}
	/**
	 * 开始检测同步交易
	 * @return 是否处于同步交易中；正在交易时返回false
	 */
	public static boolean needSynTransing(){
		// Refuses only when both the app and the M35 are in a transaction.
		if (AIDLServiceReciver.appStraning && AIDLServiceReciver.m35Straning) {
			DebugHelper.fwh("正在交易，请稍候重试！");
			return false;
		}else{
			// In both branches synTransing is reset to false. needSynTransing mirrors whether a
			// transaction is recorded, and the return value mirrors it too.
			if (MisposAppPara.getInstance().getTransing()) {
				MisposAppPara.getInstance().needSynTransing = true;
				MisposAppPara.getInstance().synTransing = false;//需要进入同步交易
			} else {
				MisposAppPara.getInstance().needSynTransing = false;
				MisposAppPara.getInstance().synTransing = false;
			}
			return MisposAppPara.getInstance().getTransing();//是否在同步交易中
		}
		
	}
	/**
	 * 清除同步交易
	 */
	public static void clearSynTransing(){
		// Uses the same guard as needSynTransing(). Nothing is cleared while both sides are
		// trading.
		if (AIDLServiceReciver.appStraning && AIDLServiceReciver.m35Straning) {
			DebugHelper.fwh("正在交易，请稍候重试！");
		}else{
			MisposAppPara.getInstance().clearTransing();
		}
		
	}
	/**
	 * 判断是否启动同步交易 <br>
	 * 调用此方法后，用返回的这个{@link TLVField}覆盖成当前交易使用的TLVField
	 * @param tlvField 待检测的tlvfield
	 * @return TLVField null 表示没有同步交易
	 * 
	 */
	public static TLVField getSynTLVField(final TLVField tlvField){
		// Three conditions must all hold: the transaction type's first byte is 0xE0, ASYTRANSDATA
		// is non-empty, and the parsed syn value equals the stored random, ignoring case.
		// Otherwise the result is null.
		if (tlvField.TRANS_TYPE != null
				&& tlvField.TRANS_TYPE.getValue()[0] == (byte) 0xE0) {
			if (!tlvField.ASYTRANSDATA.isEmpty()) {
				MessageDefine msg = new MessageDefine();
				msg.resolveData(tlvField.ASYTRANSDATA.getValue(), false);
				if (MisposAppPara.getInstance().getRandom()
						.equalsIgnoreCase(msg.syn.getHexString())) {
					return msg.tlvField;
				}
			}
		}
		return null;
	}
	/**
	 * 设置Socket接口的参数
	 * @param ip
	 * @param port
	 * @param connectTime	秒
	 * @param reciveTime	秒
	 */
	public static void setSoketPara(final String ip,final int port,final int connectTime,final int reciveTime){
		MisposAppPara para = MisposAppPara.getInstance();
		para.setValue(MisposAppPara.SOKET_IP, ip);
		para.setValue(MisposAppPara.SOKET_PORT, String.valueOf(port));
		// Times are given in seconds but stored as millisecond strings, e.g. a connectTime of 10
		// is stored as "10000".
		para.setValue(MisposAppPara.SOKET_CONNECTTIME, String.valueOf(connectTime*1000));
		para.setValue(MisposAppPara.SOKET_RECIVETIME, String.valueOf(reciveTime*1000));
	}
	/**
	 * 返回设置的Socket参数的打印字符串
	 */
	public static String getSoketParaString(){
		// Builds a readable dump of the stored socket settings.
		StringBuffer sbBuffer = new StringBuffer();
		MisposAppPara para = MisposAppPara.getInstance();
		sbBuffer.append("SOKET_IP:");
		sbBuffer.append(para.getValue(MisposAppPara.SOKET_IP));
		sbBuffer.append("\nSOKET_PORT:");
		sbBuffer.append(para.getValue(MisposAppPara.SOKET_PORT));
		sbBuffer.append("\nSOKET_CONNECTTIME:");
		sbBuffer.append(para.getValue(MisposAppPara.SOKET_CONNECTTIME));
		sbBuffer.append("\nSOKET_RECIVETIME:");
		sbBuffer.append(para.getValue(MisposAppPara.SOKET_RECIVETIME));
		return sbBuffer.toString();
	}
	/**工具方法，需先调用{@link #setSoketPara(String, int, int, int)}设置相关参数
	 * @param sentData	待发送的数据
	 * @return	返回值
	 * @throws Exception 
	 */
	public static byte[] sendSoketData(byte[] sentData) throws Exception {
		// Uses the socket settings stored by setSoketPara().
		return NetUtils.sendSoketData(sentData);
	}
	/**工具方法，需先调用{@link #setSoketPara(String, int, int, int)}设置相关参数
	 * @param sentData 	待发送的数据
	 * @param certificate	终端证书数据
	 * @param cfPwd			终端证书密码
	 * @param CA			CA证书数据
	 * @param caPwd 		CA证书密码
	 * @return	返回数据
	 * @throws Exception
	 */
	public static byte[] sendSSLSoketData(byte[] sentData,byte[] certificate,String cfPwd,
			byte[] CA,String caPwd) throws Exception {
		return NetUtils.sendSSLSoketData(sentData, certificate, cfPwd, CA, caPwd);
	}
	/**
	 * 是否打印调试日志
	 * @param debug
	 */
	public static void setPrintDebugMsg(final boolean debug){
		MisposAppPara.getInstance().setDebug(debug);
	}
	/**
	 * 获取调用api发送给服务的最后一条数据
	 * @return 最后发送的数据
	 */
	public static byte[] getLastSendData(){
		// Returns the field itself, so the caller holds the same array as AIDLUtils.
		return AIDLUtils.getInstance().lastSendData;
	}
	/**
	 * 关闭pos的回调<BR>
	 * 异步关闭时在子线程中回调
	 */
	public interface CloseDeviceResult{
		public void onCloseDeviceSucc();
	}
	/**
	 * 打开pos的回调<BR>
	 * 异步打开时在子线程中回调
	 */
	public interface OpenDeviceResult{
		public void onOpenDeviceResult(boolean success);
	}
}
