/*
 * Converts dp to pixels by screen density, rounding half up: 5dp at density 1.5 gives 7.5 + 0.5,
 * truncated to 8.
 */
package com.landania.pay.sdks.utils;

import android.content.Context;

/**
 * dp与px换算
 */
public class DensityUtils {

	public static int dp2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
}
