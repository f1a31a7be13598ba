/*
 * Shows the details of a buy-car request in read-only text fields, with SMS and call buttons for
 * the listed phone number. dealIntent picks the data source from the FromWhere extra: absent or
 * Search reads a BuyCarModel straight from the DataShow extra, and Business reads a Business from
 * it and loads the model with GetBusinessBuyAsyncTask behind a progress dialog. Any other value
 * loads nothing. initViews must run before dealIntent, because fillData writes into the views it
 * binds. A successful business load also broadcasts that the item was read.
 */
package com.zendalin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.model.Business;
import com.zendalin.model.BuyCarModel;
import com.zendalin.model.CarAgeModel;
import com.zendalin.thread.GetBusinessBuyAsyncTask;
import com.zendalin.util.BuyCarDetailUtil;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.listener.CallPhoneListener;
import com.zendalin.widget.listener.SendSMSListener;

import java.util.concurrent.Executors;

/**
 * 搜索界面买车的详情信息
 */
public class ShowSearchBuyCarDetailActivity extends CoreActivity {

	/**
	 * Intent extra key whose value selects the branch in dealIntent.
	 */
	public static final String FromWhere = "From_Where";
	
	public static final String FromSearch = "Search";
	public static final String FromBusiness = "Business";
	public static final String FromMyCar = "MySellCar";

	/**
	 * Extra key holding a BuyCarModel in the Search case and a Business in the Business case.
	 */
	public static final String DataShow = "DataDetail";

	// 显示数据
	BuyCarModel showData;
	// 发短信
	public ImageButton sendSMSBt;
	// 打电话
	public ImageButton userPhone;

	public TextView carType;// 品牌名称, 车名

	public TextView price;// 报价

	public TextView runKm;// 行驶公里

	public TextView yearAge;
	public TextView power;

	public TextView note;// 其他说明

	public TextView showStartCard;
	public TextView showEndCard;
	public TextView showState;
	public TextView showPublishTime;

	public TextView tradeCity;

	public LinearLayout BuyerCityLayout;
	public TextView buyerCity;

	public TextView showphone;
	public TextView deptOrName;
	public TextView username;
	public TextView dept_user_Name;

	private ProgressDialog proDialog = null;
	private GetBusinessBuyAsyncTask businessBuyAsyncTask = null;
	private Business business = null;

