/*
 * Requests an SMS verification code for a card payment. GetCode checks connectivity, then a worker
 * thread has the UI thread show a loading dialog, posts the form from getParamsForm to
 * payOrderServerUrl plus /cmbc/service.do, starts the countdown and closes the dialog.
 * getParamsForm wraps the encrypted body from getRequestJson with BusinessData merchant fields, a
 * timestamp and transaction code PAY_I001. An E or R reply cancels the countdown and shows the
 * gateway error; otherwise the reply is decrypted and any mobile number is toasted masked. GetCode
 * must run before getParamsForm, because it sets tvCardnum, which getRequestJson reads.
 */
package com.landania.pay.sdks.invoke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.landania.pay.sdks.network.HttpsClient;
import com.landania.pay.sdks.ui.MainPayOrderFragment;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pay.sdks.utils.PropertiesUtil;
import com.landania.pay.sdks.utils.ToastUtils;
import com.landania.pay.sdks.utils.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取民生银行短信接口
 */
public class MinShengGetCodeService extends BaseService {
	/**
	 * Snapshot of the card number label, set on each GetCode call and sent by getRequestJson in
	 * place of re-reading the label.
	 */
	private String tvCardnum;
	private EditText et_cardNum;
	private EditText et_custName;
	private EditText et_certType;
	private EditText et_certifId;
	private TextView tv_cardNum;
	private TextView tv_custName;
	private TextView tv_certType;
	private TextView tv_certifId;
	private String money;
	/**
	 * Countdown owned by the calling fragment; started once any reply arrives and cancelled only
	 * on an E or R reply.
	 */
	private MainPayOrderFragment.TimeCountMinsheng timeCountMinsheng;
	
	public MinShengGetCodeService(EditText et_cardNum,EditText et_custName,
			EditText et_certType,EditText et_certifId, TextView tv_cardNum,
			TextView tv_custName,TextView tv_certType,TextView tv_certifId,
			String money, MainPayOrderFragment.TimeCountMinsheng timeCountMinsheng) {
		this.et_cardNum = et_cardNum;
		this.et_custName = et_custName;
		this.et_certType = et_certType;
		this.et_certifId = et_certifId;
		this.tv_cardNum = tv_cardNum;
		this.tv_custName = tv_custName;
		this.tv_certType = tv_certType;
		this.tv_certifId = tv_certifId;
		this.money = money;
		this.timeCountMinsheng = timeCountMinsheng;
	}

