/*
 * Updates the status of a batch of messages in one request while a cancelable progress dialog is
 * shown. onPreExecute shows the dialog and doInBackground checks the input and sends the request.
 * onPostExecute closes the dialog and gives the listener the result, the list and the error unless
 * the user cancelled. Cancelling the dialog cancels the task.
 */
package com.zendalin.thread;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.MessageItem;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 删除消息接口异步任务线程
public class DeleteMessageTask extends AsyncTask<Void, Void, Boolean> {

	private String mError = "";
	private Context mContext = null;
	/**
	 * Set by every cancel path; onPostExecute checks it so that a cancelled run never reaches the
	 * listener.
	 */
	private boolean mInterrupt = false;
	private ArrayList<MessageItem> mMsgList = null;
	private IResultListener mResultListener = null;
	private ProgressDialog mProgressDlg = null;
	
	
	public DeleteMessageTask(Context context, ArrayList<MessageItem> msgList,
			IResultListener l) {
		mContext = context;
		mResultListener = l;
		mMsgList = msgList;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		// 没有网络
		if (!NetUtil.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.net_noconnect);
			return false;
		}
		
		if (null == mMsgList || mMsgList.size() < 1) {
			mError = mContext.getString(R.string.delete_message_none);
			return false;
		}
		
		try {
			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("is_read", "2"));
			
			// Types and ids are joined in list order, so position i in one string matches position
			// i in the other. For items (type 1, id 5) and (type 2, id 9), the fields become "1,2"
			// and "5,9"; separtor is empty only before the first item.
			StringBuilder msgTypeSb = new StringBuilder();
			StringBuilder msgIdSb = new StringBuilder();
			String separtor = "";
			for (MessageItem msg : mMsgList) {
				msgTypeSb.append(separtor).append(msg.getMessageType());
				msgIdSb.append(separtor).append(msg.getId());
				separtor = ",";
			}
			
			postParams.add(new BasicNameValuePair("message_type", msgTypeSb.toString()));
			postParams.add(new BasicNameValuePair("id", msgIdSb.toString()));
			
			String data = ApiRequest.updateMessageStatus(mContext, postParams);
			
			if (TextUtils.isEmpty(data)) {
				mError = mContext.getString(R.string.delete_message_failed);
				return false;
			}
			
			// Only 1 means success. A non-numeric reply throws NumberFormatException, which is
			// caught below with mError left as it was.
			int resultStaus = Integer.valueOf(data);			
			if (resultStaus == 1) {
				return true;				
			} else {
				mError = mContext.getString(R.string.delete_message_failed);
				return false;
			}			
		} catch (Exception e) {
			e.printStackTrace();
			// Only Car273Exception supplies a message; other exceptions leave mError unchanged,
			// empty unless it was set earlier.
			if (e instanceof Car273Exception) {
				mError = e.getMessage();
			}			
		}

		return false;
	}
	
	/**
	 * 用户中断请求
	 */	
	public void onCancel() {
		// Called from the dialog's cancel listener. cancel(true) may interrupt the background
		// thread, and completion then goes to onCancelled instead of onPostExecute.
		dismissProgressDlg();		
		mInterrupt = true;
		cancel(true) ;
	}
	
	@Override
	protected void onCancelled() {
		mInterrupt = true;
		dismissProgressDlg() ;
		super.onCancelled();
	}
	
	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		dismissProgressDlg() ;
		super.onCancelled(result);
	}
	
	public boolean isCancel() {
		return mInterrupt;
	}

	@Override
	protected void onPostExecute(Boolean result) {	
		dismissProgressDlg();
		
		if (!mInterrupt) {
			if (null != mResultListener) {
				mResultListener.onResult(result, mMsgList, mError);
			}
		}	
	}
		
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		String message = mContext.getString(R.string.delete_message_waiting);
		mProgressDlg = ProgressDialog.show(mContext, null, message);
		mProgressDlg.setCancelable(true);
		// Back cancels the dialog and so the task, but touching outside it does not.
		mProgressDlg.setCanceledOnTouchOutside(false);
		mProgressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			@Override
			public void onCancel(DialogInterface dialog) {
				DeleteMessageTask.this.onCancel();				
			}
		});
	}	
	
	private void dismissProgressDlg() {
		if (null != mProgressDlg) {
			mProgressDlg.dismiss();
		}
	}
	
	public interface IResultListener {
		public void onResult(boolean result, ArrayList<MessageItem> msgList, String error);
	}
}
