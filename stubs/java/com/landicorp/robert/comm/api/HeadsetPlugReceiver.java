// Stand-in for the Landi reader SDK's headset-plug receiver (the vendor SDK is not served):
// it tells its listener when something is plugged into or pulled from the audio jack.
package com.landicorp.robert.comm.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    private static HeadsetPlugReceiver instance;
    private OnHeadsetDetechedChangeListener listener;
    static boolean plugged;

    public interface OnHeadsetDetechedChangeListener {
        void onHeadsetDetechedChanged(boolean headsetDeteched);
    }

    public static HeadsetPlugReceiver getInstance() {
        if (instance == null) {
            instance = new HeadsetPlugReceiver();
        }
        return instance;
    }

    public void setListener(OnHeadsetDetechedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        plugged = intent.getIntExtra("state", 0) == 1;
        if (listener != null) {
            listener.onHeadsetDetechedChanged(plugged);
        }
    }
}