	private TextView titleTv = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_search_buy_car_detail);
		initViews();
		dealIntent();
	}

	/**
	 * Needs showData to be non-null and the views already bound by initViews.
	 */
	private void fillData() {
		// Replaces the title set in initViews with the formatted car number.
		titleTv.setText(getString(R.string.car_number, showData.id));

		BuyCarDetailUtil.dealCity(context, showData);

		// 显示顾问或者用户
		deptOrName.setText(R.string.showbuy_tran_consultant);
		username.setText(showData.follow_user_name + " - " + showData.dept_name);

		showphone.setText(showData.telephone);
		sendSMSBt.setOnClickListener(new SendSMSListener(context, showData.telephone));
		userPhone.setOnClickListener(new CallPhoneListener(showData.telephone, context));

		carType.setText(showData.brind_name);

		// The buyer-city row is always hidden here, so buyerCity is never shown.
		BuyerCityLayout.setVisibility(View.GONE);
		// 处理详情的显示
		BuyCarDetailUtil.dealDetail(showData);

		// 显示价格
		if (showData.min_price.replace(",", "").equals("0")
				&& showData.max_price.replace(",", "").equals("0")) {
			price.setText("");// 协商
		} else {
			price.setText(showData.min_price.replace(",", "") + " - "
					+ showData.max_price.replace(",", "")
					+ context.getString(R.string.showsell_unit_wanyuan));
		}

		// 车龄
		yearAge.setText(CarAgeModel.getName(showData.card_age));
		power.setText(showData.powerName);
		note.setText(showData.note);
		runKm.setText(showData.runKmName);

		// 初次上牌地
		if (showData.tradeProvinceName != null) {

			// Built from province name, province and, if present, district, separated by two
			// spaces; with no province name the field keeps its layout text.
			String tradeAddress = showData.tradeProvinceName + "  "
					+ showData.province + "  ";

			if (showData.tradeDistrictName != null) {

				tradeAddress += showData.tradeDistrictName;
			}

			tradeCity.setText(tradeAddress);
		}

		// 默认显示可不填
		if (showData.start_card_time != null) {
			showStartCard.setText(showData.start_card_time);
		} else {
			showStartCard.setText("");
		}
		if (showData.end_card_time != null) {
			showEndCard.setText(showData.end_card_time);
		} else {
			showEndCard.setText("");
		}

		// When the insert time is null or empty the field keeps its layout text.
		if (!TextUtils.isEmpty(showData.insert_time)) {
			showPublishTime.setText(showData.insert_time);
		}
		showState.setText(showData.status_show);
	}

	/**
	 * Reads FromWhere and either fills the page at once or starts the async load.
	 */
	private void dealIntent() {
		Intent intent = getIntent();
		String from = intent.getStringExtra(FromWhere);
		// A null or empty FromWhere falls to the else branch, the same as Search.
		if (!TextUtils.isEmpty(from) && !from.equals(FromSearch)) {
			if (from.equals(FromBusiness)) {
				business = (Business) intent.getSerializableExtra(DataShow);
				proDialog = new ProgressDialog(context);
				proDialog.setTitle("获取详情");
				proDialog.setMessage("获取审核信息详情中");
				proDialog.show();
				businessBuyAsyncTask = new GetBusinessBuyAsyncTask(context,
						business, new GetBusinessBuyAsyncTask.IGetbuyCarListener() {
							@Override
							public void onGetBuyCar(boolean isSuccess,
									String errorMsg, BuyCarModel buyCar) {
								if (isSuccess) {
									// The broadcast carries the business id so receivers can mark
									// it read.
									if (business != null) {
										// 发送已读广播
										Intent intent = new Intent(
												"action_business_read");
										intent.putExtra(
												"business_id",
												business.getId());
										sendBroadcast(intent);
									}
									showData = buyCar;
									fillData();
								} else {
									Car273Util.showToast(context, errorMsg);
									// On failure the toast shows the task's message and the screen
									// closes.
									finish();
								}
								// Runs after both outcomes, so the dialog never stays on screen.
								if (proDialog != null) {

									proDialog.dismiss();
								}

							}

						});

				// From Honeycomb on, AsyncTask.execute runs tasks one at a time; a fresh cached
				// pool lets this load run without waiting behind other tasks.
				if (Car273Util.hasHoneycomb()) {
					businessBuyAsyncTask.executeOnExecutor(
							Executors.newCachedThreadPool(), new Void[0]);
				} else {
					businessBuyAsyncTask.execute(new Void[0]);
				}

			}
		} else {
			// Search or no source: the model comes fully formed in the extra.
			showData = (BuyCarModel) intent.getSerializableExtra(DataShow);
			fillData();
		}
	}

	/**
	 * Binds every view fillData uses and the back button; it has to run before dealIntent.
	 */
	private void initViews() {
		titleTv = (TextView) findViewById(R.id.title_bar_user);
		titleTv.setText(R.string.showbuy_title_detail);

		sendSMSBt = (ImageButton) findViewById(R.id.img_btn_sms);
		userPhone = (ImageButton) findViewById(R.id.img_btn_phone);

		deptOrName = (TextView) findViewById(R.id.show_buy_car_dept_or_use);
		username = (TextView) findViewById(R.id.show_buy_car_dept_name);

		carType = (TextView) findViewById(R.id.show_buy_car_type);

		price = (TextView) findViewById(R.id.show_buy_car_price);

		yearAge = (TextView) findViewById(R.id.show_buy_car_year_age);
		runKm = (TextView) findViewById(R.id.show_buy_car_run_km);
		power = (TextView) findViewById(R.id.show_buy_car_power);
		note = (TextView) findViewById(R.id.show_buy_car_note);
		showphone = (TextView) findViewById(R.id.show_buy_car_contact_number);

		// 二手车只有初次上商地，
		tradeCity = (TextView) findViewById(R.id.show_buy_car_trade_city);
		BuyerCityLayout = (LinearLayout) findViewById(R.id.show_buy_car_car_city_layout);
		buyerCity = (TextView) findViewById(R.id.show_buy_car_buy_city);

		showStartCard = (TextView) findViewById(R.id.show_buy_text_cardstart);
		showEndCard = (TextView) findViewById(R.id.show_buy_car_text_cardend);

		showState = (TextView) findViewById(R.id.show_buy_state);
		showPublishTime = (TextView) findViewById(R.id.show_buy_time);

		ImageButton goBack = (ImageButton) findViewById(R.id.title_bar_logo);
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
