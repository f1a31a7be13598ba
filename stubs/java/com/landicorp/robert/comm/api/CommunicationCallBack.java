// Stand-in for the Landi reader SDK's exchange callback (the vendor SDK is not served).
package com.landicorp.robert.comm.api;

public interface CommunicationCallBack {
    void onReceive(byte[] data);

    void onSendOK();

    void onProgress(byte[] data);

    void onTimeout();

    void onError(int errorCode, String errorMessage);
}
