/*
 * Runs payment and maintenance transactions against a card terminal and sends the results back to
 * one app-supplied listener. Each public transaction method starts a worker thread. The thread
 * runs check(), records the transaction code in curTran, builds a TLVField request, adds the
 * merchant data from readMessageGetter, and hands the request to M35Apis.startTrans. The terminal
 * replies through the callback registered in the constructor: it relays host messages through the
 * Commnunication implementation and routes the final result by curTran. The listener,
 * Commnunication and MessageGetter must all be set, and the device connected, before any
 * transaction will start.
 */
package com.landicorp.oldminsheng;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.landicorp.android.baseActivity.MisposApplication;
import com.landicorp.android.m35class.PacketException;
import com.landicorp.android.m35class.TLVField;
import com.landicorp.android.mispos.AIDLServiceReciver;
import com.landicorp.android.mispos.AIDLUtils;
import com.landicorp.android.mispos.M35Apis;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.common.BitmapUtil;
import com.landicorp.common.jbigUtils;
import com.landicorp.liu.comm.api.DownloadCallback;
import com.landicorp.robert.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Singleton, because the one callback given to M35Apis in the constructor reads this object's
 * shared fields. Only one transaction can be tracked at a time, since every start overwrites
 * curTran.
 */
public class MinSheng_Trans {
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static MinSheng_Trans instance;
	MessageGetter messageGetter;
	Commnunication commnunication;
	MinSheng_TransListener listener;
	DownloadCallback cb;
	/**
	 * Code of the most recently started transaction, as a hex string such as "11" or "FF". Every
	 * callback uses it to tag progress and failures and to pick the listener method for a result.
	 * It is written on the worker thread before startTrans, so the callback sees the value of the
	 * last start.
	 */
	String curTran;
	/**
	 * Chooses how a successful "FF" reply is handled: "1" is set by getVersion and "2" by the
	 * public updateFirmware. Any other value makes a good "FF" reply do nothing.
	 */
	String APDUCMD;
	/**
	 * Firmware file path kept by the public updateFirmware. It is used later by the private
	 * updateFirmware once the upgrade APDU succeeds; cb on the line above is kept for the same
	 * reason.
	 */
	String path;
	
