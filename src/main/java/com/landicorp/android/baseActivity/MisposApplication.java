/*
 * Keeps one shared instance that holds the application context and a Handler on the main thread,
 * which other classes use to run work there. init stores the context before passing it to the
 * service binding and the parameter setup, so appContext is set whenever those use it.
 */
package com.landicorp.android.baseActivity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.landicorp.android.mispos.AIDLUtils;
import com.landicorp.android.mispos.M35Apis;
import com.landicorp.android.util.DebugHelper;
import com.landicorp.android.util.MisposAppPara;

public class MisposApplication {
    private static MisposApplication app;
    public Context appContext;
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
        }
    };

    public static MisposApplication getInstance() {
        if (app == null) {
            app = new MisposApplication();
        }
        return app;
    }

    public void runOnMain(Runnable run) {
        // Posting at the front of the queue runs the runnable before messages already waiting on
        // the main thread.
        handler.postAtFrontOfQueue(run);
    }

    public void init(Context context) {
        this.appContext = context;
        DebugHelper.fwh("bindService");
        AIDLUtils.getInstance().bindService(appContext);
        MisposAppPara.getInstance().init(appContext);
        M35Apis.needSynTransing();
    }
}
