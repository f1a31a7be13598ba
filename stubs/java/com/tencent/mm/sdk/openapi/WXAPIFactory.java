// Stand-in for the WeChat SDK (com.tencent.mm.sdk), which is not served. WeChat Pay is billing: this
// stand-in plays an installed WeChat that answers every pay request as not paid (errCode -1), by
// opening the app's <package>.wxapi.WXPayEntryActivity with the answer as WeChat does. Only a test's
// own call to setPaidForTest(true) makes it answer paid (errCode 0).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** Lowest WeChat API level that supports pay */
	private static final int PAY_SUPPORTED_SDK_INT = 570425345;

	private static final String EXTRA_TYPE = "_wxapi_command_type";

	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	private static boolean paidForTest;

	/** For tests only: answer later pay requests as paid (true) or not paid (false). */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return PAY_SUPPORTED_SDK_INT;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERR_CODE, paidForTest ? 0 : -1);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				final int type = intent.getIntExtra(EXTRA_TYPE, 0);
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return type;
					}
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
				resp.errStr = resp.errCode == 0 ? "" : "not paid";
				handler.onResp(resp);
				return true;
			}
		};
	}
}
