// Stand-in for the Newland reader SDK (not served): the driver behind a device.
package com.newland.mtypex.driver;

import com.newland.mtype.Device;

public interface DeviceDriver extends DeviceHost {
    void init(Device device) throws Exception;

    void destroy();

    boolean isAlive();
}
