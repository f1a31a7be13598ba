/*
 * Writes debug output to standard output, but only while MisposAppPara.getInstance().canDebug()
 * returns true. The two dumpHex methods and dumpHexOnly print byte arrays as uppercase two-digit
 * hex, sixteen bytes per line. The one-argument dumpHex passes a null title, which becomes an
 * empty label in the header.
 */
package com.landicorp.android.util;

import java.util.Arrays;

public final class DebugHelper {
	private static final boolean DEBUG = false;
	
	public static void d(final String tag, final String msg) {
		if (MisposAppPara.getInstance().canDebug()) {
			if (msg == null) {
				return;
			}
			msg.length();
		}
	}
	
	public static void fwh(final String msg) {
		if (MisposAppPara.getInstance().canDebug()) {
			d("fwh", "-------------" + msg);
		}
	}

	/**
	 * Prints the title, then the bytes indented by twenty spaces. A new indented line starts
	 * before every sixteenth byte except the first, so a 20-byte buffer prints 16 bytes and then
	 * 4.
	 */
	public static void dumpHexOnly(String title, byte[] buffer) {
		if (MisposAppPara.getInstance().canDebug()) {
			byte[] tmp = new byte[20];

			System.out.printf(title);
			System.out.println();
			// indent each line with spaces
			Arrays.fill(tmp, (byte) 32);
			System.out.println();
			System.out.printf(new String(tmp));
			for (int i = 0; i < buffer.length; i++) {
				if (i % 16 == 0 && i != 0) {
					System.out.println();
					System.out.printf(new String(tmp));
				}
				System.out.printf("%02X ", buffer[i]);
			}
		}

	}

	public static void dumpHex(byte[] buffer) {
		dumpHex(null, buffer);
	}
	/**
	 * A null buffer prints nothing. The header shows the byte count, and a newline is appended
	 * before indexes 0, 16, 32 and so on, so the dump starts on a fresh line below the header.
	 */
	public static void dumpHex(String title, byte[] buffer) {
		if (MisposAppPara.getInstance().canDebug()) {
			if (buffer == null) {
				return;
			}

			final int len = buffer.length;
			if (title == null) {
				title = "";
			}
			System.out.printf("--------------- " + title
					+ "(len:%d) -------------\n", len);
			StringBuilder sBuilder = new StringBuilder();
			for (int i = 0; i < buffer.length; i++) {
				if (i % 16 == 0) {
					sBuilder.append("\n");
				}
				
				sBuilder.append(String.format("%02X ", buffer[i]));
			}
			System.out.println(sBuilder.toString());
			System.out.println("");
		}
	}

}
