/*
 * Stand-in for Base64 of Landi's algorithms library (part of the Landi reader SDK, not served).
 * Only the member the pay SDK calls; the encoding is handed on to android.util.Base64.
 */
package com.landicorp.android.algorithms;

public class Base64 {

	/** Standard Base64 of the bytes, without line breaks. */
	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
