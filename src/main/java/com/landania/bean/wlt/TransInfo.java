package com.landania.bean.wlt;

/**
 * One waybill of a logistics (WLT) payment: order number, goods money, freight, refund count and
 * money, the amount to collect and the reference text.
 */
public class TransInfo {
    public String orderNo;
    public double huokuan;
    public double yunfei;
    public int refundCount;
    public double refundAmount;
    public double amount;
    public String ref;
}
