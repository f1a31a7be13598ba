/*
 * Driver contract for one terminal model: openDevice connects by Bluetooth address and reports
 * success, while the other methods start terminal operations such as balance query, payment,
 * cancellation, signing and firmware update, with a MposTransListener attached through
 * setTransListener.
 */
package com.landania.pay.sdks.mpos.base;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.HashMap;

public interface MposHelper {
    void initDevice(Context mAppContext, String merName);

    void balanceTran();// 查询余额

    void uploadOffTrans();// 脱机交易上送

    void getVersion();// 获取固件版本

    void getTermPara();

    void paraDownloadTrans();

    boolean isEleSign();

    String getPosFirmName();

    void setTermPara(HashMap<String, byte[]> termpara);

    String getCurrentPosVersion();

    void updateFirmware(String filePath);

    boolean isConnected();

    MposTransListener getTransListener();

    void setTransListener(MposTransListener transListener);

    void signTrans(Bitmap bitmap, MposTransData transData);

    void cancelTran(String batchNo, String batchNo2, String voucherNo, String refNo);

    String getModel();

    void ecashLoadingTran(double amount);

    void fukuan(String transTime, String callBackTransTime);

    /**
     * MposConnectHelper calls this on a worker thread with the picked or remembered address, and
     * treats true as opened.
     */
    boolean openDevice(String mposIdentifier);

    void consume(double price);

}