	private MinSheng_Trans(){
		// The callback is registered once, when the singleton is built, so it serves every
		// transaction for the life of the instance.
		M35Apis.setTransCallBack(new AIDLServiceReciver.TransCallBack() {
			
			@Override
			public void onTradeToApp(String msg8583, TLVField tlvField) {
				// Called when the terminal needs a host round trip. The hex request becomes bytes
				// and is sent with the parsed TLV data through the app's Commnunication. The reply
				// bytes then go back to the SDK so the transaction can go on.
				try {
					listener.onTransProgressMsg(curTran, "与服务器交互中");// 提示交互中
					byte[] data = commnunication.exchangeDataWithService(MisposUtils.hexString2Bytes(msg8583),
							MinSheng_TransData.changeData(tlvField));// 传入发往服务端报文及数据段数据进行网络交互，返回数据
					M35Apis.receiveServiceData(data);// 将交互结果返回给SDK
				} catch (Exception e) {
					// Any exception is handled here, whether from the exchange or from parsing:
					// the SDK is told to deny the transaction, and the listener gets failure code
					// 4.
					e.printStackTrace();
					M35Apis.sendTransDeny(true);// 本次交易拒绝
					listener.onTransFail(curTran, 4, "网络通信收发数据失败");// 返回收发数据失败（包括解析报文失败）
				}
			}
			
			@Override
			public void onTradeStart() {
				listener.onTransProgressMsg(curTran, "交易开始");
				
			}
			
			@Override
			public void onTradeResult(int resultCode, TLVField tlvField) {
				MinSheng_TransData result=MinSheng_TransData.changeData(tlvField);
				// A host response code other than "00" fails with code 5 and the result
				// description. "FC" and "FF" skip this test, since their results do not come from
				// a host reply. For example, curTran "11" with resCode "51" goes to onTransFail
				// and never to onConsumeResult.
				if(!curTran.equalsIgnoreCase("FC")&&!curTran.equalsIgnoreCase("FF")&&!result.resCode.equalsIgnoreCase("00")){
					listener.onTransFail(curTran, 5, result.trans_result_desc);
				}else{
					// Routes a success to the listener method matching curTran. A code not in this
					// chain, such as "F0", produces no callback at all.
					if (curTran.equalsIgnoreCase("00")) {
						listener.onLoginResult(MinSheng_TransData.changeData(tlvField));
					} else if (curTran.equalsIgnoreCase("10")) {
						listener.onBalanceResult(MinSheng_TransData.changeData(tlvField));
					} else if (curTran.equalsIgnoreCase("11")) {
						listener.onConsumeResult(MinSheng_TransData.changeData(tlvField));
					} else if (curTran.equalsIgnoreCase("12")) {
						listener.onCancelResult(MinSheng_TransData.changeData(tlvField));
					} else if (curTran.equalsIgnoreCase("30")) {
						listener.onRefundResult(MinSheng_TransData.changeData(tlvField));
					} else if (curTran.equalsIgnoreCase("13")) {
						listener.onEcashLoadingResult(MinSheng_TransData.changeData(tlvField));
					} else if (curTran.equalsIgnoreCase("20")) {
						listener.onQuickPayResult(MinSheng_TransData.changeData(tlvField));
					}  else if (curTran.equalsIgnoreCase("F1")) {
						listener.onVoidResult(MinSheng_TransData.changeData(tlvField));
					}  else if (curTran.equalsIgnoreCase("25")) {
						listener.onUploadOffResult(MinSheng_TransData.changeData(tlvField));
					}  else if (curTran.equalsIgnoreCase("22")) {
						listener.onSettleResult(MinSheng_TransData.changeData(tlvField));
					}  else if (curTran.equalsIgnoreCase("27")) {
						listener.onScriptNoticeResult(MinSheng_TransData.changeData(tlvField));
					}  else if (curTran.equalsIgnoreCase("FD")) {
						listener.onSignResult(MinSheng_TransData.changeData(tlvField));
					}  else if (curTran.equalsIgnoreCase("FB")) {
						listener.onParaDownloadResult(MinSheng_TransData.changeData(tlvField));
					}  else if (curTran.equalsIgnoreCase("FC")) {
						listener.onGetTermParaResult(MinSheng_TransData.changeData(tlvField));
					}  else if (curTran.equalsIgnoreCase("FF")) {//需要解析APDU指令
						// The APDU reply must be at least two bytes and end with 0x90 then 0x00
						// (144 is 0x90). Otherwise the listener gets failure code 3.
						byte[] value = tlvField.APDU_CMD.getValue();
						if (value != null && value.length >= 2
								&& ((value[value.length - 2] & 0xff) == 144 && value[value.length - 1] == 0)) {
							if(APDUCMD.equalsIgnoreCase("1")){
								// The first byte holds the data length, and the total must be that
								// length plus 3. For example, a first byte of 5 needs 8 bytes: 1
								// length byte, 5 data bytes and the 2 trailing status bytes.
								if(value.length!=(value[0] & 0xff)+3){
									listener.onTransFail(curTran,3,"获取终端版本数据长度不正确");
									return;
								} 
								listener.onGetVersionResult(MinSheng_TransData.changeData(tlvField,"1"));
							}else if(APDUCMD.equalsIgnoreCase("2")){
								// The upgrade APDU succeeded, so the file download starts with the
								// path and callback stored by the public updateFirmware.
								updateFirmware();
							} 
						} else {
							listener.onTransFail(curTran,3,"执行APDU指令失败！");
							return;
						}
					} 
				}
			}
			
			@Override
			public void onTradeOperMessage(String msgCode) {
				listener.onTransProgressMsg(curTran, msgCode);
				
			}
			
			@Override
			public void onTradeFail(int type, String reason) {
				// The SDK's failure type is not used; every device-side failure reaches the
				// listener as code 3.
				listener.onTransFail(curTran, 3, reason);
				
			}


			// This overload and onMposRequstTrade below are left empty, so those SDK events are
			// ignored.
			@Override
			public void onTradeOperMessage(String message,
					TLVField tlvField) {
				
			}

			@Override
			public void onMposRequstTrade(TLVField tlvField) {
				
			}
		});
	}
	
