/*
 * Sends a request context to one of two backend endpoints, chosen by trade type, and returns the
 * decrypted reply. Type "0" sends a JSON envelope to the receive-order server's showpath.do
 * through getHttpResponse. Type "1" form-posts to the pay-order server's service.do through
 * getHttpFromResponse, using the QR form. The body is never encrypted before sending.
 */
package com.landania.pay.sdks.invoke;

import android.app.Activity;

import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.utils.PropertiesUtil;

import org.json.JSONObject;

public class DecryptSignService extends BaseService {


    BusinessData businessData = BusinessData.getInstance();


    public DecryptSignService() {
        super();
    }

    /**
     * 解密和返回签名处理
     */
    public JSONObject execute(Activity act, boolean showLoading, String context, String tradeType, TradeListener callback) throws SDKException {
        String requestBody = context;
        try {
            JSONObject result = null;

            boolean canEncrypt = false;

            if (tradeType.equals("0")) {
                String url = PropertiesUtil.getInstance(act).getProValue("receiveOrderServerUrl") + "/appserver/showpath.do";
                result = super.getHttpResponse(act, showLoading, "正在加载数据，请稍等...", url, requestBody, tradeType, canEncrypt, true);
            } else if (tradeType.equals("1")) {
                String url = PropertiesUtil.getInstance(act).getProValue("payOrderServerUrl") + "/trans/service.do";
                result = super.getHttpFromResponse(act, showLoading, url, requestBody, tradeType, canEncrypt, "2");
            }

            return result;
        } catch (SDKException e) {
            throw e;
        }

    }
}
