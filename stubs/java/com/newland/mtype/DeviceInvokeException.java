// Stand-in for the Newland reader SDK (not served): a call the terminal does not support.
package com.newland.mtype;

public class DeviceInvokeException extends RuntimeException {
    public DeviceInvokeException(String message) {
        super(message);
    }
}
