/*
 * Loads one page of messages of a given type through GetMessageListTaskHttpModel and reports the
 * list to an IResultListener. The constructors fix the type, read status and an optional start
 * time and build the HTTP model right away. doInBackground validates the network and the type,
 * then pulls synchronously and keeps the response data as mMsgList. onCancel sets mInterrupt,
 * which both isCancel and onPostExecute consult.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn._273.framework.model.DataResponse;

import com.zendalin.activity.R;
import com.zendalin.httpmodel.GetMessageListTaskHttpModel;
import com.zendalin.model.MessageItem;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

public class GetMessageListTask extends AsyncTask<Void,  Void, Boolean> {

	public static final int PAGE_COUNT = 20;//分页数量
	
	private String mError = "";
	private Context mContext = null;
	private boolean mInterrupt = false;
	private String mType = "answer_message";// 这边是系统类型
	private ArrayList<MessageItem> mMsgList = null;
	private long mStartTime = 0;
	private int mStatus = 2; // 消息列表的读取模式
	private IResultListener mResultListener = null;

	private GetMessageListTaskHttpModel gHttpModel;

	public GetMessageListTask(Context context, String type, int status ,IResultListener l) {
		mContext = context;
		mType = type;
		mResultListener = l;
		mStatus = status;
		mStartTime = 0;
		gHttpModel = new GetMessageListTaskHttpModel(mContext, mType, mStatus);
	}

	public GetMessageListTask(Context context, String type, long startTime, int status, IResultListener l) {
		mContext = context;
		mType = type;
		mResultListener = l;
		mStartTime = startTime;
		mStatus = status;
		gHttpModel = new GetMessageListTaskHttpModel(mContext, mType, mStartTime,
				mStatus);
	}

	@Override
	protected Boolean doInBackground(Void... params) {

		if(!NetUtil.CheckNetworkConnection(mContext)){
			mError = mContext.getString(R.string.net_noconnect);
			return false;
		}

		if(TextUtils.isEmpty(mType)){
			mError = mContext.getString(R.string.message_type_error);
			return false;
		}

		// Only "answer_message" and "verify_message" are accepted; any other type fails with the
		// same message-type error as an empty one.
		if (!TextUtils.isEmpty(mType) && !mType.equals("answer_message")
				&& !mType.equals("verify_message")) {
			mError = mContext.getString(R.string.message_type_error);
			return  false;
		}
		
		DataResponse dataResponse = gHttpModel.pullDataSync(gHttpModel.addParams());
		// A null response fails with mError still empty, so the listener gets false and "" as the
		// error.
		if(dataResponse == null){
			return false;
		}else {
			// The response data is cast unchecked; unless it holds an ArrayList of MessageItem, a
			// ClassCastException is thrown here.
			mMsgList = (ArrayList<MessageItem>) dataResponse.data;
			return true;
		}
	}


	public void onCancel() {
		mInterrupt = true;
		cancel(true);
	}
	
	public boolean isCancel(){
		return mInterrupt;
	}


	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mError, mMsgList);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public interface IResultListener {
		public void onResult(boolean result, String error, ArrayList<MessageItem> msgList);
	}

}
