/*
 * Bridges a payment terminal ("M35") and the app for one transaction at a time, keeping the state
 * in static fields shared by every entry point. The app starts a trade with startTrans; terminal
 * events arrive as broadcasts, run one by one on a single background thread, and are routed by
 * type to onReceive, onProgress, onError or onTimeout. Replies are parsed and, depending on their
 * return code and path byte, reported through the internal callback, which resets the flags before
 * forwarding to the callback registered with setTransCallBack. Denials and forwarded host data go
 * back to the terminal through sendData.
 */
package com.landicorp.android.mispos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.landicorp.android.m35class.ErrorResult;
import com.landicorp.android.m35class.MessageDefine;
import com.landicorp.android.m35class.PacketException;
import com.landicorp.android.m35class.TLVField;
import com.landicorp.android.m35class.TransType;
import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposAppPara;
import com.landicorp.android.util.MisposUtils;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AIDLServiceReciver extends BroadcastReceiver {

	
	/**
	 * Events reported for a transaction; implement it and register it with setTransCallBack to
	 * receive them.
	 */
	public static interface TransCallBack{
		public void onTradeStart();
		public void onTradeToApp(String data8583, TLVField tlvField);
		public void onTradeResult(int retCode, TLVField tlvField);
		public void onTradeFail(int errCode, String errInfo);
		public void onTradeOperMessage(String message);
		public void onTradeOperMessage(String message, TLVField tlvField);
		public void onMposRequstTrade(TLVField tlvField);
	}
	
	public static void setTransCallBack(TransCallBack cb){
		// Only one listener is kept; a later call replaces the earlier one, and null silences all
		// events.
		transCB = cb;
	}
	
	
	/**
	 * Internal dispatcher that every event passes through; it updates the shared transaction state
	 * and then forwards to transCB if one is set.
	 */
	static TransCallBack transCallBack = new TransCallBackBase();
	static TransCallBack transCB;
	
	static class TransCallBackBase implements TransCallBack{

		public void onTradeStart(){
			if (transCB != null){
				transCB.onTradeStart();
			}
		}
		
		public void onTradeToApp(String data8583, TLVField tlvField) {
			if (transCB != null){
				transCB.onTradeToApp(data8583, tlvField);
				}
		}

		/**
		 * Clears both flags, the message random and the saved in-progress mark before notifying,
		 * so a listener may start a new trade from inside the callback.
		 */
		public void onTradeResult(int retCode, TLVField tlvField) {
			m35Straning = false;
			appStraning = false;
			MessageDefine.clearRandom();
			MisposAppPara.getInstance().saveTransing(false);
			if (transCB != null){
				transCB.onTradeResult(retCode, tlvField);
			}
		}

		/**
		 * When appStraning is set but m35Straning is not, the failure is swallowed and the saved
		 * in-progress mark is kept at true; otherwise the listener is told and all state is reset,
		 * including curTrans.
		 */
		public void onTradeFail(int errCode, String errInfo) {
			if (!m35Straning && appStraning){  //app交易中
				MisposAppPara.getInstance().saveTransing(true);
			}else{
				if(transCB != null){
					transCB.onTradeFail(errCode, errInfo);
					}
				MessageDefine.clearRandom();
				MisposAppPara.getInstance().saveTransing(false);
				curTrans = null;
				m35Straning = false;
				appStraning = false;
			}
		}

		@Override
		public void onTradeOperMessage(String message) {
			if(transCB != null){
				// The raw progress code is mapped to display text by ProgressTips before
				// forwarding.
				transCB.onTradeOperMessage(ProgressTips.getTipsDesc(message));
				}
		}

		@Override
		public void onTradeOperMessage(String message, TLVField tlvField) {
			if (transCB != null){
				transCB.onTradeOperMessage(message, tlvField);
			}
		}

		@Override
		public void onMposRequstTrade(TLVField tlvField) {
			m35Straning = false;
			appStraning = false;
			if(transCB != null){
				transCB.onMposRequstTrade(tlvField);
			}
		}
	}
	
	/**
	 * Returns an empty string when there is no current transaction or it has no transaction type.
	 */
	public static String getCurTransName(){
		String trans = "";
		if (curTrans != null && !curTrans.TRANS_TYPE.isEmpty()){
			trans = TransType.getTransTypeName(curTrans.TRANS_TYPE.getHexString());
		}
		return trans;
	}
	public static boolean m35Straning = false; //M35交易状态
	public static boolean appStraning = false; //APP交易状态
	public static boolean checkAsyTrans = true;
	public static TLVField curTrans = null;  //当前的M35交易
	/**
	 * A single thread runs each broadcast in order of arrival, so a terminal reply is never
	 * handled while an earlier one is still running on this executor.
	 */
	private static final ExecutorService broadcastExecutor = Executors.newSingleThreadExecutor();
	
	
	
	public static void onError(int errorCode, String errorInfo) {

		failDeal(12, "APP与M35通讯出错");
	}

	/**
	 * The busy and sync checks run before the parse result is looked at, so even an unparsable
	 * reply can be answered with a denial.
	 */
	public static void onReceive(byte[] data) {
		
		MessageDefine msgDefine = new MessageDefine();
		boolean result = msgDefine.resolveData(data);
		if (!m35Straning && appStraning){  //app交易中
			DebugHelper.fwh("APP端的交易没有完成，不能发起新交易");
			sendTransDeny("APP端的交易没有完成", false);
			return;
		}
		
		// A deny with endTran true also resets every flag, so after a sync refusal the app starts
		// again from an idle state.
		if (m35Straning && checkAsyTrans && MisposAppPara.getInstance().needSynTransing && !MisposAppPara.getInstance().synTransing){
				MisposUtils.showToast("请先进行交易同步！");
				sendTransDeny("需要交易同步", true);
				return;
			
		}
		
		if (false == result){
			failDeal(1, "解析M35返回报文出错");
			return;
		}
		m35Straning = true;
		appStraning = true;
		MisposAppPara.getInstance().saveTransing(true);
		curTrans = msgDefine.tlvField;
		// Return code 0 or 2 leads to dispatch by path; any other code is treated as a failure.
		int retcode = msgDefine.retCode.getValue()[0];
		
		if(retcode == 0 || retcode == 2 ){ //直接成功或者需要继续联机流程
		// Path 0 ends the trade with a result, 1 hands the ISO 8583 data to the app for online
		// processing, 0x40 is a trade requested by the terminal; any other path fails with code 1.
		switch (msgDefine.path.getValue()[0]){
		
		case 0: //M35内部处理所有流程
			transCallBack.onTradeResult(retcode, msgDefine.tlvField);
			break;
		case 1:  //需要APP二次处理
			transCallBack.onTradeToApp(msgDefine.data8583.getHexString(), msgDefine.tlvField);
			break;
		case 0x40:
			transCallBack.onMposRequstTrade(msgDefine.tlvField);
			break;
		default:
			failDeal(1, "返回路径不正确");
			return;
		}
		}else{
				if (!msgDefine.tlvField.TRANS_RESULT_DESC.isEmpty()){
					// The terminal's description text is decoded as GBK.
					failDeal(retcode, new String(msgDefine.tlvField.TRANS_RESULT_DESC.getValue(), Charset.forName("GBK")));
				}else{
					// Adds 30 so failDeal(int) can look up the description; for retcode 5 that
					// gives failDeal(35), which reports code 5 with ErrorResult.getErrorDesc(35).
					failDeal(retcode + 30);
				}
			
		}
		
		
	}

	public static void onSendOK() {

	}

	public static void onTimeout() {
		failDeal(1, " 向M35发送数据超时");
	}

	public static void onProgress(byte[] progressData) {

		if (!m35Straning && appStraning){  //app交易中
			sendTransDeny("APP端的交易没有完成", false);
			return;
		}
		
		if (checkAsyTrans && MisposAppPara.getInstance().needSynTransing && !MisposAppPara.getInstance().synTransing){
				MisposUtils.showToast("请先进行交易同步！");
				sendTransDeny("需要交易同步", true);
				return;
		}
		// Drops the first byte and hex-encodes the rest; bytes {0x00, 0x1a} become "1A" after
		// upper-casing.
		String code = MisposUtils.bytes2HexString(Arrays.copyOfRange(progressData, 1, progressData.length));
		transCallBack.onTradeOperMessage(code.toUpperCase());
		// Both overloads are fired for each progress message, so a listener implementing both sees
		// it twice.
		transCallBack.onTradeOperMessage(code.toUpperCase(), null);
	}

	public static void failDeal(int errCode){
		failDeal(errCode - 30, ErrorResult.getErrorDesc(errCode));
	}
	
	public static void failDeal(int errCode, String erroinfo){
		transCallBack.onTradeFail(errCode, erroinfo);
	}
	
	/**
	 * Returns false without any state change when a trade is already running, no device is
	 * connected or a sync is required.
	 */
	public static boolean startTrans(TLVField tlvField) {
		if (appStraning){
			if (m35Straning){ //app和M35都在交易中，说明不允许app发起新交易
				DebugHelper.fwh("正在交易，请稍候重试！");
				return false;
			}
		}
		
		if(!AIDLUtils.getInstance().hasConnect()){
			{
				MisposUtils.showToast("未连接不能交易！");
				return false;
			}
		}
		// A transaction of type E0 marks sync as done before the sync check below, so the sync
		// trade itself is allowed through.
		if (tlvField.TRANS_TYPE.getHexString().equalsIgnoreCase("E0")){
			MisposAppPara.getInstance().synTransing = true;
		}
		if (checkAsyTrans && MisposAppPara.getInstance().needSynTransing && !MisposAppPara.getInstance().synTransing){
			{
				MisposUtils.showToast("请先进行交易同步！");
				return false;
			}
		}
		m35Straning = true;
		appStraning = true;
		MisposAppPara.getInstance().saveTransing(true);
		curTrans = tlvField;
		// onTradeStart fires before the message is built, so a packet error afterwards leaves the
		// listener with a start and no result or failure.
		transCallBack.onTradeStart();
		try {
			MessageDefine msgDefine = new MessageDefine(tlvField);
			sendData(msgDefine);
			return true;
		} catch (PacketException e) {
			
			e.printStackTrace();
			curTrans = null;
			m35Straning = false;
			appStraning = false;
			MisposAppPara.getInstance().saveTransing(false);
		}
		return false;
	}
	
	public static void receivePospData(String returnData){

		try {
			// Wraps the host reply with the current transaction random so the terminal can match
			// it to the trade in progress.
			MessageDefine msgDefine = new MessageDefine(MessageDefine.random, "01", "00", returnData);
			sendData(msgDefine);
		} catch (PacketException e) {
			e.printStackTrace();
			sendTransDeny("组包出错", true);
			failDeal(1, "组包出错");
		}
	}
	
	public static void sendTransDeny(){
		sendTransDeny(true);
	}
	
	public static void sendTransDeny(boolean endTran){
		sendTransDeny("10", "", endTran);
	}
	
	public static void sendTransSendFail(){
		sendTransDeny("0A", "", true);
	}
	
	public static void sendTransDeny(String reason, boolean endTran){
		sendTransDeny("10", reason, endTran);
	}
	/**
	 * code is the response code sent to the terminal: "10" for a denial and "0A" for a send
	 * failure; reason travels in TRANS_RESULT_DESC.
	 */
	public static void sendTransDeny(String code, String reason, boolean endTran){
		DebugHelper.fwh("交易拒绝：CODE=" + code + "  REASON=" + reason + "  ENDTRAN=" + endTran) ;
		try {
			TLVField tlvField = new TLVField();
			tlvField.TRANS_RESULT_DESC.setValue(reason);
			// The message is built with the current random before endTran clears it, so the
			// terminal still receives the matching random.
			MessageDefine msgDefine = new MessageDefine(MessageDefine.random, "01", code, tlvField);
			if (endTran){
				MessageDefine.clearRandom();
				curTrans = null;
				m35Straning = false;
				appStraning = false;
				MisposAppPara.getInstance().saveTransing(false);
			}
				
			sendData(msgDefine);
		} catch (PacketException e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Waits with a timeout of 60 and reports any failure through failDeal with code 1, which also
	 * resets the trade state.
	 */
	public static boolean sendData(MessageDefine data) {
		boolean sent = AIDLUtils.getInstance().sendData(data.toData(), 60);
		if (sent) {
			return true;
		}
		failDeal(1, "向M35发送数据超时！");
		return false;
		
	}
	
	

	@Override
	public void onReceive(Context context, final Intent intent) {
		broadcastExecutor.execute(new Runnable() {

			@Override
			public void run() {
				String action = intent.getAction();
				DebugHelper.fwh(action);
				// Intents with any other action are ignored, as are those without a non-empty
				// "type" extra or with an unknown type.
				if (action.equals(MisposAppPara.getInstance().getBroadcastActionName())) {
					String type = intent.getStringExtra("type");
					if (type == null || type.length() <= 0) {
						return;
					}
					if (type.equalsIgnoreCase("onError")) {
						int errorCode = intent.getIntExtra("onErrorint", 0);
						String errorInfo = intent.getStringExtra("onErrorString");
						onError(errorCode, errorInfo);
					} else if (type.equalsIgnoreCase("onProgress")) {
						byte[] progressData = intent.getByteArrayExtra("onProgress");
						onProgress(progressData);
					} else if (type.equalsIgnoreCase("onReceive")) {
						byte[] data = intent.getByteArrayExtra("onReceive");
						onReceive(data);
					} else if (type.equalsIgnoreCase("onSendOK")) {
						onSendOK();
					} else if (type.equalsIgnoreCase("onTimeout")) {
						onTimeout();
					}

				}
			}
		});

	}

}
