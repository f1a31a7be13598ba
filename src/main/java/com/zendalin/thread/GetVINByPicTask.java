/*
 * Uploads a picture file for VIN recognition while a progress dialog blocks the activity. The file
 * is read whole, Base64-encoded and posted; a reply with code 0 carries the VIN in data.vin.
 * onPostExecute closes the dialog and passes the outcome, error message and VIN to
 * OnResultCallBack, unless the activity is finishing. mInterrupt is set on completion or
 * cancellation and read through isCancel, so callers can tell whether the task still runs.
 */
package com.zendalin.thread;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.KeyEvent;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.util.NetUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVINByPicTask extends AsyncTask<Void, Void, Boolean> {

	private Activity mContext;
	private ProgressDialog progressDialog;

	private String mFile;

	private String mErrorMsg;
	private String mVINStr;
	
	private OnResultCallBack callBack;

	private boolean mInterrupt;

	public GetVINByPicTask(Activity context, String file,OnResultCallBack callBack) {
		mContext = context;
		mFile = file;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The dialog is created only for a live activity; otherwise progressDialog stays null.
		if (mContext != null && !mContext.isFinishing()) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage("正在上传中...");
			// Touch and back do not cancel the dialog. The key listener below dismisses it on
			// back-key down, while the upload keeps running.
			progressDialog.setCancelable(false);
			progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface arg0, int code,
						KeyEvent event) {
					// 返回键按下时关闭进度框
					if (code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
						progressDialog.dismiss();
					}
					return false;
				}
			});
			progressDialog.show();
		}
	}

	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		if (!NetUtil.CheckNetworkConnection(mContext))
			return false;

		try {
			InputStream inputStream = new FileInputStream(mFile);
			// For a file stream, available() gives the bytes left in the file, so the buffer is
			// sized to the whole picture.
			int length = inputStream.available();
			byte[] buffer = new byte[length];
			inputStream.read(buffer);
			inputStream.close();
			// DEFAULT flags wrap the Base64 output into lines.
			String VINPic = Base64.encodeToString(buffer, Base64.DEFAULT);

			ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("vin", "ckb"));
			postParams.add(new BasicNameValuePair("pic", VINPic));
			
			String responseStr = ApiRequest.getVINByPicture(mContext,
					postParams);
			JSONObject jsonObject = new JSONObject(responseStr);

			int code = jsonObject.getInt("code");
			// Code 0 is success. Code 1 with a "msg" field passes the server's text on. Any other
			// case, e.g. code 2 or a code 1 reply without msg, falls through to the generic retry
			// message below.
			if (code == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				mVINStr = dataObject.getString("vin");
				return true;
			} else {
				if (jsonObject.has("msg")) {
					if (1 == jsonObject.getInt("code")) {
						mErrorMsg = jsonObject.getString("msg");
						return false;
					}
				}
			}			
		} catch (Car273Exception e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached after caught exceptions and unhandled codes. The offline early return skips
		// this, so mErrorMsg stays null in that case.
		mErrorMsg = "查询VIN异常,请重试";
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		mInterrupt = true;
		// When the activity is finishing, both the dialog call and the callback are skipped.
		if (mContext.isFinishing()) {
			return;
		} else {
			progressDialog.cancel();
			if (callBack != null) {
				callBack.onCallBack(result, mErrorMsg, mVINStr);
			}
		}
	}

	public void setInterrupt(boolean mInterrupt) {
		this.mInterrupt = mInterrupt;
	}

	/**
	 * cancel(true) may interrupt the worker thread. AsyncTask then calls onCancelled instead of
	 * onPostExecute, so the callback never fires.
	 */
	public void onCancel() {
		if (!mContext.isFinishing()) {
			progressDialog.cancel();
		}
		mInterrupt = true;
		cancel(true);
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		super.onCancelled(result);
	}

	public boolean isCancel() {
		return mInterrupt;
	}

	
	/**
	 * vin is non-null only after a code 0 reply. errorMsg is null on success and when offline.
	 */
	public interface OnResultCallBack{

		public void onCallBack(boolean result, String errorMsg, String vin);
	}

}
