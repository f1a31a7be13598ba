/*
 * Drives a card terminal over a Bluetooth serial link. Each public request method starts a worker
 * thread that runs a synchronized ...Proc method; that method builds a TLV request through MisComm
 * and hands it to dataSwitch, or to dataSwitchConsumeWLT. dataSwitch writes the frame and reads
 * frames until one carries the request's session id. It then checks that frame's LRC and response
 * code and acts on its PATH: it reports success, reports progress and reads again, or relays an
 * embedded 8583 message to the server through Communication and sends the reply back. Results
 * reach the caller only through TradeListener callbacks, each started on its own thread, while
 * MessageGetter supplies field 57 for most requests. openDevice reads the Context, and the Proc
 * methods call MessageGetter and Communication directly, so these must be set before use.
 */
package com.pax.mposapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.pax.bertlv.MisComm;
import com.pax.bertlv.MisConstants.TAG;
import com.pax.bertlv.MisDataResult;
import com.pax.bertlv.MisInterface;
import com.pax.bertlv.MisTLV;
import com.pax.bertlv.MisTLVValue;
import com.pax.bertlv.MisTLVValueConvert;
import com.pax.bluetoothutils.RFComm;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CmbcPosController {
	
	/**
	 * The single shared instance handed out by getInstance; closeBtThread also reaches the
	 * controller through it rather than through an outer reference.
	 */
	private static CmbcPosController mCmbcPosController = null;
	/**
	 * Serial link to the terminal. Every dataSwitch call opens it with mStrMAC before writing, and
	 * several failure paths close it again.
	 */
	private RFComm mRFComm = new RFComm();
	/**
	 * Address stored by openDevice and reused by every later dataSwitch to reopen the link.
	 */
	private String mStrMAC = "";
	/**
	 * Receives every result; the callback threads call it directly, so it should be set before any
	 * request is made.
	 */
	private TradeListener mTradeListener = null;
	/**
	 * Source of field 57 for most Proc methods, called on the worker thread.
	 */
	private MessageGetter mMessageGetter = null;
	/**
	 * Performs the server exchange when the terminal sends an online-request frame (PATH 3).
	 */
	private Communication mCommunication = null;
	private Context mContext = null;
	/**
	 * Whether mReceiver is registered on the application context. openDevice registers only while
	 * it is false and closeDevice clears it, so repeated opens register the receiver once.
	 */
	private boolean isRegReciver = false; 
	
	protected CmbcPosController() {
		
	}
	
	
	/**
	 * Lazily creates the instance on first call. Callers share that one object and its monitor, so
	 * the synchronized Proc methods run one after another.
	 */
	public static CmbcPosController getInstance() {
		if (mCmbcPosController == null) {
			mCmbcPosController = new CmbcPosController();
		}
		return mCmbcPosController;
	}
	
	/**
	 * Must be set before openDevice, which registers the receiver on this context's application
	 * context.
	 */
	public void setContext(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Closing happens on a separate thread, so the firmware worker and the receiver callback
	 * return at once. closeDevice itself does not take the instance lock.
	 */
	private void closeBt() {
		new closeBtThread().start();
	}
	
	public void setTradeListener(TradeListener tradeListener) {
		mTradeListener = tradeListener;
	}
	
	public void setMessageGetter(MessageGetter messageGetter) {
		mMessageGetter = messageGetter;
	}
	
	public void setCommunication(Communication communication) {
		mCommunication = communication;
	}
	
	/**
	 * Registers the ACL broadcast receiver once, stores the address for later requests, and
	 * returns the result of RFComm.openDevice. The receiver stays registered even when opening the
	 * link fails.
	 */
	public boolean openDevice(String BluetoothAddr) {
		boolean bFlag = true;
		mStrMAC = BluetoothAddr;
		if(!isRegReciver){
			mContext.getApplicationContext().registerReceiver(mReceiver,  
					new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
			mContext.getApplicationContext().registerReceiver(mReceiver,  
					new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED));
			mContext.getApplicationContext().registerReceiver(mReceiver,  
					new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED));
			isRegReciver = true;
		}
		bFlag = mRFComm.openDevice(mStrMAC);
		
		if(!bFlag){
			return false;
		}
		
		return bFlag;
	}
	
	/**
	 * Unregisters the receiver and closes the link. It is called by users and also by
	 * closeBtThread after a firmware update or an ACL disconnect.
	 */
	public boolean closeDevice() {
		boolean bFlag = false;
		
		// Locking on mReceiver makes the check-and-unregister and the flag reset one step, so a
		// user call and a closeBtThread call cannot both unregister.
		synchronized (mReceiver) {
		if(isRegReciver){
			mContext.getApplicationContext().unregisterReceiver(mReceiver);			
		}
		isRegReciver = false;
		}
		
		// The link is closed whether or not a receiver was registered; the return value reflects
		// only RFComm.closeDevice.
		bFlag = mRFComm.closeDevice();
		
		if(!bFlag){
			return false;
		}
		
		return true;
	}
	
	public boolean isConnected() {
		return mRFComm.isConnected();
	}
	
	/**
	 * Returns at once; the upload runs on a new thread and reports only through TradeListener
	 * callbacks.
	 */
	public void updateFirmware(final String filePath) {
		new Thread() {
			public void run() {
				updateFirmwareProc(filePath);
			}
		}.start();
	}
	
	/**
	 * Uploads the file in three phases: a download request carrying the file length, the content
	 * in 1000-byte chunks, and a completion frame built with argument 0. Each phase goes through
	 * dataSwitch, which starts its own failure callbacks, so this method just stops on a failed
	 * result. Once the completion frame succeeds, the link is closed through closeBt.
	 */
	private synchronized void updateFirmwareProc(String filePath) {

		MisDataResult dataResult = null;
		dataResult = new MisDataResult();

		File file = new File(filePath);
		FileInputStream fileIns = null;
		try {
			fileIns = new FileInputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			dataResult.setSuccess(false);
			dataResult.setMessage("读固件文件出错!");
			if (mTradeListener != null) {
				new OnTransFailedThread(EnumTransCode.Firmware.getCode(),
						EnumErrorCode.StartTransFailure.getCode(), "读固件文件出错!").start();
			}
			return;
		}
		// Announces the total length first; if the terminal refuses it, the stream is closed in
		// the else branch and nothing more is sent.
		dataResult = this.dataSwitch(EnumTransCode.Firmware.getCode(),
				MisComm.getDownloadRequestArray(file.length())
						.getEncoder());
		if (dataResult.isbSuccess()) {
			byte[] byteFile = null;
			int nCount = 1000;

			// Runs length / 1000 + 1 times. A 2500-byte file gives i = 0 and 1 for full chunks and
			// i = 2 for the tail.
			for (int i = 0; i < file.length() / nCount + 1; i++) {
				try {
					if (i < file.length() / nCount) {
						byteFile = new byte[nCount];
						fileIns.read(byteFile, 0, nCount);
					} else {
						// The tail size is the length minus the bytes already sent: 2500 - 1000 *
						// 2 = 500, the same value that length % 1000 gives to read.
						byteFile = new byte[(int) (file.length() - nCount * i)];
						fileIns.read(byteFile, 0,
								(int) (file.length() % nCount));
					}

					dataResult = this.dataSwitch(
							EnumTransCode.Firmware.getCode(), MisComm
									.getDownloadSoftArray(byteFile).getEncoder());
					// A refused chunk ends the upload at once; dataSwitch has already started the
					// failure callback.
					if (!dataResult.isbSuccess()) {
						fileIns.close();
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
					dataResult.setSuccess(false);
					dataResult.setMessage("读固件文件出错!");
					if (mTradeListener != null) {
						new OnTransFailedThread(EnumTransCode.Firmware
								.getCode(), EnumErrorCode.TransFailure
								.getCode(), "读固件文件出错!").start();
					}

					break;
				}
			}

			try {
				fileIns.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This is also reached after an IOException break, whose result was set to false, so
			// the completion frame is sent only when every chunk was accepted.
			if (dataResult.isbSuccess()) {
				dataResult = this.dataSwitch(EnumTransCode.Firmware.getCode(),
						MisComm.getDownloadCompleteArray((byte) 0).getEncoder());
				if (dataResult.isbSuccess()) {
					// The terminal is disconnected after a completed update; a later request opens
					// the link again inside dataSwitch.
					closeBt();
				}
			}
		} else {
			try {
				fileIns.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Starts consumeTranProc on a new thread and returns; the outcome arrives through
	 * TradeListener.
	 */
	public void consumeTran(final double dTranMoney) {
		new Thread() {
			public void run() {
				consumeTranProc(dTranMoney);
			}
		}.start();
	}
	
	/**
	 * Formats the amount as 12 digits without a decimal point, takes field 57 from MessageGetter,
	 * packs it, and sends a consume request.
	 */
	private synchronized void consumeTranProc(double dTranMoney) {

		// %013.2f pads to 13 characters including the point, so 12.34 becomes 0000000012.34 and,
		// once the point is removed, 000000001234.
		String strMoney = String.format(Locale.US, "%013.2f", dTranMoney).replace(".", "");

		// An amount of 10,000,000,000.00 formats to 14 characters, which leaves 13 digits, so it
		// is rejected before anything is sent.
		if (strMoney.length() != 12) {
			if (mTradeListener != null) {
				new OnTransFailedThread(EnumTransCode.Consume.getCode(),
						EnumErrorCode.StartTransFailure.getCode(), "交易金额有误!")
						.start();
			}
		} else {
			// Called on this worker thread. The map is serialized by packfield57, which returns
			// null for a null map.
			HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
			byte[] byteField57 = packfield57(field57);
			showByteInfo("57域Byte", byteField57);

			dataSwitch(EnumTransCode.Consume.getCode(), MisComm
					.getConsumeArray(strMoney, byteField57).getEncoder());
		}
	}
	
	public void cancelTran(final String strOldRefNo,
			final String strOldAmount, final String strOldVoucher,
			final String strOldBatchNo) {
		new Thread() {
			public void run() {
				cancelTranProc(strOldRefNo, strOldAmount, strOldVoucher,
						strOldBatchNo);
			}
		}.start();
	}
	
	/**
	 * Reverses an earlier transaction. The old amount is parsed only to check its formatted
	 * length; the request itself carries strOldAmount unchanged.
	 */
	private synchronized void cancelTranProc(String strOldRefNo,
			String strOldAmount, String strOldVoucher, String strOldBatchNo) {

		// A non-numeric strOldAmount makes Double.parseDouble throw NumberFormatException on this
		// worker thread, and nothing here catches it.
		String strMoney = String.format(Locale.US, "%013.2f",
				Double.parseDouble(strOldAmount)).replace(".", "");

		if (strMoney.length() != 12) {
			if (mTradeListener != null) {
				new OnTransFailedThread(EnumTransCode.Redo.getCode(),
						EnumErrorCode.StartTransFailure.getCode(), "交易金额有误!")
						.start();
			}
		} else {
			HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
			byte[] byteField57 = packfield57(field57);

			dataSwitch(EnumTransCode.Redo.getCode(), MisComm
					.getConsumeRedoArray(strOldRefNo, strOldAmount,
							strOldVoucher, strOldBatchNo, byteField57)
					.getEncoder());
		}
	}
	
	public void fukuan(final double dTransMoney, final String strPayeeAcc){
		new Thread() {
			public void run() {
				fukuanProc(dTransMoney, strPayeeAcc);
			}
		}.start();
	}
	
	/**
	 * Uses the same 12-digit amount rule as consumeTranProc; the payee account goes to MisComm
	 * unchanged.
	 */
	private synchronized void fukuanProc(double dTransMoney, String strPayeeAcc){
		
		String strMoney = String.format(Locale.US, "%013.2f",dTransMoney).replace(".", "");
		
		if (strMoney.length() != 12) {
			if (mTradeListener != null) {
				new OnTransFailedThread(EnumTransCode.FuKuan.getCode(),
						EnumErrorCode.StartTransFailure.getCode(), "交易金额有误!")
						.start();
			}
		} else {
			HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
			byte[] byteField57 = packfield57(field57);
			
			dataSwitch(EnumTransCode.FuKuan.getCode(), MisComm.getFuKuanArray(strMoney, strPayeeAcc, byteField57).getEncoder());
		}
	}
	
	public void balanceTran() {
		new Thread() {
			public void run() {
				balanceTranProc();
			}
		}.start();
	}
	
	/**
	 * Takes no amount; only field 57 is sent with the LeftMoney code.
	 */
	private synchronized void balanceTranProc() {

		HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
		byte[] byteField57 = packfield57(field57);

		dataSwitch(EnumTransCode.LeftMoney.getCode(), MisComm
				.getLeftMoneyArray(byteField57).getEncoder());
	}
	
	public void ruzhang(final String strOldRefNo,
			final String strOldAmount, final String strOldVoucher,
			final String strOldBatchNo) {
		new Thread() {
			public void run() {
				ruzhangProc(strOldRefNo, strOldAmount, strOldVoucher,
						strOldBatchNo);
			}
		}.start();
	}
	
	/**
	 * Takes the same four old-transaction values as cancelTranProc but sends them with no amount
	 * check.
	 */
	private synchronized void ruzhangProc(String strOldRefNo,
			String strOldAmount, String strOldVoucher, String strOldBatchNo){
		
		HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
		byte[] byteField57 = packfield57(field57);

		dataSwitch(EnumTransCode.RuZhang.getCode(), MisComm
				.getruzhangArray(strOldRefNo, strOldAmount,
						strOldVoucher, strOldBatchNo, byteField57)
				.getEncoder());
	}
	
	public void setTermPara(final HashMap<String, byte[]> termData) {
		new Thread() {
			public void run() {
				setTermParaProc(termData);
			}
		}.start();
	}
	
	/**
	 * termData goes to MisComm as given, together with the packed field 57.
	 */
	private synchronized void setTermParaProc(HashMap<String, byte[]> termData){
		
		HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
		byte[] byteField57 = packfield57(field57);

		dataSwitch(EnumTransCode.SetPara.getCode(), MisComm
				.getSetTermParaArray(termData, byteField57).getEncoder());
	}
	
	public void getTermPara() {
		new Thread() {
			public void run() {
				getTermParaProc();
			}
		}.start();
	}
	
	private synchronized void getTermParaProc() {

		HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
		byte[] byteField57 = packfield57(field57);

		dataSwitch(EnumTransCode.GetPara.getCode(), MisComm
				.getTermParaArray(byteField57).getEncoder());
	}
	
	public void signTrans(final byte[] imgSign, final HashMap<String, String> field58) {
        new Thread() {
            public void run() {
            	signTransProc(imgSign, field58);
            }
        }.start();
    }

	/**
	 * imgSign and field58 go unchanged to MisComm.getElectticSignatureArray, along with the packed
	 * field 57.
	 */
	private synchronized void signTransProc(byte[] imgSign, HashMap<String, String> field58) {
		HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
		byte[] byteField57 = packfield57(field57);

		dataSwitch(EnumTransCode.ESignUpload.getCode(), MisComm
				.getElectticSignatureArray(imgSign, field58, byteField57).getEncoder());
	}
	
	public void uploadOffTrans() {
        new Thread() {
            public void run() {
            	uploadOffTransProc();
            } 
        }.start();
    }
	
	/**
	 * Sends only field 57 under the OfflineUpload code.
	 */
	private synchronized void uploadOffTransProc(){
		HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
		byte[] byteField57 = packfield57(field57);
		
		dataSwitch(EnumTransCode.OfflineUpload.getCode(), MisComm.getOffLineTradeCommitArray(byteField57)
				.getEncoder());
	}
	
	public void getVersion() {
        new Thread() {
            public void run() {
            	getVersionProc();
            }
        }.start();
    }

	/**
	 * Requests terminal software info; unlike most requests it sends no field 57.
	 */
	private synchronized void getVersionProc(){
		dataSwitch(EnumTransCode.Version.getCode(), MisComm.getTerminalSoftInfoArray().getEncoder());
	}
	
	public void ecashLoadingTran(final double dTransMoney){
		new Thread() {
            public void run() {
            	ecashLoadingTranProc(dTransMoney);
            }
        }.start();
	}
	
	/**
	 * Uses the same 12-digit amount rule as consumeTranProc and sends the result with field 57 to
	 * MisComm.getEarMarkArray.
	 */
	private synchronized void ecashLoadingTranProc(double dTransMoney){
		String strMoney = String.format(Locale.US, "%013.2f",dTransMoney).replace(".", "");
		
		if (strMoney.length() != 12) {
			if (mTradeListener != null) {
				new OnTransFailedThread(EnumTransCode.Emark.getCode(),
						EnumErrorCode.StartTransFailure.getCode(), "交易金额有误!")
						.start();
			}
		} else {
			HashMap<String, byte[]> field57 = mMessageGetter.get57fieldMsg();
			byte[] byteField57 = packfield57(field57);
			
			dataSwitch(EnumTransCode.Emark.getCode(), MisComm.getEarMarkArray(strMoney, byteField57).getEncoder());
		}
	}
	
	/**
	 * Runs dataSwitch on the caller's thread without taking the instance monitor. It can therefore
	 * overlap a running synchronized request, and it blocks the caller until the terminal answers
	 * or the read fails.
	 */
	public void failureNotify(final int transCode,final String strRspCode){
		dataSwitch(transCode, MisComm.getFailureNotifyArray(strRspCode).getEncoder());
	}

	/**
	 *  物流通确认
	 */
	public void orderConfirmTranWLT(final String batchOrderNo, final String strPayFlag){
		new Thread() {
			public void run() {
				orderConfirmTranWLTProc(batchOrderNo, strPayFlag);
			}
		}.start();
	}

	/**
	 * A null request from MisComm is reported as a start failure on a new thread, and nothing is
	 * sent.
	 */
	private synchronized void orderConfirmTranWLTProc(String batchOrderNo, String strPayFlag) {
		MisInterface misInterface = MisComm.getOrderConfirmTranWLT(batchOrderNo, strPayFlag);

		if (misInterface != null) {
			dataSwitch(EnumTransCode.ORDERCONFIRMWLT.getCode(), misInterface.getEncoder());
		} else {
			new OnTransFailedThread(EnumTransCode.ORDERCONFIRMWLT.getCode(),
					EnumErrorCode.StartTransFailure.getCode(), "交易金额有误!").start();
		}
	}

	public void queryLastTranWLT(){
		new Thread() {
			public void run() {
				queryLastTranWLTProc();
			}
		}.start();
	}

	private synchronized void queryLastTranWLTProc(){
		MisInterface misInterface = MisComm.getQueryLastTranWLT();

		if (misInterface != null) {
			dataSwitch(EnumTransCode.QUERYLASTWLT.getCode(), misInterface.getEncoder());
		} else {
			new OnTransFailedThread(EnumTransCode.QUERYLASTWLT.getCode(),
					EnumErrorCode.StartTransFailure.getCode(), "交易金额有误!").start();
		}
	}

	/**
	 *  物流通登录
	 */
	public void loginTranWLT(final String strAccountNo, final String strPassword){
		new Thread() {
			public void run() {
				loginTranWLTProc(strAccountNo, strPassword);
			}
		}.start();
	}

	/**
	 * Both strings are encoded as GBK before the login request is built. If the GBK charset is
	 * unavailable, the call ends with a start-failure callback and sends nothing.
	 */
	private synchronized void loginTranWLTProc(String strAccountNo, String strPassword){
		byte[] byteAccountNo = {};
		byte[] bytePassword = {};

		try {
			byteAccountNo = strAccountNo.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			new OnTransFailedThread(EnumTransCode.LOGINWLT.getCode(),
					EnumErrorCode.StartTransFailure.getCode(), "字符集转码错误!").start();
			return ;
		}

		try {
			bytePassword = strPassword.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			new OnTransFailedThread(EnumTransCode.LOGINWLT.getCode(),
					EnumErrorCode.StartTransFailure.getCode(), "字符集转码错误!").start();
			return ;
		}

		MisInterface misInterface = MisComm.getLoginTranWLTProc(byteAccountNo, bytePassword);

		if (misInterface != null) {
			dataSwitch(EnumTransCode.LOGINWLT.getCode(), misInterface.getEncoder());
		} else {
			new OnTransFailedThread(EnumTransCode.LOGINWLT.getCode(),
					EnumErrorCode.StartTransFailure.getCode(), "物流通字符集转码错误!").start();
		}
	}

	public void consumeTranWLT(final double dTranMoney, final String strOrderNo,
							   final String batchOrderNo, final List<Object> listTransInfo) {
		new Thread() {
			public void run() {
				consumeTranWLTProc(dTranMoney, strOrderNo, batchOrderNo, listTransInfo);
			}
		}.start();
	}

	/**
	 * Differs from the other amount requests in four ways. Failures found here call the listener
	 * directly on this worker thread with the ORDERCONFIRMWLT code. More than five detail entries
	 * are rejected. No field 57 is sent. The exchange runs through dataSwitchConsumeWLT.
	 */
	private synchronized void consumeTranWLTProc(double dTranMoney, String strFlag,
												 String batchOrderNo, List<Object> listTransInfo) {

		String strMoney = String.format(Locale.US, "%013.2f", dTranMoney).replace(".", "");

		if (strMoney.length() != 12) {
			if (mTradeListener != null) {
				mTradeListener.onTransFailed(EnumTransCode.ORDERCONFIRMWLT.getCode(),
						EnumErrorCode.StartTransFailure.getCode(), "交易金额有误!");
			}
		} else if (listTransInfo.size() > 5){
			mTradeListener.onTransFailed(EnumTransCode.ORDERCONFIRMWLT.getCode(),
					EnumErrorCode.StartTransFailure.getCode(), "运单明细大于5条!");
		} else {
			MisInterface misInterface = MisComm.getConsumeTranWLTArray(strMoney, strFlag, batchOrderNo, listTransInfo);

			if (misInterface != null) {
				dataSwitchConsumeWLT(EnumTransCode.CONSUMEWLT.getCode(), misInterface.getEncoder());
			} else {
				new OnTransFailedThread(EnumTransCode.CONSUMEWLT.getCode(),
						EnumErrorCode.StartTransFailure.getCode(), "物流通字符集转码错误!").start();
			}
		}
	}

	public void logoutWLT(){
		new Thread() {
			public void run() {
				logoutWLTProc();
			}
		}.start();
	}

	private synchronized void logoutWLTProc(){
		MisInterface misInterface = MisComm.getLoginOutWLT();

		if (misInterface != null) {
			dataSwitch(EnumTransCode.LOGINOUTWLT.getCode(), misInterface.getEncoder());
		} else {
			new OnTransFailedThread(EnumTransCode.LOGINOUTWLT.getCode(),
					EnumErrorCode.StartTransFailure.getCode(), "交易金额有误!").start();
		}
	}

	/**
	 * Serializes field 57 entry by entry: the key bytes in the platform default charset, then the
	 * value, then byte 0x7C. For example {"A": {0x31}} gives 41 31 7C. Entry order follows HashMap
	 * iteration, which is unspecified. An empty map gives an empty array; a null map or a stream
	 * error gives null.
	 */
	private byte[] packfield57(HashMap<String, byte[]> field57) {
		if (field57 != null) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			Iterator<Map.Entry<String, byte[]>> iter = field57.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, byte[]> entry = iter.next();
				try {
					byteStream.write(entry.getKey().getBytes());
					byteStream.write(entry.getValue());
					byteStream.write((byte) 0x7C);
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			byte[] bs = byteStream.toByteArray();
			try {
				byteStream.close();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return bs;
		} else {
			return null;
		}
	}
	
	/**
	 * Performs one request/response exchange and returns its result. A null byteData skips the
	 * write and only reads the next frame, which is how progress and online steps continue the
	 * same transaction. Every failure both sets the returned result and starts an
	 * OnTransFailedThread, so callers do not report again. Progress frames and server replies make
	 * the method call itself, so one transaction nests several calls, and the innermost result is
	 * returned.
	 */
	private MisDataResult dataSwitch(int transCode, byte[] byteData) {
		if (byteData != null) {
			showByteInfo("手机-->d180TLV", byteData);
		}
		MisDataResult dataResult = new MisDataResult();

		// 检测是否有蓝牙设备
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			dataResult.setSuccess(false);
			dataResult.setMessage("未发现蓝牙设备!");

			if (mTradeListener != null) {
				new OnTransFailedThread(transCode,
						EnumErrorCode.NoConnect.getCode(), "未发现蓝牙设备!")
						.start();
			}
			return dataResult;
		}

		// 检测蓝牙设备是否开启
		boolean deviceEnable = btAdapter.isEnabled();
		if (deviceEnable == false) {
			dataResult.setSuccess(false);
			dataResult.setMessage("蓝牙被关闭,请打开蓝牙!");

			if (mTradeListener != null) {
				new OnTransFailedThread(transCode,
						EnumErrorCode.NoConnect.getCode(), "蓝牙被关闭,请打开蓝牙!")
						.start();
			}
			return dataResult;
		}

		// The link is opened on every call with the address stored by openDevice; on failure it is
		// closed again and NoConnect is reported.
		if (!mRFComm.openDevice(this.mStrMAC)) {
			dataResult.setSuccess(false);
			dataResult.setMessage("连接蓝牙设备出错!");
			mRFComm.closeDevice();
			if (mTradeListener != null) {
				new OnTransFailedThread(transCode,
						EnumErrorCode.NoConnect.getCode(), "连接蓝牙设备出错!")
						.start();
			}

			return dataResult;
		}

		// A continuation call has nothing to send, so it goes straight to reading.
		if (byteData != null) {
			if (!mRFComm.write(byteData)) {
				dataResult.setSuccess(false);
				dataResult.setMessage("发送蓝牙设备数据出错!");

				new OnTransFailedThread(transCode,
						EnumErrorCode.StartTransFailure.getCode(),
						"发送蓝牙设备数据出错!").start();

				mRFComm.closeDevice();
				return dataResult;
			}
		}

		byte[] byteRead = null;
		MisInterface decoderMisTLV;
		MisInterface mi;
		// Reads until a frame parses with the same session id as the outgoing request. Frames from
		// other sessions are logged and dropped, and there is no limit on how many are skipped.
		do {
			// The value 45 is passed to RFComm.read. A null return is reported as a receive
			// timeout and closes the link.
			byteRead = mRFComm.read(45);
			if (byteRead == null) {
				dataResult.setSuccess(false);
				dataResult.setMessage("接收蓝牙设备数据超时!");

				new OnTransFailedThread(transCode,
						EnumErrorCode.StartTransFailure.getCode(),
						"接收蓝牙设备数据超时!").start();
				mRFComm.closeDevice();
				return dataResult;
			}

			showByteInfo("D180-->手机TLV", byteRead);

			// Unlike a timeout, an LRC mismatch returns without closing the link.
			if (!lrcCheck(byteRead)) {
				dataResult.setSuccess(false);
				dataResult.setMessage("LRC数据校验错误!");

				new OnTransFailedThread(transCode,
						EnumErrorCode.StartTransFailure.getCode(),
						"LRC数据校验错误!").start();

				return dataResult;
			}

			try {
				decoderMisTLV = new MisInterface(byteRead);
			} catch (IOException e) {
				e.printStackTrace();

				dataResult.setSuccess(false);
				dataResult.setMessage(e.getMessage());

				new OnTransFailedThread(transCode,
						EnumErrorCode.StartTransFailure.getCode(),
						"数据读取错误!").start();

				return dataResult;
			}
			
			// With nothing sent there is no session id to match, so the first frame that parses is
			// taken.
			if (byteData == null) {
				break;
			}

			try {
				// The outgoing frame is parsed again on each pass, only to read its session id.
				mi = new MisInterface(byteData);
			} catch (IOException e) {
				e.printStackTrace();

				dataResult.setSuccess(false);
				dataResult.setMessage(e.getMessage());

				new OnTransFailedThread(transCode,
						EnumErrorCode.StartTransFailure.getCode(),
						"数据读取错误!").start();

				return dataResult;
			}
			
			if (Arrays.equals(mi.getSESSIONID(), decoderMisTLV.getSESSIONID())) {
				break;
			} else {
				Log.e("数据包丢弃", "不同SessionID");
			}
			
		} while (true);

		// Any response code other than bytes 0x30 0x30 is a failure. Bytes 0x31 0x31 through 0x31
		// 0x34 each map to their own error code, and any other value maps to TransFailure; all of
		// them carry the terminal's text from getMsg.
		if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] { 0x30, 0x30 }) == false) {
			if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] { 0x31,
					0x31 })) {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(), dataResult
								.getMessage()).start();
			} else if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] {
					0x31, 0x32 })) {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(transCode,
						EnumErrorCode.QueryLastTranFailure.getCode(),
						dataResult.getMessage()).start();
			} else if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] {
					0x31, 0x33 })) {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(
						transCode,
						EnumErrorCode.QueryLastTranTimeOutFailure
								.getCode(), dataResult.getMessage())
						.start();
			} else if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] {
					0x31, 0x34 })) {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(transCode,
						EnumErrorCode.OrderHasPay.getCode(), dataResult
								.getMessage()).start();
			} else {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(transCode,
						EnumErrorCode.TransFailure.getCode(), dataResult
								.getMessage()).start();
			}
		} else {
			// With a good response code, PATH picks the step. -126 and -124 finish and report
			// success, -121 returns success without a callback, -119 reports progress and reads
			// again, 3 relays to the server, and any other value fails.
			switch (decoderMisTLV.getPATH()) {
			// transaction completed
			case -126:
			// Each decoded TLV that MisTLVValueConvert can name is put into params under its tag
			// info for the success callback. Tags it cannot name are only logged as hex, and a
			// repeated name keeps the later value.
			case -124:
				dataResult.setSuccess(true);
				dataResult.setMessage(this.getMsg(decoderMisTLV));
				dataResult.tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());

				HashMap<String, String> params = new HashMap<String, String>();

				if (dataResult.tlvList != null) {
					for (int i = 0; i < dataResult.tlvList.size(); i++) {
						Log.e(
								getByteInfo(dataResult.tlvList.get(i).getTag()),
								getByteInfo(dataResult.tlvList.get(i).getData()));

						MisTLVValue tlvInfo = MisTLVValueConvert
								.getMisTLVValueName(dataResult.tlvList.get(i));
						if (tlvInfo != null) {
							params.put(tlvInfo.getTagInfo(), tlvInfo.getValue());
						}
					}
				}

				new OnTransSucceedThread(transCode, params).start();
				break;
			// Decodes the content into the returned result but starts no listener thread.
			case -121:

				dataResult.setSuccess(true);
				dataResult.setMessage(this.getMsg(decoderMisTLV));
				dataResult.tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());

				if (dataResult.tlvList != null) {
					for (int i = 0; i < dataResult.tlvList.size(); i++) {
						MisTLV tlv = dataResult.tlvList.get(i);
						if (Arrays.equals(tlv.getTag(),
								TAG.MPOS_TRADE_PROGRESS_TAG)) {
							tlv.getData();
						} else if (Arrays.equals(tlv.getTag(),
								TAG.MPOS_TRADE_CODE_TAG)) {
							tlv.getData();
						}
					}
				}

				break;
			// Sends the first byte of the progress TLV as the progress code, then calls itself
			// with null data to read the next frame without writing; that call's result replaces
			// this one. When the content does not decode, neither the callback nor the further
			// read happens, and success is returned.
			case -119: {

				dataResult.setSuccess(true);
				dataResult.setMessage(this.getMsg(decoderMisTLV));
				dataResult.tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());

				byte[] byteTradeProgessCode = null;
				if (dataResult.tlvList != null) {
					for (int i = 0; i < dataResult.tlvList.size(); i++) {
						MisTLV tlv = dataResult.tlvList.get(i);
						if (Arrays.equals(tlv.getTag(),
								TAG.MPOS_TRADE_PROGRESS_TAG)) {
							byteTradeProgessCode = tlv.getData();
						} else if (Arrays.equals(tlv.getTag(),
								TAG.MPOS_TRADE_CODE_TAG)) {
							tlv.getData();
						} else if (Arrays.equals(tlv.getTag(),
												 TAG.MPOS_TRADE_PROGRESS_TAG)) {
							byteTradeProgessCode = tlv.getData();
						}
					}
					new OnProgressThread(transCode,
							byteTradeProgessCode[0], dataResult.getMessage())
							.start();

					// progress 交易过程中，继续接收交易数据
					dataResult = dataSwitch(transCode, null);
				}
			}
				break;
			// online request: forward the 8583 message to the server
			case 3: {
				// Online step: the terminal supplies an 8583 message and a signature, which are
				// sent to the server through Communication. The server's reply is wrapped into an
				// online response and written back by a recursive call. That call uses the trans
				// code from the MPOS_TRADE_CODE_TAG entry, so later callbacks of this transaction
				// carry that code instead of transCode.
				dataResult.setSuccess(true);
				dataResult.setMessage(this.getMsg(decoderMisTLV));
				dataResult.tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());

				byte[] byte8583 = null;
				String strSign = null;

				if (dataResult.tlvList != null) {

					byte[] byteTransCode = null;
					byte[] byteTradeProgessCode = null;
					for (int i = 0; i < dataResult.tlvList.size(); i++) {
						MisTLV tlv = dataResult.tlvList.get(i);
						if (Arrays.equals(tlv.getTag(), TAG.MPOS_8553)) {
							byte8583 = tlv.getData();
						} else if (Arrays.equals(tlv.getTag(),
								TAG.MPOS_SIGNMSG)) {
							// The signature is passed to the server as lowercase hex text built by
							// getByteInfo.
							strSign = getByteInfo(tlv.getData());
						} else if (Arrays.equals(tlv.getTag(), TAG.MPOS_TRADE_PROGRESS_TAG)){
							byteTradeProgessCode = tlv.getData();
						} else if (Arrays.equals(tlv.getTag(),
								TAG.MPOS_TRADE_CODE_TAG)){
							byteTransCode = tlv.getData();
						}

					}

					// Both the 8583 message and the signature must be present; otherwise the step
					// fails with TransFailure and nothing goes to the server.
					if (byte8583 != null && strSign != null) {

						int nTransCode = byteTransCode[0];
						if (byteTradeProgessCode != null) {
							int nProgressCode = byteTradeProgessCode[0];

							String strTerminalMsg = EnumProgressCode
									.getMessage(nProgressCode);

							new OnProgressThread(nTransCode, nProgressCode,
									strTerminalMsg).start();
						}

						// 与服务器通讯
						showByteInfo("D180->服务器8583", byte8583);

						byte[] byteServerData = null;
						// Any exception from the server exchange ends the step. For QUERYLASTWLT
						// the failure notice goes through dataSwitch, which also reads and handles
						// the terminal's answer. For other codes the notice is written directly,
						// no answer is read, and CommFailure is reported.
						try {
							byteServerData = mCommunication
									.exchangeDataWithService(byte8583, strSign);
						} catch (Exception e) {
							if (EnumTransCode.QUERYLASTWLT.getCode() == transCode){
								dataResult = dataSwitch(transCode, MisComm.getFailureNotifyArray("接收数据错误").getEncoder());
								return dataResult;
							}
							// The terminal is notified of the server failure before the listener is.
							dataResult.setSuccess(false);
							dataResult.setMessage(e.getMessage());

							// 通知D180
							mRFComm.write(MisComm.getFailureNotifyArray("接收数据错误").getEncoder());
							new OnTransFailedThread(transCode,
									EnumErrorCode.CommFailure.getCode(), "接收数据错误")
									.start();
							return dataResult;
						}

						// A null server reply is handled the same way as an exception, with its
						// own message.
						if (byteServerData == null) {

							if (EnumTransCode.QUERYLASTWLT.getCode() == transCode){
								dataResult = dataSwitch(transCode, MisComm.getFailureNotifyArray("接收数据错误").getEncoder());
								return dataResult;
							}

							dataResult.setSuccess(false);
							dataResult.setMessage("服务器返回空");

							// 通知D180
							mRFComm.write(MisComm
									.getFailureNotifyArray("接收数据错误")
									.getEncoder());

							new OnTransFailedThread(transCode,
									EnumErrorCode.CommFailure.getCode(),
									"服务器返回空").start();
							return dataResult;
						} else {

							showByteInfo("服务器8583", byteServerData);

							// The response is built from the received frame together with the
							// server data. The recursive call accepts only frames whose session id
							// matches this response.
							byte[] reponse = MisComm.getOnLineResponseArray(
									decoderMisTLV, byteServerData).getEncoder();

							dataResult = dataSwitch(nTransCode, reponse);
						}
					} else {
						dataResult.setSuccess(false);
						dataResult.setMessage("数据解析不全!");

						new OnTransFailedThread(transCode,
								EnumErrorCode.TransFailure.getCode(), "数据解析不全!")
								.start();
					}

				} else {
					dataResult.setSuccess(false);
					dataResult.setMessage("数据解析错误!");

					new OnTransFailedThread(transCode,
							EnumErrorCode.TransFailure.getCode(), "数据解析错误!").start();
				}
			}
				break;
			default:
				// An unknown PATH is reported with its value formatted as two hex digits.
				dataResult.setSuccess(false);
				dataResult.setMessage("PATH路径不正确"
						+ String.format("%02X", decoderMisTLV.getPATH()));

				new OnTransFailedThread(transCode,
						EnumErrorCode.TransFailure.getCode(), dataResult
								.getMessage()).start();
				break;
			}
		}
		
		return dataResult;
	}
	
	/**
	 * Performs the same exchange as dataSwitch but is used only by consumeTranWLTProc. Transport,
	 * LRC and parse failures report CommFailure instead of NoConnect or StartTransFailure. A
	 * failed server exchange is always written directly, with no QUERYLASTWLT case. Response-code
	 * and PATH handling match dataSwitch, with recursion into this method, so the whole consume
	 * keeps these error codes.
	 */
	private MisDataResult dataSwitchConsumeWLT(int transCode, byte[] byteData) {
		if (byteData != null) {
			showByteInfo("手机-->d180TLV", byteData);
		}
		MisDataResult dataResult = new MisDataResult();

		// 检测是否有蓝牙设备
		BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
		if (btAdapter == null) {
			dataResult.setSuccess(false);
			dataResult.setMessage("未发现蓝牙设备!");

			if (mTradeListener != null) {
				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(), "未发现蓝牙设备!")
						.start();
			}
			return dataResult;
		}

		// 检测蓝牙设备是否开启
		boolean deviceEnable = btAdapter.isEnabled();
		if (deviceEnable == false) {
			dataResult.setSuccess(false);
			dataResult.setMessage("蓝牙被关闭,请打开蓝牙!");

			if (mTradeListener != null) {
				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(), "蓝牙被关闭,请打开蓝牙!")
						.start();
			}
			return dataResult;
		}

		if (!mRFComm.openDevice(this.mStrMAC)) {
			dataResult.setSuccess(false);
			dataResult.setMessage("连接蓝牙设备出错!");
			mRFComm.closeDevice();
			if (mTradeListener != null) {
				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(), "连接蓝牙设备出错!")
						.start();
			}

			return dataResult;
		}

		if (byteData != null) {
			if (!mRFComm.write(byteData)) {
				dataResult.setSuccess(false);
				dataResult.setMessage("发送蓝牙设备数据出错!");

				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(),
						"发送蓝牙设备数据出错!").start();

				mRFComm.closeDevice();
				return dataResult;
			}
		}

		byte[] byteRead = null;
		MisInterface decoderMisTLV;
		MisInterface mi;
		do {
			byteRead = mRFComm.read(45);

			if (byteRead == null) {
				dataResult.setSuccess(false);
				dataResult.setMessage("接收蓝牙设备数据超时!");

				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(),
						"接收蓝牙设备数据超时!").start();
				mRFComm.closeDevice();
				return dataResult;
			}

			showByteInfo("D180-->手机TLV", byteRead);

			if (!lrcCheck(byteRead)) {
				dataResult.setSuccess(false);
				dataResult.setMessage("LRC数据校验错误!");

				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(), "LRC数据校验错误!")
						.start();

				return dataResult;
			}

			try {
				decoderMisTLV = new MisInterface(byteRead);
			} catch (IOException e) {
				e.printStackTrace();

				dataResult.setSuccess(false);
				dataResult.setMessage(e.getMessage());

				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(), "数据读取错误!")
						.start();

				return dataResult;
			}

			if (byteData == null) {
				break;
			}

			try {
				mi = new MisInterface(byteData);
			} catch (IOException e) {
				e.printStackTrace();

				dataResult.setSuccess(false);
				dataResult.setMessage(e.getMessage());

				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(), "数据读取错误!")
						.start();

				return dataResult;
			}

			if (Arrays.equals(mi.getSESSIONID(), decoderMisTLV.getSESSIONID())) {
				break;
			} else {
				Log.e("数据包丢弃", "不同SessionID");
			}

		} while (true);

		if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] { 0x30, 0x30 }) == false) {
			if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] { 0x31,
					0x31 })) {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(transCode,
						EnumErrorCode.CommFailure.getCode(), dataResult
								.getMessage()).start();
			} else if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] {
					0x31, 0x32 })) {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(transCode,
						EnumErrorCode.QueryLastTranFailure.getCode(),
						dataResult.getMessage()).start();
			} else if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] {
					0x31, 0x33 })) {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(
						transCode,
						EnumErrorCode.QueryLastTranTimeOutFailure
								.getCode(), dataResult.getMessage())
						.start();
			} else if (Arrays.equals(decoderMisTLV.getRSPCODE(), new byte[] {
					0x31, 0x34 })) {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(transCode,
						EnumErrorCode.OrderHasPay.getCode(), dataResult
								.getMessage()).start();
			} else {
				dataResult.setSuccess(false);
				dataResult.setMessage(this.getMsg(decoderMisTLV));

				new OnTransFailedThread(transCode,
						EnumErrorCode.TransFailure.getCode(), dataResult
								.getMessage()).start();
			}
		} else {
			switch (decoderMisTLV.getPATH()) {
				// transaction completed
				case -126:
				case -124:
					dataResult.setSuccess(true);
					dataResult.setMessage(this.getMsg(decoderMisTLV));
					dataResult.tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());

					HashMap<String, String> params = new HashMap<String, String>();

					if (dataResult.tlvList != null) {
						for (int i = 0; i < dataResult.tlvList.size(); i++) {
							Log.e(
									getByteInfo(dataResult.tlvList.get(i).getTag()),
									getByteInfo(dataResult.tlvList.get(i).getData()));

							MisTLVValue tlvInfo = MisTLVValueConvert
									.getMisTLVValueName(dataResult.tlvList.get(i));
							if (tlvInfo != null) {
								params.put(tlvInfo.getTagInfo(), tlvInfo.getValue());
							}
						}
					}

					new OnTransSucceedThread(transCode, params).start();
					break;
				case -121:

					dataResult.setSuccess(true);
					dataResult.setMessage(this.getMsg(decoderMisTLV));
					dataResult.tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());

					if (dataResult.tlvList != null) {
						for (int i = 0; i < dataResult.tlvList.size(); i++) {
							MisTLV tlv = dataResult.tlvList.get(i);
							if (Arrays.equals(tlv.getTag(),
									TAG.MPOS_TRADE_PROGRESS_TAG)) {
								tlv.getData();
							} else if (Arrays.equals(tlv.getTag(),
									TAG.MPOS_TRADE_CODE_TAG)) {
								tlv.getData();
							}
						}
					}

					break;
				case -119: {
					dataResult.setSuccess(true);
					dataResult.setMessage(this.getMsg(decoderMisTLV));
					dataResult.tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());

					byte[] byteTradeProgessCode = null;
					if (dataResult.tlvList != null) {
						for (int i = 0; i < dataResult.tlvList.size(); i++) {
							MisTLV tlv = dataResult.tlvList.get(i);
							if (Arrays.equals(tlv.getTag(),
									TAG.MPOS_TRADE_PROGRESS_TAG)) {
								byteTradeProgessCode = tlv.getData();
							} else if (Arrays.equals(tlv.getTag(),
									TAG.MPOS_TRADE_CODE_TAG)) {
								tlv.getData();
							} else if (Arrays.equals(tlv.getTag(),
									TAG.MPOS_TRADE_PROGRESS_TAG)) {
								byteTradeProgessCode = tlv.getData();
							}
						}
						// Progress continues through this method rather than dataSwitch, so later
						// frames of the consume keep the CommFailure mapping.
						new OnProgressThread(transCode,
								byteTradeProgessCode[0], dataResult.getMessage())
								.start();

						// progress 交易过程中，继续接收交易数据
						dataResult = dataSwitchConsumeWLT(transCode, null);
					}
				}
				break;
				// online request: forward the 8583 message to the server
				case 3: {
					dataResult.setSuccess(true);
					dataResult.setMessage(this.getMsg(decoderMisTLV));
					dataResult.tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());

					byte[] byte8583 = null;
					String strSign = null;

					if (dataResult.tlvList != null) {

						byte[] byteTransCode = null;
						byte[] byteTradeProgessCode = null;
						for (int i = 0; i < dataResult.tlvList.size(); i++) {
							MisTLV tlv = dataResult.tlvList.get(i);
							if (Arrays.equals(tlv.getTag(), TAG.MPOS_8553)) {
								byte8583 = tlv.getData();
							} else if (Arrays.equals(tlv.getTag(),
									TAG.MPOS_SIGNMSG)) {
								strSign = getByteInfo(tlv.getData());
							} else if (Arrays.equals(tlv.getTag(), TAG.MPOS_TRADE_PROGRESS_TAG)){
								byteTradeProgessCode = tlv.getData();
							} else if (Arrays.equals(tlv.getTag(),
									TAG.MPOS_TRADE_CODE_TAG)){
								byteTransCode = tlv.getData();
							}

						}

						if (byte8583 != null && strSign != null) {

							int nTransCode = byteTransCode[0];
							if (byteTradeProgessCode != null) {
								int nProgressCode = byteTradeProgessCode[0];

								String strTerminalMsg = EnumProgressCode
										.getMessage(nProgressCode);

								new OnProgressThread(nTransCode, nProgressCode,
										strTerminalMsg).start();
							}

							// 与服务器通讯
							showByteInfo("D180->服务器8583", byte8583);

							byte[] byteServerData = null;
							try {
								byteServerData = mCommunication
										.exchangeDataWithService(byte8583, strSign);
							} catch (Exception e) {
								dataResult.setSuccess(false);
								dataResult.setMessage(e.getMessage());

								// 通知D180
								mRFComm.write(MisComm
										.getFailureNotifyArray("接收数据错误")
										.getEncoder());

								new OnTransFailedThread(transCode,
										EnumErrorCode.CommFailure.getCode(),
										"接收数据错误").start();
								return dataResult;
							}

							if (byteServerData == null) {
								dataResult.setSuccess(false);
								dataResult.setMessage("服务器返回空");

								// 通知D180
								mRFComm.write(MisComm
										.getFailureNotifyArray("接收数据错误")
										.getEncoder());

								new OnTransFailedThread(transCode,
										EnumErrorCode.CommFailure.getCode(),
										"服务器返回空").start();
								return dataResult;
							} else {

								showByteInfo("服务器8583", byteServerData);

								byte[] reponse = MisComm.getOnLineResponseArray(
										decoderMisTLV, byteServerData).getEncoder();

								// The server reply goes back through this method, using the trans
								// code the terminal reported.
								dataResult = dataSwitchConsumeWLT(nTransCode, reponse);
							}
						} else {
							dataResult.setSuccess(false);
							dataResult.setMessage("数据解析不全!");

							new OnTransFailedThread(transCode,
									EnumErrorCode.TransFailure.getCode(), "数据解析不全!")
									.start();
						}

					} else {
						dataResult.setSuccess(false);
						dataResult.setMessage("数据解析错误!");

						new OnTransFailedThread(transCode,
								EnumErrorCode.TransFailure.getCode(), "数据解析错误!").start();
					}
				}
				break;
				default:
					dataResult.setSuccess(false);
					dataResult.setMessage("PATH路径不正确"
							+ String.format("%02X", decoderMisTLV.getPATH()));

					new OnTransFailedThread(transCode,
							EnumErrorCode.TransFailure.getCode(), dataResult
							.getMessage()).start();
					break;
			}
		}

		return dataResult;
	}
	
	/**
	 * Compares the last byte with the XOR of every byte from index 1 up to the one before it;
	 * index 0 is left out. For 02 01 03 02, 01 ^ 03 = 02 matches the last byte, so the frame
	 * passes.
	 */
	private boolean lrcCheck(byte[] byteData) {

		byte byteChk = byteData[1];
		for (int n = 2; n < byteData.length - 1; n++) {
			byteChk ^= byteData[n];
		}

		if (byteChk != byteData[byteData.length - 1]) {
			return false;
		}

		return true;
	}
	
	/**
	 * Returns the GBK text of the FF 80 entry that MisTLV.getTLVFromList finds in the frame
	 * content, or an empty string when there is none. It supplies the message for both success and
	 * failure results.
	 */
	private String getMsg(MisInterface decoderMisTLV) {
		String strInfo = "";

		ArrayList<MisTLV> tlvList = MisTLV.decoderTLV(decoderMisTLV.getCONT());

		MisTLV receiveMisTLV = MisTLV.getTLVFromList(new byte[] { (byte) 0xFF,
				(byte) 0x80 }, tlvList);
		if (receiveMisTLV != null) {
			byte[] byteConverts = receiveMisTLV.getData();
			try {
				strInfo = new String(byteConverts, "GBK");

				Log.e("error info", strInfo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		return strInfo;
	}
	
	private void showByteInfo(String strTag, byte[] byteInfo) {
		// the data may carry passwords or card data, so only its length is logged
		Log.e(strTag, byteInfo.length + " bytes");
	}
	
	/**
	 * Builds a hex dump, used for logging and for the signature sent to the server. Each byte
	 * becomes two lowercase digits, with negative bytes shown unsigned, so {0x0A, (byte) 0xFF}
	 * gives 0aff; an empty array gives an empty string.
	 */
	private String getByteInfo(byte[] byteInfo) {
		String strDisp = "";
		for (int i = 0; i < byteInfo.length; i++) {
			strDisp = strDisp + String.format("%02x", byteInfo[i]);
		}
		return strDisp;
	}
	
	/**
	 * Delivers a progress report to mTradeListener.onProgress on its own thread, so the exchange
	 * thread keeps reading; a null message becomes an empty string.
	 */
	private class OnProgressThread extends Thread {

		private int transCode = 0;
		private int progressCode = 0;
		private String message = "";

		public OnProgressThread(int transCode, int progressCode, String message) {
			this.transCode = transCode;
			this.progressCode = progressCode;
			this.message = message;
		}

		public void run() {
			if (message == null) {
				message = "";
			}

			mTradeListener.onProgress(transCode, progressCode, message);
		}

	}
	
	/**
	 * Delivers onTransFailed on a fresh thread. Each callback gets its own thread, so callbacks
	 * from one transaction have no guaranteed order between them.
	 */
	private class OnTransFailedThread extends Thread {

		private int transCode = 0;
		private int errorCode = 0;
		private String message = "";

		public OnTransFailedThread(int transCode, int errorCode, String message) {
			this.transCode = transCode;
			this.errorCode = errorCode;
			this.message = message;
		}

		public void run() {
			mTradeListener.onTransFailed(transCode, errorCode, message);
		}

	}
	
	/**
	 * Delivers onTransSucceed on a fresh thread, replacing null params with an empty map.
	 */
	private class OnTransSucceedThread extends Thread {

		private int transCode = 0;
		private HashMap<String, String> params = null;

		public OnTransSucceedThread(int transCode,
				HashMap<String, String> params) {
			this.transCode = transCode;
			this.params = params;
		}

		public void run() {
			if (params == null) {
				params = new HashMap<String, String>();
			}

			mTradeListener.onTransSucceed(transCode, params);
		}

	}


	/**
	 * Runs closeDevice away from the calling thread, on the instance returned by getInstance.
	 */
	private class closeBtThread extends Thread {
		public void run() {
			CmbcPosController.getInstance().closeDevice();
		}
	}
	
	/**
	 * Receives the ACL broadcasts registered in openDevice and closes the link through closeBt
	 * when a device disconnects.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        public void onReceive(Context context, Intent intent) {  
            String action = intent.getAction();  
            Log.d("btstatus", action);
            
            // An ACTION_STATE_CHANGED broadcast reporting STATE_OFF closes the link. The other
            // branches do nothing, except ACTION_ACL_DISCONNECTED.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {  
               final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);  
               switch (state) {    
                case BluetoothAdapter.STATE_OFF:    
                	closeBt();
                    break;  
                    default:break;
               }
            } else if(BluetoothDevice.ACTION_FOUND.equals(action)) {
            } else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) { 
            } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            } else if(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            } else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            	// Both adapter branches call closeBt, so any ACL disconnect closes the link and,
            	// through closeDevice, unregisters this receiver.
            	BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            	
	    		if(btAdapter == null) {
					closeBt();
					return;
				} else {
					closeBt();
			    }
            }
        }  
    };  
}
