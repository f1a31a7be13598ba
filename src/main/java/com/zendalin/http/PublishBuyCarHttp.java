/*
 * Publishes a new buy-car request or updates an existing one. The model is flattened into form
 * parameters, posted through ApiRequest, and the reply parsed into a fresh BuyCarModel that holds
 * only errorCode and errorMessge. Event 10 means publish and 11 means update; the event decides
 * whether the id parameter is added and which replies toObject accepts. The passport comes from
 * the global user info of the constructor's Context, while each request uses the Context passed to
 * the call.
 */
package com.zendalin.http;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.UserInfoModel;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class PublishBuyCarHttp implements HttpInterface {
	/**
	 * Used only to read the passport when building parameters.
	 */
	private Context context;

	public PublishBuyCarHttp(Context context) {
		this.context = context;
	}

	@Override
	public Object toObject(String data, int event) {
		// Returns null for null or non-JSON data, for any event other than 10 or 11, or when
		// errorCode or errorMessge is missing, so a success reply without errorMessge also yields
		// null.
		BuyCarModel buyCarModel = null;
		if (data != null) {
			JSONObject demoJson = null;
			try {
				demoJson = new JSONObject(data);
			} catch (JSONException e) {
				return buyCarModel;
			}
			// 10: publish, 11: update
			switch (event) {
			case 10:
			case 11:
				buyCarModel = new BuyCarModel();
				try {
					buyCarModel.errorCode = demoJson.getInt("errorCode");
					buyCarModel.errorMessge = demoJson.getString("errorMessge");
				} catch (JSONException e1) {
					e1.printStackTrace();
					buyCarModel = null;
				}
				break;
			default:
				break;
			}
		}

		return buyCarModel;
	}

	@Override
	public ArrayList<NameValuePair> toNameValuePair(Object object, int event) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		BuyCarModel buyCarModel = (BuyCarModel) object;
		params.add(new BasicNameValuePair("_api_passport", GlobalData.getUserInfo(context).passport));
		params.add(new BasicNameValuePair("_api_app", "bc"));
		params.add(new BasicNameValuePair("car_type", buyCarModel.car_type));
		params.add(new BasicNameValuePair("brand_id", buyCarModel.brand_id));
		params.add(new BasicNameValuePair("series_id", buyCarModel.series_id));
		params.add(new BasicNameValuePair("model_id", buyCarModel.model_id));
		params.add(new BasicNameValuePair("customer_id", buyCarModel.customer_id));
		// These fields are concatenated with "" so that whatever their type, they are sent in
		// string form.
		params.add(new BasicNameValuePair("province", "" + buyCarModel.province_id));
		params.add(new BasicNameValuePair("city", "" + buyCarModel.city));
		params.add(new BasicNameValuePair("district", "" + buyCarModel.district));
		params.add(new BasicNameValuePair("plate_province", "" + buyCarModel.plate_province_id));
		params.add(new BasicNameValuePair("plate_city", "" + buyCarModel.plate_city_id));
		params.add(new BasicNameValuePair("note", buyCarModel.note));
		params.add(new BasicNameValuePair("contact_user", buyCarModel.contact_user));
		params.add(new BasicNameValuePair("telephone", buyCarModel.contact_telephone));
		params.add(new BasicNameValuePair("kilometer", buyCarModel.kilometer));
		params.add(new BasicNameValuePair("card_age", buyCarModel.card_age));
		params.add(new BasicNameValuePair("air_displacement", buyCarModel.air_displacement));
		params.add(new BasicNameValuePair("max_price", buyCarModel.max_price));
		params.add(new BasicNameValuePair("min_price", buyCarModel.min_price));
		params.add(new BasicNameValuePair("dept_id", buyCarModel.dept_id));                //公司号
		params.add(new BasicNameValuePair("start_card_time", buyCarModel.start_card_time));
		params.add(new BasicNameValuePair("end_card_time", buyCarModel.end_card_time));
		params.add(new BasicNameValuePair("brind_name", buyCarModel.brandName));
		params.add(new BasicNameValuePair("telephone1", buyCarModel.telephone1));
		params.add(new BasicNameValuePair("idcard", buyCarModel.idcard));
		// Only updates (event 11) send the record id; publishing omits it.
		if (event == 11) {
			params.add(new BasicNameValuePair("id", buyCarModel.id));
		}
		return params;
	}

	@Override
	public Object addNewRequest(Object mObject, Context context) {
		BuyCarModel buyCarModel = (BuyCarModel) mObject;
		String buyCarReturn = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params = toNameValuePair(buyCarModel, 10);
		try {
			buyCarReturn = ApiRequest.publishBuy(context, params);
		} catch (Car273Exception e) {
			e.printStackTrace();
			buyCarReturn = e.getMessage();
		}

		// buyCarReturn must be non-null here. On a timeout, the caller's own model is returned
		// with errorCode 3. Any other reply is replaced by the parsed model, which may be null.
		if (buyCarReturn.equals("timeout")) {
			buyCarModel.errorCode = 3;
		} else {
			// The returned model no longer holds the submitted fields, only errorCode and
			// errorMessge.
			buyCarModel = (BuyCarModel) toObject(buyCarReturn, 10);

		}
		return buyCarModel;
	}

	@Override
	public Object updateOldRequest(Object mObject, Context context) {
		BuyCarModel buyCarModel = (BuyCarModel) mObject;
		String buyCarReturn = null;
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params = toNameValuePair(buyCarModel, 11);
		try {
			buyCarReturn = ApiRequest.updateBuy(context, params);
		} catch (Car273Exception e) {
			e.printStackTrace();
			buyCarReturn = e.getMessage();
		}
		// Same handling as addNewRequest: a timeout sets errorCode 3 on the submitted model, and
		// otherwise the parsed event-11 reply is returned.
		if (buyCarReturn.equals("timeout")) {
			buyCarModel.errorCode = 3;
		} else {
			buyCarModel = (BuyCarModel) toObject(buyCarReturn, 11);

		}
		return buyCarModel;
	}

	@Override
	public Object searchCarInfoRequest(UserInfoModel userInfo,
			String carlevel, Activity context, int mPageSize,
			int mPaggerIndex, Map<String, String> param) {
		return null;
	}

	@Override
	public String refreshCarSource(Object car) {
		return null;
	}

}
