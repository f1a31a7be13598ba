package com.newland.mispos.api;

import java.util.HashMap;

/**
 * Results of a trade, posted on the controller's handler thread.
 */
public interface TradeListener {
    void onTransSucceed(int transType, HashMap<String, String> data);

    void onProgress(int transType, int progress, String desc);

    void onTransFailed(int transType, int code, String desc);
}
