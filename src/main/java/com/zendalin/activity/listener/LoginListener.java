/*
 * Validates the login form when the button is clicked, then either reports the first problem or
 * starts a login. It reads the trimmed username and password from the activity's edit fields and
 * checks them in a fixed order: empty username, then a username that Car273Util.isNumeric accepts,
 * then empty password. When Config.OEM is set, each failure is sent as a what-code through the
 * shared handler; otherwise it is shown as a toast. Only when all checks pass and a network is
 * reachable does it hand a new UserInfoModel and the same handler to the activity's doLogin.
 */
package com.zendalin.activity.listener;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zendalin.activity.LoginActivity;
import com.zendalin.activity.R;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.Car273Util;
import com.zendalin.util.Config;
import com.zendalin.util.NetUtil;

public class LoginListener implements View.OnClickListener {
	public LoginActivity activity;
	public Handler handler;

	public LoginListener(LoginActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onClick(View v) {

		// The message is obtained before validation, but it is only sent in the OEM failure
		// branches; every other path leaves it unused.
		Message msg = handler.obtainMessage();
		String username = activity.usernameEt.getText().toString().trim();
		String password = activity.passwordEt.getText().toString().trim();

		if (username.equals("")) {
			if (Config.OEM) {
				msg.what = LoginActivity.USERNAME_EMPTY;
				handler.sendMessage(msg);
			} else {
				Car273Util.showToast(activity,
						activity.getString(R.string.login_error_account),
						false);
			}
		} else if (Car273Util.isNumeric(username)) {
			if (Config.OEM) {
				msg.what = LoginActivity.USERNAME_ERROR;
				handler.sendMessage(msg);
			} else {
				Car273Util.showToast(activity,
						activity.getString(R.string.login_error_name), false);
			}
		} else if (password.equals("")) {
			if (Config.OEM) {
				msg.what = LoginActivity.PASSWORD_EMPTY;
				handler.sendMessage(msg);
			} else {
				Car273Util.showToast(activity,
						activity.getString(R.string.login_error_password),
						false);
			}
		} else {
			// A missing network is always reported by toast, even in OEM mode, and no handler
			// message is sent.
			if (!NetUtil.CheckNetworkConnection(activity))
				Car273Util.showToast(activity,
						activity.getString(R.string.net_noconnect), false);
			else {
				// The activity is switched to its logging-in state before doLogin is called, so
				// the view changes before the request starts.
				activity.setViewLogin(true);
				UserInfoModel userInfo = new UserInfoModel(username, password);

				activity.doLogin(userInfo, handler);
			}
		}

	}
}
