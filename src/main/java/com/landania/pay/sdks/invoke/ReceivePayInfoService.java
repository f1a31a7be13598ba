/*
 * Sends payment information for a chosen trade type to receiveOrderServerUrl plus
 * /appserver/pay.do through BaseService.getHttpResponse, with encryption on. execute prepares
 * payInfo and picks the server address and loading message. getRequestBody wraps payInfo with the
 * stored returnBackJson and the trade type.
 */
package com.landania.pay.sdks.invoke;

import android.app.Activity;
import android.util.Base64;

import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.mpos.ui.consume.CheckPayStateSingle;
import com.landania.pay.sdks.utils.PropertiesUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceivePayInfoService extends BaseService {

	public JSONObject execute(final Activity act,final boolean showLoading,final String tradeType,String payInfo ,boolean isCloseErroMsgDialog) throws SDKException, JSONException {
		String reqPayInfo;
		// Trade type 3 sends payInfo unchanged; every other type sends it Base64 encoded from the
		// platform default charset with NO_WRAP, so no line breaks enter the JSON.
		if(!tradeType.equals("3")){
			reqPayInfo= Base64.encodeToString(payInfo.getBytes(), Base64.NO_WRAP);
		}else{
			reqPayInfo= payInfo;
		}
		String requestBody = getRequestBody(tradeType,reqPayInfo);
		String proValue;
		// With no Activity, the server address is read using the context held by
		// CheckPayStateSingle.
		if(act==null){
			proValue = PropertiesUtil.getInstance(CheckPayStateSingle.getInstance().getContext()).getProValue("receiveOrderServerUrl");
		}else{
			proValue = PropertiesUtil.getInstance(act).getProValue("receiveOrderServerUrl");
		}
		String receivePayInfoUrl = new StringBuilder().append(proValue).append("/appserver/pay.do").toString();
		boolean canEncrypt = true ;
		// Trade type 1 shows the QR-code generation message; all other types show the payment
		// message.
		return super.getHttpResponse(act,showLoading,tradeType.equals("1")?"正在生成二维码，请稍等...":"正在请求支付，请稍等...",receivePayInfoUrl,requestBody,tradeType, canEncrypt, isCloseErroMsgDialog);
	}
	public String getRequestBody(String tradeType,String payInfo) throws JSONException {
		JSONObject reqquestBody = new JSONObject();
		reqquestBody.put("payInfo", payInfo);
		reqquestBody.put("remark","");
		// If getReturnBackJson returns null, JSONObject.put removes the key, so returnBackJson is
		// absent from the body.
		reqquestBody.put("returnBackJson", BusinessData.getInstance().getReturnBackJson());
		reqquestBody.put("selectTradeType",tradeType);
		return reqquestBody.toString();
	}

}
