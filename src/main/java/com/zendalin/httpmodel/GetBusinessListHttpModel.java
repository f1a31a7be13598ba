/*
 * Fetches pages of sale.checkList records and replaces the response data with Business objects
 * that GroupParser and BusinessParser build from data.info. Parsing and request building share
 * mStartTime: each parsed page stores the create time of its last record, and a later request
 * whose start is above 1 sends that time as start_time. Each request also carries an inclusive end
 * index computed from start and the page size of 20.
 */
package com.zendalin.httpmodel;

import android.content.Context;

import cn._273.framework.model.DataRequest;
import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.model.Pageable;
import cn._273.framework.util.RecordMap;

import com.zendalin.model.Business;
import com.zendalin.parser.json.BusinessParser;
import com.zendalin.parser.json.GroupParser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBusinessListHttpModel extends HttpModel implements Pageable {

	public final static int PAGE_COUNT = 20;

	private Context mContext = null;
	private ArrayList<Business> mBusinessList = null;
	private String mType = "unverified_business";
	private int mStatus = 2;
	public long mStartTime = 0;
	private RecordMap mOhterParams = new RecordMap();

	public GetBusinessListHttpModel(){

	}

	public GetBusinessListHttpModel(Context context, String type,
			int status) {
		super();
		mContext = context;
		mStartTime = 0;
		mType = type;
		mStatus = status;
	}

	public GetBusinessListHttpModel(Context context, String type,
									int status, long startTime) {
		super();
		mContext = context;
		mStartTime = startTime;
		mType = type;
		mStatus = status;
	}

	@Override
	public void initModel() {
		mAction = "sale.checkList";
	}

	@Override
	public void willCacheData(DataResponse response) {

	}

	@Override
	public void willSendData(DataResponse res) {
		// The response fields are wrapped back into one object so the parser can reach the nested
		// data.info array; a failed put is only printed.
		JSONObject joJsonObject = new JSONObject();
		try {
			joJsonObject.put("errorCode", res.errorCode);
			joJsonObject.put("errorMessge", res.errorMessage);
			joJsonObject.put("data", res.data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GroupParser<Business> parser;
		try {
			parser = new GroupParser<Business>(new BusinessParser());
			mBusinessList = parser.parse(joJsonObject.getJSONObject("data").getJSONArray("info"));
		} catch (JSONException e) {
			e.printStackTrace();
			// On a parse failure the method returns early, so mStartTime and res.data stay
			// unchanged.
			return;
		}
		// 记下最后一条的时间, 用于请求下一页
		if (mBusinessList != null && !mBusinessList.isEmpty()) {
			mStartTime = mBusinessList.get(mBusinessList.size() - 1).getCreateTime();
		}
		res.data = mBusinessList;
	}

	@Override
	public DataRequest getRequestByParams(RecordMap queryParams) {
		DataRequest req = super.getRequestByParams(queryParams);
		RecordMap params = req.getParams();
		Integer start = (Integer) params.get("start");
		// A start above 1 marks a later page, which is anchored to the time saved by the last
		// parse.
		if(start > 1){
			params.put("start_time", mStartTime);
		}
		// The end index is inclusive: start 21 with a limit of 20 gives end 40.
		Integer end = start + getLimit() - 1;
		params.put("end", end);
		return req;
	}

	@Override
	public DataResponse debugResponse() {
		return null;
	}

	@Override
	public int getLimit() {
		return PAGE_COUNT;
	}

	@Override
	public String getLimitKey() {
		return "limit";
	}

	@Override
	public int getOffset(int start) {
		// Shifts the zero-based start to one-based, so start 0 becomes 1 and start 20 becomes 21.
		return start + 1;
	}

	@Override
	public String getOffsetKey() {
		return "start";
	}

}
