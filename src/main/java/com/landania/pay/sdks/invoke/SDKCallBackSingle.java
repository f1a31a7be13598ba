/*
 * Keeps one SDKTransListener in a lazily created shared instance, so code that registers the
 * listener and code that later reads it reach the same object; getSdkTransListener returns null
 * until setSdkTransListener has been called.
 */
package com.landania.pay.sdks.invoke;

public class SDKCallBackSingle {
	private SDKTransListener sdkTransListener ;
	private static SDKCallBackSingle sdkCallBackSingle;
	public static SDKCallBackSingle getInstance(){
		if(sdkCallBackSingle==null){
			sdkCallBackSingle = new SDKCallBackSingle();
		}
		return sdkCallBackSingle;
	}
	public SDKTransListener getSdkTransListener() {
		return sdkTransListener;
	}
	public void setSdkTransListener(SDKTransListener sdkTransListener) {
		this.sdkTransListener = sdkTransListener;
	}
}
