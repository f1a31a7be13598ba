package com.landania.pay.sdks.bean;

import java.io.Serializable;

/**
 * 订单信息Bean，内含订单信息
 */
public class OrderInfoBean implements Serializable {
    /**
     * serialVersionUID stays fixed at 1. Every field, amounts and flags included, is a String that
     * callers must parse.
     */
    private static final long serialVersionUID = 1L;

    public String orderDate;//交易时间
    public String orderNo;//交易订单号
    public String money;//交易金额
    public String amount;//交易金额
    public String isConfirm;//是否需要进行确认
    public String printFlag; //打印控制
    public String orderDetail;    //交易详情
    public String custName;

    public String cardNum; //默认卡号
    public String selectPayType; //默认支付方式
    public String defaultTradeType;//默认交易类型
    public String isShowSuccess;//交易成功界面显示控制
    public String certifId;//证件编号
    public String certType;//证件代码
    public String merchantName;//商户名称
    public String remark;//小票备注
    public String contractId;//合同编号


}