	/**
	 * Not synchronized, so the first call should come from one thread before the instance is
	 * shared.
	 */
	public static MinSheng_Trans getInstance(){
		if(instance==null){
			instance=new MinSheng_Trans();
		}
		return instance;
	}
	
	/**
	 * 库初始化
	 * @param application 调用者所在应用的Application即可
	 * **/
	public void init(Application application){
		// Must run before any transaction, because check() refuses to start while the application
		// context is unset. Debug printing in the SDK is switched on here every time.
		M35Apis.init(application);
		M35Apis.setPrintDebugMsg(true);
	}
	
	/**
	 * 仅设置交易监听器
	 * @param listener 交易监听器
	 * **/
	public void setTransListener(MinSheng_TransListener listener){
		this.listener=listener;
	}
	
	/**
	 * 搜索设备，设备搜索结果通过dsl设备搜索监听器进行反馈
	 * @param dsl 设备搜索监听器
	 * @param timeout 搜索时间
	 * **/
	public static void searchDevices(CommunicationManagerBase.DeviceSearchListener dsl,long timeout,Context context) {
		// A static pass-through; found devices go only to dsl, and nothing on this instance is
		// changed.
		AIDLUtils.getInstance().searchDevices(dsl,false,true, timeout, context);
	}
	
	/**
	 * 根据蓝牙MAC地址打开蓝牙设备
	 * @param mac 蓝牙MAC地址
	 * @return 是否成功
	 * **/
	public boolean openDevice(String mac ) {
		// Always opens over Bluetooth with the MAC address as the identifier. The name is a fixed
		// placeholder, and the returned value is the SDK's open result.
		DeviceInfo deviceInfo=new DeviceInfo();
		deviceInfo.setDevChannel(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH);
		deviceInfo.setIdentifier(mac);
		deviceInfo.setName("无");
		return M35Apis.openDevice(deviceInfo);
	}
	
	/***
	 * 关闭设备（断开连接）
	 * @return 是否成功
	 * **/
	public boolean closeDevice(){
		// Returns true whatever the SDK did, so the result does not show whether the disconnect
		// worked.
		M35Apis.closeDevice();
		return true;
	}
	
	/**
	 * 判断设备是否已连接
	 * @return 是否连接
	 * **/
	public boolean isConnected(){
		return M35Apis.hasConnect();
	}
	
	/***
	 * 设置网络通信实现接口，第一次连接B机后必须调用
	 * @param commnunication 网络通信实现接口
	 * ***/
	public void  setCommnucation(Commnunication commnunication){
		this.commnunication=commnunication;
	}
	
	/**
	 * 设置交易中需要的商户信息监听器
	 * @param messageGetter 商户信息监听器
	 * **/
	public void setMessageGetter(MessageGetter messageGetter){
		this.messageGetter=messageGetter;
	}
	
