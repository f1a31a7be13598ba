/*
 * Sends a car price-assessment request in the background and hands the parsed result to a
 * listener. The pre-execute hook notifies the listener first. The background step checks the
 * network, builds form fields from the SellCarModel, posts them through ApiRequest and parses the
 * JSON reply into a PriceAssessModel. The post-execute hook then reports the success flag, error
 * text and model. The fields isSucc, error and priceAssessModel carry the outcome from the
 * background step to that last callback.
 */
package com.zendalin.thread;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.PriceAssessModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.parser.json.PriceAssessParser;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 
 * 提交估值请求并返回估值结果的线程
 * 
 */
public class PriceAssessSubmitThread extends BaseTask {
	public static final int ONLY_IS_PRICE = 0x01;

	private Context context;
	private PriceAssessSubmitResultListener listener;
	private SellCarModel sellCar;
	private PriceAssessModel priceAssessModel;

	private String error = "";
	private boolean isSucc = false;

	/**
	 * Defaults to 0 and is set only by the four-argument constructor.
	 */
	private int onlyPrice = 0;

	public PriceAssessSubmitThread(Context context, SellCarModel sellCar,
			PriceAssessSubmitResultListener listener) {
		this.context = context;
		this.listener = listener;
		this.sellCar = sellCar;
	}
	
	public PriceAssessSubmitThread(int onlyPrice,Context context, SellCarModel sellCar,
			PriceAssessSubmitResultListener listener) {
		this(context,sellCar,listener);
		this.onlyPrice = onlyPrice;
	}

	@Override
	protected void onPreExecute() {
		listener.onPreExecute();
	}

	@Override
	protected void doInBackground() {

		// Without a connection no request is made, and the listener gets the "no connection"
		// string with isSucc false.
		if (!NetUtil.CheckNetworkConnection(context)) {
			error = context.getString(R.string.net_noconnect);
			isSucc = false;
		} else {
			StatService.onEvent(context, "priceassesssubcount","pass",1);
			try {
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("_api_passport",GlobalData.getUserInfo(context).passport));
				// card_time must hold at least seven characters. The year is its first four
				// characters, and the month is characters 5 to 7 with any dash dropped. For
				// example, "2015-03" gives "2015" and "03", and "2015-3-1" gives "2015" and "3". A
				// shorter value throws, and the generic catch below reports it.
				postParams.add(new BasicNameValuePair("year", sellCar.card_time.substring(0, 4)));
				postParams.add(new BasicNameValuePair("month", sellCar.card_time.substring(5, 7).replace("-","")));
				postParams.add(new BasicNameValuePair("province", sellCar.province));
				postParams.add(new BasicNameValuePair("city", sellCar.city));
				postParams.add(new BasicNameValuePair("kilometer", sellCar.kilometer));
				postParams.add(new BasicNameValuePair("model_id", sellCar.model_id));
				String data = ApiRequest.submitPriceAssess(context,postParams);
				
				PriceAssessParser parser = new PriceAssessParser();
				priceAssessModel = parser.parse(new JSONObject(data));
				
				isSucc = true;
			} catch (Car273Exception e) {
				e.printStackTrace();
				isSucc = false;
				error = e.getMessage();
			}catch (Exception e) {
				e.printStackTrace();
				error = context.getString(R.string.priceassessment_error);
				isSucc = false;
			}
		}
		
	}

	@Override
	protected void onPostExecute() {
		// priceAssessModel stays null whenever the request or parsing failed.
		listener.showResult(isSucc, error,priceAssessModel);
	}

	/**
	 * 监听线程返回的状态
	 * 
	 */
	public interface PriceAssessSubmitResultListener {

		void onPreExecute();

		void showResult(boolean isSucc, String error,PriceAssessModel priceAssessModel);
	}

}
