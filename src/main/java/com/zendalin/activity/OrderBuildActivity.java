/*
 * Collects a plate number, a trade amount and an optional brand pick, checks them as they change,
 * and hands them to OrderBuildResultActivity inside an OrderBuild parcel. One MyTextWatcher class,
 * attached to both input fields, recomputes three flags on every edit and enables the confirm
 * button only when the plate is 7 characters and passes CheckUtil.isPlate and the amount is
 * non-empty. A brand chosen in CarBrandActivity (request 8193) is written into the shared
 * orderBuild, and confirm adds plate and fee to it before starting the result screen. When that
 * screen returns ORDER_BUILD_BACK, both inputs are cleared.
 */
package com.zendalin.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.zendalin.model.OrderBuild;
import com.zendalin.sync.CarBrandActivity;
import com.zendalin.util.Car273Util;
import com.zendalin.util.CheckUtil;
import com.zendalin.util.NetUtil;
import com.zendalin.widget.TitleBarLayout;

/**
 * 
 * 建立订单界面
 */
public class OrderBuildActivity extends CoreActivity {
	private TitleBarLayout mTitle = null;
	private ProgressDialog mProgressDialog = null;
	
	private EditText et_car = null;
	private EditText et_money = null;
	private Button btn_sure = null;
	private TextView tv_car_brand;
	private TextView alterLicence = null;// 提示信息
	private TextView alterLicence_money = null;// 提示信息
	/**
	 * 10,000,000, whose decimal form has 8 digits; the watcher uses both the value and that digit
	 * count as bounds.
	 */
	private static final int upper_limit = 10000000;// 最大交易金额


