/*
 * Declares how an app drives a terminal. Setters inject the context, the result listener, the host
 * link and the field-57 source. A device is opened by its Bluetooth address, and a trade starts by
 * amount or by parameter map and finishes through endTrade or cancelTrade; version and firmware
 * calls sit alongside.
 */
package com.newland.mispos.api;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Drives trades on a Newland terminal.
 */
public interface TradeController {
    void setContext(Context context);

    void setTradeListener(TradeListener tradeListener);

    void setCommunication(Communication communication);

    void setMessageGetter(MessageGetter messageGetter);

    boolean openDevice(String bluetoothAddr);

    boolean closeDevice();

    boolean isConnected();

    void startTrade(int transType, double amount);

    void startTrade(int transType, Map<String, Object> map);

    void endTrade(boolean result, boolean isCancel);

    void cancelTrade();

    void getVersion();

    void updateFirmware(String firmwareFiledir);

    String getSdkVersion();

    @Deprecated
    Handler getUIHandler();
}
