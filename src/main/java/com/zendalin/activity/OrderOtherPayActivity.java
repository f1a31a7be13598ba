/*
 * Shows a QR-code payment page for one order and closes itself once payment is reported done.
 * initData parses the order JSON from the intent into string fields and starts
 * QueryQrcodePayStatusTask with the order number, and initView then reads those fields, so
 * initData has to run first. When the task's callback reports true, the tips give way to the
 * success layout, an "update.order" broadcast goes out and the page finishes five seconds later.
 * onDestroy stops the task if it has not already been cancelled.
 */
package com.zendalin.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.thread.QueryQrcodePayStatusTask;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.TitleBarLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码支付（微信、支付宝、快捷支付）
 */
public class OrderOtherPayActivity extends CoreActivity{
	/**
	 * Intent extra keys: the type picks the wording and title in initView, and the info is a JSON
	 * string parsed by initData.
	 */
	public static final String EXTRA_DATA_ORDER_TYPE = "ORDER_TYPE";
	public static final String EXTRA_DATA_ORDER_INFO = "ORDER_INFO";
	
	private ImageView orderQrcodeIV;//二维码
	private TextView orderMoneyTV;//交易金额
	private TextView orderMerchantNameTV;//商户名
	private TextView orderInfoTV;//交易详情
	private TextView orderNumberTV;//交易订单号
	private TextView orderDateTV;//交易日期
	private TextView orderTipsTV;
	private TextView orderTypeTV;//付款方式
	private View orderSuccessLayout;
	
	private QueryQrcodePayStatusTask task;

	private String orderType;
	private String orderMoney;//交易金额
	private String orderInfo;
	private String merchantName;
	private String qecodeUrl;
	private String merchantSeq;//交易订单号
	private TitleBarLayout titleBarLayout;
	/**
	 * Placeholder templates; initView swaps "xxx" and "xx" for the pay method name, so an order
	 * type outside the three known ones leaves the placeholders showing.
	 */
	private String payTypeText = "xxx扫码方式";
	
	private String tips = "请使用xx扫描下方二维码完成支付";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_other_pay);
		
		initData();
		initView();
	}
	
	private void initView() {
		findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);
		titleBarLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		orderTipsTV = (TextView) findViewById(R.id.tv_order_tip);
		orderSuccessLayout = findViewById(R.id.success_order_layout);
		orderQrcodeIV = (ImageView) findViewById(R.id.iv_order_qrcode);
		orderMoneyTV = (TextView) findViewById(R.id.tv_order_money);
		orderMerchantNameTV = (TextView) findViewById(R.id.tv_order_shanghu);
		orderInfoTV = (TextView) findViewById(R.id.tv_orderdetail);
		orderNumberTV = (TextView) findViewById(R.id.tv_orderNo);
		orderDateTV = (TextView) findViewById(R.id.tv_orderdate);
		orderTypeTV = (TextView) findViewById(R.id.tv_selectpaystyle);
		titleBarLayout.setBackClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//微信，支付宝等收款方式界面逻辑一样，区分开
		if(orderType.equals("API_WXQRCODE")){
			tips = tips.replace("xx", "微信");
			payTypeText = payTypeText.replace("xxx", "微信");
			titleBarLayout.setTitle("微信支付");
		}else if(orderType.equals("API_ZFBQRCODE")){
			tips = tips.replace("xx", "支付宝");
			payTypeText = payTypeText.replace("xxx", "支付宝");
			titleBarLayout.setTitle("支付宝支付");
		}else if(orderType.equals("API_MAIBEIQRCODE")){
			tips = tips.replace("xx", "快捷支付");
			payTypeText = payTypeText.replace("xxx", "快捷支付");
			titleBarLayout.setTitle("快捷支付");
			// Quick pay hides view1, rel2 and rel3, which the WeChat and Alipay layouts keep.
			findViewById(R.id.view1).setVisibility(View.GONE);
			findViewById(R.id.rel2).setVisibility(View.GONE);
			findViewById(R.id.rel3).setVisibility(View.GONE);
		}
		orderTipsTV.setText(tips);
		ImageLoader.getInstance().displayImage(qecodeUrl, orderQrcodeIV);
		orderMoneyTV.setText(orderMoney);
		orderMerchantNameTV.setText(merchantName);
		orderInfoTV.setText(orderInfo);
		orderNumberTV.setText(merchantSeq);
		orderTypeTV.setText(payTypeText);
		// The date shown is the device's current date when the page opens, not a date taken from
		// the order JSON.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String dateNowStr = sdf.format(new java.util.Date());
		orderDateTV.setText(dateNowStr);
	}

	private void initData() {
		Intent intent = getIntent();
		orderType = intent.getStringExtra(EXTRA_DATA_ORDER_TYPE);
		String orderData = intent.getStringExtra(EXTRA_DATA_ORDER_INFO);
		try {
			JSONObject jsonObject = new JSONObject(orderData);
			if(jsonObject.has("amount")){
				// amount arrives as a string in the smallest unit and is divided by 100, e.g.
				// "1250" gives 12.5 and the label "¥12.5"; a missing key leaves orderMoney null.
				double amount = Double.parseDouble(jsonObject.getString("amount"))/(double)100;
				orderMoney = "¥"+String.valueOf(amount);
			}
			
			if(jsonObject.has("merchantSeq")){
				merchantSeq = jsonObject.getString("merchantSeq");
			}
			
			// These keys are read with getString, which throws JSONException when a key is
			// missing; the throw skips the remaining assignments, leaving those fields null, and
			// is only logged.
			orderInfo = jsonObject.getString("orderInfo");
			merchantName = jsonObject.getString("merchantName");
			
			// pendingUrl turns qrcode_url into the address ImageLoader later loads; its
			// Car273Exception is also just logged.
			qecodeUrl = ApiRequest.pendingUrl(this, jsonObject.getString("qrcode_url"));
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Car273Exception e) {
			e.printStackTrace();
		}
		
		task = new QueryQrcodePayStatusTask(this,merchantSeq,new QueryQrcodePayStatusTask.OnResultCallBack() {
			
			@Override
			public void onCallBack(boolean result) {
				if(result){
					orderTipsTV.setVisibility(View.GONE);
					orderSuccessLayout.setVisibility(View.VISIBLE);
					
					sendBroadcast(new Intent("update.order"));
					
					// The success view stays on screen for five seconds before the page closes.
					orderSuccessLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 5000);
				}
				
				
			}
		});
		
		// When hasHoneycomb() is true, executeOnExecutor with the thread pool lets this task run
		// alongside other AsyncTasks instead of waiting in the default serial queue.
		if (Car273Util.hasHoneycomb()) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute(new Void[] {});
        }
	}
	
	@Override
	protected void onDestroy() {
		// isCancel and setInterrupt are the task's own members; cancel(true) additionally
		// interrupts the worker thread if it is running.
		if(!task.isCancel()){
			task.setInterrupt(true);
			task.cancel(true);
		}
			
		super.onDestroy();
	}
}
