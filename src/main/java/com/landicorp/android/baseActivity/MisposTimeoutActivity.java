/*
 * Base activity that runs a given runnable after a set number of seconds with no user input. Each
 * touch or key event restarts the countdown, and destroying the activity cancels it. The runnable
 * is posted on the shared main-thread Handler, so removeCallbacks must get the same runnable that
 * was posted.
 */
package com.landicorp.android.baseActivity;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.landicorp.android.util.DebugHelper;

public class MisposTimeoutActivity extends Activity {

    Runnable runnable = null;
    int timeout = 150;
    boolean canReset = true;

    public void startTimeout(Runnable runnable, int timeout) {
        // Cancels any earlier timer first so only one runnable is pending; passing null only
        // cancels.
        if (this.runnable != null) {
            MisposApplication.getInstance().handler.removeCallbacks(this.runnable);
        }
        if (runnable != null) {
            DebugHelper.fwh("startTimeout");
            this.runnable = runnable;
            this.timeout = timeout;
            // Seconds become milliseconds: a timeout of 30 gives a 30000 ms delay.
            MisposApplication.getInstance().handler.postDelayed(this.runnable, this.timeout * 1000);
        }
    }

    public void setCanReset(boolean canReset) {
        this.canReset = canReset;
    }

    public void resetTimeout() {
        // When canReset is false, user input no longer pushes the deadline back.
        if (runnable != null && canReset) {
            MisposApplication.getInstance().handler.removeCallbacks(runnable);
            MisposApplication.getInstance().handler.postDelayed(runnable, timeout * 1000);
        }
    }

    public void endTimeout() {
        if (runnable != null) {
            DebugHelper.fwh("endTimeout");
            MisposApplication.getInstance().handler.removeCallbacks(runnable);
            timeout = 150;
            runnable = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        endTimeout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        resetTimeout();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        resetTimeout();
        return super.dispatchKeyEvent(event);
    }
}
