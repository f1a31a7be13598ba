/*
 * Read-only payment request parameters filled by Gson from JSON. Each @SerializedName maps a JSON
 * key to a field. With only getters and no setters or constructor, the fields are set by Gson
 * reflection and stay null for any key missing from the input.
 */
package com.zendalin.model;

import com.google.gson.annotations.SerializedName;

public class WXPlayReq {
    @SerializedName("appid")
    private String appId;
    @SerializedName("partnerid")
    private String partnerId;
    @SerializedName("prepayid")
    private String prepayId;
    /**
     * The JSON key "package" is a Java keyword, so the field is named reqPackage.
     */
    @SerializedName("package")
    private String reqPackage;
    @SerializedName("noncestr")
    private String nonceStr;
    @SerializedName("timestamp")
    private String timeStamp;
    @SerializedName("sign")
    private String paySign;
    @SerializedName("success_url")
    private String successUrl;
    @SerializedName("fail_url")
    private String failUrl;

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getReqPackage() {
        return reqPackage;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPaySign() {
        return paySign;
    }

    public String getSuccessUrl() {
        return successUrl;
    }

    public String getFailUrl() {
        return failUrl;
    }
}
