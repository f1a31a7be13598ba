// Stand-in for the Newland reader SDK (not served): the terminal did not answer in time.
package com.newland.mtype;

public class ProcessTimeoutException extends RuntimeException {
    public ProcessTimeoutException(String message) {
        super(message);
    }
}
