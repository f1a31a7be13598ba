/*
 * A started and bound Android service that loads store member data in the background and passes
 * the resulting ID and name lists to registered listeners. Starting it with
 * ACTION_GET_STORE_MEMBER launches a GetStoreMemberTask, which calls MemberInfoHttp on a worker
 * thread and then reads the saler lists from the shared GlobalData user info. On success,
 * onPostExecute runs on the main thread, sends an ACTION_ALLREADY_GET_STORE_MEMBER broadcast and
 * calls each listener. Clients bind to get the service instance through StoreMemberBinder and
 * register listeners on it.
 */
package com.zendalin.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zendalin.globleData.GlobalData;
import com.zendalin.http.MemberInfoHttp;

import java.util.ArrayList;

/**
 * 
 * 拉店员信息的service
 * 
 */
public class StoreMemberService extends Service {

	private static final String TAG = "StoreMemberService";

	public static final String USER_PASSWORD = "user_password";
	public static final String EXTRA_DEPT_ID = "dept_id";

	public static final String ACTION_GET_STORE_MEMBER = "com.zendalin.activity.ACTION_GET_STORE_MEMBER";
	public static final String ACTION_ALLREADY_GET_STORE_MEMBER = "com.zendalin.activity.ACTION_ALLREADY_GET_STORE_MEMBER";

	private final IBinder mBinder = new StoreMemberBinder();

	private ArrayList<IGetStoreMemberListener> mGetStoreMemberListenerList = new ArrayList<IGetStoreMemberListener>();

	/**
	 * A listener already in the list is ignored, so adding it twice does not make it get called
	 * twice per result.
	 */
	public void addGetStoreMemberListener(IGetStoreMemberListener l) {
		if (mGetStoreMemberListenerList.contains(l) == false) {
			mGetStoreMemberListenerList.add(l);
		}
	}

	public void  removeGetStoreMemberListener(IGetStoreMemberListener l) {
		if (mGetStoreMemberListenerList.contains(l) == true)
			mGetStoreMemberListenerList.remove(l);
	}

	/**
	 * Stays null until the first start request; onStartCommand checks its status so that only one
	 * fetch runs at a time.
	 */
	private GetStoreMemberTask mGetStoreMemberTask = null;

	public GetStoreMemberTask getStoreMemberTask() {
		return mGetStoreMemberTask;
	}

	public class GetStoreMemberTask extends AsyncTask<Void, Integer, Boolean> {

		private ArrayList<String> memberIdList;
		private ArrayList<String> memberNameList;

		@Override
		protected Boolean doInBackground(Void... params) {
			MemberInfoHttp member = new MemberInfoHttp();
			boolean isSuc = member.getMemberInfo(StoreMemberService.this);
			if (isSuc) {
				// The lists are read only after a successful request, so after a failure they stay
				// null and onPostExecute does nothing.
				memberIdList = GlobalData.getUserInfo(StoreMemberService.this).salersIDList;
				memberNameList = GlobalData.getUserInfo(StoreMemberService.this).salersNameList;
			}
			return isSuc;
		}

		@Override
		protected void onPostExecute(Boolean isSuc) {
			super.onPostExecute(isSuc);
			if (isSuc && memberIdList != null && memberIdList != null && mGetStoreMemberListenerList != null) {
				try {
					Intent intent = new Intent();
					intent.setAction(ACTION_ALLREADY_GET_STORE_MEMBER);
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Every listener receives the same two list objects taken from GlobalData, not
				// separate copies.
				for (IGetStoreMemberListener l : mGetStoreMemberListenerList) {
					l.onResult(memberIdList, memberNameList);
				}
			}
		}

	}

	public class StoreMemberBinder extends Binder {
		public StoreMemberService getService() {
			return StoreMemberService.this;
		}
	}

	public interface IGetStoreMemberListener {
		public void onResult(ArrayList<String> memberIdList, ArrayList<String> memberNameList);
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "onStartCommand");

		if (intent != null) {
			if (ACTION_GET_STORE_MEMBER.equals(intent.getAction())) {
				// A request that arrives while a task is pending or running is dropped rather than
				// queued.
				if (mGetStoreMemberTask == null || mGetStoreMemberTask.getStatus() == AsyncTask.Status.FINISHED) {
					mGetStoreMemberTask = new GetStoreMemberTask();
					mGetStoreMemberTask.execute();
				}
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public ComponentName startService(Intent service) {
		Log.i(TAG, "startService");

		return super.startService(service);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "onBind");

		// The same binder is returned on every bind, and its getService hands back this live
		// service instance.
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
