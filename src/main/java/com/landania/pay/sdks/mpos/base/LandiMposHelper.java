/*
 * Adapts the MposHelper interface to the CmbcPosController singleton. Most methods forward
 * straight to the controller. The helper itself keeps only the model string, the
 * electronic-signature flag and the listener. initDevice gives the controller the application
 * context and two hooks: a Communication hook that passes bytes to CheckPayStateSingle, and a
 * MessageGetter that builds the field 57 map from the IMEI, the phone number and the GPS string.
 * The model string selects the consume call, the version label and the firmware file name.
 */
package com.landania.pay.sdks.mpos.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.mpos.ui.consume.CheckPayStateSingle;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.PropertiesUtil;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.common.jbigUtils;
import com.landicorp.newminsheng.CmbcPosController;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class LandiMposHelper implements MposHelper {
	
	/**
	 * consume, getCurrentPosVersion and getPosFirmName call equals on this value, so it must be
	 * non-null.
	 */
	private String model = null;
	private boolean isEleSign = true; 
	
	private MposTransListener mposTransListener = null;
	
	public LandiMposHelper(String model, boolean needEleSign){
		this.model = model;
		this.isEleSign = needEleSign;
	}

	@Override
	public MposTransListener getTransListener() {
		return mposTransListener;
	}

	@Override
	public void paraDownloadTrans() {
		CmbcPosController.getInstance().paraDownloadTrans();
	}

	@Override
	public void getVersion() {
		CmbcPosController.getInstance().getVersion();
	}
	

	@Override
	public void initDevice(final Context mContext, final String phoneNum) {
		// The application context is used so that the controller and the hooks do not keep the
		// passed-in context alive.
		final Context appContext = mContext.getApplicationContext();
		CmbcPosController.getInstance().setContext(appContext);
		CmbcPosController.getInstance().setCommunication(new CmbcPosController.Communication() {
			
			@Override
			public byte[] exchangeDataWithService(byte[] respdata, String type) {
				// The type argument is ignored; every exchange goes through the same
				// CheckPayStateSingle call.
				return CheckPayStateSingle.getInstance().getNetPayMsg(respdata);
			}
		});
		CmbcPosController.getInstance().setMessageGetter(new CmbcPosController.MessageGetter() {

			@Override
			public HashMap<String, byte[]> get57fieldMsg(String action) throws Exception {

				// The map is rebuilt on every call, so the IMEI, phone number and GPS values are
				// read fresh each time.
				TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getDeviceId();
				// A null device id is replaced by fifteen zeros, so the 001 entry is always
				// present.
				if (imei == null)
					imei = "000000000000000";
				HashMap<String, byte[]> map = new HashMap<String, byte[]>();
				map.put("000", "02".getBytes());
				map.put("001", imei.getBytes());
				map.put("003", phoneNum.getBytes());
				// GPS is requested only when the isGPS property parses as true, ignoring case. Any
				// other value, including null, keeps E0,N0. The first GpsHelper call only starts
				// the lookup, so it returns whatever BusinessData held before.
				String isGPS = PropertiesUtil.getInstance(appContext).getProValue("isGPS");
				String gps = "E0,N0";
				if (Boolean.parseBoolean(isGPS)) {
					gps = GpsHelper.getInstace(appContext).getGps();
				}
				// A GPS string that CommonUtils judges empty falls back to E0,N0.
				if (CommonUtils.isEmpty(gps)) {
					map.put("004", "E0,N0".getBytes());
				} else {
					map.put("004", gps.getBytes());
				}
				map.put("006", "01".getBytes());
				return map;
			}
			
		});
	}


	/**
	 * Packs MCC, MNC, cell id and area code, each through MisposUtils.intToByte with width 2.
	 * Returns null when there is no operator string. Network types other than the listed GSM and
	 * CDMA ones keep cid and lac at 0.
	 */
	public byte[] getLocationInfo(Context context) throws Exception {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();// "46000"
		/** 通过operator获取 MCC 和MNC */
		if (operator == null || operator.equals("")) {
			return null;
		}

		// The first three digits are the MCC and the rest the MNC. For "46000" this gives mcc 460
		// and mnc 0.
		int mcc = Integer.parseInt(operator.substring(0, 3));
		int mnc = Integer.parseInt(operator.substring(3));
		int cid = 0;
		int lac = 0;
		int networkType = tm.getNetworkType();
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_GPRS:
			GsmCellLocation gsmLocation = (GsmCellLocation) tm.getCellLocation();
			if (gsmLocation == null) {
				// On a matched network type, a missing cell location throws instead of falling
				// back to zeros.
				throw new Exception("errr");
			}

			cid = gsmLocation.getCid();
			lac = gsmLocation.getLac();
			break;

		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			CdmaCellLocation cdmaLocation = (CdmaCellLocation) tm.getCellLocation();
			if (cdmaLocation == null) {
				throw new Exception("errr");
			}

			// For CDMA, the base station id and the network id take the places of cid and lac.
			cid = cdmaLocation.getBaseStationId();
			lac = cdmaLocation.getNetworkId();
			break;

		default:
			break;
		}

		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		bo.write(MisposUtils.intToByte(mcc, 2));
		bo.write(MisposUtils.intToByte(mnc, 2));
		bo.write(MisposUtils.intToByte(cid, 2));
		bo.write(MisposUtils.intToByte(lac, 2));
		return bo.toByteArray();
	}

	@Override
	public void setTransListener(MposTransListener receiver) {
		// The same listener goes to the controller and is kept locally, so getTransListener
		// returns it.
		CmbcPosController.getInstance().setTradeListener(receiver);
		mposTransListener = receiver;
	}

	@Override
	public void updateFirmware(String filePath) {
		CmbcPosController.getInstance().updateFirmware(filePath);
	}

	@Override
	public void consume(double amount) {
		// CMBC-B uses the collect call with the print flag from BusinessData; every other model
		// uses the plain consume call.
		if(this.model.equals("CMBC-B")) {
			CmbcPosController.getInstance().shoukuanWithPrintFlag(
					BusinessData.getInstance().getLandiMposPrintFlag(), amount);
		}else {
			CmbcPosController.getInstance().consumeTran(amount);
		}
	}

	@Override
	public void signTrans(Bitmap bitmap, MposTransData transData) {
		
		HashMap<String, String> minSheng_TransData = new HashMap<String, String>();
		minSheng_TransData.put("amount", transData.amount);
		minSheng_TransData.put("clearDate", transData.clearDate);
		minSheng_TransData.put("signElement", transData.signElement);
		minSheng_TransData.put("specialCode",transData.specialCode);
		minSheng_TransData.put("cardNo", transData.cardNo);
		minSheng_TransData.put("batchNo", transData.batchNo);
		minSheng_TransData.put("voucherNo", transData.voucherNo);
		minSheng_TransData.put("refNo", transData.refNo);
		minSheng_TransData.put("issBankNo", transData.issBankNo);
		// The signature bitmap is converted by jbigUtils to JBIG data without a header before it
		// is sent with the transaction fields.
		CmbcPosController.getInstance().signTrans(jbigUtils.getInstance().saveBmpToJbgWithNoHead(bitmap), minSheng_TransData);
	}

	@Override
	public String getModel() {
		return this.model;
	}

	@Override
	public boolean isConnected() {
		return CmbcPosController.getInstance().isConnected();
	}

	@Override
	public void uploadOffTrans() {
		
		CmbcPosController.getInstance().uploadOffTrans();

	}

	@Override
	public void cancelTran(String oldRefNo, String oldAmount, String oldVoucher, String oldBatchNo) {
		
		CmbcPosController.getInstance().cancelTran(oldRefNo, oldAmount, oldVoucher, oldBatchNo);
	}

	@Override
	public boolean isEleSign() {
		
		return this.isEleSign;
	}

	@Override
	public boolean openDevice(String bluetoothAddress) {
		
		return CmbcPosController.getInstance().openDevice(bluetoothAddress);
	}

	@Override
	public String getCurrentPosVersion() {
		
		String version = "";
		// Only the three known models get a version label; any other model returns null.
		if(this.model.equals("CMBC-A"))
			version = "CMBC-A-V20160619";
		else if(this.model.equals("CMBC-B"))
			version = "CMBC-B-V20160619";
		else if(this.model.equals("CMBC-F"))
			version = "CMBC-F-V20160619";
		else
			version = null;
		
		return version;
	}

	@Override
	public String getPosFirmName() {
		
		String firmName = "";
		// Uses the same three-model mapping as getCurrentPosVersion; any other model returns null.
		if(this.model.equals("CMBC-A"))
			firmName = "cmbc_sdk_landi_klslsy_m35_20160619_sign.uns";
		else if(this.model.equals("CMBC-B"))
			firmName = "cmbc_sdk_landi_klslsy_m36_20160619_tms.uns";
		else if(this.model.equals("CMBC-F"))
			firmName = "cmbc_sdk_landi_klslsy_m35f_20160619_sign.uns";
		else
			firmName = null;
		
		return firmName;
	}

	@Override
	public void balanceTran() {
		
		CmbcPosController.getInstance().balanceTran();
		
	}

	@Override
	public void getTermPara() {
		
		CmbcPosController.getInstance().getTermPara();
		
	}

	@Override
	public void fukuan(String amount, String cardNo) {
		
		// The amount string is parsed as a double, so a null or non-numeric amount throws before
		// the controller is called.
		CmbcPosController.getInstance().fukuan(Double.parseDouble(amount), cardNo);
		
	}

	@Override
	public void setTermPara(HashMap<String, byte[]> map) {
		
		CmbcPosController.getInstance().setTermPara(map);
		
	}

	@Override
	public void ecashLoadingTran(double amount) {
		
		CmbcPosController.getInstance().ecashLoadingTran(amount);
		
	}
	
	

}
