// Stand-in for the Landi reader SDK's firmware download callback (the vendor SDK is not served).
package com.landicorp.liu.comm.api;

public interface DownloadCallback {
    void onDownloadProgress(int current, int total);

    void onDownloadError(int errorCode);

    void onDownloadComplete();
}
