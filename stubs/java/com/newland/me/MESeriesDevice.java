// Stand-in for the Newland reader SDK (not served): the simulated ME31 terminal with its MIS module and firmware update.
package com.newland.me;

import com.newland.me.module.FirmwareUpdateListener;
import com.newland.me.module.external.mis.MisME31ExternalModuleImpl;
import com.newland.mtype.Device;
import com.newland.mtypex.listener.DirectMessageListener;

import java.io.IOException;
import java.io.InputStream;

public class MESeriesDevice implements Device {
    private boolean alive = true;
    private Object bundle;
    private final MisME31ExternalModuleImpl misModule = new MisME31ExternalModuleImpl(this);
    private DirectMessageListener directMessageListener;

    @Override
    public boolean isAlive() {
        return alive;
    }

    @Override
    public void cancelCurrentExecute() {
        misModule.cancel();
    }

    @Override
    public Object getExModule(String moduleName) {
        return "MIS_ME31_EXTERNAL".equals(moduleName) ? misModule : null;
    }

    @Override
    public void destroy() {
        alive = false;
    }

    @Override
    public Object getBundle() {
        return bundle;
    }

    @Override
    public void setBundle(Object bundle) {
        this.bundle = bundle;
    }

    @Override
    public void reset() {
    }

    public void setDirectMessageListener(DirectMessageListener listener) {
        this.directMessageListener = listener;
    }

    /** Reads the image in 1 KB blocks; an empty image is refused with code "01". */
    public void upgradeFirmware(InputStream in, FirmwareUpdateListener listener) throws IOException {
        int total = in.available();
        if (total <= 0) {
            listener.onUpdateResult(false, "01");
            return;
        }
        byte[] buf = new byte[1024];
        int done = 0;
        for (int n; (n = in.read(buf)) > 0; ) {
            done += n;
            listener.onUpdateProgress(done * 100 / total);
        }
        listener.onUpdateResult(true, "00");
    }
}
