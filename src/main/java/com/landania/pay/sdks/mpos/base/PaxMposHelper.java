/*
 * Implements MposHelper on top of the CmbcPosController singleton from com.pax.mposapi, forwarding
 * each transaction request to CmbcPosController.getInstance(). initDevice must be called first. It
 * wires in the application Context, a Communication that sends host traffic through
 * CheckPayStateSingle, and a MessageGetter that assembles field 57 from the device ID, phone
 * number and optional GPS. The constructor fixes the model and electronic-signature flag. Only
 * model CMBC-E yields a version and firmware name, and setTransListener registers its listener
 * with the controller while keeping a copy here.
 */
package com.landania.pay.sdks.mpos.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.landania.pay.sdks.mpos.ui.consume.CheckPayStateSingle;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.PropertiesUtil;
import com.landicorp.android.util.MisposUtils;
import com.landicorp.common.jbigUtils;
import com.pax.mposapi.CmbcPosController;
import com.pax.mposapi.Communication;
import com.pax.mposapi.MessageGetter;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PaxMposHelper implements MposHelper{

	/**
	 * Checked with equals by getCurrentPosVersion and getPosFirmName, so a null model makes those
	 * calls throw NullPointerException.
	 */
	private String model = null;
	/**
	 * Read back by isEleSign; the constructor always overwrites this default.
	 */
	private boolean isEleSign = true;
	/**
	 * Stays null until setTransListener; getTransListener returns this copy rather than asking the
	 * controller.
	 */
	private MposTransListener mposTransListener = null;
	
	public PaxMposHelper(String model, boolean isEleSign) {
		this.model = model;
		this.isEleSign = isEleSign;
	}

	@Override
	public String getModel() {
		return model;
	}

	@Override
	public MposTransListener getTransListener() {
		return mposTransListener;
	}

	@Override
	public void consume(double money) {
		CmbcPosController.getInstance().consumeTran(money);
	}

	@Override
	public void paraDownloadTrans() {
		CmbcPosController.getInstance();
	}

	@Override
	public void getVersion() {
		CmbcPosController.getInstance().getVersion();
	}

	@Override
	public void initDevice(final Context mContext, final String phoneNum) {

		// 设置Controller的Context对象
		final Context appContext = mContext.getApplicationContext();
		// Passing the application Context means the controller singleton never holds a reference
		// to a short-lived Activity.
		CmbcPosController.getInstance().setContext(appContext);

		// The controller's outbound bytes go to CheckPayStateSingle.getNetPayMsg, whose result is
		// returned as the host reply; arg1 plays no part.
		CmbcPosController.getInstance().setCommunication(new Communication() {
			@Override
			public byte[] exchangeDataWithService(byte[] arg0, String arg1) {
				return CheckPayStateSingle.getInstance().getNetPayMsg(arg0);
			}
		});

		/* 
		 * 自定义57域信息：设备识别码、手机号、GPS
		 */
		CmbcPosController.getInstance().setMessageGetter(new MessageGetter() {

			// Called by the controller whenever it needs field 57; values are rebuilt on every
			// call instead of cached.
			@Override
			public HashMap<String, byte[]> get57fieldMsg() {
				TelephonyManager mTelephonyMgr = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = mTelephonyMgr.getDeviceId();
				// A null device ID, as on devices without telephony, is replaced by a fixed string
				// so key "001" is always filled.
				if (imei == null)
					imei = "000000000000000";
				HashMap<String, byte[]> map = new HashMap<String, byte[]>();
				map.put("000",
						"02".getBytes());
				map.put("001",
						imei.getBytes());
				// Only the text "true" (any case) enables GPS; an absent property parses as false
				// and the default position is kept.
				String isGPS = PropertiesUtil.getInstance(appContext)
						.getProValue("isGPS");
				String gps = "E0,N0";
				if (Boolean.parseBoolean(isGPS)) {
					gps = GpsHelper.getInstace(appContext).getGps();
				}
				// Catches an empty GpsHelper result as well as the GPS-off case, so key "004"
				// always carries a position string.
				if (CommonUtils.isEmpty(gps))
					gps = "E0,N0";
				map.put("004",
						gps.getBytes());
				map.put("003",
						phoneNum.getBytes());
				// Every value is encoded with String.getBytes, which uses the platform default
				// charset.
				map.put("006",
						"01".getBytes());
				return map;
			}
		});
	}


	/**
	 * Returns eight values' worth of data as mcc, mnc, cell id, area code, each converted by
	 * MisposUtils.intToByte with length 2. A null or empty operator string gives null. A listed
	 * CDMA or GSM network without a cell location throws. Other network types encode zero for cell
	 * id and area code.
	 */
	public byte[] getLocationInfo(Context context) throws Exception
	{
		int mcc = 0;
		int mnc = 0;
		int lac = 0;
		int cid = 0;
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String operator = tm.getNetworkOperator();
		byte[] data = null;
		if (operator != null && !operator.equals("")) {
			// The operator string is the three-digit MCC followed by a two- or three-digit MNC;
			// non-numeric text makes parseInt throw NumberFormatException.
			mcc = Integer.parseInt(operator.substring(0, 3));
			mnc = Integer.parseInt(operator.substring(3));
			int type = tm.getNetworkType();
			if(type == TelephonyManager.NETWORK_TYPE_EVDO_A
				|| type == TelephonyManager.NETWORK_TYPE_CDMA
				|| type == TelephonyManager.NETWORK_TYPE_1xRTT){
				
				// For CDMA networks the base station id and network id fill the cell id and area
				// code slots.
				CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
				if(location == null)
					throw new Exception("errr");
				cid = location.getBaseStationId();
				lac = location.getNetworkId();
			}else if(type == TelephonyManager.NETWORK_TYPE_GPRS
					|| type == TelephonyManager.NETWORK_TYPE_EDGE){
				
				GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
				if(location == null)
					throw new Exception("errr");
				cid = location.getCid();
				lac = location.getLac();
			}
			// write(byte[]) on ByteArrayOutputStream declares IOException, which the throws
			// Exception clause absorbs.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			os.write(MisposUtils.intToByte(mcc,2));
			os.write(MisposUtils.intToByte(mnc, 2));
			os.write(MisposUtils.intToByte(cid, 2));
			os.write(MisposUtils.intToByte(lac, 2));
			data = os.toByteArray();
		}
		return data;
	}

	@Override
	public void setTransListener(MposTransListener mposTransListener) {
		// Registered with the controller before being stored, so both hold the same listener.
		CmbcPosController.getInstance().setTradeListener(mposTransListener);
		this.mposTransListener = mposTransListener;
	}

	@Override
	public void updateFirmware(String path) {
		CmbcPosController.getInstance().updateFirmware(path);
	}

	@Override
	public void signTrans(Bitmap bitmap, MposTransData mposTransData) {
		// Keys must match what TransDataUtil.getNewTransData reads, since that method maps the
		// same names back into MposTransData.
		HashMap<String, String> minSheng_TransData = new HashMap<>();
		minSheng_TransData.put("amount", mposTransData.amount);
		minSheng_TransData.put("clearDate", mposTransData.clearDate);
		minSheng_TransData.put("signElement", mposTransData.signElement);
		minSheng_TransData.put("specialCode", mposTransData.specialCode);
		minSheng_TransData.put("cardNo", mposTransData.cardNo);
		minSheng_TransData.put("batchNo",mposTransData.batchNo);
		minSheng_TransData.put("voucherNo", mposTransData.voucherNo);
		minSheng_TransData.put("refNo", mposTransData.refNo);
		minSheng_TransData.put("issBankNo", mposTransData.issBankNo);
		// The bitmap becomes JBIG bytes without a header, sent to the controller alongside the
		// transaction fields.
		byte[] jbigSignData = jbigUtils.getInstance().saveBmpToJbgWithNoHead(bitmap);
		CmbcPosController.getInstance().signTrans(jbigSignData, minSheng_TransData);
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
	public void cancelTran(String oldRefNo, String oldAmount,
			String oldVoucher, String oldBatchNo) {
		CmbcPosController.getInstance().cancelTran(oldRefNo, oldAmount, oldVoucher, oldBatchNo);
	}

	@Override
	public boolean isEleSign() {
		return isEleSign;
	}

	@Override
	public boolean openDevice(String bluetoothAddress) {
		return CmbcPosController.getInstance().openDevice(bluetoothAddress);
	}
	
	/**
	 * transDate must be six digits (yyMMdd) and transTime six digits (HHmmss). The first two
	 * characters of today's formatted date, the century part of the year, are joined to transDate
	 * to form yyyyMMdd. That string is then cut into year, month and day pieces with the same
	 * Chinese-unit layout as TransDataUtil.createTime.
	 */
	public static String creatLandiTime(String transDate,String transTime)
	{
		Date bNow = new Date();
		String strDate1 = "yyyy年MM月dd日kk:mm:ss";
		SimpleDateFormat sdateFormat = new SimpleDateFormat(strDate1);
		String strDatetime = sdateFormat.format(bNow);
		strDatetime = strDatetime.substring(0,2)+transDate;
		String year = strDatetime.substring(0, 4)+"年";
		String month = strDatetime.substring(4, 6) + "月";
		String day = strDatetime.substring(6) +"日";
		String hour = transTime.substring(0, 2) +":";
		String minute = transTime.substring(2, 4) +":";
		String second = transTime.substring(4);
		String newTime = year+month+day+hour+minute+second;
		return newTime;
	}

	@Override
	public String getCurrentPosVersion() {
		// Only CMBC-E has a known version; every other model returns null.
		if(model.equals("CMBC-E"))
		{
			return "CMBC-E-V20160616";
		}
		else
		{
			return null;
		}
	}

	@Override
	public String getPosFirmName() {
		// Firmware file name for CMBC-E only; other models return null, so callers must check
		// before updating firmware.
		if(model.equals("CMBC-E"))
		{
			return "cmbc_sdk_baifu_klslsy_d180_20160616_sign.bin";
		}
		else
		{
		    return null;
		}
	}

	@Override
	public void balanceTran() 
	{
		// This controller's balance enquiry is named balanceTran.
		CmbcPosController.getInstance().balanceTran();
	}

	@Override
	public void getTermPara() 
	{
		CmbcPosController.getInstance().getTermPara();
	}

	@Override
	public void fukuan(String amount, String cardNo) 
	{
		// A null or non-numeric amount makes Double.parseDouble throw before the controller is
		// called.
		CmbcPosController.getInstance().fukuan(Double.parseDouble(amount), cardNo);
	}

	@Override
	public void setTermPara(HashMap<String, byte[]> termData) 
	{
		CmbcPosController.getInstance().setTermPara(termData);
	}

	@Override
	public void ecashLoadingTran(double amount) {
		CmbcPosController.getInstance().ecashLoadingTran(amount);
	}

}
