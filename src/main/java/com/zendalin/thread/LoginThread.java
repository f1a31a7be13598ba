/*
 * Logs a user in on a plain background thread and reports to a Handler. On errorCode 0 it stores
 * the returned user in GlobalData, fills the city and province names from the local database and
 * runs the update check. If a stored flag is unset, it also builds SellCarDao and deletes an old
 * database file. The model is sent as msg.obj, with what 0 for success and 1 for failure.
 */
package com.zendalin.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.dao.SellCarDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.http.LandingHttp;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.LoginSettingUtil;

import java.io.File;

public class LoginThread extends Thread {

	public String userName;
	public String password;
	private String passport;

	private Activity context;
	private Handler handler;

	public LoginThread(Activity context, String userName, String password,String passport,
			Handler handler) {
		this.userName = userName;
		this.password = password;
		this.context = context;
		this.handler = handler;
		this.passport = passport;
	}

	@Override
	public void run() {
		super.run();
		LandingHttp loginTask = new LandingHttp();
		UserInfoModel model = new UserInfoModel(userName, password);
		model.passport = passport;
		// The returned model replaces the one sent, and its errorCode decides the branch.
		model = loginTask.landingService(context, model);
		if (model.errorCode == 0) {
			GlobalData.initUserInfo(model);
			// Comes after initUserInfo, so the city and province IDs are looked up on the user
			// just logged in.
			GlobalData.getUserInfo(context).cityName = ExtendsDbDao
					.getCityName(GlobalData.getUserInfo(context).cityId);
			GlobalData.getUserInfo(context).provinceName = ExtendsDbDao
					.getProvinceName(GlobalData.getUserInfo(context).provinceId);

			loginTask.checkUpDate(context);

			// Runs only while the flag is false and then sets it true, so the database work
			// happens once until the flag is cleared.
			if (!LoginSettingUtil.getDBIsUpdate(context)) {
				new SellCarDao(context);
				File file = new File(GlobalData.EXTEND_DB_PATH + "/Car273.db");
				if (file.exists())
					file.delete();
				LoginSettingUtil.setDBIsUpdate(context, true);
			}

			// The Handler's own looper decides which thread handles the message; what 0 means
			// success.
			Message msg = new Message();
			msg.obj = model;
			msg.what = 0;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.obj = model;
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}
}
