package com.zendalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendalin.thread.GetStatusListTask;

/**
 * Registered for the minute tick: refreshes the cached car-source status list.
 */
public class GetStatusListReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new GetStatusListTask(context).execute();
	}
}
