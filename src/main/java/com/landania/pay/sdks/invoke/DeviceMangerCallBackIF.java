/*
 * Declares one no-argument callback method for implementers to supply.
 */
package com.landania.pay.sdks.invoke;

public interface DeviceMangerCallBackIF {
	public void callBack();
}
