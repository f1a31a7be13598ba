// Stand-in for the Newland reader SDK (not served): gives a logger named after its class.
package com.newland.mtype.log;

public class DeviceLoggerFactory {
    public static DeviceLogger getLogger(Class<?> clazz) {
        return new DeviceLogger(clazz.getSimpleName());
    }
}