	public void GetCode(final Activity context){
		tvCardnum = tv_cardNum.getText().toString();
		if(!CommonUtils.isNetworkConnected(context)){
			 CustomDialog.createDialog(context, "您的网络好像不太给力，请稍后重试！", false);
		 }else{
				final Map<String, String> params = getParamsForm();
				Thread thread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						context.runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.createLoadingDialog(context,
										"正在获取短信动态码,请稍等...");
							}
						});
						String url = new StringBuilder().append(PropertiesUtil.getInstance(context).getProValue("payOrderServerUrl")).append("/cmbc/service.do").toString();
						String response = HttpsClient.post(url, params);
						// Started after the post returns and before the reply is parsed; only an E
						// or R gateway type cancels it below.
						timeCountMinsheng.start();
						context.runOnUiThread(new Runnable() {
							public void run() {
								LoadingDialog.closeDialog(context);
							}
						});
						try {
							JSONObject responseJson = new JSONObject(response);
							String gateReturnType = responseJson.getString("gateReturnType");
							// E and R are the only failure types handled here; every other gateway
							// type, including S, falls to the success branch.
							if(gateReturnType.equalsIgnoreCase("E") || gateReturnType.equalsIgnoreCase("R")){
								timeCountMinsheng.cancel();
								String gateReturnMessage = responseJson.getString("gateReturnMessage");
								String gateReturnCode = responseJson.getString("gateReturnCode");
								String merchantSeq = responseJson.getString("merchantSeq");
								CustomDialog.createDialogErrorMessage(context, gateReturnCode, gateReturnMessage, merchantSeq, false);
							}else{
								// On success the payload sits encrypted in businessContext, and
								// decrypt from BaseService turns it back into the JSON string that
								// holds the mobile number.
								String encryptRresponseBodyJson = responseJson.getString("businessContext");
								String responseBodyJson = decrypt(encryptRresponseBodyJson);
								JSONObject resJson = new JSONObject(responseBodyJson);
								final String mobileNumber = resJson.getString("mobile");
								// The toast needs at least 11 characters. A shorter number makes
								// substring throw on the UI thread.
								if(mobileNumber!=null && !mobileNumber.equals("")){
	    							context.runOnUiThread(new Runnable() {
	    								public void run() {
	    									ToastUtils.show(context,
	    											"已向手机号"+mobileNumber.substring(0,3)+"****"+mobileNumber.substring(7,11)+"发送短信");
	    								}
	    							});
	    						}
							}
						} catch (JSONException e) {
							// A malformed reply or a missing key is logged. The loading dialog is
							// already closed; the countdown keeps running and a message is shown.
							e.printStackTrace();
							context.runOnUiThread(new Runnable() {
								public void run() {
									ToastUtils.show(context, "获取短信动态码失败,请稍后重试！");
								}
							});
						}
					}
				});
				thread.start();
		}
	}
	
	
	@SuppressLint("SimpleDateFormat")
	private Map<String, String> getParamsForm() {
		Map<String, String> map = new HashMap<String, String>();
		// 17-character stamp: the first 8 characters (yyyyMMdd) become transDate and characters 8
		// to 16 (HHmmssSSS) become transTime.
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String date = time.format(new Date());
		String token = BusinessData.getInstance().getPayToken();
		String tokenJson = null;
		if(token!=null){
			// With a token t the reserve field is {"tokenId":"t"}; with no token, reserveJson is
			// put as null.
			tokenJson = "{\"tokenId\":\""+token+"\"}";
		}
		map.put("businessContext",encrypt(getRequestJson(),true));//这里对请求包体进行加密
		map.put("merchantSeq", BusinessData.getInstance().getMerchantSeq());
		map.put("merchantNum", BusinessData.getInstance().getMerchantNum());
		map.put("transDate", date.substring(0,8));
		map.put("source", "Android");
		map.put("securityType", "NONE");
		map.put("transTime", date.substring(8,17));
		map.put("transCode", "PAY_I001");//获取验证码--接口
		map.put("reserveJson", tokenJson);
		return map;
	}

	/**
	 * 包体json串
	 */
	private String getRequestJson(){
		JSONObject requestJson = new JSONObject();
		// money is divided by 100 below and BigDecimal keeps that exact, so "12345" is sent as
		// 123.45 and "5" as 0.05; a non-numeric money string throws NumberFormatException, which
		// the JSONException catch does not take.
		BigDecimal bd = new BigDecimal(money);
		try {
			// Each field prefers the read-only label when it shows text and falls back to the
			// matching input; for the card number the label branch sends the tvCardnum snapshot
			// taken in GetCode.
			if(!tv_cardNum.getText().toString().equals("")){
				requestJson.put("cardNum", tvCardnum);
			}else {
				requestJson.put("cardNum", et_cardNum.getText().toString());
			}
			if(!tv_custName.getText().toString().equals("")){
				requestJson.put("custName",  tv_custName.getText().toString());
			}else {
				requestJson.put("custName", et_custName.getText().toString());
			}
			if(!tv_certType.getText().toString().equals("")){
				requestJson.put("certType", Utils.returnCode(tv_certType.getText().toString()));
			}else {
				requestJson.put("certType", Utils.returnCode(et_certType.getText().toString()));
			}
			if(!tv_certifId.getText().toString().equals("")){
				requestJson.put("certifId", tv_certifId.getText().toString());
			}else {
				requestJson.put("certifId", et_certifId.getText().toString());
			}
			requestJson.put("amount", ""+bd.divide(new BigDecimal(100)));
			requestJson.put("returnBackJson", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJson.toString();
	}
	
	
}
