/*
 * Posts a feedback model to the server as name-value pairs in the background. It reports to a
 * listener whether the call succeeded and, if not, an error message. Success means only that
 * ApiRequest.getFeedbackResult returned without throwing; its return value is not examined.
 */
package com.zendalin.thread;

import android.content.Context;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.FeedbackModel;
import com.zendalin.util.NetUtil;

/**
 * 提交意见反馈内容
 * 
 */
public class PublishFeedbackThread extends BaseTask {
	public static final String SERVER_RETURN_ERROR = "服务器返回错误";
	public static final String FEEDBACK_FAIL = "新增留言失败";
	public static final String FEEDBACK_SUCCEED = "新增留言成功";
	private Context mContext = null;
	private FeedbackModel mFeedbackModel = null;
	private FeedBackResultListener listener = null;

	public boolean isSucc = false;
	public String mError = "";

	public PublishFeedbackThread(Context context, FeedbackModel feedbackModel,
			FeedBackResultListener listener) {
		mContext = context;
		mFeedbackModel = feedbackModel;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		listener.onPostExecute();
	}

	@Override
	protected void doInBackground() {
		// Without a network isSucc stays false, so the listener receives false with the "no
		// connection" text.
		if (!NetUtil.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.net_noconnect);
		} else {
			try {
				// Only NumberFormatException and Car273Exception are caught here, so any other
				// runtime exception escapes the background step.
				ApiRequest.getFeedbackResult(mContext,
						mFeedbackModel.toNameValuePairs());
				isSucc = true;
			} catch (NumberFormatException e) {
				e.printStackTrace();
				mError = e.getMessage();
				isSucc = false;
			} catch (Car273Exception e) {
				e.printStackTrace();
				mError = e.getMessage();
				isSucc = false;
			}
		}
	}

	@Override
	protected void onPostExecute() {
		listener.result(isSucc, mError);
	}

	/**
	 * 提交后监听回調
	 * 
	 */
	public interface FeedBackResultListener {

		void onPostExecute();

		void result(boolean isSucc, String error);
	}

}
