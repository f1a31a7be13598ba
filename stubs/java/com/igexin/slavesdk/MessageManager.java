// Stand-in for the Getui push SDK (com.igexin.slavesdk), which is not served: no push connection
// is made; it only keeps whether the push service was started.
package com.igexin.slavesdk;

import android.content.Context;

public class MessageManager {

	private static final MessageManager INSTANCE = new MessageManager();

	private boolean running;

	public static MessageManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		running = true;
	}

	public void stopService(Context context) {
		running = false;
	}
}
