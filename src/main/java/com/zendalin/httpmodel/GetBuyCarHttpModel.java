/*
 * Requests sale.buyList and converts response.data into a list of BuyCarModel items. A nonzero
 * error code yields a one-item list whose BuyCarModel carries the code and message. A JSON
 * structure error yields a one-item list whose item has status 2. Otherwise Gson parses the list
 * array and initData is called on each item. An optional ext object fills the brand and series
 * fields of the ExtMatch passed to setmMatch, which has to be set before the response arrives for
 * those fields to be stored.
 */
package com.zendalin.httpmodel;

import cn._273.framework.model.DataRequest;
import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.model.Pageable;
import cn._273.framework.util.RecordMap;

import com.zendalin.model.BuyCarModel;
import com.zendalin.model.ExtMatch;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBuyCarHttpModel extends HttpModel implements Pageable {
    private ExtMatch mMatch;

	public static final String MATCH="match";
	public static final String LIST="list";
	public static final String JSON="json";

    @Override
    public void initModel() {
        mAction = "sale.buyList";
    }

    @Override
    public void willCacheData(DataResponse response) {

    }

    @Override
    public void willSendData(DataResponse response) {

		if(response.data!=null){
			BuyCarModel newcar=new BuyCarModel();
			ArrayList<BuyCarModel> carList=new ArrayList<BuyCarModel>();
			try {
				newcar.errorCode=response.errorCode;
				newcar.errorMessge=response.errorMessage;
				if(newcar.errorCode!=0){
					carList.add(newcar);
					response.data= carList;
				}else{
					JSONObject data = (JSONObject) response.data;

					if(data.has("ext")){
						try {
							JSONObject ext = data.getJSONObject("ext");
							// Any failure here, including a missing key, is printed and skipped,
							// so the list is still parsed.
							mMatch.setBrand_id(ext.getString("brand_id"));
							mMatch.setBrand_name(ext.getString("brand_name"));
							mMatch.setSeries_id(ext.getString("series_id"));
							mMatch.setSeries_name(ext.getString("series_name"));
						} catch (Exception e) {
							e.printStackTrace();
						}

					}


					JSONArray array = data.getJSONArray("list");

					Type listType = new TypeToken<List<BuyCarModel>>(){}.getType();
					Gson gson = new Gson();
					// This replaces the empty list built above; only the error paths use that
					// list.
					carList = gson.fromJson(array.toString(), listType);
					for(BuyCarModel buyCarModel : carList) {
						buyCarModel.initData();
					}
					response.data = carList;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				//这里是json格式的错误
				newcar.status=2;
				carList.add(newcar);
				response.data=carList;
			}

		}

    }

    @Override
    public DataResponse debugResponse() {
        return null;
    }

    @Override
    public DataRequest getRequestByParams(RecordMap queryParams) {
        DataRequest req = super.getRequestByParams(queryParams);
        RecordMap params = req.getParams();
        Integer start = (Integer) params.get("start");
        // The end index is inclusive: start 1 with a limit of 10 gives end 10.
        Integer end = start + getLimit() - 1;
        params.put("end", end);
        return req;
    }

    @Override
    public int getLimit() {
        return 10;
    }

    @Override
    public String getLimitKey() {
        return "end";
    }

    @Override
    public int getOffset(int start) {
        // Shifts the zero-based start to one-based, so start 0 becomes 1.
        return start + 1;
    }

    @Override
    public String getOffsetKey() {
        return "start";
    }

	public ExtMatch getmMatch() {
		return mMatch;
	}

	public void setmMatch(ExtMatch mMatch) {
		this.mMatch = mMatch;
	}

}
