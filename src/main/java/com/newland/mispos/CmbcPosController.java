/*
 * Exposes each card payment, logistics and terminal operation as one method that builds a
 * parameter map keyed by three-digit tags and hands it, with a transaction code, to the inherited
 * startTrade. Amounts pass through MisposUtils first, and the logistics sale adds a payload built
 * by LogisticsUtils. signTrans runs on its own thread and turns named fields into tags through
 * MisTagKeyMapping.sendParse. getTermPara does not use startTrade: it checks and sets the shared
 * processing flag itself, then sends the request directly.
 */
package com.newland.mispos;

import android.util.Log;

import com.newland.mispos.utils.LogisticsUtils;
import com.newland.mispos.utils.MisposUtils;
import com.newland.mtype.util.ISOUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class CmbcPosController extends SimpleTradeController {

    private static CmbcPosController instance = null;

    /**
     * The first call creates the single shared controller, and every later call returns that same
     * object.
     */
    public static CmbcPosController getInstance() {
        if (instance == null) {
            instance = new CmbcPosController();
        }
        return instance;
    }


    /**
     * 余额查询
     */
    public void balance() {
        startTrade(0x3033, null);
    }

    /**
     * 消费撤销
     * 撤消前一笔交易
     *
     * @param clearDate 清算日期,原消费交易中返回,格式为YYMMDD
     * @param amount    交易金额
     * @param authCode  交易授权码,原消费交易中返回
     * @param voucherNo 原传票号
     */
    public void cancelTran(String clearDate, String amount, String authCode, String voucherNo) {
        // The amount arrives here as a string, so doubleStringToString is used rather than
        // doubleToString. Tags 802, 801 and 804 repeat values returned by the original sale.
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("004", MisposUtils.doubleStringToString(amount));
        parameter.put("802", clearDate);
        parameter.put("801", authCode);
        parameter.put("804", voucherNo);
        startTrade(0x3233, parameter);
    }

    /**
     * 交易请求
     *
     * @param amount 交易金额
     */
    public void consumeTran(final double amount) {
        // The double is passed straight to startTrade, with no tag map built.
        startTrade(0x3232, amount);
    }

    /**
     * 物流用交易请求
     *
     * @param amount         交易金额
     * @param orderNo        串货单据号
     * @param orderTimestamp 串货时间
     * @param orderDetails   订单明细信息
     */
    public void consumeTranWLT(final double amount, final String orderNo, final String orderTimestamp, final List<Object> orderDetails) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("004", MisposUtils.doubleToString(amount));
        parameter.put("320", orderNo);
        parameter.put("312", orderTimestamp);
        // Tag 208 holds the item count as a decimal string, so three details give "3". A null list
        // throws before any trade starts.
        parameter.put("208", orderDetails.size() + "");
        // The formatted order details go as a separate third argument, next to the tag map.
        startTrade(0x3831, parameter, LogisticsUtils.formatOrderDetail(orderDetails));
    }

    /**
     * 电子现金加载交易
     * 用于将主账户中一定面值现金充入电子现金账户
     *
     * @param amount 交易金额
     */
    public void ecashLoadingTran(double amount) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("004", MisposUtils.doubleToString(amount));
        startTrade(0x3239, parameter);
    }

    /**
     * 付款
     *
     * @param amount    交易金额
     * @param accountNo 帐号
     */
    public void fukuan(double amount, String accountNo) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("004", MisposUtils.doubleToString(amount));
        parameter.put("002", accountNo);
        startTrade(0x3433, parameter);
    }

    /**
     * 获取终端参数
     */
    public void getTermPara() {
        try {
            // processing is shared with the other trade methods, so a second request is refused
            // with code 2 while one is running. If the link is not alive, nothing is sent and no
            // callback fires.
            if (processing) {//交易进行中，不能开始新的交易
                onTransFailed(2, "正在交易中，不能开启新的交易");
            } else if (isAlive()) {
                processing = true;
                // lastTransType is set before the request goes out, so it already names this
                // request when the reply arrives.
                lastTransType = 0x4331;
                misME31Command.a(0x4331, MsgType.REQUEST, null, null, timeout, TimeUnit.SECONDS, listener);
            }
        } catch (Exception e) {
            // Exceptions are printed, processing is cleared and the failure is reported through onTransFailed.
            e.printStackTrace();
            // Clearing the flag keeps a failed send from blocking every later request.
            processing = false;
            onTransFailed(2, "获取终端参数失败");
        }
    }

    /**
     * 终端签到
     */
    public void login() {
        startTrade(0x3030, null);
    }

    /**
     * 物流用操作员签到
     *
     * @param loginName 操作员编号
     * @param password  操作员密码
     */
    public void loginTranWLT(String loginName, String password) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("302", loginName);
        parameter.put("304", password);
        startTrade(0x3830, parameter);
    }

    /**
     * 终端签退
     */
    public void logout() {
        startTrade(0x3031, null);
    }

    /**
     * 物流用签退
     */
    public void logoutWLT() {
        startTrade(0x3834, null);
    }

    /**
     * 发货单确认
     *
     * @param orderTimestamp 单据时间戳
     * @param signeeId       签收人身份验证号码
     */
    public void orderConfirmTranWLT(String orderTimestamp, String signeeId) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("317", signeeId);
        parameter.put("312", orderTimestamp);
        startTrade(0x3833, parameter);
    }

    /**
     * 物流用最后一笔对账
     */
    public void queryLastTranWLT() {
        startTrade(0x3832, null);
    }

    /**
     * 入账
     *
     * @param clearDate 清算日期,原消费交易中返回,格式为YYMMDD
     * @param amount    交易金额
     * @param authCode  交易授权码,原消费交易中返回
     * @param voucherNo 原传票号
     */
    public void ruzhang(String clearDate, String amount, String authCode, String voucherNo) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        parameter.put("004", MisposUtils.doubleStringToString(amount));
        parameter.put("802", clearDate);
        parameter.put("801", authCode);
        parameter.put("804", voucherNo);
        startTrade(0x3434, parameter);
    }

    /**
     * 设置终端参数
     *
     * @param pubk 公钥信息
     */
    public void setTermPara(HashMap<String, byte[]> pubk) {
        Map<String, Object> parameter = new HashMap<String, Object>();
        // Only the "900" entry is copied, and it is renamed to tag 901. Other entries are ignored,
        // and without "900" an empty map is sent.
        if (pubk.containsKey("900")) {
            parameter.put("901", pubk.get("900"));
        }
        startTrade(0x4332, parameter);
    }

    /**
     * 传输电子签名
     *
     * @param resizeImg 签名图像数据
     * @param signParam 签名相关交易参数
     */
    public void signTrans(final byte[] resizeImg, final HashMap signParam) {
        // Work moves to a new thread so the caller returns at once. onProgress and onTransFailed
        // are then called from that thread.
        new Thread(new Runnable() {
            public void run() {
                String[] params = new String[]{"amount", "clearDate", "signElement", "specialCode", "cardNo", "voucherNo", "refNo", "batchNo", "issBankNo"};
                // Each of the nine names becomes its tag. A name missing from signParam is stored
                // as null under its tag.
                HashMap<String, Object> parameter = MisTagKeyMapping.sendParse(signParam, params);
                try {
                    // With a null or empty image, nothing is sent and no callback is made.
                    if (resizeImg != null && resizeImg.length > 0) {
                        onProgress(0x5a44, 1, "电子签名开始上送");
                        Log.d("ELECSIGN", ISOUtils.hexString(resizeImg));
                        startTrade(0x5a44, parameter, resizeImg);
                    }
                } catch (Exception e) {
                    // Any exception from the progress call, the hex logging or startTrade ends up
                    // here with this one message.
                    onTransFailed(2, "电子签名图像压缩失败");
                }
            }
        }).start();
    }

    /**
     * 脱机交易上送
     */
    public void uploadOffTrans() {
        startTrade(0x5a36, null);
    }
}
