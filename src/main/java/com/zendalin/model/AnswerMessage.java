/*
 * Extends MessageItem with a reply's distance in kilometers, a card time string and the replier's
 * verification status, where 0 means unverified and 1 means verified.
 */
package com.zendalin.model;

public class AnswerMessage extends MessageItem {

    private static final long serialVersionUID = 4501747831237859312L;

    /**
     * 未认证
     */
    public static final int STATUS_UNVERIFIED = 0;
    /**
     * 已认证
     */
    public static final int STATUS_VERIFIED = 1;

    /**
     * The defaults are 0, an empty string and STATUS_UNVERIFIED, so a new object starts with no
     * null fields.
     */
    private float kilometer = 0;
    private String cardTime = "";
    /**
     * 回复人认证状态 *
     */
    private int status = STATUS_UNVERIFIED;

    public float getKilometer() {
        return kilometer;
    }

    public void setKilometer(float kilometer) {
        this.kilometer = kilometer;
    }

    public String getCardTime() {
        return cardTime;
    }

    public void setCardTime(String cardTime) {
        this.cardTime = cardTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
