/*
 * Posts car_id and the operation type to ApiRequest.execOperator on its own thread and reports
 * through one message to the handler. The message defaults to failure and is sent on every path
 * the catches cover, so the handler always hears back once.
 */
package com.zendalin.thread;

import android.os.Handler;
import android.os.Message;

import cn._273.framework.app.ActivityUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.HttpGlobleData;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 执行车源详情页的操作按钮（服务端自动执行的类型），结果以 what=2 发给 handler：
 * arg1 为操作类型（失败为 -1），obj 为服务端返回的提示。
 */
public class ExecOperatorThread extends Thread {
	private Handler mHandler;
	private String carID;
	private int type;

	public ExecOperatorThread(Handler mHandler, String carID, int type) {
		this.mHandler = mHandler;
		this.carID = carID;
		this.type = type;
	}

	@Override
	public void run() {
		Message message = mHandler.obtainMessage(2);
		// -1 stays unless the server reports errorCode 0.
		message.arg1 = -1;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("car_id", carID));
		params.add(new BasicNameValuePair("type", "" + type));
		try {
			String body = ApiRequest.execOperator(ActivityUtils.topActivity(), params);
			// The request returns this constant instead of a body when it times out.
			if (HttpGlobleData.timeout.equals(body)) {
				message.obj = "网络超时，请稍后再试！";
			} else {
				JSONObject json = new JSONObject(body);
				// The text is read before the code, so a failed operation also carries the
				// server's explanation; optString gives "" when the field is absent.
				message.obj = json.optString("errorMessge");
				if (json.getInt("errorCode") == 0) {
					message.arg1 = type;
				}
			}
		} catch (Car273Exception e) {
			message.obj = e.getMessage();
		} catch (JSONException e) {
			message.obj = "数据请求异常，请稍后再试！";
		}
		message.sendToTarget();
	}
}
