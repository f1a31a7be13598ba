/*
 * Uploads an electronic signature: the bitmap is encoded to bytes, then to Base64, and sent with
 * the pay info, returnBackJson and phone number from BusinessData to the elesign endpoint of the
 * order server.
 */
package com.landania.pay.sdks.invoke;

import android.app.Activity;
import android.graphics.Bitmap;

import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.utils.PropertiesUtil;
import com.landicorp.android.algorithms.Base64;
import com.landicorp.common.jbigUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 电子签名服务
 * 
 */
public class SignUpService extends BaseService {
	/**
	 * <p>
	 * 签名操作，上传签名图片
	 */
	public Boolean execute(Activity act, boolean showLoading,Bitmap bitmap,String mobile) throws JSONException {
		// A JSONException while building the body is not caught here and reaches the caller.
		String requestJson = getRequestJson(bitmap,mobile);
		try {
			String url = PropertiesUtil.getInstance(act).getProValue("receiveOrderServerUrl") + "/appserver/elesign.do";
			// The response is discarded; the result is false only when the request throws
			// SDKException, and true otherwise.
			super.getHttpResponse(act, showLoading, "正在加载数据，请稍等...", url, requestJson ,"",true,true);
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * <p>
	 * 生成 /appserver/elesign.do 接口的请求内容
	 */
	private String getRequestJson(Bitmap bitmap,String mobile) throws JSONException{
		BusinessData businessData = BusinessData.getInstance();
		JSONObject requestJson = new JSONObject();
		requestJson.put("payInfo", businessData.getPayInfo()); // payInfo 支付信息
		// A null bitmap gives null, and org.json's put with a null value leaves signInfo out of
		// the body.
		requestJson.put("signInfo", bitmap2String(bitmap)); // signInfo 签名图片JBIG编码后的base64字符串
		requestJson.put("remark", ""); // remark 备注,选填
		requestJson.put("returnBackJson", businessData.getReturnBackJson());
		requestJson.put("phoneNumber", mobile);
		return requestJson.toString();
	}

	/**
	 * <p>
	 * 将签名图片转为base64字符串
	 */
	private String bitmap2String(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		byte[] bmpbyte = jbigUtils.getInstance().saveBmpToJbgWithNoHead(bitmap);
		return Base64.encode(bmpbyte);
	}

}
