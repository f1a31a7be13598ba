/*
 * Closes a stream when it is not null and prints, instead of throwing, any IOException from close,
 * so it can run in finally blocks for streams that never opened.
 */
package com.landania.pay.sdks.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 流的安全关闭：null时不做处理，关闭失败只打印
 */
public class StreamUtils {

	public static void salfCloseInputStream(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void salfCloseOutputStream(OutputStream out) {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
