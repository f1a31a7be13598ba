/*
 * Extends MessageItem with a verification status and names the audit type codes. Here verified is
 * 2, not the 1 that AnswerMessage uses.
 */
package com.zendalin.model;

import java.io.Serializable;

public class Business extends MessageItem implements Serializable {

    private static final long serialVersionUID = 6882559342394531365L;

    /**
     * 未认证
     */
    public static final int STATUS_UNVERIFIED = 0;
    /**
     * 已认证
     */
    public static final int STATUS_VERIFIED = 2;

    /**
     * 用户账号修改
     */
    public static final int AUDIT_MODYFY = 1;
    /**
     * 用户身份认证
     */
    public static final int AUDIT_IDCARD = 3;
    /**
     * 下架发布待审
     */
    public static final int AUDIT_STOP = 4;
    /**
     * 发布供应
     */
    public static final int AUDIT_PUBLISH_SELL = 5;
    /**
     * 发布求购
     */
    public static final int AUDIT_PUBLISH_BUY = 26;
    /**
     * 撤销已下架审核
     */
    public static final int AUDIT_CANCEL_STOP = 56;

    /**
     * 总经销认证状态 *
     */
    private int status = STATUS_UNVERIFIED;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Wraps MessageItem's own text, giving 'Business [toString()=...]'; the status is not
        // included.
        return "Business [toString()=" + super.toString() + "]";
    }

}