	/**
	 * Any of the three flags being true keeps btn_sure disabled: boo_car_null for an empty or
	 * non-7-character plate, boo_car for a non-empty plate failing CheckUtil.isPlate,
	 * boo_money_null for an empty amount.
	 */
	private boolean boo_car_null = false;
	private boolean boo_car = false;
	private boolean boo_money_null = false;
	private String carBrandName = null;
	/**
	 * One instance for the activity's life: brand fields are set on return from the brand picker,
	 * plate and fee on confirm, so a brand picked earlier stays in it after the inputs are
	 * cleared.
	 */
	private OrderBuild orderBuild=new OrderBuild();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_bulid);

		initView();
		initListener();
	}

	private void initView() {
		mTitle = (TitleBarLayout) findViewById(R.id.title_layout);
		mTitle.setTitle(getString(R.string.orderbuild, "    "));
		findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);

		et_car = (EditText) findViewById(R.id.orderbuild_et_carnum);
		tv_car_brand = (TextView) findViewById(R.id.orderbuild_tv_id_car_brand);
		et_money = (EditText) findViewById(R.id.orderbuild_et_moneynum);
		btn_sure = (Button) findViewById(R.id.orderbuild_bt_sure);
		alterLicence = (TextView) findViewById(R.id.orderbuild_alert_licence);
		alterLicence_money = (TextView) findViewById(R.id.orderbuild_alert_licence_money);
		// Starts disabled; only MyTextWatcher turns it on.
		btn_sure.setEnabled(false);

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.orderbuild_getordernum));
	}

	private void initListener() {
		this.mTitle.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				OrderBuildActivity.this.finish();
			}
		});

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求网络
				if (!NetUtil.CheckNetworkConnection(context)) {
					Car273Util.showToast(context, R.string.networkerror);
				} else {
					// When the button is enabled, the watcher has already seen a non-empty amount
					// that does not start with '0' and is not above upper_limit.
					String feeStr = et_money.getText().toString().trim();
					orderBuild.setCarNumber(et_car.getText().toString().trim());
					orderBuild.setFee(Long.parseLong(feeStr));

					Intent intent = new Intent(context,
							OrderBuildResultActivity.class);
					intent.putExtra(
							OrderBuildResultActivity.EXTRA_DATA_ORDER_BUILD,
							orderBuild);
					// onActivityResult does not check this request code, only the result code
					// ORDER_BUILD_BACK.
					startActivityForResult(intent, 100);

					StatService.onEvent(context, "NewOrder", "pass", 1);
				}
			}
		});
		et_car.addTextChangedListener(new MyTextWatcher());
		// On both gaining and losing focus the trimmed plate is written to the
		// PublishSellCarActivity edit cache, but the format hint is shown only on losing focus;
		// the watcher only ever hides it.
		et_car.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					String str = et_car.getText().toString().trim();
					PublishSellCarActivity.getEditCacahe().car_number = str;
					if (str != null && !str.equals("")
							&& !CheckUtil.isPlate(str)) {
						boo_car = true;// 记录格式错误
					} else if (str == null || str.equals("")
							|| CheckUtil.isPlate(str)) {
						boo_car = false;
					}
				} else {
					String str = et_car.getText().toString().trim();
					PublishSellCarActivity.getEditCacahe().car_number = str;
					if (str != null && !str.equals("")
							&& !CheckUtil.isPlate(str)) {
						boo_car = true;// 记录格式错误
						alterLicence.setVisibility(View.VISIBLE);
						alterLicence
								.setText(R.string.publishsell_layout_plice);
					} else if (str == null || str.equals("")
							|| CheckUtil.isPlate(str)) {
						boo_car = false;
						alterLicence.setVisibility(View.GONE);// 提示信息隐藏
					}
				}
			}
		});
		et_money.addTextChangedListener(new MyTextWatcher());
		tv_car_brand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(OrderBuildActivity.this,
						CarBrandActivity.class);
				// Options for the brand picker; the result comes back under request code 8193.
				intent.putExtra("extra_is_local_data", true);
				intent.putExtra("extra_is_show", false);
				intent.putExtra("extra_has_all", false);
				intent.putExtra("is_comefrom_serch", false);
				startActivityForResult(intent, 8193);
			}
		});
	}

	@Override
	protected  void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Matched on result code alone; clearing the fields fires the watcher, which disables the
		// button again.
		if (resultCode == OrderBuildResultActivity.ORDER_BUILD_BACK){
			// 清空输入框
			et_car.setText("");
			et_money.setText("");
			et_car.requestFocus();
		} else if (resultCode == RESULT_OK && requestCode == 8193) {
			// Missing ids default to 0. Names are joined with no separator, e.g. "A" + "B" + "C"
			// gives "ABC", and a null name becomes the text "null".
			int brandId = data.getIntExtra("extra_return_brand_id", 0);
			int seriesId = data.getIntExtra("extra_return_series_id", 0);
			int modelId = data.getIntExtra("extra_return_model_id", 0);
			String BrandName = data.getStringExtra("extra_return_brand_name");
			String seriesName = data.getStringExtra("extra_return_series_name");
			String modelName = data.getStringExtra("extra_return_model_name");
			carBrandName = BrandName + seriesName + modelName;
			tv_car_brand.setText(carBrandName);
			orderBuild.setBrandName(BrandName);
			orderBuild.setSeriesName(seriesName);
			orderBuild.setModelName(modelName);
			orderBuild.setBrandId(brandId);
			orderBuild.setSeriesId(seriesId);
			orderBuild.setModelId(modelId);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	/**
	 * Each of the two instances re-reads both fields, whichever one changed, so the button state
	 * always reflects both inputs.
	 */
	private class MyTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String et_car_value = et_car.getText().toString().trim();
			String et_money_value = et_money.getText().toString().trim();

			if (!TextUtils.isEmpty(et_money.getText().toString().trim())) {
				// A leading zero clears the field; that setText re-enters this watcher with an
				// empty amount, which disables the button, and the return skips the rest of this
				// pass.
				if (et_money_value.charAt(0) == '0') {
					et_money.setText("");
					alterLicence_money.setVisibility(View.VISIBLE);
					alterLicence_money
							.setText(R.string.money_first_no_zero);
					return;
				}
				// The length test runs first so parseInt never sees more than 8 digits. Example:
				// "100000001" (9 digits) loses its last character to become "10000000"; "10000001"
				// parses above the limit and becomes "1000000". The cursor is then moved to the
				// end.
				if (et_money_value.length() > String.valueOf(upper_limit).length()
						|| Integer.parseInt(et_money_value) > upper_limit) {
					et_money.setText(et_money_value.subSequence(0,
							et_money_value.length() - 1));
					et_money.setSelection(et_money.getText()
							.toString().length());
				} else {
					alterLicence_money.setVisibility(View.GONE);
				}
			}

			// The plate must be exactly 7 characters after trimming, on top of the isPlate check
			// below.
			boo_car_null = TextUtils.isEmpty(et_car_value) || et_car_value
					.length() != 7;
			boo_money_null = TextUtils.isEmpty(et_money_value);
			// The second branch is the exact complement of the first, so boo_car is always
			// reassigned.
			if (et_car_value != null && !et_car_value.equals("")
					&& !CheckUtil.isPlate(et_car_value)) {
				boo_car = true;// 记录格式错误
			} else if (et_car_value == null || et_car_value.equals("")
					|| CheckUtil.isPlate(et_car_value)) {
				boo_car = false;
				alterLicence.setVisibility(View.GONE);// 提示信息隐藏
			}
			if (boo_car || boo_money_null || boo_car_null) {
				btn_sure.setEnabled(false);
			} else {
				btn_sure.setEnabled(true);
			}

		}
	}

}
