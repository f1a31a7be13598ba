/*
 * Callbacks raised by a Level2 transfer. Processing and online-request callbacks receive the
 * controller so the listener can continue or answer the transfer, while the finish, message and
 * error callbacks receive only results.
 */
package com.newland.mtype.api.level2;

import com.newland.mtype.tlv.TLVPackage;

/**
 * Level2交易监听器
 * 
 *
 */
public interface Lv2TransferListener {
	
	
	public void onProcessing(Lv2TransferController controller, TLVPackage responsePackage);//NOSONAR

	public void onTransferFinished(boolean toOnUI, TLVPackage resultPackage);//NOSONAR
	
	public void onRequestOnline(Lv2TransferController controller, int timeoutInMill, byte[] requestData);
	
	public void onMessage(TLVPackage message);

	public abstract void onError(Throwable throwable);
	
}