	/**
	 * 登录签到
	 *
	 */
	 public void loginTran() {
		// Every transaction method follows this pattern: a new thread, check(), then curTran, then
		// building the TLV, then readMessageGetter, then startTrans. Failures before the device
		// takes over all use code 2. curTran must be set before readMessageGetter, because that
		// method tags its failures with it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					TLVField tlvField = null;
					try {
						curTran = "00";

						tlvField = new TLVField();
						// The hex code string becomes the raw transaction type bytes; "00" becomes
						// the single byte 0x00.
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");// 操作员号
						tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
						if (readMessageGetter(tlvField)) {
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}

	/**
	 * 余额查询
	 * **/
	public void balanceTran(){//余额查询
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(check()){
					TLVField tlvField=null;
					try {
						curTran="10";
						
						tlvField=new TLVField();
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");// 操作员号
						tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
						if(readMessageGetter(tlvField)){
							if(!M35Apis.startTrans(tlvField)){
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	
	/**
	 * @param amount 消费金额
	 * **/
	public void consumeTran(final double amount){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					// A zero or negative amount stops the start here, and checkAmount has already
					// told the listener.
					if (checkAmount(amount)) {
						TLVField tlvField = null;
						try {
							curTran = "11";
							
							tlvField = new TLVField();
							tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
							tlvField.OPERATOR_ID.setValue("01");// 操作员号
							tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
							// The amount is formatted by formatPrice and then decoded from hex
							// into the AMOUNT field bytes.
							tlvField.AMOUNT.setValue(MisposUtils.hexString2Bytes(MisposUtils.formatPrice(amount)));
							if(readMessageGetter(tlvField)){
								if (!M35Apis.startTrans(tlvField)) {
									listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
								}
							}
						} catch (PacketException e) {
							e.printStackTrace();
							listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 消费撤销
	 * @param oldRefNo 原参考号
	 * @param oldAmount 撤销金额
	 * @param oldVoucher 原凭证号
	 * @param oldBatchNo 原批次号
	 * **/
	public void cancelTran(final String oldRefNo,final double oldAmount,final String oldVoucher,final String oldBatchNo){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					// The original reference number must be exactly 12 characters; null fails the
					// same way. Unlike consumeTran, the amount here does not go through
					// checkAmount.
					if(checkLenth("原参考号", oldRefNo, 12)){
						TLVField tlvField = null;
						try {
							curTran = "12";
							
							tlvField = new TLVField();
							tlvField.OPERATOR_ID.setValue("01");// 操作员号
							tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
							tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
							tlvField.AMOUNT.setValue(MisposUtils.hexString2Bytes(MisposUtils.formatPrice(oldAmount)));
							tlvField.OLD_REF_NO.setValue(oldRefNo);
							tlvField.OLD_VOUCHER_NO.setValue(oldVoucher);
							tlvField.OLD_BATCH_NO.setValue(oldBatchNo);
							
							if(readMessageGetter(tlvField)){
								if (!M35Apis.startTrans(tlvField)) {
									listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
								}
							}
						} catch (PacketException e) {
							e.printStackTrace();
							listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 退货交易
	 * @param oldRefNo 原参考号
	 * @param amount 退货金额
	 * **/
	public void refundTran(final String oldRefNo,final double amount){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					// Both the reference number length and the amount must pass before the refund
					// request is built.
					if(checkLenth("原参考号", oldRefNo, 12)){
						if (checkAmount(amount)) {
							TLVField tlvField = null;
							try {
								curTran = "30";
								
								tlvField = new TLVField();
								tlvField.OPERATOR_ID.setValue("01");// 操作员号
								tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
								tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
								tlvField.OLD_REF_NO.setValue(oldRefNo);
								tlvField.AMOUNT.setValue(MisposUtils.hexString2Bytes(MisposUtils.formatPrice(amount)));
								
								if(readMessageGetter(tlvField)){
									if (!M35Apis.startTrans(tlvField)) {
										listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
									}
								}
							} catch (PacketException e) {
								e.printStackTrace();
								listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
							}
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 电子现金圈存
	 * @param amount 圈存金额
	 * **/
	public void ecashLoadingTran(final double amount){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					if (checkAmount(amount)) {
						TLVField tlvField = null;
						try {
							curTran = "13";
							
							tlvField = new TLVField();
							tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
							tlvField.OPERATOR_ID.setValue("01");// 操作员号
							tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
							tlvField.AMOUNT.setValue(MisposUtils.hexString2Bytes(MisposUtils.formatPrice(amount)));
							if(readMessageGetter(tlvField)){
								if (!M35Apis.startTrans(tlvField)) {
									listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
								}
							}
						} catch (PacketException e) {
							e.printStackTrace();
							listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 快速消费交易
	 * @param amount 消费金额
	 * **/
	public void quickPayTran(final double amount){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					if (checkAmount(amount)) {
						TLVField tlvField = null;
						try {
							curTran = "20";
							
							tlvField = new TLVField();
							tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
							tlvField.OPERATOR_ID.setValue("01");// 操作员号
							tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
							tlvField.AMOUNT.setValue(MisposUtils.hexString2Bytes(MisposUtils.formatPrice(amount)));
							
							if(readMessageGetter(tlvField)){
								if (!M35Apis.startTrans(tlvField)) {
									listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
								}
							}
						} catch (PacketException e) {
							e.printStackTrace();
							listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
						}
					}
				}
			}
		}).start();
	}
	
	/**
	 * 离线消费冲正
	 * **/
	public void voidTran(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					TLVField tlvField = null;
					try {
						curTran = "F1";
						
						tlvField = new TLVField();
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");// 操作员号
						tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
						
						if(readMessageGetter(tlvField)){
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	
	/**
	 * 离线消费结果上送
	 * **/
	public void uploadOffTrans(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					TLVField tlvField = null;
					try {
						curTran = "25";
						
						tlvField = new TLVField();
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");// 操作员号
						tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
						
						if(readMessageGetter(tlvField)){
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	
	/**
	 * 批结算
	 * **/
	public void settleTrans(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					TLVField tlvField = null;
					try {
						curTran = "22";
						
						tlvField = new TLVField();
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");// 操作员号
						tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
						
						if(readMessageGetter(tlvField)){
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	 
	/**
	 * 脚本申请
	 * **/
	public void scriptNoticeTrans(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					TLVField tlvField = null;
					try {
						curTran = "27";
						
						tlvField = new TLVField();
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");// 操作员号
						tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
						
						if(readMessageGetter(tlvField)){
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	/**
	 * 电子签名
	 * @param bitmap 签名图片
	 * @param consumeResult 消费等成功后交易
	 * @param phoneNo 新号码，可为null
	 * **/
	public void signTrans(final Bitmap bitmap,final MinSheng_TransData consumeResult,final String phoneNo){//电子签名
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					// The signature is scaled to 320 by 80 before it is JBIG-encoded into
					// SINGDATA.
					Bitmap newmap=BitmapUtil.scaleImg(bitmap, 320, 80);
					
					TLVField tlvField = null;
					try {
						curTran = "FD";
						// The request starts from the earlier transaction's fields rebuilt as a
						// TLV. Only the type, operator data, signature and merchant data are
						// replaced on top of them.
						tlvField=MinSheng_TransData.unChangeData(consumeResult);
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");// 操作员号 
						tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
						tlvField.SINGDATA.setValue(new jbigUtils().saveBmpToJbgWithHead(newmap));
						// A non-null phoneNo replaces any "003" merchant entry with this number.
						if(readMessageGetter(tlvField, phoneNo)){
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					} catch (Exception e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包电子签名请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	
	/**
	 * 参数下载
	 * **/
	public void paraDownloadTrans(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					TLVField tlvField = null;
					try {
						curTran = "FB";
						tlvField = new TLVField();
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");// 操作员号
						tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
						
						if(readMessageGetter(tlvField)){
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	
	/**
	 * 获取终端版本号,使用APDU指令直连模块
	 * **/
	public void getVersion(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					TLVField tlvField = null;
					try {
						curTran = "FF";
						// Set before startTrans so that the "FF" result handler treats the reply
						// as a version response.
						APDUCMD="1";
						tlvField = new TLVField();
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");//操作员号
						tlvField.OPER_PASSWORD.setValue("0000");//操作员密码
						// The result is checked in onTradeResult only by its trailing status bytes
						// and its length prefix.
						tlvField.APDU_CMD.setValue(MisposUtils.hexString2Bytes("7EFF0E0000"));//获取版本号APDU指令
						if(readMessageGetter(tlvField)){
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	
	/**
	 * 获取终端参数
	 * **/
	public void getTermPara(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (check()) {
					TLVField tlvField = null;
					try {
						curTran = "FC";
						tlvField = new TLVField();
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");// 操作员号
						tlvField.OPER_PASSWORD.setValue("0000");// 操作员密码
						
						if(readMessageGetter(tlvField)){
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	
	public void updateFirmware(final String path,final UpdateFirmware cb){//固件升级
		new Thread(new Runnable() {
			@Override
			public void run() {
				if(check()){
					// Null inputs are reported through the transaction listener, not through cb,
					// tagged with the previous curTran because curTran has not yet been set.
					if(path==null||cb==null){
						listener.onTransFail(curTran, 2, "传入的数据不能为空");
						return;
					}
					// Stored on the instance because the download starts only later, from the
					// callback thread, after the upgrade APDU succeeds.
					MinSheng_Trans.this.path=path;
					MinSheng_Trans.this.cb=new DownloadCallback() {
						
						@Override
						public void onDownloadProgress(int percent, int status) {
							cb.onUpdateProgress(percent, status);
						}
						
						@Override
						public void onDownloadError(int error) {
							cb.updateFail();
						}
						
						@Override
						public void onDownloadComplete() {
							// The device connection is closed when the download completes, before
							// the caller hears of success.
							closeDevice();
							cb.updateSucc();
						}
					};
					TLVField tlvField = null;
					try {
						curTran = "FF";
						// Makes a successful "FF" reply start the firmware download, not a version
						// parse.
						APDUCMD="2";
						tlvField = new TLVField();
						tlvField.TRANS_TYPE.setValue(MisposUtils.hexString2Bytes(curTran));
						tlvField.OPERATOR_ID.setValue("01");//操作员号
						tlvField.OPER_PASSWORD.setValue("0000");//操作员密码
						tlvField.APDU_CMD.setValue(MisposUtils.hexString2Bytes("7EFF0F0000"));//升级APDU指令
						if(readMessageGetter(tlvField)){
							if (!M35Apis.startTrans(tlvField)) {
								listener.onTransFail(curTran, 2, "交易发起失败");// 交易发起失败
							}
						}
					} catch (PacketException e) {
						e.printStackTrace();
						listener.onTransFail(curTran, 2, "交易发起失败，打包请求报文出错");// 交易发起失败
					}
				}
			}
		}).start();
	}
	
	private void updateFirmware(){//固件升级
		AIDLUtils.getInstance().updateFirmware(path,cb);
	}

	/**
	 * Checks the preconditions in a fixed order and shows a toast for the first one missing. A
	 * false result starts nothing and sends no listener callback. The listener is checked second,
	 * so the later branches can assume it exists.
	 */
	boolean check() {
		boolean result=false;
		if (MisposApplication.getInstance().appContext == null) {
			MisposUtils.showToast("未初始化库！");
		}else if(listener==null){
			MisposUtils.showToast("监听器未设置！");
		}else if (!M35Apis.hasConnect()) { 
			MisposUtils.showToast("未与设备连接！");
		}else if(commnunication==null){
			MisposUtils.showToast("网络通信未设置");
		}else if(messageGetter==null){
			MisposUtils.showToast("信息获取未设置");
		}else{
			// The SDK's in-progress flag is cleared only once every precondition holds, just
			// before a new request is built.
			M35Apis.clearSynTransing();
			result=true;
		}
		return result;
	}

	boolean checkAmount(double amount) {
		boolean result;
		// Rejects zero and negative amounts with code 2; any positive value passes, with no upper
		// limit.
		if (amount <= 0) {
			listener.onTransFail(curTran, 2, "交易发起失败,金额不正确");// 交易发起失败
			result=false;
		}else{
			result=true;
		}
		return result;
	}
	
	boolean checkLenth(String tag,String value,int lenth) {
		boolean result;
		// The length is measured in Java characters, so "12345678901" (11 characters) fails and a
		// 12-digit string passes.
		if (value==null||value.length() != lenth) {
			listener.onTransFail(curTran, 2, "交易发起失败,"+tag+"输入长度不对");// 交易发起失败
			result=false;
		}else{
			result=true;
		}
		return result;
	}
	
	boolean readMessageGetter(TLVField tlvField) {
		return readMessageGetter(tlvField,null);
	}
	
	/**
	 * Builds USERDEFINE1 from the merchant map as repeated tag bytes, value bytes and '|'. For
	 * example, tag "001" with value "AB" adds "001AB|". Entries come in HashMap iteration order,
	 * which is not fixed. Station data, when not null, goes into USERDEFINE2 as it is.
	 */
	boolean readMessageGetter(TLVField tlvField,String phoneNo) {//这里是用来设置上送的信息
		try {
			boolean result = true;
			HashMap<String, byte[]> data=messageGetter.get57fieldMsg(tlvField.TRANS_TYPE.getHexString());
			byte[] stationData=messageGetter.getStationMsg(tlvField.TRANS_TYPE.getHexString());
			ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
			Iterator<String> it=data.keySet().iterator();
			while (it.hasNext()){
				String tag=it.next();
				byte[] value=data.get(tag);
				// When a phone number is given, the map's own "003" entry is skipped so that the
				// tag appears only once, added after the loop.
				if(phoneNo!=null&&tag.equalsIgnoreCase("003")){
					continue;
				}
				outputStream.write(tag.getBytes());
				outputStream.write(value);
				outputStream.write(new byte[]{'|'});
			}
			if(phoneNo!=null){
				String tag="003";
				outputStream.write(tag.getBytes());
				outputStream.write(phoneNo.getBytes());
				outputStream.write(new byte[]{'|'});
			}
			if (outputStream.toByteArray() != null) {
				tlvField.USERDEFINE1.setValue(outputStream.toByteArray());
			}
			if(stationData!=null){
				tlvField.USERDEFINE2.setValue(stationData);
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace(); 
			listener.onTransFail(curTran, 2, "交易发起失败," + e.getMessage());// 交易发起失败
			return false;
		}
	}
	
	/**
	 * 网络通信接口
	 * @param data 交易数据（字节数组）
	 * @param wTransData 有银联交易字段的交易数据（不一定要全部用）
	 * @return 交易得到的应答数据（字节数组），如果交易失败请根据实际情况抛出异常。
	 * */
	public static interface Commnunication{
		/**
		 * Called on the SDK callback path for each host exchange. Throwing makes the transaction
		 * fail with code 4 and tells the SDK to deny it.
		 */
		byte[] exchangeDataWithService(byte[] data, MinSheng_TransData wTransData) throws Exception;
	}
	
	/**
	 * 商户信息获取接口
	 * @param transType 交易码
	 * @return 商户信息字段对应信息
	 * */
	public static interface MessageGetter{
		/**
		 * Both methods receive the request's transaction type as a hex string. A thrown exception
		 * stops the start with code 2.
		 */
		HashMap<String, byte[]> get57fieldMsg(String transType) throws Exception;
		byte[] getStationMsg(String transType) throws Exception;
	}
	
	/**
	 * Receives firmware download progress, and exactly one of success or failure, from the
	 * DownloadCallback built in updateFirmware.
	 */
	public static interface UpdateFirmware{
		void onUpdateProgress(int percent,int state);
		void updateSucc();
		void updateFail();
	}
}
