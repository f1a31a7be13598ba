/*
 * Collects a buy-car request through BuyCarViewDeal, validates it, and uploads it on a background
 * thread. A cached model with a non-empty id is sent as an update, and any other cached model is
 * sent as a new request. The static editCacahe model is shared by the view helper,
 * onActivityResult and the upload thread. The thread passes the result model back to the UI thread
 * as a Message. PublishHandler turns the result's errorCode into a notification and a toast.
 * Brand, series and model picks that come back from another screen are written into editCacahe
 * before the form is refreshed.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.deal.BuyCarViewDeal;
import com.zendalin.globleData.GlobalData;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.http.PublishBuyCarHttp;
import com.zendalin.model.BuyCarModel;
import com.zendalin.util.Car273Util;
import com.zendalin.util.NotificationUtil;

@SuppressLint("HandlerLeak")
public class PublishBuyCarActivity extends CoreActivity {
	public static final String HAVE_DATA = "intent_flag";
	public static final String INTENT_DATA = "edit_buy_data";
	public BuyCarViewDeal viewDeal;
	public Button send;
	public ImageButton goBack;
	public PublishHandler handler;
	/**
	 * Static model that the upload thread reads and writes after finish() has been called, so it
	 * has to outlive this activity instance.
	 */
	public static BuyCarModel editCacahe;
	public TextView title;
	/**
	 * Read only in initView, which onCreate calls after viewDeal.getInent(), so it must be set by
	 * then for the edit title and button text to appear.
	 */
	public boolean isFromNet = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.publish_buy_car);
		viewDeal = new BuyCarViewDeal(this);
		viewDeal.initView();
		viewDeal.getInent();
		handler = new PublishHandler();
		// Runs after the view helper has read the intent, so the isFromNet choice between the edit
		// and publish titles sees that state.
		initView();
	}

	public void initView() {
		title = (TextView) findViewById(R.id.title_bar_user);
		send = (Button) findViewById(R.id.publish_buy_car_send);
		goBack = (ImageButton) findViewById(R.id.publish_sell_return);
		if (isFromNet) {
			send.setText(R.string.publishbuy_modifytitle);
			title.setText("修改求购");
		} else {
			title.setText("发布求购");
		}
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSend();
			}
		});
	}

	public void actionSend() {
		viewDeal.getEditValues();
		// Form values are copied into the model before validation, so a failed check leaves the
		// user on the form with their input.
		if (viewDeal.getIValidatable()) {
			// Connectivity is checked before finish(), so an offline user stays on the screen
			// instead of losing the form.
			if (!GlobalData.isNetConnect) {
				Car273Util.showToast(this, context.getString(R.string.net_noconnect), false);
				return;
			}
			// The screen closes at once, and the later outcome is shown only through the
			// notification and toast from PublishHandler.
			finish();
			NotificationUtil.cancelPublishNotification(this);
			Car273Util.showToast(this, getString(R.string.publishbuy_publishsource), false);
			new Thread() {
				@Override
				public void run() {
					PublishBuyCarHttp buyCar = new PublishBuyCarHttp(PublishBuyCarActivity.this);
					editCacahe.saleId = GlobalData.getUserInfo(PublishBuyCarActivity.this).userID;
					editCacahe.salePassword = GlobalData.getUserInfo(PublishBuyCarActivity.this).password;
					// A non-empty id marks an edit; the flag makes a successful result broadcast a
					// refresh to MyBuyCarActivity.
					if (editCacahe.id != null && !editCacahe.id.equals("")) {
						MyBuyCarActivity.needUpdate = true;
					}
					BuyCarModel result;
					// Connectivity is checked again inside the thread; a fake result with
					// errorCode 3 goes down the same path as a network error.
					if (!GlobalData.isNetConnect) {
						result = new BuyCarModel();
						result.errorCode = 3;
					} else if (editCacahe.id != null && !editCacahe.id.equals("")) {
						result = (BuyCarModel) buyCar.updateOldRequest(editCacahe, PublishBuyCarActivity.this);
					} else {
						result = (BuyCarModel) buyCar.addNewRequest(editCacahe, PublishBuyCarActivity.this);
					}
					// The result may be null, and PublishHandler reports that as a plain failure.
					Message msg = new Message();
					msg.obj = result;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			// brand/series/model selection result
			if (requestCode == 8193) {
				if (editCacahe == null) {
					return;
				}
				editCacahe.car_type = GlobalFlag.CAR_ITEM;
				// A missing extra reads as 0 and is stored as an empty string, so brand id 35
				// becomes "35" and an absent brand becomes "".
				int brandId = data.getIntExtra("extra_return_brand_id", 0);
				editCacahe.brand_id = brandId == 0 ? "" : brandId + "";
				int seriesId = data.getIntExtra("extra_return_series_id", 0);
				editCacahe.series_id = seriesId == 0 ? "" : seriesId + "";
				int modelId = data.getIntExtra("extra_return_model_id", 0);
				editCacahe.model_id = modelId == 0 ? "" : modelId + "";
				editCacahe.brandName = data.getStringExtra("extra_return_brand_name");
				editCacahe.seriesName = data.getStringExtra("extra_return_series_name");
				editCacahe.vehileName = data.getStringExtra("extra_return_model_name");
			}
			// Any OK result that carries data refreshes the form, not only the 8193 request.
			viewDeal.setRefreshData();
		}
	}

	/**
	 * Runs on the UI thread and first clears the in-progress publish notification, then reports
	 * the upload's errorCode.
	 */
	private class PublishHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			BuyCarModel result = (BuyCarModel) msg.obj;
			NotificationUtil.cancelPublishNotification(PublishBuyCarActivity.this);
			if (result == null) {
				NotificationUtil.publishCarFinish(PublishBuyCarActivity.this, context.getString(R.string.publishbuy_fail), false);
				Car273Util.showToast(PublishBuyCarActivity.this, context.getString(R.string.publishbuy_fail), false);
			} else {
				switch (result.errorCode) {
				case 0:// 发布成功
					NotificationUtil.publishCarFinish(PublishBuyCarActivity.this, context.getString(R.string.publishbuy_succ_return), true);
					Car273Util.showToast(PublishBuyCarActivity.this, context.getString(R.string.publishbuy_succ_return), false);
					// Set by the upload thread only for edits, so only a successful update sends
					// the list-refresh broadcast.
					if (MyBuyCarActivity.needUpdate) {
						final Intent mIntent = new Intent(MyBuyCarActivity.ACTION_NAME);
						sendBroadcast(mIntent);
					}
					StatService.onEvent(context, "SendBuyCarSucceed", "pass", 1);
					break;
				case 1:// 服务器错误
					NotificationUtil.publishCarFinish(PublishBuyCarActivity.this, context.getString(R.string.publishbuy_fail_service), false);
					Car273Util.showToast(PublishBuyCarActivity.this, context.getString(R.string.publishbuy_fail), false);
					break;
				case 3: // 网络出错
					NotificationUtil.publishCarFinish(PublishBuyCarActivity.this, context.getString(R.string.publishbuy_netfail), false);
					Car273Util.showToast(PublishBuyCarActivity.this, context.getString(R.string.publishbuy_fail), false);
					break;
				// Unknown codes show the server's own errorMessge in the notification, while the
				// toast stays the generic failure text.
				default:// 服务器返回的错误信息
					NotificationUtil.publishCarFinish(PublishBuyCarActivity.this, result.errorMessge, false);
					Car273Util.showToast(PublishBuyCarActivity.this, context.getString(R.string.publishbuy_fail), false);
				}
			}
			super.handleMessage(msg);
		}
	}
}
