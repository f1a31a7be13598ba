// Stand-in for the Newland reader SDK (not served): hands out the one device manager.
package com.newland.me;

public class ConnUtils {
    private static final DeviceManager manager = new DeviceManager();

    public static DeviceManager getDeviceManager() {
        return manager;
    }
}
