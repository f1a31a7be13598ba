/*
 * Builds the body for a transaction status query and sends it through BaseService.getHttpResponse
 * to receiveOrderServerUrl plus /appserver/query.do, with encryption on and a fixed loading
 * message.
 */
package com.landania.pay.sdks.invoke;

import android.app.Activity;

import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.utils.PropertiesUtil;

import org.json.JSONObject;

public class QueryPayInfoService extends BaseService {
	/**
	 * Returns whatever getHttpResponse returns, passing tradeType both into the body and to that
	 * call.
	 */
	public JSONObject execute(final Activity act,final boolean showLoading,final String tradeType , boolean isCloseErroMsgDialog) throws SDKException {
		String requestBody = getRequestJson(tradeType);
		String queryPayInfoUrl = new StringBuilder().append(PropertiesUtil.getInstance(act).getProValue("receiveOrderServerUrl")).append("/appserver/query.do").toString();
		boolean canEncrypt = true ;//表示上送数据加密
		return super.getHttpResponse(act,showLoading,"正在查询交易状态，请稍等...",queryPayInfoUrl,requestBody, tradeType, canEncrypt, isCloseErroMsgDialog);
	}
	public String getRequestJson(String tradeType) {
		BusinessData businessData = BusinessData.getInstance();
		// The body is a hand-built single-quoted object, not strict JSON. Values go in with
		// backslashes and apostrophes escaped, and a null returnBackJson becomes the text null.
		StringBuffer requestJson = new StringBuffer("");
		// For tradeType 2 and returnBackJson a'b the result is
		// {tradeType:'2',returnBackJson:'a\'b',remark:''}.
		requestJson.append("{");
		requestJson.append("tradeType:");
		requestJson.append("'"+escapeQuoted(tradeType)+"',");
		requestJson.append("returnBackJson:");
		requestJson.append("'"+escapeQuoted(businessData.getReturnBackJson())+"',");
		requestJson.append("remark:''");
		requestJson.append("}");
		return requestJson.toString();
	}
	private static String escapeQuoted(String value) {
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled before apostrophes are escaped; in the other order, the
		// backslash just added in front of each apostrophe would be doubled as well.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
}
