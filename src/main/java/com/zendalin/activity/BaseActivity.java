/*
 * Base for activities that can sign the user out. Both paths clear the cached buy and sell car
 * lists and the stored token, passport, user id, name and unread counts, report the push client id
 * again, reset GlobalData, broadcast the destroy message, and open LoginActivity before finishing.
 * exit does this through a DatabaseAsyncTask and also deletes the user's database record. logout
 * does it directly on the calling thread and does not touch the database.
 */
package com.zendalin.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.zendalin.dao.UserInfoDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.thread.DatabaseAsyncTask;
import com.zendalin.thread.PushNetActionAyncTask;
import com.zendalin.util.ConfigHelper;

import java.util.ArrayList;

public class BaseActivity extends CoreActivity
{
	/**
	 * The activity itself, used as the Context for config access, broadcasts and the login intent.
	 */
	protected Context context = BaseActivity.this;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void exit()
	{
		/**
		 * 在后台异步线程中清理全部用户信息
		 */
		DatabaseAsyncTask existTask = new DatabaseAsyncTask(
				new DatabaseAsyncTask.DatabaseListener()
				{
					@Override
					public void doBefore()
					{
						// 清空缓存中的数据
						GlobalData.NewBuyCarData = new ArrayList<>();
						GlobalData.NewSellCarData = new ArrayList<>();
						// 更新推送设备标识
						PushNetActionAyncTask ayncTask = new PushNetActionAyncTask();
						// The device token update reads client_id, which is not among the keys
						// removed below.
						ayncTask.updateDeviceToken(context, ConfigHelper
								.getInstance(context).loadKey("client_id"));
						// 清除配置文件中保存的用户信息
						ConfigHelper.getInstance(context).removeKey("api_token");
						ConfigHelper.getInstance(context).removeKey(
								"api_token_time");
						ConfigHelper.getInstance(context).removeKey(
								"business_unread_count");
						ConfigHelper.getInstance(context).removeKey(
								"message_unread_count");
						ConfigHelper.getInstance(context).removeKey("passport");
						ConfigHelper.getInstance(context).removeKey("user_id");
						ConfigHelper.getInstance(context).removeKey(
								"real_name");

					}

					@Override
					public void doWork()
					{
						// The user id is read from GlobalData here, before doAfter calls
						// initGlobleData; with an empty id no record is deleted.
						if (!TextUtils.isEmpty(GlobalData
								.getUserInfo(context).userID))
						{
							// 清空数据库中的用户信息
							UserInfoDao dao = new UserInfoDao(context);
							dao.deleteUserInfoById(GlobalData
									.getUserInfo(context));
						}
					}

					@Override
					public void doAfter()
					{
						// 重置全局数据
						GlobalData.initGlobleData();
						// 发送销毁消亡消息所有正在运行 的实例
						context.sendBroadcast(new Intent(context
								.getString(R.string.com_zendalin_message_destroy)));
						// 启动登录窗口

						Intent intent = new Intent();
						// CLEAR_TOP finishes the activities above an existing LoginActivity in the
						// task instead of stacking a new login screen over them.
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("From", true);
						intent.setClass(context, LoginActivity.class);
						startActivity(intent);
						finish();
						System.gc();

					}
				});
		// From Honeycomb on, execute() runs tasks one at a time on a shared serial executor, so
		// the thread pool is requested to keep this sign-out from waiting behind other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			existTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			existTask.execute();

	}

	protected void logout()
	{
		// 清空缓存中的数据
		GlobalData.NewBuyCarData = new ArrayList<>();
		GlobalData.NewSellCarData = new ArrayList<>();
		// 清除配置文件中保存的用户信息
		ConfigHelper.getInstance(context).removeKey("api_token");
		ConfigHelper.getInstance(context).removeKey("api_token_time");
		ConfigHelper.getInstance(context).removeKey("business_unread_count");
		ConfigHelper.getInstance(context).removeKey("message_unread_count");
		ConfigHelper.getInstance(context).removeKey("passport");
		ConfigHelper.getInstance(context).removeKey("user_id");
		ConfigHelper.getInstance(context).removeKey("real_name");

		// 重置全局数据
		GlobalData.initGlobleData();
		// 发送销毁消亡消息所有正在运行 的实例
		context.sendBroadcast(new Intent(context
				.getString(R.string.com_zendalin_message_destroy)));

		// 更新推送设备标识
		PushNetActionAyncTask ayncTask = new PushNetActionAyncTask();
		ayncTask.updateDeviceToken(context,
				ConfigHelper.getInstance(context).loadKey("client_id"));

		// 跳转到登录界面
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("From", true);
		intent.setClass(context, LoginActivity.class);
		startActivity(intent);
		finish();
		System.gc();
	}
}
