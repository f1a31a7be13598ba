/*
 * Runs the session-key handshake: a random R1 is wrapped as a randCipher JSON, encrypted with the
 * configured RSA public key and posted to the order or pay server chosen by tradeType. The reply's
 * tokenId is stored in BusinessData, and the token key is built from R1 and the server's
 * randCipher. When the isSCAP property is true, the reply's certSign must pass signature
 * verification before the new key replaces R1.
 */
package com.landania.pay.sdks.invoke;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import cfca.mobile.constant.CFCAPublicConstant;
import cfca.mobile.scap.SCAP;

import com.landania.pay.sdks.encrypt.RSASecurity;
import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.PropertiesUtil;
import com.landania.pay.sdks.utils.Utils;

import java.security.PublicKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 会话密钥业务处理类
 * </p>
 */
public class SessionKeyService extends BaseService {


	BusinessData businessData = BusinessData.getInstance();

	/**
	 * <p>
	 * 获取sessionKey
	 * 
	 * @param act
	 *            当前的activity
	 * @param showLoading
	 *            是否显示加载对话框
	 * @param callback
	 *            回调事件
	 * @param tradeType
	 *            交易类型 0 接收订单,1是支付
	 * */
	public JSONObject getSessionkey(Activity act, boolean showLoading,String tradeType,TradeListener callback) throws SDKException, JSONException {
		String strR1 = getR1();
		// The token key holds R1 while the request runs; every early return below leaves it at R1,
		// and only the last step replaces it.
		businessData.setTokenKey(strR1);
		String requestBody = getRequestBody(strR1);
		String encryptRequestBody = encrypt(act,requestBody);
		JSONObject jsonResp = null;
		try {
			// A tradeType other than "0" or "1" sends nothing, leaves jsonResp null and returns
			// null; HTTP exceptions are caught and also end in null.
			if (tradeType.equals("0")) {  // 0 接收订单
				String url = PropertiesUtil.getInstance(act).getProValue("receiveOrderServerUrl") + "/appserver/init.do";
				jsonResp = super.getHttpResponse(act, showLoading, "正在加载数据，请稍等...", url, encryptRequestBody,tradeType,false,true);
			}else if (tradeType.equals("1")) { // 1 支付
				String url = PropertiesUtil.getInstance(act).getProValue("payOrderServerUrl") + "/key/service.do";
				jsonResp = super.getHttpFromResponse(act, showLoading,url, encryptRequestBody,tradeType,false,"1");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonResp == null) {
			return null;
		}
		// getString throws JSONException when tokenId or randCipher is missing, and that exception
		// reaches the caller.
		String tokenId = jsonResp.getString("tokenId");
		String strR2 = jsonResp.getString("randCipher");
		String strTokenKey = null;
		// Example: R1 "AAAAAAAABBBBBBBB" and R2 "CCCCCCCCDDDDDDDD" give "AAAAAAAADDDDDDDD". When
		// R2 is not 16 characters, strTokenKey stays null and that null is stored at the end.
		if (strR2.length() == 16) {
			// R=R1前8个字节加上R2后8个字节
			strTokenKey = strR1.substring(0, 8) + strR2.substring(8, 16);
		}
		if (tradeType.equals("0")) {
			businessData.setTokenId(tokenId);
		}else if (tradeType.equals("1")) {
			businessData.setPayToken(tokenId);
		}
        //验证返回结果
        String isSCAP = PropertiesUtil.getInstance(act).getProValue("isSCAP");
        // parseBoolean gives true only for "true" in any case; a missing or other value skips
        // verification.
        boolean parseBoolean = Boolean.parseBoolean(isSCAP);
        if (parseBoolean){
            // certSign arrives as hex; it is turned into bytes and re-encoded as unwrapped Base64
            // for the verifier, with SHA-1 as the hash type.
            byte[] cryptoData = Utils.hexStringToBytes(jsonResp.optString("certSign"));
            if (cryptoData == null)/* 判空*/ {
                return null;
            }
            String certificate = businessData.getCertificateBase64();// 初始化Token的证书
            boolean isSafe = false;
            // With no stored certificate the check counts as failed, so the warning dialog is
            // shown and null is returned.
            if (CommonUtils.isEmpty(certificate)) {// 异常
                isSafe = false;
            } else {// 正常
                isSafe = SCAP.getInstance(act).verifySignature(certificate.getBytes(),
                        Base64.encodeToString(cryptoData, Base64.NO_WRAP), CFCAPublicConstant.HASH_TYPE.HASH_SHA1);
            }
            if (!isSafe) {// 未通过验证
                CustomDialog.createDialog(act,"您所处的网络环境存在安全风险，可能受到非法攻击，请稍后重试！",true);
                return null;
            }
        }
		businessData.setTokenKey(strTokenKey);
		return jsonResp;
	}

	/**
	 * <p>
	 * 使用RSA公钥加密数据
	 * 
	 * @param context
	 *            当前的activity
	 * @param mingwen
	 *            加密字符串
	 * */
	public String encrypt(Context context, String mingwen) {
		// If loading the key throws, publicKey stays null and is still passed to
		// RSASecurity.encrypt.
		PublicKey publicKey = null;
		try {
			publicKey = RSASecurity.getPublicKey(PropertiesUtil.getInstance(context).getProValue("publicKeyStr"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return RSASecurity.encrypt(mingwen, publicKey);
	}

	/**
	 * <p>
	 * 获取sessionKey请求参数
	 * 
	 * @param r1
	 *            json的一个参数，随机字符串r1
	 * @return str
	 * */
	public String getRequestBody(String r1) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("randCipher", r1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jobj.toString();
	}

	/**
	 * <p>
	 * 获取随机参数r1
	 * */
	public String getR1() {
		CommonUtils mCommonUtils = new CommonUtils();
		// R1 is freshly random on each call, so every handshake uses a new value.
		return mCommonUtils.convert(mCommonUtils.getRandomKeyByte());
	}

}
