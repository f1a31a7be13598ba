// Stand-in for the Newland reader SDK (not served): an event telling how a terminal process went.
package com.newland.mtype.event;

public abstract class AbstractProcessDeviceEvent implements DeviceEvent {
    public enum ProcessState {
        SUCCESS, FAILED, USER_CANCELED, PROCESSING
    }

    private final ProcessState processState;
    private final Throwable exception;

    protected AbstractProcessDeviceEvent(ProcessState processState, Throwable exception) {
        this.processState = processState;
        this.exception = exception;
    }

    public boolean isSuccess() {
        return processState == ProcessState.SUCCESS;
    }

    public boolean isFailed() {
        return processState == ProcessState.FAILED;
    }

    public boolean isUserCanceled() {
        return processState == ProcessState.USER_CANCELED;
    }

    public boolean isProcessing() {
        return processState == ProcessState.PROCESSING;
    }

    public Throwable getException() {
        return exception;
    }
}
