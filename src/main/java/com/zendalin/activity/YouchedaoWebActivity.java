package com.zendalin.activity;

import android.content.Intent;
import android.os.Bundle;

import cn._273.framework.webkit.WebActivity;
import cn._273.framework.webkit.WebView;

import com.zendalin.util.ConfigHelper;

/**
 * The partner's car trading pages. Once a page is shown its unread count is cleared and the count
 * action is broadcast so the home grid re-reads it.
 */
public class YouchedaoWebActivity extends WebActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("优车到");
	}

	@Override
	public void onPageParsed(WebView view, String url) {
		super.onPageParsed(view, url);
		ConfigHelper.getInstance(this).saveKey("uchedao_msg_count", "0");
		sendBroadcast(new Intent(getResources().getString(R.string.action_uchedao_message_count)));
	}
}
