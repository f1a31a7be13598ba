/*
 * Builds a car's factory-price text off the UI thread for one SellCarModel and reports success to
 * a listener. doInBackground posts the model's model_id, reads "price" and "tax" from the JSON
 * reply and writes the combined text into sellCarModel.factoryPrice only when both are present and
 * non-empty. onPostExecute then hands the Boolean, with any saved error message and code, to the
 * IResultListener.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.SellCarModel;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarFactoryPrice extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	private SellCarModel sellCarModel;
	
	/**
	 * Called on the UI thread with the outcome; mError and mErrorCode are filled only from a
	 * Car273Exception, so on every other failure they stay null and 0.
	 */
	private IResultListener mResultListener = null;
	private String mError;
	private int mErrorCode;
	
	public GetCarFactoryPrice() {}
	
	public GetCarFactoryPrice(Context context,SellCarModel sellCarModel, IResultListener resultListener) {
		this.context = context;
		this.sellCarModel = sellCarModel;
		this.mResultListener = resultListener;
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		
		boolean res = true;
		if (sellCarModel == null) {
			res = false;
		} else {
			try {
				StringBuilder stringBuilder = new StringBuilder(0);
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("model_id",
						sellCarModel.model_id));
				String result = ApiRequest.getFactoryPrice(context,
						postParams);
				JSONObject jsonObject = new JSONObject(result);
				// A missing or empty field returns false at once, leaving factoryPrice unchanged
				// and mError null.
				if(!jsonObject.has("price")) return false;
				
				String price = jsonObject.getString("price");
				if(TextUtils.isEmpty(price)) return false;
				stringBuilder.append(price).append("+");
				
				if(!jsonObject.has("tax")) return false;
				String tax = jsonObject.getString("tax");
				if(TextUtils.isEmpty(tax)) return false;
				// For price "12.5" and tax "1.1" the stored text reads "12.5+1.1万(购置税)".
				stringBuilder.append(tax).append("万(购置税)");
				sellCarModel.factoryPrice = String.valueOf(stringBuilder);
			} catch (Car273Exception e) {
				mError = e.getMessage();
				mErrorCode = e.getErrorCode();
				res = false;
			}catch (JSONException e) {
				e.printStackTrace();
				res = false;
			}

		}
		return res;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		mResultListener.onResult(result, mError, mErrorCode);
	}
	
	public interface IResultListener {
		public void onResult(boolean result, String error, int errorcode);
	}

}
