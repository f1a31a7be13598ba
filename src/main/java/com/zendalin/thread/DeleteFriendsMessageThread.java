/*
 * Worker thread that deletes one uploaded message on the server by its server id and reports back
 * through a Handler message. On success it also removes the message's cache file and drops it from
 * GlobalData.uploadMessageList.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UploadMessage;
import com.zendalin.util.ObjectCacheUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeleteFriendsMessageThread extends Thread {

	private	Handler	handler = null;
	private UploadMessage uploadMessage = null;
	private Context context = null;
	private ObjectCacheUtils objectCacheUtils = null;
	
	
	public DeleteFriendsMessageThread(Handler handler, UploadMessage uploadMessage, Context context){
		this.handler = handler;
		this.uploadMessage = uploadMessage;
		this.context = context;
		this.objectCacheUtils = ObjectCacheUtils.getInstance(context);
	}
	
	@Override
	public void run() {
		Message message = handler.obtainMessage();
		try {
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add((new BasicNameValuePair("id", String.valueOf(uploadMessage.getServerId()))));
			
			String result = ApiRequest.deleteFriendsMessage(context, postParams);
			// Only the reply "1" counts as success. Both server outcomes use what 1 and differ
			// only in the text in obj; what 0 means the request threw, with its message in obj.
			if("1".equals(result)){
				message.what = 1;
				message.obj = "删除成功";
				// Local cleanup runs on this worker thread and only after the server confirms the
				// deletion.
				objectCacheUtils.deleteObjectFile(uploadMessage.getCacheKey());
				GlobalData.uploadMessageList.remove(uploadMessage);
			} else {
				message.what = 1;
				message.obj = "删除失败，请重试！";
			}
		} catch (Car273Exception e) {
			e.printStackTrace();
			message.what = 0;
			message.obj = e.getMessage();
		}
		message.sendToTarget();
	}

}
