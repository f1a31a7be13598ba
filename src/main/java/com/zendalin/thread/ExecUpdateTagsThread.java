/*
 * Fetches a car's sale tags with ApiRequest.getSaleTags on its own thread and sends them to the
 * handler in a single message. A request or parse failure leaves obj null, and the message is
 * still sent.
 */
package com.zendalin.thread;

import android.os.Handler;
import android.os.Message;

import cn._273.framework.app.ActivityUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 标签操作后重新获取车源的标签列表，以 what=3 发给 handler，obj 为标签图片地址列表（失败为 null）。
 */
public class ExecUpdateTagsThread extends Thread {
	private String carID;
	private Handler mHandler;

	public ExecUpdateTagsThread(String carID, Handler mHandler) {
		this.carID = carID;
		this.mHandler = mHandler;
	}

	@Override
	public void run() {
		Message message = mHandler.obtainMessage(3);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("car_id", carID));
		try {
			// The body must be a JSON array of strings; each element is read with getString.
			JSONArray array = new JSONArray(ApiRequest.getSaleTags(ActivityUtils.topActivity(), params));
			ArrayList<String> tags = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				tags.add(array.getString(i));
			}
			message.obj = tags;
		} catch (Car273Exception e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent after both success and a caught failure, so the handler must check obj for null.
		message.sendToTarget();
	}
}
