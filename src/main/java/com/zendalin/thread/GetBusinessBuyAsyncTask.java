/*
 * Posts the car id, message id and message type of a business message to
 * ApiRequest.getBuyCarInfoDetail in the background and maps the whole reply with gson into a
 * BuyCarModel. onPostExecute reports success as a non-null result, together with the error text
 * and the model.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.Business;
import com.zendalin.model.BuyCarModel;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 获取业务审核（消息）对应的求购详情
 */
public class GetBusinessBuyAsyncTask extends AsyncTask<Void, Void, BuyCarModel> {
	private Context context;
	private Business business;
	private IGetbuyCarListener listener;
	/**
	 * Stays "" when gson maps an empty body to null, so a failure can come with no text.
	 */
	private String error = "";

	public interface IGetbuyCarListener {
		public void onGetBuyCar(boolean isSuccess, String error, BuyCarModel buyCar);
	}

	public GetBusinessBuyAsyncTask(Context context, Business business, IGetbuyCarListener listener) {
		this.context = context;
		this.business = business;
		this.listener = listener;
	}

	@Override
	protected BuyCarModel doInBackground(Void... params) {
		ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("car_id", business.getCarId()));
		postParams.add(new BasicNameValuePair("id", "" + business.getId()));
		postParams.add(new BasicNameValuePair("message_type", "" + business.getMessageType()));
		try {
			BuyCarModel buyCar = new Gson().fromJson(ApiRequest.getBuyCarInfoDetail(context, postParams), BuyCarModel.class);
			if (buyCar != null) {
				// initData runs only on a model gson actually produced.
				buyCar.initData();
			}
			return buyCar;
		} catch (Car273Exception e) {
			error = e.getMessage();
		} catch (RuntimeException e) {
			error = "数据请求异常，请稍后再试！";
		}
		return null;
	}

	@Override
	protected void onPostExecute(BuyCarModel result) {
		if (listener != null) {
			listener.onGetBuyCar(result != null, error, result);
		}
	}
}
