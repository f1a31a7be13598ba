/*
 * Deletes a sell draft on the server by its id in the background, then starts SaveDraftCarThread
 * with a SellCarModel built from the one passed in. That model is built in the constructor, so
 * later changes to the caller's object are not what gets saved.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.SellCarModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

// 删除求售草稿
public class DeleteDraftTask extends AsyncTask<Void, Void, Boolean> {

	private Context mContext = null;
	private String mError = "";
	private boolean mInterrupt = false;
	private String mCarId = "";
	private SellCarModel mSellCarModel;
	
	public DeleteDraftTask(Context context, SellCarModel sellCarModel) {
		this.mContext = context;
		this.mInterrupt = false;
		// The id is read here, so a null sellCarModel fails at construction.
		this.mCarId = sellCarModel.id;
		this.mSellCarModel = new SellCarModel(sellCarModel);
	}
	
	@Override
	protected Boolean doInBackground(Void... param) {
		boolean result = false;
		
		// 检查网络是否连接
	    if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return result;
		}
	    
	    if (TextUtils.isEmpty(mCarId)) {
	    	mError = mContext.getString(R.string.no_car_number);
	    	return result;
	    }
	    
	    mError = "";
	    
	    String json = "";
		try {
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", mCarId));			
			
			json = ApiRequest.deleteDraft(mContext, params);
		} catch (Exception e1) {
			e1.printStackTrace();
			mError = mContext.getString(R.string.networkerror);
			return result;
		}
		
		// Only a reply that trims to exactly "1" counts as deleted; for example, " 1\n" passes,
		// but "0" or "true" does not.
		if (!TextUtils.isEmpty(json) && json.trim().equals("1")) {
			result = true;
		}
				
		return result;
		
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// Starts the save thread after every finished run, whatever the result.
		new SaveDraftCarThread(mContext, mSellCarModel).start();
	}
	
	public interface IResultListener {
		public void onResult(boolean result, String error);
	}
		
	public void cancel() {
		this.mInterrupt = true;
		cancel(true) ;
	}
	
}
