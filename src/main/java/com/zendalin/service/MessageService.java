package com.zendalin.service;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zendalin.activity.R;
import com.zendalin.activity.ShowBuyCarDetailActivity;
import com.zendalin.activity.ShowSellCarDetailActivity;
import com.zendalin.api.ApiRequest;
import com.zendalin.globleData.GlobalData;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.model.MessageItem;
import com.zendalin.model.VerifyMessage;
import com.zendalin.parser.json.GroupParser;
import com.zendalin.parser.json.VerifyMessageParser;
import com.zendalin.thread.GetMessageCountTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ConfigHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MessageService extends Service {

	private static final String TAG = "MessageService";
	private MsgThread msgThread = null;// 异步拉消息线程
	private PendingIntent msgPendingIntent = null;
	private int msgNotificationID = 1000;
	private Notification msgNotification = null;
	private NotificationManager msgNotificatioManager = null;
	
	private ArrayList<MessageItem> msgList = null;
	private GetMessageCountTask mGetMsgCountTask = null;
	private static final int MSG_UNREAD_MSG_OR_BUSS_COUNT = 0x01;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreate");
		msgNotification = new Notification();
		msgNotification.icon = R.drawable.ic_launcher;
		msgNotification.tickerText = getString(R.string.app_name);
		msgNotification.defaults = Notification.DEFAULT_SOUND;
		msgNotification.flags = Notification.FLAG_AUTO_CANCEL;
		msgNotificatioManager = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		if (GlobalData.hasLogin(getApplicationContext())) {
			msgThread = new MsgThread();
			msgThread.start();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restarted service may receive a null intent.
		if(intent != null){
			String action = intent.getAction();
			if(TextUtils.isEmpty(action)){
				return super.onStartCommand(intent, flags, startId);
			}
			if (action.equals(getString(R.string.com_zendalin_message_login))) {
				initMsgThread();
			} else if (action.equals(getString(R.string.com_zendalin_message_destroy))) {
				// This clears all notifications and stops pulling, but the service keeps running.
				if(msgThread!=null){
					msgThread.cancel();
				}
				if(msgNotificatioManager!=null){
					msgNotificatioManager.cancelAll();
				}
			}
			else if (action.equals(this.getString(R.string.com_zendalin_message_update_msg_unread_count))) {
				mHandler.sendEmptyMessage(MSG_UNREAD_MSG_OR_BUSS_COUNT);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initMsgThread() {
		if (GlobalData.hasLogin(this)) {
			// Only one pull thread is kept. A new one starts only when there is none, or when the
			// old one has ended, been cancelled or been interrupted. The Thread interrupt status
			// is checked as well as the cancel flag.
			if (msgThread == null || msgThread.isAlive() == false
					|| msgThread.isCancel() || msgThread.isInterrupted()) {
				if(msgThread!=null){
					msgThread.cancel();
				}
				msgThread = new MsgThread();
				msgThread.start();
			}
		} else {
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (msgThread != null) {
			msgThread.cancel();
		}
	}

	class MsgThread extends Thread {
		private boolean interrupted = false;

		public void cancel() {
			interrupted = true;
		}

		public boolean isCancel() {
			return interrupted;
		}

		public void run() {
			while (!interrupted) {
				try {
					if (GlobalData.hasLogin(MessageService.this) == false) {
						interrupted = true;
						break;
					} else {
						mHandler.sendEmptyMessage(MSG_UNREAD_MSG_OR_BUSS_COUNT);
					}
					// Sleeps 120 * 1000 = 120000 ms, so the pull runs every two minutes. The
					// unread count is already requested before the first sleep, so it refreshes
					// right away while the first message pull waits two minutes. cancel() only
					// sets the flag, so a cancelled thread can stay asleep for up to two minutes
					// before it exits.
					Thread.sleep(120 * 1000);
					Log.i(TAG, "msg pull thread run!!!");
					// Login is checked again after the sleep because the user may have logged out
					// while the thread was waiting.
					if (!GlobalData.hasLogin(getApplicationContext())) {
						interrupted = true;
						break;
					}
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					ConfigHelper ch = ConfigHelper.getInstance(getApplicationContext());
					long time = ch.loadLongKey("msg_request_last_time", 0L);
					params.add(new BasicNameValuePair("time", time + ""));
					
					String data = ApiRequest.getMessageByTime(getApplicationContext(), params);
					Log.i(TAG, "data:" + data);
					// Nothing usable this round; the loop condition and the login check decide whether to go on
					if (interrupted || !GlobalData.hasLogin(getApplicationContext()) || TextUtils.isEmpty(data)) {
						continue;
					}
					JSONObject json = new JSONObject(data);
					JSONArray ja = json.optJSONArray("info");
					if (ja != null && ja.length() > 0) {
						GroupParser<VerifyMessage> parser = 
								new GroupParser<VerifyMessage>(new VerifyMessageParser());
						ArrayList<VerifyMessage> msgList = parser.parse(ja);
						if (msgList != null) {
							int count = msgList.size();
							for (int i = 0; i < count; i++) {
								MessageItem message = msgList.get(i);
								// An empty info id is skipped because charAt(0) below would throw
								// on it.
								if (TextUtils.isEmpty(message.getInfoId())) {
									continue;
								}
								Intent intent = new Intent();
								// An info id starting with 'S' opens the sell-car detail screen.
								// Every other id opens the buy-car detail screen.
								if (message.getInfoId().charAt(0) == 'S') {
									intent.putExtra("From_Where", GlobalFlag.MsgCenter);
									intent.putExtra("DataDetail", message);
									intent.putExtra("extra_car_id", message.getCarId());
									intent.setClass(MessageService.this, ShowSellCarDetailActivity.class);
								} else {
									intent.putExtra("From_Where", "MsgCenter");
									intent.putExtra("DataDetail", message);
									intent.setClass(MessageService.this, ShowBuyCarDetailActivity.class);
								}
								// Distinct request code so each notification keeps its own extras
								msgPendingIntent = PendingIntent.getActivity(MessageService.this, msgNotificationID, intent, 0);
								msgNotification.setLatestEventInfo(
										MessageService.this,
										msgNotification.tickerText,
										message.getTitle(),
										msgPendingIntent);
								msgNotificatioManager.notify(msgNotificationID, msgNotification);
								// Each message gets its own id, starting at 1000, so it does not
								// replace the previous notification. The counter restarts whenever
								// a new service instance is created.
								msgNotificationID++;
							}
						}
					}
					// optLong gives 0 when "time" is absent, so a reply without it resets the next
					// request to the start value of 0.
					long lastTime = json.optLong("time");
					ch.saveLongKey("msg_request_last_time", lastTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * The handler is created with the service on the main thread, so the pull thread posts through
	 * it and the AsyncTask is always started from the main thread.
	 */
	private Handler mHandler = new Handler(){
		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UNREAD_MSG_OR_BUSS_COUNT:
				if(GlobalData.hasLogin(getApplicationContext())&&
						(mGetMsgCountTask == null || mGetMsgCountTask.getStatus() != AsyncTask.Status.RUNNING)){
					mGetMsgCountTask = new GetMessageCountTask(getApplicationContext(), 
							new GetMessageCountTask.IResultListener() {
						@Override
						public void onResult(boolean isSuccess, String errorMessage,
								int checkListCount, int checkTotalCount, int visitTotalCount) {
							if(isSuccess){
								int msgCount = 0;
								ConfigHelper ch = ConfigHelper
										.getInstance(getApplicationContext());
								// For example, 3 checks plus 2 visits store 5 as the unread
								// message count. checkListCount is stored on its own as the
								// business count.
								msgCount = checkTotalCount + visitTotalCount;
								ch.saveIntKey("message_unread_count", msgCount);
								ch.saveIntKey("vist_msg_count", visitTotalCount);
								ch.saveIntKey("check_msg_count", checkTotalCount);
								ch.saveIntKey("business_unread_count", checkListCount);
								Intent intent = new Intent("action_business_unread_count");
								sendBroadcast(intent);
							}
						}
					});
					// From Honeycomb on, execute() runs tasks one at a time, so the thread pool is
					// used to keep this request from waiting behind other tasks.
					if(Car273Util.hasHoneycomb()){
						mGetMsgCountTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						mGetMsgCountTask.execute();
					}
				}
				break;

			default:
				break;
			}
		};
	};
}
