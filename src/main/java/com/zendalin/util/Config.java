/*
 * Two global flags: LOGOUT is a compile-time constant, OEM can be changed at runtime.
 */
package com.zendalin.util;

public class Config {
	public static final boolean LOGOUT = false;
	public static boolean OEM = true;
}
