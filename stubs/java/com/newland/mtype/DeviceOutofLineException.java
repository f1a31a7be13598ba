// Stand-in for the Newland reader SDK (not served): the terminal is not connected.
package com.newland.mtype;

public class DeviceOutofLineException extends RuntimeException {
    public DeviceOutofLineException(String message) {
        super(message);
    }

    public DeviceOutofLineException(String message, Throwable cause) {
        super(message, cause);
    }
}
