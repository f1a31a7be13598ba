package com.zendalin.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zendalin.activity.R;
import com.zendalin.thread.GetFriendMessageCount;
import com.zendalin.util.ConfigHelper;

/**
 * Receives the unread-count broadcasts of the home page's web modules. On the friends-circle one
 * it fetches the number of new friend messages and stores it as "friends_msg_count", where the
 * home grid reads it.
 */
public class GetFriendMessageCountReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (context.getString(R.string.action_friends_message_count).equals(intent.getAction())) {
			new GetFriendMessageCount(context, new GetFriendMessageCount.IResultListener() {
				@Override
				public void onResult(boolean result, String mesageCount) {
					ConfigHelper.getInstance(context).saveKey("friends_msg_count", mesageCount);
				}
			}).execute();
		}
	}
}
