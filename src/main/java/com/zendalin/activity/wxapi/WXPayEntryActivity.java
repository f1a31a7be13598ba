/*
 * Receives WeChat SDK callbacks after a payment and forwards the outcome to a statically
 * registered OnCallBackListener. Both onCreate and onNewIntent pass the intent to the IWXAPI,
 * which then calls onResp. For a response of type 5, errCode 0 reports true when
 * PayUtil.successUrl is non-empty, and -1 or -2 report false when PayUtil.failUrl is non-empty.
 * The activity finishes after every response, whatever its type.
 */
package com.zendalin.activity.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.zendalin.improve.intef.OnCallBackListener;
import com.zendalin.util.PayUtil;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调函数
 *
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	/**
	 * Static, so one listener serves every instance of this activity and stays registered until it
	 * is replaced.
	 */
	private static OnCallBackListener onCallBackListener;
	
	public static void setOnCallBackListener(OnCallBackListener l){
		onCallBackListener = l;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        
       	api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent rather than the one that
		// launched the activity.
		setIntent(intent);
       	api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}
	

	@Override
	public void onResp(BaseResp resp) {
	    /** 支付请求响应 */
	    if  (resp.getType() == 5) 
	    {
	    	// Any other errCode, or a null listener, or an empty URL field, finishes the activity
	    	// without reporting.
	    	switch (resp.errCode) {
	    	
	        case 0: 
	        	if(onCallBackListener != null && !TextUtils.isEmpty(PayUtil.successUrl))
					onCallBackListener.onCallBackData(true);
	            break;
	            
	        case -1: 
	        	if(onCallBackListener != null && !TextUtils.isEmpty(PayUtil.failUrl))
					onCallBackListener.onCallBackData(false);
	            break;
	            
	        case -2: 
	        	if(onCallBackListener != null && !TextUtils.isEmpty(PayUtil.failUrl))
					onCallBackListener.onCallBackData(false);
	            break;
	        }
	    }
	    this.finish();
	}

}
