/*
 * Requests one page of call records (caller number and address, call time and length, audio URL,
 * linked listing) and hands them to a listener as SellCarModel entries. doInBackground passes
 * start, end, searchType and the extra key/value parameters to GetPhoneListHttpModel, turns the
 * returned JSON text into a list with toObject, and caches the raw text for an unfiltered first
 * page. onPostExecute reports the fields that doInBackground left behind, so it has to run after
 * it. Server errors travel as marker entries inside the list, not through result alone.
 */
package com.zendalin.thread;

import android.content.Context;
import android.text.TextUtils;

import cn._273.framework.model.DataResponse;

import com.zendalin.dao.cache.ListDataCache;
import com.zendalin.httpmodel.GetPhoneListHttpModel;
import com.zendalin.model.ExtMatch;
import com.zendalin.model.KeyValuePairs;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneListTask extends BaseTask {

	private String mError = "";
	private ArrayList<KeyValuePairs> mOhterParams = new ArrayList<KeyValuePairs>();
	private ArrayList<SellCarModel> mSellcarList = new ArrayList<SellCarModel>();
	private Context mContext = null;
	private int searchType = 0;
	private int start = 0;
	private int end = 20;

	/**
	 * Set true at the end of any run that gets past the timeout check, even when the list holds
	 * only an error entry.
	 */
	private boolean result = false;
	/**
	 * True only when a first page with no extra parameters parsed to a list whose first entry has
	 * an empty error message; only that run writes the cache.
	 */
	private boolean isRefresh = false;

	private ExtMatch mMatch = new ExtMatch();

	
	private IGetPhoneListListener mListener = null;

	public GetPhoneListTask(){
		
	}
	
	public GetPhoneListTask(Context context, int start, int end,
			int searchType, ArrayList<KeyValuePairs> list,
			IGetPhoneListListener l) {
		this.mOhterParams = list;
		this.mContext = context;
		this.searchType = searchType;
		this.start = start;
		this.end = end;
		this.mListener = l;
	}

	/**
	 * Returns null when json is null or is not a JSON object. Otherwise it returns either parsed
	 * records or a single marker entry: the server's non-zero errorCode with its message,
	 * errorMessge "no more" for an empty data array, or statusNum 2 when a required field is
	 * missing or mistyped.
	 */
	public Object toObject(String json) {

		JSONObject jsonObject = null;

		SellCarModel sellCarModel = new SellCarModel();
		ArrayList<SellCarModel> list = null; 

		if (json != null) {
			try {
				jsonObject = new JSONObject(json);
			} catch (JSONException e) {
				return list;
			}
			list = new ArrayList<SellCarModel>();
			try {
				sellCarModel.errorCode = jsonObject.getInt("errorCode");
				sellCarModel.errorMessge = jsonObject
						.getString("errorMessge");

				if (sellCarModel.errorCode != 0) 
					list.add(sellCarModel);

				else {
					JSONArray dataArray = jsonObject.getJSONArray("data");
					if (dataArray.length() == 0) {
						sellCarModel.errorMessge = "no more";
						list.add(sellCarModel);
					} else {
						int i = 0;
						if (dataArray != null) {
							JSONObject itemObject;
							i = dataArray.length();

							for (int j = 0; j < i; j++) {
								// With exactly one item, the model created above is filled in, and
								// it still carries the top-level errorCode and errorMessge. With
								// more items, each item gets a fresh model.
								if (i > 1) {
									sellCarModel = new SellCarModel();
								}
							
								itemObject = dataArray
										.getJSONObject(j);
								sellCarModel.id = itemObject
										.optString("sale_id");
								sellCarModel.photo = itemObject
										.optString("photo");
								sellCarModel.brand_caption = itemObject
										.optString("title");
								sellCarModel.audioURL = itemObject
										.optString("audio_URL");
								sellCarModel.callInPhoneAddr = itemObject
										.optString("call_phoneAddr");
								sellCarModel.callInPhone = itemObject
										.optString("call_phone");
								sellCarModel.followUserName = itemObject
										.optString("follow_user_name");
								sellCarModel.callInLasting = itemObject
										.optString("calledtotallen");
								sellCarModel.callInTime = itemObject
										.optString("calling_time");
								sellCarModel.info_id = itemObject.optString("autoid");
								sellCarModel.is_self = itemObject.optInt("is_self");
								if (itemObject.has("car_status")) {
									sellCarModel.car_status = itemObject
											.optString("car_status");
								}

								
								list.add(sellCarModel);
							}

						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A parse failure adds the model being filled, marked with statusNum 2, after any
				// records already added.
				sellCarModel.statusNum = 2;
				list.add(sellCarModel);
			}
		}
		return list;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected void doInBackground() {
		// Used only for its size below: the cache is written only when no extra parameters were
		// given.
		ArrayList<NameValuePair> GetParams = Car273Util
				.toNameValuePair(mOhterParams);

		GetPhoneListHttpModel getHttpModel = new GetPhoneListHttpModel();
		getHttpModel.initData(mContext, start, end, searchType, mOhterParams);
		DataResponse dResponse = getHttpModel.pullDataSync(getHttpModel
				.addParams());

		@SuppressWarnings("unchecked")
		HashMap<String, Object> dHashMap = (HashMap<String, Object>) dResponse.data;
		mMatch = (ExtMatch) dHashMap.get("match");
		String returns = (String) dHashMap.get("json");
		mSellcarList = (ArrayList<SellCarModel>) dHashMap.get("list");
		

		// The HTTP model signals a timeout with the JSON text "timeout". The list from its map
		// then gets an entry with errorCode 3, and the task ends with result false.
		if (returns.equals("timeout")) {
			SellCarModel sellCarModel = new SellCarModel();
			sellCarModel.errorCode = 3;
			sellCarModel.errorMessge = "timeout";
			mError = "timeout";
			mSellcarList.add(sellCarModel);
			result = false;
			return;
		}

		// Replaces the list read from the map with the one parsed here.
		mSellcarList = (ArrayList<SellCarModel>) toObject(returns);

		if (start == 0 && mSellcarList != null && mSellcarList.size() > 0
				&& GetParams.size() == 0
				&& TextUtils.isEmpty(mSellcarList.get(0).errorMessge)) {
			this.isRefresh = true;

			// searchType 0 and 1 each write to their own cache type. Any other value caches
			// nothing, yet isRefresh stays true.
			if (searchType == 0) {
				ListDataCache listDataCache = new ListDataCache(mContext);
				listDataCache.addDataToCache(returns,ListDataCache.CACHETYPE.TYPE_MYPHONECACHE);
				
			} else if (searchType == 1) {
				ListDataCache listDataCache = new ListDataCache(mContext);
				listDataCache.addDataToCache(returns, ListDataCache.CACHETYPE.TYPE_STOREPHONECACHE);
			}
		} else {
			this.isRefresh = false;
		}

		result = true;

	}

	@Override
	protected void onPostExecute() {
		if (mListener != null) {
			mListener.onGetPhoneList(result, mError, mSellcarList, isRefresh);
		}
	}


	public interface IGetPhoneListListener {
		public void onGetPhoneList(boolean result, String error,
				ArrayList<SellCarModel> sellCarList, boolean isRefresh);

	}

}
