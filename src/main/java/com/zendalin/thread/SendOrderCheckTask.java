/*
 * Posts an order check built from an OrderCheckModel as form fields and reports the result to a
 * Handler. doInBackground builds the name/value list, calls ApiRequest.getOrderCheckSubmit and
 * treats errorCode 0 as success. Otherwise it keeps the server's errorMessge text, or a fixed
 * network or parse error message, in errorMessage. onPostExecute then sends what 100 on success,
 * or what -100 with that message as obj.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.OrderCheckModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendOrderCheckTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Set only on failure in doInBackground and read in onPostExecute; AsyncTask runs the two in
	 * that order.
	 */
	private String errorMessage;

	private OrderCheckModel orderCheck;

	private Context context;

	private Handler handler;

	public SendOrderCheckTask(OrderCheckModel orderCheck, Context context, Handler handler) {
		super();
		this.orderCheck = orderCheck;
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		boolean flag = false;
		ArrayList<NameValuePair> postParams = new ArrayList<>();

		postParams.add(new BasicNameValuePair("car_number", orderCheck.getCarNumber()));

		// Numeric fields are sent as their string form.
		postParams.add(new BasicNameValuePair("brand_id", orderCheck.getBrandId() + ""));

		postParams.add(new BasicNameValuePair("series_id", orderCheck.getSeriesId() + ""));

		// A model id of -1 means no listed model was chosen, so the free text is sent as
		// model_text; the server receives exactly one of model_text and model_id.
		if (-1 == orderCheck.getModelId()) {
			postParams.add(new BasicNameValuePair("model_text", orderCheck.getModelText()));
		} else {
			postParams.add(new BasicNameValuePair("model_id", orderCheck.getModelId() + ""));
		}

		postParams.add(new BasicNameValuePair("detail_address", orderCheck.getDetailAddress()));

		postParams.add(new BasicNameValuePair("order_check_time", orderCheck.getOrderCheckTime() + ""));

		postParams.add(new BasicNameValuePair("order_check_type", orderCheck.getOrderCheckType() + ""));

		postParams.add(new BasicNameValuePair("car_sale_id", orderCheck.getCarSaleId() + ""));

		try {
			String result = ApiRequest.getOrderCheckSubmit(context, postParams);
			JSONObject resultJson = new JSONObject(result);
			if (resultJson.getInt("errorCode") == 0) {
				flag = true;
			} else {
				errorMessage = resultJson.getString("errorMessge");
				flag = false;
			}

		} catch (Car273Exception e) {
			e.printStackTrace();
			errorMessage = "网络请求异常，请稍后再试!";
			flag = false;
		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = "数据解析异常，请稍后再试!";
			flag = false;
		}
		return flag;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (result) {
			handler.sendEmptyMessage(100);
		} else {
			// The receiver gets the error text from msg.obj; success carries no payload.
			handler.obtainMessage(-100, errorMessage).sendToTarget();
		}
	}
}
