/*
 * Registers the push client id with the server, or updates it, in the background. addDeviceToken
 * sends type "4" with the username, and updateDeviceToken sends type "5". Each entry method stores
 * its arguments and starts the task, so an instance can be started only once, as with any
 * AsyncTask. On failure doAction retries with a doubling delay. After an update, the push
 * MessageManager service is stopped.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.util.Car273Util;
import com.igexin.slavesdk.MessageManager;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PushNetActionAyncTask extends AsyncTask<Void,Void,Void> {

	private String clientId="";
	private String userId="";
	private boolean isAddToken=false;
	
	private Context context;
	
	@Override
	protected Void doInBackground(Void... params) {
		doAction();
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		// Only update mode stops the push service; add mode leaves it running.
		if(!isAddToken){
			MessageManager msgManager = MessageManager.getInstance();
			msgManager.stopService(context);
		}
		super.onPostExecute(result);
	}
	
	public void addDeviceToken(Context context,String clientId,String userId){
		this.clientId=clientId;
		this.userId=userId;
		this.isAddToken=true;
		this.context=context;
		// Uses the parallel pool executor where available, so the long retry sleeps do not hold up
		// other AsyncTasks.
		if (Car273Util.hasHoneycomb()) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
	}
	
	public void updateDeviceToken(Context context,String clientId){
		this.clientId=clientId;
		this.isAddToken=false;
		this.context=context;
		if (Car273Util.hasHoneycomb()) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			execute();
		}
	}
	
	// 提交设备token,失败时等待时间翻倍后重试
	private void doAction(){
		boolean isSucc = false;
		// The delay starts at 6000 ms and doubles after each failed try, and the loop ends once it
		// reaches 36,000,000 ms. Example: the delays are 6000, 12000 and so on up to 24,576,000
		// ms. After that sleep the delay becomes 49,152,000 ms and the loop exits, so there are at
		// most 13 requests.
		long time=1000*6;
		
		do{
			// In a do-while, continue jumps to the condition. Setting isSucc true here just ends
			// the loop, so missing inputs stop the task silently.
			if(context==null){
				isSucc=true;
				continue;
			}
			
			if(TextUtils.isEmpty(clientId)){
				isSucc=true;
				continue;
			}
			
			if(isAddToken&&TextUtils.isEmpty(userId)){
				isSucc=true;
				continue;
			}
			
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("device_token", clientId));
			if(isAddToken){
				postParams.add(new BasicNameValuePair("type", "4"));
				postParams.add(new BasicNameValuePair("username", userId));
			}else{
				postParams.add(new BasicNameValuePair("type", "5"));
			}
			
			if(isAddToken){
				try {
					ApiRequest.addDeviceToken(context, postParams);
					isSucc = true;
					continue;
				} catch (Car273Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					ApiRequest.updateDeviceToken(context, postParams);
					isSucc = true;
					continue;
				} catch (Car273Exception e) {
					e.printStackTrace();
				}
			}
			
			// A failure while the network is marked down ends retrying instead of waiting.
			if (!GlobalData.isNetConnect) {
				isSucc = true;
				continue;
			}
			
			try {
				Thread.sleep(time);
				time=time*2;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
		}while(isSucc==false&&time<60*60*10*1000L);
	}

}
