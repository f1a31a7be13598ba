/*
 * Carries one step of a terminal transfer as a device event. The constructor passes the process
 * state and an optional exception to the base event and fixes the transfer stage, which has no
 * setter. The 8583 bytes, TV bytes, response code and text, progress code and terminal version
 * start null and are each set on their own afterwards.
 */
package com.newland.mispos;

import com.newland.mtype.event.AbstractProcessDeviceEvent;

/**
 * One message of a terminal transfer: its stage, the 8583 data to send online, the TV fields
 * ("tag value ^" text), response code and text, progress code and the terminal's version.
 */
public class TransferEvent extends AbstractProcessDeviceEvent {
    private TransferState state;
    /**
     * The byte arrays are stored as passed, not copied, so a later change to the caller's array
     * shows through the getters.
     */
    private byte[] p8583;
    private byte[] tv;
    private String respCode;
    private String respDesc;
    private String progressCode;
    private String posVer;

    public TransferEvent(ProcessState processState, TransferState state, Throwable exception) {
        super(processState, exception);
        this.state = state;
    }

    public TransferState getState() {
        return state;
    }

    public byte[] getP8583() {
        return p8583;
    }

    public void setP8583(byte[] p8583) {
        this.p8583 = p8583;
    }

    public byte[] getTv() {
        return tv;
    }

    public void setTv(byte[] tv) {
        this.tv = tv;
    }

    public String getRespCode() {
        return respCode;
    }

    public void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public String getRespDesc() {
        return respDesc;
    }

    public void setRespDesc(String respDesc) {
        this.respDesc = respDesc;
    }

    public String getProgressCode() {
        return progressCode;
    }

    public void setProgressCode(String progressCode) {
        this.progressCode = progressCode;
    }

    public String getPosVer() {
        return posVer;
    }

    public void setPosVer(String posVer) {
        this.posVer = posVer;
    }
}
