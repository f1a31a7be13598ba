/*
 * Sends an edited order's details to the server and reports the outcome through OnResultCallBack.
 * doInBackground joins the contract picture paths into one comma-separated string and posts them
 * with order, seller, buyer, vehicle, fee, sale price and brokerage fields from OrderDetails. It
 * then reads errorCode from the JSON reply. errorMessage is filled for server errors, parse and
 * request failures and success, and onPostExecute hands it to the callback with the boolean.
 * mInterrupt marks cancellation for callers that poll isCancel or isInterrupt.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.OrderDetails;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyOrderDetailsTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext;

	private OrderDetails orderDetails;

	private String errorMessage;

	private OnResultCallBack callBack;

	/**
	 * Set by onCancel and both onCancelled hooks, or directly through setInterrupt. isInterrupt
	 * and isCancel both return it.
	 */
	private boolean mInterrupt;

	public boolean isInterrupt() {
		return mInterrupt;
	}

	public void setInterrupt(boolean mInterrupt) {
		this.mInterrupt = mInterrupt;
	}

	public ModifyOrderDetailsTask(Context context, OrderDetails order,
			OnResultCallBack callBack) {
		this.mContext = context;
		this.orderDetails = order;
		this.callBack = callBack;
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		// Offline returns false with errorMessage still null, so the callback receives a null
		// message.
		if (!NetUtil.CheckNetworkConnection(mContext))
			return false;

		try {
			StringBuffer buffer = new StringBuffer();
			int picSize = orderDetails.getContractPics().size();
			// A comma goes only between paths: [a.jpg, b.jpg, c.jpg] becomes "a.jpg,b.jpg,c.jpg",
			// and an empty list gives "".
			for (int i = 0; i < picSize; i++) {
				ImagePathModel model = orderDetails.getContractPics().get(i);
				buffer.append(model.file_path);

				if (i < picSize - 1) {
					buffer.append(",");
				}
			}

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams
					.add(new BasicNameValuePair("order_no", orderDetails
							.getOrderNum()));
			postParams.add(new BasicNameValuePair("contract_no", orderDetails
					.getContractNum()));

			// 车辆里程
			postParams.add(new BasicNameValuePair("car_kilometers",
					orderDetails.getCarKilometer()));

			// 卖家服务上传
			postParams.add(new BasicNameValuePair("seller_name", orderDetails
					.getSellerName()));
			postParams.add(new BasicNameValuePair("seller_phone", orderDetails
					.getSellerPhone()));
			postParams.add(new BasicNameValuePair("seller_tracer", orderDetails
					.getSellerTracer()));
			postParams.add(new BasicNameValuePair("seller_tracer_username",
					orderDetails.getSellerTracerUserName()));

			// 买家服务上传
			postParams.add(new BasicNameValuePair("buyer_name",
					orderDetails.getBuyerName()));
			postParams.add(new BasicNameValuePair("buyer_phone",
					orderDetails.getBuyerPhone()));
			postParams.add(new BasicNameValuePair("buyer_tracer",
					orderDetails.getBuyerTracer()));
			postParams.add(new BasicNameValuePair("buyer_tracer_username",
					orderDetails.getBuyerTracerUserName()));

			// 车辆服务上传
			postParams.add(new BasicNameValuePair("vehicle_brand_id",
					orderDetails.getBrandId()));
			postParams.add(new BasicNameValuePair("vehicle_brand",
					orderDetails.getBrandName()));
			postParams.add(new BasicNameValuePair("vehicle_series_id",
					orderDetails.getSeriesId()));
			postParams.add(new BasicNameValuePair("vehicle_series",
					orderDetails.getSeriesName()));
			postParams.add(new BasicNameValuePair("vehicle_model_id",
					orderDetails.getModelId()));
			postParams.add(new BasicNameValuePair("vehicle_model",
					orderDetails.getModelName()));
			// Fee and brokerage come from the nested order and become text through "" + value
			// concatenation.
			postParams.add(new BasicNameValuePair("fee", "" + orderDetails.getOrder().getOrderMoney()));
			
			postParams.add(new BasicNameValuePair("contract_pic", buffer
					.toString()));
			postParams.add(new BasicNameValuePair("car_number_time",
					orderDetails.getCarNumberTimeText()));
			postParams.add(new BasicNameValuePair("sale_price", orderDetails.getSalePrice()));

			postParams.add(new BasicNameValuePair("brokerage", ""
					+ orderDetails.getOrder().getServiceMoney()));

			
			String respone = ApiRequest.modifyOrderDetails(mContext, postParams);

			JSONObject jsonObject = new JSONObject(respone);

			// A reply without errorCode throws and yields the parse-error message. A non-zero code
			// passes the server's errorMessage on, and if that field is absent the parse-error
			// message replaces it.
			int errorCode = jsonObject.getInt("errorCode");
			if (errorCode != 0) {
				errorMessage = jsonObject.getString("errorMessage");
				return false;
			} else {
				errorMessage = "修改成功!";
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			errorMessage = "数据解析错误,请稍后再试!";
		} catch (Car273Exception e) {
			e.printStackTrace();
			errorMessage = "修改失败,请稍后再试!";
		}
		// Reached only from the two catch blocks, each of which has set errorMessage.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// A null callback is allowed. This method runs only when the task was not cancelled.
		if (callBack != null) {
			callBack.onCallBack(result, errorMessage);
		}
	}

	/**
	 * cancel(true) may interrupt the request thread, and the callback is then never invoked.
	 */
	public void onCancel() {
		mInterrupt = true;
		cancel(true);
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		super.onCancelled(result);
	}

	public boolean isCancel() {
		return mInterrupt;
	}

	/**
	 * message holds the server or local text for both success and failure, and null when offline.
	 */
	public interface OnResultCallBack {

		public void onCallBack(boolean success, String message);
	}
}
