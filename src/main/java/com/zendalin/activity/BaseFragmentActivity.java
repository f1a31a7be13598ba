package com.zendalin.activity;

import android.support.v4.app.FragmentActivity;

import com.baidu.mobstat.StatService;

/**
 * Base of the screens that host support fragments; it reports page visits like the other screens.
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
