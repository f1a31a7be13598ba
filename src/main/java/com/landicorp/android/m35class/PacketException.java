/*
 * Signals a failure while building or parsing a packet or computing or checking a MAC, carrying an
 * integer code, normally an ERROR_ constant, read through getErrorCode.
 */
package com.landicorp.android.m35class;

/**
 * 封包解包以及计算MAC时的异常类
 */

public class PacketException extends Exception {
	public final static int ERROR_PACKET = 1;
	public final static int ERROR_UNPACKET = 2;
	public final static int ERROR_CALC_MAC = 3;
	public final static int ERROR_CHECK_MAC = 4;

	private static final long serialVersionUID = 6767018437480946248L;

	/**
	 * Both constructors overwrite this default with the code they are given.
	 */
	private int errCode = 0;

	public PacketException(int errCode) {
		super();
		this.errCode = errCode;
	}

	public PacketException(int errCode, String message) {
		super(message);
		this.errCode = errCode;
	}

	public int getErrorCode() {
		return errCode;
	}
}
