/*
 * Plain thread that posts a text message with its photo count and reports the outcome to a
 * Handler. what = 0 carries the new message id. what = 1 carries the "no connection" text. what =
 * 2 marks a failure, with an exception message or no payload. Text-only messages also raise a
 * "sent" notification from here.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.util.NetUtil;
import com.zendalin.util.NotificationUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交发送消息
 * 
 */
public class PublishFriendMessageThread extends Thread {

	private Context context;
	private Handler handler;

	private String messageContent;
	private int photoNum;
	
	public PublishFriendMessageThread(Context context, Handler handler,String content,int photoNum) {
		this.context = context;
		this.handler = handler;
		this.messageContent=content;
		this.photoNum=photoNum;
	}

	@Override
	public void run() {
		super.run();
		// A single Message is obtained up front. Each path sends it exactly once, because the
		// success paths return before the shared send at the end.
		Message message=handler.obtainMessage();
		if (!NetUtil.CheckNetworkConnection(context)){
			message.what=1;
			message.obj= context.getString(R.string.net_noconnect);
			message.sendToTarget();
		}else{		
			ArrayList<NameValuePair> postParams =new ArrayList<NameValuePair>();
			
			postParams.add(new BasicNameValuePair("text",messageContent));
			postParams.add(new BasicNameValuePair("image_count",String.valueOf(photoNum)));
			
			try {
				String sendTextResult= ApiRequest.publishFriendsAddmessage(context, postParams);
				
				JSONObject jsonObject=new JSONObject(sendTextResult);
				// The reply must be JSON with an integer "id", or a JSONException ends up as a
				// what = 2 failure.
				int sendTextResultId=jsonObject.getInt("id");
				
				// An id of 0 counts as failure and is sent with no obj.
				if(sendTextResultId==0){
					message.what=2;
					message.sendToTarget();
					return;
				}
				message.what=0;
				message.obj=sendTextResultId;
				message.sendToTarget();
				
				// The notification is shown only when no photos follow the text.
				if(photoNum==0){
					NotificationUtil.notificationSendMessage(1,"消息发送成功",context);
				}
				return;
				
			} catch (Car273Exception e) {
				e.printStackTrace();
				message.what=2;
				message.obj=e.getMessage();
			} catch (JSONException e) {
				e.printStackTrace();
				message.what=2;
				message.obj=e.getMessage();
			}
			// Reached only from the two catch blocks, which have already set what = 2 and the
			// error text.
			message.sendToTarget();
		}
	}
}
