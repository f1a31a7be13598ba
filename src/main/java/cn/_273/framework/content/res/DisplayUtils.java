/*
 * Converts dp to whole pixels with the framework context's density, or with system resources
 * before setContext; e.g. 1dp at density 1.5 rounds 1.5 to 2.
 */
package cn._273.framework.content.res;

import android.content.res.Resources;

import cn._273.framework.Framework;

public class DisplayUtils {

    /**
     * dp 转像素，四舍五入
     */
    public static int px(float dp) {
        Resources res = Framework.getContext() != null ? Framework.getContext().getResources() : Resources.getSystem();
        return Math.round(dp * res.getDisplayMetrics().density);
    }
}
