/*
 * Sends one audit decision, pass or reject, for a business sell request in the background and
 * reports the outcome to an optional listener on the main thread. doInBackground builds the form
 * fields from the BusinessCheckModel, chooses the reject or pass request, and stores a message in
 * error if the network is down or the request throws. onPostExecute gives the listener the result,
 * the error and the reject flag, then logs a statistics event.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.BusinessCheckModel;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 审核商家求售线程
 * 
 */
public class AuditBusinessAsyncTask extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Form field keys sent with every audit request; check_content is added only for rejections.
	 */
	private final String sync_content = "sync_content";
	private final String postReason = "reason";
	private final String check_content = "check_content";
	private final String create_id = "create_id";
	private final String id = "id";
	private final String info_id = "info_id";
	private final String appraised_price = "appraised_price";

	private BusinessCheckModel checkModel = null;

	private Context context = null;

	/**
	 * Stays empty on success; it is set to a string resource or the exception message on failure.
	 */
	private String error = "";
	private AuditBussinessResultListener resultListener = null;

	public AuditBusinessAsyncTask(Context mContext, BusinessCheckModel checkModel) {
		this.context = mContext;
		this.checkModel = checkModel;
	}

	public void setResultListener(AuditBussinessResultListener resultListener) {
		this.resultListener = resultListener;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		Boolean result = false;

		if (!NetUtil.CheckNetworkConnection(context)) {
			error = context.getString(R.string.net_noconnect);
		} else {
			try {
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();

				String sync_content_str = checkModel.getModelListToJsonString();// 车信息的json字符串
				postParams.add(new BasicNameValuePair(sync_content, sync_content_str));
				postParams.add(new BasicNameValuePair(postReason, checkModel.getReason()));
				postParams.add(new BasicNameValuePair(create_id, checkModel.getCreateId()));
				postParams.add(new BasicNameValuePair(id, checkModel.getMsgId()));
				postParams.add(new BasicNameValuePair(info_id, checkModel.getInfoId()));
				postParams.add(new BasicNameValuePair(appraised_price, checkModel.getAppraisedPrice()));

				// A reject adds the reason content under check_content and calls the reject
				// request. A pass sends only the shared fields.
				if (checkModel.isReject()) {// 拒绝
					postParams.add(new BasicNameValuePair(check_content, checkModel.getReasonContent()));
					ApiRequest.submitAuditSellReject(context, postParams);
				} else {// 审核通过
					ApiRequest.submitAuditSellPass(context, postParams);
				}
				// Becomes true as soon as the chosen submit call returns without throwing
				// Car273Exception.
				result = true;
			} catch (Car273Exception e) {
				error = e.getMessage();
				e.printStackTrace();
			}
		}

		return result;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (resultListener != null) {
			resultListener.result(result, error, checkModel.isReject());
		}
		// Logged after every finished run, whichever branch ran and whatever the result.
		StatService.onEvent(context, "BusinessAuditCount", "pass", 1);// 统计审核次数
		super.onPostExecute(result);
	}

	public interface AuditBussinessResultListener {
		/**
		 * 审核车辆是否成功
		 * 
		 * @param result
		 *            true成功，false失败
		 * @param error
		 *            错误信息
		 * @param isReject
		 *            是否是拒绝，true拒绝，false通过
		 */
		public void result(boolean result, String error, boolean isReject);
	}

}
