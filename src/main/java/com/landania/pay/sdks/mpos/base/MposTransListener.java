/*
 * No-op implementation of the three vendor TradeListener interfaces, so one object can be passed
 * to any vendor's controller and subclasses override only the callbacks they need.
 */
package com.landania.pay.sdks.mpos.base;

import com.landicorp.newminsheng.TradeListener;

import java.util.HashMap;

public class MposTransListener implements TradeListener,
        com.newland.mispos.api.TradeListener, com.pax.mposapi.TradeListener {

    @Override
    public void onTransSucceed(int transType, HashMap<String, String> transMap) {

    }

    @Override
    public void onProgress(int status, int operation, String statusReason) {

    }

    @Override
    public void onTransFailed(int transType, int operation, String singerError) {

    }

}
