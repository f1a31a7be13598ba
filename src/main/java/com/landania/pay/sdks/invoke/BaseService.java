/*
 * Sends payment requests to the backend and turns the replies into decrypted JSON, showing dialogs
 * when something fails. getHttpResponse can AES-encrypt the body with the session token key, wrap
 * it in a JSON envelope built by getRequestJson and send it. getHttpFromResponse instead posts
 * form fields built by getParamsForm or getParamsForm2. Both read the reply's businessContext,
 * decrypt it with the same key and return the parsed object, or return null after a notice.
 * Tokens, keys and the merchant sequence come from the BusinessData singleton, and gateway errors
 * go to the SpsoErrorMsgSingle holder, so the tokens and key must be set before either call.
 */
package com.landania.pay.sdks.invoke;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.landania.pay.sdks.encrypt.AESEncrypt;
import com.landania.pay.sdks.encrypt.EncryptUtil;
import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.network.HttpsClient;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pos.device.util.SpsoErrorMsgSingle;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class BaseService {

    /**
     * Shared singleton, so the token ID, pay token, token key and merchant sequence read here are
     * whatever was last set elsewhere. getHttpFromResponse clears it on a gateway error.
     */
    BusinessData businessData = BusinessData.getInstance();

    public BaseService() {
    }

    /**
     * Returns the decrypted businessContext of a good reply, or null on every failure: no network,
     * empty reply, businessContext missing or not decryptable, or a JSONException. A non-empty
     * gateReturnMessage normally fails the call. With tradeType "3", if the decrypted body holds a
     * non-empty payInfo, the call records the gateway code, message and merchantSeq in
     * SpsoErrorMsgSingle and still returns the body. When act is null, gateway errors go to the
     * error holder instead of a dialog.
     */
    public JSONObject getHttpResponse(Activity act, boolean showLoading, String loadingMsg, String url, String requestBody, String tradeType, boolean canEncrypt, boolean isCloseErroMsgDialog) throws SDKException {
        // The network check and its dialog are skipped when act is null.
        if (act != null && !CommonUtils.isNetworkConnected(act)) {
            CustomDialog.createDialog(act, "您的网络好像不太给力，请稍后重试！", true);
            return null;
        } else {
            if (showLoading) {
                if (act != null && !act.isFinishing()) {
                    LoadingDialog.createLoadingDialog(act, loadingMsg);
                }
            }
            try {

                List<NameValuePair> params = new ArrayList<NameValuePair>();
                // With canEncrypt false the body passes through unchanged. With it true but no
                // token key, encrypt returns null, and that null is what getRequestJson puts in
                // businessContext.
                requestBody = encrypt(requestBody, canEncrypt);
                String requestJson = getRequestJson(requestBody);

                params.add(new BasicNameValuePair("requestJson", requestJson));

                // Sends the whole envelope string; a null or empty reply goes to the server-busy
                // notice below.
                String response = HttpsClient.sendRequest(url, requestJson);//连接后台

                // the request carries the token and the decrypted body may carry keys, so neither is logged
                LogUtil.e("sdk log", "requestBody: " + url);
                LogUtil.e("sdk log", "response: " + response);

                if (CommonUtils.isEmpty(response)) {
                    return returnNotice(act);
                } else {
                    JSONObject responseJson = new JSONObject(response);
                    // getString throws when businessContext is absent, which lands in the catch
                    // and yields null; optString below gives "" instead of throwing.
                    String responseBodyJson = responseJson.getString("businessContext");
                    String gateReturnMessage = responseJson.optString("gateReturnMessage");

                    SpsoErrorMsgSingle pos = SpsoErrorMsgSingle.getInstance();
                    // Cleared for every parsed reply, so the holder only reflects this reply and
                    // not an earlier call.
                    pos.clear();


                    // A non-empty gateway message counts as an error for every trade type except
                    // "3".
                    if (!CommonUtils.isEmpty(gateReturnMessage)) {
                        if (!tradeType.equals("3")) {
                            return returnNotice(act, responseJson, isCloseErroMsgDialog);
                        }
                        // For tradeType "3" the reply still succeeds only if businessContext
                        // decrypts to JSON with a non-empty payInfo. Any earlier stop shows or
                        // records the gateway error.
                        if (TextUtils.isEmpty(responseBodyJson)) {
                            return returnNotice(act, responseJson, isCloseErroMsgDialog);
                        }

                        String decryptedBody = decrypt(responseBodyJson);

                        if (CommonUtils.isEmpty(decryptedBody)) {
                            return returnNotice(act, responseJson, isCloseErroMsgDialog);
                        }


                        // Throws JSONException if the decrypted text is not JSON, which ends the
                        // call with null.
                        JSONObject data = new JSONObject(decryptedBody);

                        String payInfo = data.optString("payInfo");
                        if (CommonUtils.isEmpty(payInfo)) {
                            return returnNotice(act, responseJson, isCloseErroMsgDialog);
                        }


                        // The gateway status stays in the holder even though the call goes on to
                        // return data, so callers can read the code and message next to the
                        // payInfo body.
                        String gateReturnCode = responseJson.optString("gateReturnCode");
                        String message = responseJson.optString("gateReturnMessage");
                        String orderNo = responseJson.optString("merchantSeq");

                        pos.setErrorCode(gateReturnCode);
                        pos.setErrorMessage(message);
                        pos.setMerchantSeq(orderNo);

                    }


                    // Common path, reached with no gateway message, or with tradeType "3" after
                    // the checks above: businessContext is decrypted again here and parsed.
                    if (TextUtils.isEmpty(responseBodyJson)) {
                        return returnNotice(act);
                    }
                    responseBodyJson = decrypt(responseBodyJson);

                    LogUtil.e("sdk log", "   解密businessContext");

                    if (CommonUtils.isEmpty(responseBodyJson)) {
                        return returnNotice(act);
                    }
                    return new JSONObject(responseBodyJson);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // Runs on every exit after the loading dialog may have been shown, including the
                // early returns and the JSONException path.
                dismissLoadingDialog(act);
            }

            return null;
        }
    }


    /**
     * Reports a gateway error from the reply's gateReturnCode, gateReturnMessage and merchantSeq.
     * It shows a dialog when an Activity exists, otherwise it stores the values in
     * SpsoErrorMsgSingle for later reading. It always returns null, so callers can return its
     * result directly; isCloseAct is passed on to the dialog.
     */
    private JSONObject returnNotice(Activity act, JSONObject responseJson, boolean isCloseAct) {

        if (responseJson != null) {
            String gateReturnCode = responseJson.optString("gateReturnCode");
            String message = responseJson.optString("gateReturnMessage");
            String orderNo = responseJson.optString("merchantSeq");

            if (act != null) {
                CustomDialog.createDialogErrorMessage(act, gateReturnCode, message, orderNo, isCloseAct);
            } else {
                SpsoErrorMsgSingle pos = SpsoErrorMsgSingle.getInstance();
                pos.setErrorCode(gateReturnCode);
                pos.setErrorMessage(message);
                pos.setMerchantSeq(orderNo);
            }
        }

        return null;
    }

    private void dismissLoadingDialog(Activity act) {
        if (act != null) {
            LoadingDialog.closeDialog(act);
        }
    }

    /**
     * Closes any loading dialog and shows the server-busy message, then returns null so callers
     * can return its result directly.
     */
    private JSONObject returnNotice(Activity act) {

        if (act != null) {
            LoadingDialog.closeDialog(act);
        }

        CustomDialog.createDialog(act, "服务器繁忙，请稍后再试！", true);
        return null;
    }

    /**
     * Form-post variant. Tag "1" sends the whole body as businessContext through getParamsForm.
     * Tag "2" first reads businessContext out of the body JSON and sends that through
     * getParamsForm2. Any other tag leaves parameters null, and tradeType is not read. Returns the
     * decrypted reply body, or null on an empty reply, gateway error type "E", failed decryption
     * or a JSON error.
     */
    public JSONObject getHttpFromResponse(Activity act, boolean showLoading, String url, String requestBody, String tradeType, boolean canEncrypt, String tag) throws SDKException {
        if (!CommonUtils.isNetworkConnected(act)) {
            CustomDialog.createDialog(act, "您的网络好像不太给力，请稍后重试！", true);
            act.finish();
            return null;
        } else {
            if (showLoading) {
                if (act != null && !act.isFinishing()) {
                    LoadingDialog.createLoadingDialog(act, "正在加载数据，请稍等...");
                }
            }

            String response = null;
            JSONObject data = null;
            Map<String, String> parameters = null;
            requestBody = encrypt(requestBody, canEncrypt);

            // Stays "" when the body is null, is not JSON or has no businessContext; only tag "2"
            // uses it.
            String payInfo = "";
            try {
                if (requestBody != null) {
                    JSONObject requestBodyObj = new JSONObject(requestBody);
                    payInfo = requestBodyObj.getString("businessContext");
                }
            } catch (final JSONException e) {
                e.printStackTrace();
            }


            if (tag.equals("1")) {

                //普通交易
                parameters = getParamsForm(requestBody);
            } else if (tag.equals("2")) {

                //二维码
                parameters = getParamsForm2(payInfo);
            }


            response = HttpsClient.post(url, parameters);

            if (CommonUtils.isEmpty(response)) {
                dismissLoadingDialog(act);
                return returnNotice(act);
            }

            try {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    String gateReturnType = responseJson.getString("gateReturnType");
                    // An "E" type, in any letter case, shows the gateway error dialog and then
                    // clears BusinessData, dropping tokens, keys and the merchant sequence, so
                    // later calls need them set again. If any of these fields is missing,
                    // getString throws and the call returns null without the dialog.
                    if ("E".equalsIgnoreCase(gateReturnType)) {
                        String gateReturnMessage = responseJson.getString("gateReturnMessage");
                        String gateReturnCode = responseJson.getString("gateReturnCode");

                        String orderNo = responseJson.getString("merchantSeq");

                        CustomDialog.createDialogErrorMessage(act, gateReturnCode, gateReturnMessage, orderNo, true);

                        businessData.clear();
                        return null;
                    } else {
                        String responseBodyJson = responseJson.getString("businessContext");
                        responseBodyJson = decrypt(responseBodyJson);
                        // decrypt returns null when no token key is set or decryption fails, and
                        // data then stays null.
                        if (responseBodyJson != null) {
                            data = new JSONObject(responseBodyJson);
                        }
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } finally {
                dismissLoadingDialog(act);
            }

            return data;
        }
    }

    /**
     * Builds the envelope sent by getHttpResponse. It holds a fixed version and source, empty
     * placeholder fields, the current merchant sequence, a timestamp split into date and time, the
     * request token wrapped as a small JSON string in reserveJson, and the body in
     * businessContext.
     */
    private String getRequestJson(String reqeustBody) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String dateString = formatter.format(new java.util.Date());
        String token = businessData.getTokenId();
        JSONObject requestJson = new JSONObject();
        String tokenJson = null;
        try {
            if (token != null) {
                tokenJson = "{" + "\"tokenId\":\"" + token + "\"}";
            }
            requestJson.put("version", "sdk1.0");
            requestJson.put("source", "Android");
            requestJson.put("merchantNum", "");
            requestJson.put("merchantSeq", businessData.getMerchantSeq());
            // The 17-character stamp splits into its first 8 characters (year, month, day) and the
            // remaining 9 (hours, minutes, seconds, milliseconds).
            requestJson.put("transDate", dateString.substring(0, 8));
            requestJson.put("transTime", dateString.substring(8, 17));
            requestJson.put("transCode", "");
            requestJson.put("securityType", "");
            requestJson.put("reserve1", "");
            requestJson.put("reserve2", "");
            requestJson.put("reserve3", "");
            requestJson.put("reserve4", "");
            requestJson.put("reserve5", "");
            if (token != null) {
                // Stored as a string holding JSON, not as a nested object, so its quotes are
                // escaped again when the envelope is serialized.
                requestJson.put("reserveJson", tokenJson);
            } else {
                requestJson.put("reserveJson", "");
            }
            requestJson.put("businessContext", reqeustBody);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson.toString();
    }

    /**
     * post请求方式（二维码）
     */
    private Map<String, String> getParamsForm2(String encryptStrings) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String dateString = formatter.format(new Date());
        // Uses the pay token, not the request tokenId that getRequestJson uses; reserveJson is put
        // as null when no pay token is set.
        String token = businessData.getPayToken();
        String tokenJson = null;
        if (token != null) {
            tokenJson = "{" + "\"tokenId\":\"" + token + "\"}";
        }

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("transDate", dateString.substring(0, 8));
        parameters.put("source", "Android");
        // Differs from getParamsForm only in securityType and transCode, and in that
        // businessContext here is the value pulled out of the body rather than the whole body.
        parameters.put("securityType", "SM203");
        parameters.put("transTime", dateString.substring(8, 17));
        parameters.put("businessContext", encryptStrings);
        parameters.put("merchantSeq", businessData.getMerchantSeq());
        parameters.put("merchantNum", businessData.getMerchantNum());
        parameters.put("version", "v1.0");
        parameters.put("transCode", "PAY_T001");
        parameters.put("reserveJson", tokenJson);
        return parameters;
    }

    private Map<String, String> getParamsForm(String requestBody) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String dateString = formatter.format(new Date());
        String token = businessData.getPayToken();
        String tokenJson = null;
        if (token != null) {
            tokenJson = "{" + "\"tokenId\":\"" + token + "\"}";
        }

        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("transDate", dateString.substring(0, 8));
        parameters.put("source", "Android");
        parameters.put("securityType", "NONE");
        parameters.put("transTime", dateString.substring(8, 17));
        parameters.put("businessContext", requestBody);
        parameters.put("merchantSeq", businessData.getMerchantSeq());
        parameters.put("merchantNum", businessData.getMerchantNum());
        parameters.put("version", "v1.0");
        parameters.put("transCode", "PAY_K001");
        parameters.put("reserveJson", tokenJson);
        return parameters;
    }


    /**
     * Uses the raw bytes of the token key, in the platform default charset, as the AES key.
     * Returns null if the key is null or empty, or if decryption throws.
     */
    public String decrypt(String cipherText) {
        String tokenKey = businessData.getTokenKey();
        String str = null;
        if (!TextUtils.isEmpty(tokenKey)) {
            try {
                AESEncrypt aESEncrypt = (AESEncrypt) EncryptUtil.getEncrypt(AESEncrypt.class.getName());
                str = aESEncrypt.decrypt(cipherText, tokenKey.getBytes());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * With canEncrypt false, returns plainText as it is, including null. With it true, returns
     * null when the key or text is null or when encryption throws; an empty but non-null key is
     * still passed to the cipher.
     */
    public String encrypt(String plainText, boolean canEncrypt) {
        String str = null;

        if (canEncrypt) {
            String tokenKey = businessData.getTokenKey();
            if (tokenKey == null || (plainText == null)) {
                return str;
            }
            try {
                AESEncrypt aESEncrypt = (AESEncrypt) EncryptUtil.getEncrypt(AESEncrypt.class.getName());
                str = aESEncrypt.encrypt(plainText, tokenKey.getBytes());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            str = plainText;
        }
        return str;
    }


}
