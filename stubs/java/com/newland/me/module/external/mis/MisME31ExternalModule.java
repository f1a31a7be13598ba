// Stand-in for the Newland reader SDK (not served): the terminal's MIS transfer module.
package com.newland.me.module.external.mis;

import com.newland.mispos.MsgType;
import com.newland.mispos.TransferEvent;
import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface MisME31ExternalModule {
    void transfer(int transType, MsgType msgType, byte[] process, byte[] data, int timeout, TimeUnit unit,
                  DeviceEventListener<TransferEvent> listener);

    /** The same as transfer. */
    void a(int transType, MsgType msgType, byte[] process, byte[] data, int timeout, TimeUnit unit,
           DeviceEventListener<TransferEvent> listener);

    void quit(int transType, String reason);

    void quitWithListener(int transType, String reason, DeviceEventListener<TransferEvent> listener);
}
