package com.zendalin.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn._273.framework.app.ActivityUtils;

/**
 * Base of the screens that host support fragments (car details, order details); they are on the
 * framework's screen stack.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtils.onCreate(this);
	}

	@Override
	protected void onDestroy() {
		ActivityUtils.onDestroy(this);
		super.onDestroy();
	}
}
