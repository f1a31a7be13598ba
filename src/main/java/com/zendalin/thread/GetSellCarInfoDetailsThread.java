/*
 * Loads the details of one car listing on a background thread and reports them through one Message
 * from the given Handler. With a carID it queries the server and builds a SellCarModel from the
 * JSON data with Gson. Otherwise, given a local_id, it reads a saved draft from the database and
 * attaches edit and delete operators. The message's what is GET_SUCCESS for every outcome. The
 * result is in arg1 (GET_SUCCESS or GET_FAIL), and obj holds either the model or an error text.
 */
package com.zendalin.thread;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn._273.framework.app.ActivityUtils;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.Business;
import com.zendalin.model.Operators;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.DBUtil;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖车详情获取线程
 * 
 */
public class GetSellCarInfoDetailsThread extends Thread {
	private Handler mHandler;
	private String carID;
	private String local_id;
	private Business business;

	public static final int GET_SUCCESS = 0x1;
	public static final int GET_FAIL = 0x2;

	public GetSellCarInfoDetailsThread(Handler mHandler, String carID,
			String local_id, Business business) {
		this.mHandler = mHandler;
		this.carID = carID;
		this.local_id = local_id;
		this.business = business;
	}

	// 获取详情
	@Override
	public void run() {

		// what is fixed here for every outcome, so receivers must branch on arg1.
		Message message = mHandler.obtainMessage();
		message.what = GET_SUCCESS;

		try {
			if (!TextUtils.isEmpty(carID)) {
				ArrayList<NameValuePair> requestParams = new ArrayList<NameValuePair>();
				requestParams.add(new BasicNameValuePair("car_id", carID));
				// Example: a business with status 0 sends car_id, id, message_type and
				// is_review=1. Any other status leaves out is_review. With no business, only
				// car_id and is_review=0 are sent.
				if (business != null) {
					requestParams.add(new BasicNameValuePair("id", ""
							+ business.getId()));
					requestParams.add(new BasicNameValuePair("message_type",
							"" + business.getMessageType()));
					// 状态为0时标记审核
					if (business.getStatus() == 0) {
						requestParams.add(new BasicNameValuePair("is_review",
								"1"));
					}

				} else {
					requestParams.add(new BasicNameValuePair("is_review", "0"));
				}

						String jsonData = ApiRequest.getSellCarInfoDetail(
								ActivityUtils.topActivity(), requestParams);

						JSONObject jobj = new JSONObject(jsonData);
						int errorCode = jobj.getInt("errorCode");
						String errorMsg = jobj.getString("errorMessge");
						// A non-zero errorCode fails with the server's errorMessge as obj. A
						// missing errorCode or errorMessge key throws JSONException and ends in
						// the generic error text.
						if (errorCode != 0) {
							message.arg1 = GET_FAIL;
							message.obj = errorMsg;
							message.sendToTarget();
						} else {
							SellCarModel sellCarModel = new Gson().fromJson(
									jobj.getString("data"), SellCarModel.class);
							sellCarModel.initData();
							message.arg1 = GET_SUCCESS;
							message.obj = sellCarModel;
							message.sendToTarget();
						}
			} else if (local_id != null) {
				SellCarModel sellCarModel = DBUtil
						.querySellCarById(
								ActivityUtils.topActivity(), local_id);
				if (sellCarModel != null) {
					sellCarModel.operators = new ArrayList<Operators>();
					Operators delete = new Operators(
							4,
							ActivityUtils.topActivity().getString(
									R.string.delete_draft),
							0,
							ActivityUtils.topActivity().getString(
									R.string.delete_draft), 1);
					Operators edit = new Operators(
							1,
							ActivityUtils.topActivity().getString(
									R.string.modify_carinfo),
							0,
							ActivityUtils.topActivity().getString(
									R.string.showbuy_action_modify), 0);
					// Edit is added before delete, so operators lists them in that order, not in
					// the order they were built.
					sellCarModel.operators.add(edit);
					sellCarModel.operators.add(delete);
					message.arg1 = GET_SUCCESS;
					message.obj = sellCarModel;
					message.sendToTarget();
				}else {
					message.arg1 = GET_FAIL;
					message.obj = "车源不存在！";
					message.sendToTarget();
				}
			} else {
				message.arg1 = GET_FAIL;
				message.obj = "车源不存在！";
				message.sendToTarget();
			}
		}catch (Car273Exception e) {
            e.printStackTrace();
            message.arg1 = GET_FAIL;
            message.obj = "数据请求异常，请稍后再试！";
            message.sendToTarget();
        } catch (JSONException e) {
            e.printStackTrace();
            message.arg1 = GET_FAIL;
            message.obj = "数据请求异常，请稍后再试！";
            message.sendToTarget();
        } catch (Exception e) {
            message.arg1 = GET_FAIL;
            message.obj = "数据请求异常，请稍后再试！";
            message.sendToTarget();
        }
	}
};
