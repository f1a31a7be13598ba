/*
 * Starts a WeChat payment from an order already prepared and signed elsewhere. It creates the SDK
 * client on the top activity, checks that the installed app is recent enough, copies the order
 * fields into a PayReq and sends it. The order's result URLs are then kept in static fields.
 */
package com.zendalin.util;

import android.widget.Toast;

import cn._273.framework.app.ActivityUtils;

import com.zendalin.model.WXPlayReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class PayUtil {

	/**
	 * Overwritten by each useWXPay call, and only after sendReq succeeds in being called.
	 */
	public static String successUrl, failUrl;

	public static void useWXPay(WXPlayReq req) {
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(
				ActivityUtils.topActivity(), "YOUR_WECHAT_APP_ID");
		msgApi.registerApp("YOUR_WECHAT_APP_ID");

		// The reported API level must be at least this fixed constant; otherwise a toast is shown
		// and the request is never sent, leaving both URLs unchanged.
		boolean isPaySupported = msgApi.getWXAppSupportAPI() >= 570425345;
		if (!isPaySupported) {
			Toast.makeText(ActivityUtils.topActivity(), "您未安装微信或者微信版本过低",
					Toast.LENGTH_SHORT).show();
			return;
		}
		PayReq request = new PayReq();
		request.appId = req.getAppId();
		request.partnerId = req.getPartnerId();
		request.prepayId = req.getPrepayId();
		request.nonceStr = req.getNonceStr();
		request.timeStamp = req.getTimeStamp();
		request.packageValue = req.getReqPackage();
		request.sign = req.getPaySign();
		msgApi.sendReq(request);
		successUrl = req.getSuccessUrl();
		failUrl = req.getFailUrl();
	}

}
