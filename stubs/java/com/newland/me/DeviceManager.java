// Stand-in for the Newland reader SDK (not served): connects to the one simulated ME31 terminal, found at READER_ADDRESS; any other address has
// no terminal and connect() fails.
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

public class DeviceManager {
    public static final String READER_ADDRESS = "8C:DE:52:00:31:01";

    public enum DeviceConnState {
        CONNECTED, DISCONNECTING, DISCONNCECTED
    }

    private String address;
    private DeviceEventListener<ConnectionCloseEvent> closeListener;
    private MESeriesDevice device;
    private DeviceConnState state = DeviceConnState.DISCONNCECTED;

    public void init(Context context, String driverName, BlueToothV100ConnParams params,
                     DeviceEventListener<ConnectionCloseEvent> closeListener) {
        this.address = params.getAddress();
        this.closeListener = closeListener;
    }

    public void connect() throws Exception {
        if (!READER_ADDRESS.equalsIgnoreCase(address)) {
            throw new DeviceOutofLineException("no terminal at " + address);
        }
        device = new MESeriesDevice();
        state = DeviceConnState.CONNECTED;
    }

    public void disconnect() {
        if (device != null) {
            device.destroy();
            device = null;
            state = DeviceConnState.DISCONNCECTED;
            if (closeListener != null) {
                closeListener.onEvent(new ConnectionCloseEvent(), null);
            }
        }
    }

    public Device getDevice() {
        return device;
    }

    public DeviceConnState getDeviceConnState() {
        return state;
    }
}
