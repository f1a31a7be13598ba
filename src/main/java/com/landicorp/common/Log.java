/*
 * Accepts info, error and debug messages and discards all of them.
 */
package com.landicorp.common;

public class Log {
	
	public static void i(String TAG, String msg){
	}

	public static void e(String TAG, String msg){
	}
	public static void d(String TAG, String msg){
	}
}
