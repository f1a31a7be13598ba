/*
 * Holds session-wide payment state in one lazily created, replaceable instance: request and pay
 * tokens with their keys, merchant number and sequence, device and print data, the UI context and
 * handler, and several TradeListener callbacks. BaseService reads the tokens, keys and merchant
 * fields when it builds and decrypts requests, and clears the instance after a gateway error. Most
 * fields are plain get/set pairs; getListAct creates its list on demand, and clear resets the
 * per-trade session fields.
 */
package com.landania.pay.sdks.invoke;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Several fields are public, so they can be read and written directly as well as through the
 * accessors, and every holder of the instance sees the same values.
 */
public class BusinessData {
    /**
     * 请求toKenid
     */
    public String tokenId;

    /**
     * 请求tokenKey
     */

    public String tokenKey;

    /**
     * 交易toKenid
     */
    private String PayToken;

    /**
     * 交易请求tokenKey 加解密
     */
    private String payTokenKey;

    /**
     * Created by the first getInstance call. setInstance can swap it or set it to null, and the
     * next getInstance then builds a fresh, empty instance.
     */
    private static BusinessData instance = null;

    /**
     * 临时存放商户交易订单号
     */
    private String merchantSeq;

    /**
     * 商户号
     */
    private String merchantNum;

    /**
     * Creates the list on first use, and again after clear has set it to null, so callers never
     * get null. A list taken before clear is no longer the one returned afterwards.
     */
    public List<Activity> getListAct() {
        if (listAct == null) {
            listAct = new ArrayList<Activity>();
        }

        return listAct;
    }


    /**
     * 存放activity ，一直关闭
     */
    private List<Activity> listAct;

    public String getPayTokenKey() {
        return payTokenKey;
    }

    public void setPayTokenKey(String payTokenKey) {
        this.payTokenKey = payTokenKey;
    }

    public String getMerchantNum() {
        return merchantNum;
    }

    public void setMerchantNum(String merchantNum) {
        this.merchantNum = merchantNum;
    }

    public String getMerchantSeq() {
        return merchantSeq;
    }

    public void setMerchantSeq(String merchantSeq) {
        this.merchantSeq = merchantSeq;
    }

    public String getPayToken() {
        return PayToken;
    }

    public void setPayToken(String payToken) {
        PayToken = payToken;
    }


    private BusinessData() {
    }

    public static BusinessData getInstance() {
        if (instance == null) {

            instance = new BusinessData();

        }
        return instance;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getTokenKey() {
        return tokenKey;
    }

    public void setTokenKey(String tokenKey) {
        this.tokenKey = tokenKey;
    }


    public static void setInstance(BusinessData instance) {
        BusinessData.instance = instance;
    }

    private String deviceId;

    private String orderDate; // 小票号        签购单流水号
    private int landiMposPrintFlag;

    /**
     * 验证签名后返回的json
     */
    public String returnBackJson;

    public String payInfo;





    /**
     * Context, handler and the public callbacks can be set directly, and handler only that way;
     * clear leaves all of them in place.
     */
    public Context context;

    public TradeListener callback;

    //回调
    public TradeListener devciceCallback;

    public TradeListener printCallback;



    private TradeListener gpsCallback;

    public Handler handler;


    /**
     * An int flag with no default of its own, so it reads 0 until it is set.
     */
    private int isShowSuccess;

    private Bitmap bitmap;


    private TradeListener queryDeviceIdCallback;

    public String getReturnBackJson() {
        return returnBackJson;
    }

    public void setReturnBackJson(String returnBackJson) {
        this.returnBackJson = returnBackJson;
    }

    private String gpsInfo;

    private TradeListener onConnenctResultCallback;

    public TradeListener getGpsCallback() {
        return gpsCallback;
    }

    public void setGpsCallback(TradeListener gpsCallback) {
        this.gpsCallback = gpsCallback;
    }


    private String certificateBase64;

    /**
     * Starts true for a new instance, and clear does not reset it.
     */
    private boolean isCompleteTrade = true;


    public String getPayInfo() {
        return payInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public TradeListener getCallback() {
        return callback;
    }

    public void setCallback(TradeListener callback) {
        this.callback = callback;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }


    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }


    public String getGpsInfo() {
        return gpsInfo;
    }

    public void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setOnConnenctResultCallback(TradeListener onConnenctResultCallback) {
        this.onConnenctResultCallback = onConnenctResultCallback;
    }

    public TradeListener getOnConnenctResultCallback() {
        return onConnenctResultCallback;
    }

    public TradeListener getQueryDeviceIdCallback() {
        return queryDeviceIdCallback;
    }

    public void setQueryDeviceIdCallback(TradeListener queryDeviceIdCallback) {
        this.queryDeviceIdCallback = queryDeviceIdCallback;
    }

    public TradeListener getDevciceCallback() {
        return devciceCallback;
    }

    public void setDevciceCallback(TradeListener devciceCallback) {
        this.devciceCallback = devciceCallback;
    }

    public int getIsShowSuccess() {
        return isShowSuccess;
    }

    public void setIsShowSuccess(int isShowSuccess) {
        this.isShowSuccess = isShowSuccess;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }


    public String getCertificateBase64() {
        return certificateBase64;
    }

    public void setCertificateBase64(String certificateBase64) {
        this.certificateBase64 = certificateBase64;
    }

    public int getLandiMposPrintFlag() {
        return landiMposPrintFlag;
    }

    public void setLandiMposPrintFlag(int landiMposPrintFlag) {
        this.landiMposPrintFlag = landiMposPrintFlag;
    }

    public boolean isCompleteTrade() {
        return isCompleteTrade;
    }

    public TradeListener getPrintCallback() {
        return printCallback;
    }

    public void setPrintCallback(TradeListener printCallback) {
        this.printCallback = printCallback;
    }

    public void setCompleteTrade(boolean isCompleteTrade) {
        this.isCompleteTrade = isCompleteTrade;
    }

    /**
     * Resets the per-trade session. Tokens, keys, payInfo, the returned JSON and the bitmap become
     * null, deviceId and merchantSeq become empty strings, and the activity list is dropped for
     * getListAct to recreate. Merchant number, order date, context, handler, callbacks, flags, GPS
     * and certificate data are left as they are.
     */
    public void clear() {
        this.deviceId = "";
        this.payInfo = null;
        this.tokenId = null;
        this.tokenKey = null;
        this.PayToken = null;
        this.payTokenKey = null;
        this.returnBackJson = null;
        this.bitmap = null;
        // Empty rather than null, so getRequestJson still writes a merchantSeq field after a
        // clear.
        this.merchantSeq = "";
        listAct = null;

    }

}
