// Stand-in for the Newland reader SDK (not served): progress and result of a firmware update.
package com.newland.me.module;

public interface FirmwareUpdateListener {
    void onUpdateProgress(int percent);

    void onUpdateResult(boolean success, String code);
}
