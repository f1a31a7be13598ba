/*
 * Fetches a page of messages whose kind depends on mType. answer_message selects sale.visitMessage
 * and AnswerMessageParser, while verify_message selects sale.checkMessage and VerifyMessageParser.
 * The response data is rewrapped so the data.info array can be parsed, and the typed result is
 * copied into an ArrayList<MessageItem> that replaces res.data. addParams builds the extra request
 * fields from the start time, read status and page size.
 */
package com.zendalin.httpmodel;

import android.content.Context;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.util.RecordMap;

import com.zendalin.model.AnswerMessage;
import com.zendalin.model.MessageItem;
import com.zendalin.model.VerifyMessage;
import com.zendalin.parser.json.AnswerMessageParser;
import com.zendalin.parser.json.GroupParser;
import com.zendalin.parser.json.VerifyMessageParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetMessageListTaskHttpModel extends HttpModel {

	public final static int PAGE_COUNT = 20;

	private Context mContext = null;
	private String mType = "answer_message";
	private ArrayList<MessageItem> mMsgList = null;
	private long mStartTime = 0;
	private int mStatus = 2;
	private RecordMap mOhterParams = new RecordMap();

	public GetMessageListTaskHttpModel(Context context, String type,
			int status) {
		super();
		mContext = context;
		mType = type;
		mStatus = status;
		mStartTime = 0;
		// getActionType returns an empty name for any type other than the two known ones.
		mAction = getActionType();
	}

	public GetMessageListTaskHttpModel(Context context, String type,
			long startTime, int status) {
		super();
		mContext = context;
		mType = type;
		mStartTime = startTime;
		mStatus = status;
		mAction = getActionType();
	}

	@Override
	public void initModel() {
		mAction = "sale.visitMessage";
	}

	@Override
	public void willCacheData(DataResponse response) {

	}

	@Override
	public void willSendData(DataResponse res) {
		JSONObject joJsonObject = new JSONObject();
		try {
			joJsonObject.put("errorCode", res.errorCode);
			joJsonObject.put("errorMessge", res.errorMessage);
			joJsonObject.put("data", res.data);

			// For any other type, res.data is left as it was received.
			if (mType.equals("answer_message")) {
				JSONArray array = joJsonObject.getJSONObject("data").getJSONArray("info");
				ArrayList<AnswerMessage> msgList = new GroupParser<AnswerMessage>(
						new AnswerMessageParser())
						.parse(array);
				// A null parse result keeps mMsgList from an earlier response, or null on the
				// first one, and that value still replaces res.data.
				if (msgList != null) {
					mMsgList = new ArrayList<MessageItem>(msgList);
				}
				res.data = mMsgList;
			} else if (mType.equals("verify_message")) {
				JSONArray array = joJsonObject.getJSONObject("data").getJSONArray("info");
				ArrayList<VerifyMessage> msgList = new GroupParser<VerifyMessage>(
						new VerifyMessageParser())
						.parse(array);
				if (msgList != null) {
					mMsgList = new ArrayList<MessageItem>(msgList);
				}
				res.data = mMsgList;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public RecordMap addParams() {
		// A start time of zero or less sends no start_time, so the first request leaves it out.
		if (mStartTime > 0) {
			// Values are sent as strings, so a start time of 1500 becomes "1500", and page_num is
			// always "20".
			mOhterParams.put("start_time", "" + mStartTime);
		}
		mOhterParams.put("is_read", "" + mStatus);
		mOhterParams.put("page_num", "" + PAGE_COUNT);
		return mOhterParams;
	}

	private String getActionType() {
		String actionName = "";
		if (mType.equals("answer_message")) {
			actionName = "sale.visitMessage";
		} else if (mType.equals("verify_message")) {
			actionName = "sale.checkMessage";
		}
		return actionName;
	}

	@Override
	public DataResponse debugResponse() {
		return null;
	}

}
