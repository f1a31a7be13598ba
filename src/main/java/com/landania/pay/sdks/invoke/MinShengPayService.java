/*
 * Submits a card payment together with the SMS code the user entered. payCommit shows a loading
 * dialog and checks connectivity. Then, on a worker thread, it builds the form with
 * getParamsFormCommit, posts it to payOrderServerUrl plus /cmbc/service.do and closes the dialog.
 * The form wraps the encrypted body from getRequestJsonCommit with BusinessData merchant fields,
 * contractId, defaultTradeType, a timestamp and transaction code PAY_T001. An S reply clears
 * BusinessData and signals ViewMainFragment.handlerSucess; an E or R reply shows the gateway
 * error.
 */
package com.landania.pay.sdks.invoke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.landania.pay.sdks.network.HttpsClient;
import com.landania.pay.sdks.ui.ViewMainFragment;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pay.sdks.utils.PropertiesUtil;
import com.landania.pay.sdks.utils.Utils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MinShengPayService extends BaseService{
	private TextView tv_cardNum;
	private TextView tv_custName;
	private TextView tv_certType;
	private TextView tv_certifId;
	private EditText et_cardNum;
	private EditText et_custName;
	private EditText et_certType;
	private EditText et_certifId;
	private EditText minsheng_et_messagecodes;
	private String money;
	private String contractId;
	private String defaultTradeType;
	/**
	 * Shared BusinessData instance captured at construction and cleared after a successful
	 * payment.
	 */
	public BusinessData businessData;
	public MinShengPayService(TextView tv_cardNum, TextView tv_custName,
			TextView tv_certType, TextView tv_certifId, EditText et_cardNum,
			EditText et_custName, EditText et_certType, EditText et_certifId,
			EditText minsheng_et_messagecodes,String money,String contractId,String defaultTradeType) {
		this.tv_cardNum = tv_cardNum;
		this.tv_custName = tv_custName;
		this.tv_certType = tv_certType;
		this.tv_certifId = tv_certifId;
		this.et_cardNum = et_cardNum;
		this.et_custName = et_custName;
		this.et_certType = et_certType;
		this.et_certifId = et_certifId;
		this.minsheng_et_messagecodes = minsheng_et_messagecodes;
		this.money = money;
		this.contractId = contractId;
		this.defaultTradeType = defaultTradeType;
		businessData = BusinessData.getInstance();
	}
	
	public void payCommit(final Activity context) {
		// Shown before the connectivity check, so the offline branch closes it again before
		// showing its own dialog.
		LoadingDialog.createLoadingDialog(context, "正在请求支付，请稍等...");
		if (!CommonUtils.isNetworkConnected(context)) {
			LoadingDialog.closeDialog(context);
			CustomDialog.createDialog(context, "您的网络好像不太给力，请稍后重试！", true);
		} else {
			Thread thread = new Thread(new Runnable() {

				public void run() {
					// Built inside the worker, so the view text, including the SMS code, is read
					// when the thread runs rather than when payCommit is called.
					final Map<String, String> params = getParamsFormCommit();
					String url = new StringBuilder().append(PropertiesUtil.getInstance(context).getProValue("payOrderServerUrl")).append("/cmbc/service.do").toString();
					String response = HttpsClient.post(url, params);
					try {
						JSONObject responseJson = new JSONObject(response);

						// Closed only after the reply parses as JSON; a parse failure reaches the
						// catch, which closes it instead.
						LoadingDialog.closeDialog(context);
						String gateReturnType = responseJson
								.getString("gateReturnType");

						// Only S, E and R are acted on; any other type ends the thread with the
						// loading dialog closed and nothing else shown.
						if (gateReturnType != null) {
							if ("S".equalsIgnoreCase(gateReturnType)) {
								businessData.clear();//支付成功把订单上送数据清除
								// Success is reported only through this static handler as an empty
								// message, so the handler's code decides what follows.
								Message msg = ViewMainFragment.handlerSucess.obtainMessage();
								ViewMainFragment.handlerSucess.sendMessage(msg);
							} else if ("E".equalsIgnoreCase(gateReturnType)
									|| "R".equalsIgnoreCase(gateReturnType)) {
								String gateReturnMessage = responseJson
										.getString("gateReturnMessage");
								String gateReturnCode = responseJson
										.getString("gateReturnCode");
								String merchantSeq = responseJson
										.getString("merchantSeq");
								CustomDialog.createDialogErrorMessage(context,
										gateReturnCode, gateReturnMessage,
										merchantSeq, false);
							}
						}

					} catch (JSONException e) {
						LoadingDialog.closeDialog(context);
						e.printStackTrace();
					}
				}
			});
			thread.start();
		}
	}
	
	/**
	 * Same framing as the SMS-code request, plus contractId and defaultTradeType; transDate and
	 * transTime are cut from one yyyyMMddHHmmssSSS stamp, and reserveJson is null when there is no
	 * pay token.
	 */
	@SuppressLint("SimpleDateFormat")
	protected Map<String, String> getParamsFormCommit() {
		SimpleDateFormat time = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String date = time.format(new Date());
		String token = BusinessData.getInstance().getPayToken();
		String tokenJson = null;
		if(token!=null){
			tokenJson = "{\"tokenId\":\""+token+"\"}";
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("businessContext",encrypt(getRequestJsonCommit(),true));
		map.put("merchantSeq", BusinessData.getInstance().getMerchantSeq());
		map.put("merchantNum", BusinessData.getInstance().getMerchantNum());
		map.put("transDate", date.substring(0,8));
		map.put("defaultTradeType", defaultTradeType);
		map.put("source", "Android");
		map.put("contractId", contractId);
		map.put("securityType", "NONE");
		map.put("transTime", date.substring(8,17));
		map.put("transCode", "PAY_T001");
		map.put("reserveJson", tokenJson);
		return map;
	}
	
	/**
	 * Fields come from the label when it shows text, else from the input; unlike the SMS-code
	 * request, the card number is re-read from the label here.
	 */
	private String getRequestJsonCommit(){
		JSONObject requestJson = new JSONObject();
		BigDecimal bd = new BigDecimal(money);
		try {
			if(!tv_cardNum.getText().toString().equals("")){
				requestJson.put("cardNum", tv_cardNum.getText().toString());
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
			// checkCode carries the SMS code exactly as typed, with no length or empty check.
			requestJson.put("checkCode", minsheng_et_messagecodes.getText().toString());
			// Amount is money divided by 100 exactly, so "250" becomes 2.5; a non-numeric money
			// string throws NumberFormatException from the BigDecimal constructor above, outside
			// the JSONException catch.
			requestJson.put("amount", ""+bd.divide(new BigDecimal(100)));
			requestJson.put("returnBackJson", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJson.toString();
	}
}
