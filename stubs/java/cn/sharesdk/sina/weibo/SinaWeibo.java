// Stand-in for ShareSDK (cn.sharesdk), which is not served: the Sina Weibo platform.
package cn.sharesdk.sina.weibo;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context, "com.sina.weibo");
	}
}
