/*
 * Abstract base for a Level2 transfer listener that stores a host address, a port and an optional
 * SSLContext. It implements onRequestOnline by running a pre-send step, then a post-send step, and
 * then calling the controller's sendResponse with the same timeout. The remaining listener
 * callbacks are left to subclasses.
 */
package com.newland.mtype.api.level2;

import javax.net.ssl.SSLContext;

public abstract class AbstractSimpleSocketLv2TransferListener  implements Lv2TransferListener {

	private String ip;
	private int port;
	private SSLContext sslcontext;

	
	/**
	 * This constructor leaves sslcontext null.
	 */
	public AbstractSimpleSocketLv2TransferListener(String ip, int port){
		this.ip = ip;
		this.port = port;
	}
	
	public AbstractSimpleSocketLv2TransferListener(String ip, int port, SSLContext sslcontext){
		this.ip = ip;
		this.port = port;
		this.sslcontext = sslcontext;
	}

	@Override
	public void onRequestOnline(Lv2TransferController controller, int timeoutInMill, byte[] requestData) {
        preSend(controller,timeoutInMill,requestData);
        byte[] responeData = null;
        aftSend(controller,timeoutInMill,responeData);
        controller.sendResponse(timeoutInMill, requestData);
	}
	
	private void preSend(Lv2TransferController controller, int timeoutInMill, byte[] requestData){}
	private void aftSend(Lv2TransferController controller, int timeoutInMill, byte[] responseData){}

}
