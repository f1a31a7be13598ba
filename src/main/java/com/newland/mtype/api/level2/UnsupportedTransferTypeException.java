/*
 * Device invocation error raised when a transfer type cannot be started; it carries only a
 * message.
 */
package com.newland.mtype.api.level2;

import com.newland.mtype.DeviceInvokeException;

public class UnsupportedTransferTypeException extends DeviceInvokeException{
	private static final long serialVersionUID = 5291590175787240400L;

	public UnsupportedTransferTypeException(String msg) {
		super(msg);
	}
	
}
