/*
 * Shows a web page titled for browsing cars across the whole network. Once the page is parsed, it
 * resets the stored unread-message count to "0" and broadcasts that the count changed.
 */
package com.zendalin.activity;

import android.content.Intent;
import android.os.Bundle;

import cn._273.framework.webkit.WebActivity;
import cn._273.framework.webkit.WebView;

import com.zendalin.sync.widget.InfoMessage;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ConfigHelper;

public class TaoHomeActivity extends WebActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("全网淘车");
		// When the reported network type is "2", a centered notice is shown before the page loads.
		if (Car273Util.getNetWorkType(this).equals("2")) {
			InfoMessage.showMessageCenter(this, getResources().getString(R.string.infomessage_net_two),
					1);
		}
	}

	@Override
	public void onPageParsed(WebView view, String url) {
		super.onPageParsed(view, url);
		ConfigHelper.getInstance(this).saveKey("tao_msg_count", "0");
		// Broadcasts the count action so receivers can pick up the reset value.
		Intent intent_count = new Intent(getResources().getString(R.string.action_tao_message_count));
		sendBroadcast(intent_count);
	}

}
