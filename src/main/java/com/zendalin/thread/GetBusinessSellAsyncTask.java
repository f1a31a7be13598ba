/*
 * Posts the car id, message id and message type of a business message to
 * ApiRequest.getSellCarInfoDetail and maps the reply's "data" with gson into a SellCarModel. The
 * class overrides no onPostExecute, so a caller gets the result by subclassing or through
 * AsyncTask.get().
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.Business;
import com.zendalin.model.SellCarModel;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取业务审核（消息）对应的车源详情；失败时结果为 null
 */
public class GetBusinessSellAsyncTask extends AsyncTask<Void, Void, SellCarModel> {
	private Context context;
	private Business business;

	public GetBusinessSellAsyncTask(Context context, Business business) {
		this.context = context;
		this.business = business;
	}

	@Override
	protected SellCarModel doInBackground(Void... params) {
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("car_id", business.getCarId()));
		postParams.add(new BasicNameValuePair("id", "" + business.getId()));
		postParams.add(new BasicNameValuePair("message_type", "" + business.getMessageType()));
		try {
			JSONObject json = new JSONObject(ApiRequest.getSellCarInfoDetail(context, postParams));
			// Only errorCode 0 is parsed; any other code falls through to null.
			if (json.getInt("errorCode") == 0) {
				// getString also returns a nested object in its JSON text form, which gson then
				// maps.
				SellCarModel sellCar = new Gson().fromJson(json.getString("data"), SellCarModel.class);
				sellCar.initData();
				return sellCar;
			}
		} catch (Car273Exception e) {
			// Request and parse failures are only logged; the task's result is then null.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
