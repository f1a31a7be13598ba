/*
 * Contract for driving a Level2 transfer: start it from a TLV entry package or from an amount,
 * continue it with more TLV data, finish it, or send an online response within a timeout.
 */
package com.newland.mtype.api.level2;

import com.newland.mtype.tlv.TLVPackage;

import java.math.BigDecimal;

public interface Lv2TransferController {
	
	public void startTransfer(int transferType, TLVPackage entryPakcage);
	
	/**
	 * Starting by amount may reject the transfer type with UnsupportedTransferTypeException.
	 */
	public void startTransfer(int transferType, BigDecimal amount) throws UnsupportedTransferTypeException;
	
	public void toContinue(TLVPackage entryPakcage);
	
	public void toFinish(boolean success, boolean toOnUI);
	
	public Lv2TransferListener getTransferListener();
	
	public void sendResponse(int timeoutInMill, byte[] requestData);
	
	
}
