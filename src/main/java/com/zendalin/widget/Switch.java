package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Two-state switch (for example "未成交 / 全部"); a tap flips it and tells the
 * OnCheckedChangeListener.
 */
public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
