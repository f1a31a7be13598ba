/*
 * Starts the system's SENDTO handler with an smsto: URI built from the stored number.
 * FLAG_ACTIVITY_NEW_TASK lets it start from a context that is not an activity.
 */
package com.zendalin.widget.listener;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 发短信事件监听: opens the messaging app with the number filled in.
 */
public class SendSMSListener implements View.OnClickListener {
	private Context context;
	private String phone = "";

	public SendSMSListener(Context context, String phone) {
		this.context = context;
		this.phone = phone;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phone));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
