package com.pax.mposapi;

import java.util.HashMap;

/**
 * Results of CmbcPosController's commands, each called on a worker thread.
 */
public interface TradeListener {
    void onTransSucceed(int transCode, HashMap<String, String> params);

    void onProgress(int transCode, int progressCode, String message);

    void onTransFailed(int transCode, int errorCode, String message);
}
