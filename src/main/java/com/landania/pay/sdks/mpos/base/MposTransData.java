/*
 * Serializable holder for one terminal transaction's fields, with integer codes naming the kinds
 * of transaction; all fields are public strings, amount included, with no checking.
 */
package com.landania.pay.sdks.mpos.base;

import java.io.Serializable;

public class MposTransData implements Serializable {

    /**
     * Transaction-kind codes; 13 to 15 are not assigned in this class.
     */
    public static final int SIGN_IN = 1; // 签到
    public static final int QUERY_BALANCE = 2; // 余额查询
    public static final int CONSUME = 3; // 消费
    public static final int BACKOUT = 4; // 撤销
    public static final int OFF_LINE_WORKING = 5; // 脱机交易
    public static final int REVERSE = 6; // 冲正
    public static final int PARAMETER_DOWNLOAD = 7; // 参数下载
    public static final int FIRMWARE_VERSION = 8; // 固件版本
    public static final int SIGNATURE_UPLOAD = 9; // 签名上传
    public static final int FIRMWARE_UPDATE = 10; // 固件升级
    public static final int OPEN_DEVICE = 11;
    public static final int CLOSE_DEVICE = 12;

    public static final int SETMERNAME = 16; // 修改商户名
    public static final int GETTERMPARA = 17; // 获取终端参数
    public static final int ECASHLOADINGTRAN = 18; // 电子现金圈存
    /**
     * Fixed explicitly so Java serialization does not derive an ID from the class shape.
     */
    private static final long serialVersionUID = 4479850875037924489L;

    public String voucherNo; // 凭证号
    public String amount; // 金额
    public String transTime; // 交易时间
    public String refNo; // 系统参考号
    public String cardNo; // 卡号
    public String specialCode; // 特殊交易码
    public String signElement; // 签名元素
    public String batchNo;
    public String callBackTransTime; // 原交易时间
    public String issBankNo; // 发卡行
    public String clearDate;
    public String merchantName;

}
