/*
 * Requests a page of cars from ApiRequest.getSimilarCars for a given listing's model_id and
 * reports them to a listener. The constructor normalises the paging values. doInBackground checks
 * the network, sends model_id with limit and offset, and parses the reply with parserJson into a
 * DataResponse holding a SellCarModel list. Failure text comes from the network check, the
 * server's errorMessge or a Car273Exception. onPostExecute reports to the listener unless onCancel
 * was called.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn._273.framework.model.DataResponse;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.SellCarModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取相似车型异步任务
 * 
 */
public class GetSimilarCarsTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * 每页显示的最多的车的个数
	 */
	public static final int LIMIT_DEFAULT = 10;

	/**
	 * 回调函数
	 * 
	 * 
	 */
	public interface IResultListener {
		/**
		 * 回调
		 * 
		 * @param sucess
		 *            成败
		 * @param error
		 *            失败原因
		 * @param carList
		 *            车列表
		 */
		public void onResult(boolean sucess, String error,
				ArrayList<SellCarModel> carList);
	}

	// 错误信息
	private String mError = "";

	// 上下文
	private Context mContext = null;

	// http请求参数
	private ArrayList<NameValuePair> paramsList = null;

	// 开始的位置
	private int mOffset = 0;

	// 每页的列表长度
	private int mLimit = LIMIT_DEFAULT;

	// 是否被中断
	private boolean mInterrupt = false;

	// 返回的结果集
	private ArrayList<SellCarModel> mCarList = null;

	// 回调函数
	private IResultListener mResultListener = null;

	// 原始卖车信息
	private SellCarModel sellCar;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 * @param mOffset
	 *            每页开始位置
	 * @param mLimit
	 *            每页长度
	 * @param listener
	 *            回调对象
	 */
	public GetSimilarCarsTask(Context context, SellCarModel sellCar,
			int mOffset, int mLimit, IResultListener listener) {
		this.mContext = context;
		this.mOffset = mOffset;
		this.mLimit = mLimit;

		// Example: offset -5 and limit 0 become offset 0 and limit 10 (LIMIT_DEFAULT).
		if (this.mOffset < 0) {
			this.mOffset = 0;
		}
		if (this.mLimit < 1) {
			this.mLimit = LIMIT_DEFAULT;
		}

		this.sellCar = sellCar;
		this.mResultListener = listener;

	}

	@Override
	protected Boolean doInBackground(Void... param) {
		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		// 添加参数
		if (paramsList == null) {
			paramsList = new ArrayList<NameValuePair>();
			paramsList.add(new BasicNameValuePair("model_id", sellCar.model_id));
			paramsList.add(new BasicNameValuePair("limit", "" + mLimit));
			paramsList.add(new BasicNameValuePair("offset", "" + mOffset));
		}

		try {
			// 请求数据
			String jsonString = ApiRequest.getSimilarCars(mContext, paramsList);
			// 解析数据
			DataResponse baseModel = parserJson(jsonString);

			// Any non-empty errorMessge from the server fails the request, whatever errorCode
			// says.
			if (!TextUtils.isEmpty(baseModel.errorMessage)) {
				mError = baseModel.errorMessage;
				return false;
			}
			// The cast relies on parserJson storing an ArrayList of SellCarModel in data.
			mCarList = (ArrayList<SellCarModel>) baseModel.data;
		} catch (Exception e) {
			// Only a Car273Exception supplies a message. Other exceptions, such as a
			// NumberFormatException from parserJson, fail with mError still empty.
			if (e != null && e instanceof Car273Exception) {
				mError = e.getMessage();
			}
			return false;
		}

		return true;
	}

	/**
	 * 取消
	 */
	public void onCancel() {
		this.mInterrupt = true;
		cancel(true);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Log.i("GetCarListTask", "onPostExecute mInterrupt:" + "" + mInterrupt
				+ " mResultListener is null" + (mResultListener == null));
		// mInterrupt is set only by onCancel, so a task cancelled that way never calls the
		// listener.
		if (!mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mError, mCarList);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Copies errorCode, errorMessge and each entry of the info array into a DataResponse; data is
	 * set only when info is present. A JSONException, including one from a non-integer is_self, is
	 * rethrown wrapped in Car273Exception. A non-numeric errorCode instead throws
	 * NumberFormatException unwrapped.
	 */
	public DataResponse parserJson(String json) throws Car273Exception {
		DataResponse baseModel = new DataResponse();
		try {
			JSONObject jsonObj;
			jsonObj = new JSONObject(json);
			if (jsonObj.has("errorCode")) {
				baseModel.errorCode = Integer.parseInt(jsonObj
						.optString("errorCode"));
			}
			if (jsonObj.has("errorMessge")) {
				baseModel.errorMessage = jsonObj.optString("errorMessge");
			}
			if (jsonObj.has("info")) {
				JSONArray infoArray = jsonObj.optJSONArray("info");
				ArrayList<SellCarModel> vector = new ArrayList<SellCarModel>();
				for (int i = 0; i < infoArray.length(); i++) {
					SellCarModel sameSeriesCarIntroModel = new SellCarModel();
					// Each field is copied only when its key exists. Example: an entry
					// {"id":"7","price":"3.5"} yields a model with only id and price set.
					if (infoArray.getJSONObject(i).has("id")) {
						sameSeriesCarIntroModel.id = infoArray
								.getJSONObject(i).getString("id");
					}
					if (infoArray.getJSONObject(i).has("insert_time")) {
						sameSeriesCarIntroModel.insert_time = infoArray.getJSONObject(i)
								.getString("insert_time");
					}
					if (infoArray.getJSONObject(i).has("update_time")){
						sameSeriesCarIntroModel.update_time = infoArray.getJSONObject(i).getString(
								"update_time");
					}
					if (infoArray.getJSONObject(i).has("photo")) {
						// Rewrites the photo URL by replacing the text _120-90_6_0_0 with
						// _96-73c_6_0_0. URLs without that text stay unchanged.
						sameSeriesCarIntroModel.photo = infoArray
								.getJSONObject(i).getString("photo")
								.replace("_120-90_6_0_0", "_96-73c_6_0_0");
					}
					if (infoArray.getJSONObject(i).has("brand_caption")) {
						sameSeriesCarIntroModel.brand_caption = infoArray
								.getJSONObject(i).getString("brand_caption");
					}
					if (infoArray.getJSONObject(i).has("kilometer")) {
						sameSeriesCarIntroModel.kilometer = infoArray.getJSONObject(
								i).getString("kilometer");
					}
					if (infoArray.getJSONObject(i).has("card_time")) {
						sameSeriesCarIntroModel.card_time = infoArray.getJSONObject(i)
								.getString("card_time");
					}
					if (infoArray.getJSONObject(i).has("price")) {
						sameSeriesCarIntroModel.price = infoArray.getJSONObject(
								i).getString("price");
					}
					// 跟进人
					if (infoArray.getJSONObject(i).has("follow_user_name")) {
						sameSeriesCarIntroModel.follow_user_name = infoArray
								.getJSONObject(i).getString("follow_user_name");

					}
					if (infoArray.getJSONObject(i).has("dept_name")) {
						sameSeriesCarIntroModel.dept_name = infoArray.getJSONObject(
								i).getString("dept_name");
					}
					if (infoArray.getJSONObject(i).has("is_self")) {
						sameSeriesCarIntroModel.is_self = infoArray.getJSONObject(
								i).getInt("is_self");
					}
					vector.add(sameSeriesCarIntroModel);
				}
				baseModel.data = vector;
			}
		} catch (JSONException e) {
			Car273Exception ce = new Car273Exception(e);
			throw ce;
		}
		return baseModel;
	}

}
