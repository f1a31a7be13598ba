/*
 * Collects a name, an ID card number and an amount for a new joining order and passes them to
 * JoiningOrderBuildResultActivity. Every change to any field runs the same MyTextWatcher logic.
 * That logic rereads all three fields, trims or clears bad amounts, and enables the confirm button
 * only when all checks pass. The ID card field also checks itself when focus leaves and shows an
 * alert if it fails. When the result screen returns ORDER_BUILD_BACK, the ID card and amount are
 * cleared for a new entry, but the name is kept.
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

import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.Car273Util;
import com.zendalin.util.CheckUtil;
import com.zendalin.util.NetUtil;
import com.zendalin.widget.TitleBarLayout;

public class JoiningOrderBuildActivity extends CoreActivity {

	/**
	 * Extra keys shared with JoiningOrderBuildResultActivity, which reads the name, money and ID
	 * card values back with these same constants.
	 */
	public static final String EXTRA_NAME = "name";
	public static final String EXTRA_MONEY = "moneynum";
	public static final String EXTRA_ID_CARD = "idcardnum";
	public static final String EXTRA_PHONE = "phonenum";
	private TitleBarLayout mTitle = null;
	private EditText et_name, et_id_card, et_money;
	private Button btn_sure;
	/**
	 * Flags read by MyTextWatcher.afterTextChanged; if any one is true, btn_sure stays disabled.
	 * The focus listener also writes boo_idcard, but the watcher recomputes it on the next text
	 * change.
	 */
	private boolean boo_idcard = false, boo_name_null = false, boo_money_null = false;
	private TextView alterLicence, alterLicence_money;
	private ProgressDialog mProgressDialog = null;
	private String phoneNum = null;
	/**
	 * Largest accepted amount. Its decimal string has 8 characters, which also serves as the
	 * maximum input length for the money field.
	 */
	private static final int upper_limit = 10000000;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android throws if a window feature is requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_join_order_bulid);

		initView();
		initListener();
	}

	/**
	 * 初始话控件
	 */
	private void initView() {
		mTitle = (TitleBarLayout) findViewById(R.id.title_layout);
		// The string resource takes a format argument, and four spaces are put into it.
		mTitle.setTitle(getString(R.string.orderbuild, "    "));
		findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);
		et_name = (EditText) findViewById(R.id.orderbuild_et_carnum);
		et_id_card = (EditText) findViewById(R.id.orderbuild_et_id_car_num);
		et_money = (EditText) findViewById(R.id.orderbuild_et_moneynum);
		btn_sure = (Button) findViewById(R.id.orderbuild_bt_sure);
		alterLicence = (TextView) findViewById(R.id.orderbuild_alert_licence);
		alterLicence_money = (TextView) findViewById(R.id.orderbuild_alert_licence_money);
		// Starts disabled and only MyTextWatcher enables it, so nothing can be submitted until the
		// fields have been edited into a valid state.
		btn_sure.setEnabled(false);
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.orderbuild_getordernum));
		// 修改控件中字段内容
		((TextView) findViewById(R.id.tv_orderbuild_prompt)).setText(R.string.joining_orderbuild_prompt);
		((TextView) findViewById(R.id.car_num_text)).setText(R.string.joining_orderbuild_username);
		findViewById(R.id.areaLayout1).setVisibility(View.VISIBLE);
	}

	/**
	 * 事件监听
	 */
	private void initListener() {
		mTitle.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no connection, only a toast is shown and nothing is passed on.
				if (!NetUtil.CheckNetworkConnection(context)) {
					Car273Util.showToast(context, R.string.networkerror);
				} else {
					// 待传递的手机号
					UserInfoModel userInfo = GlobalData.getUserInfo(context);
					// The phone number comes from the stored user info, not from any field on this
					// screen.
					phoneNum = userInfo.hzfMobile;
					Intent intent = new Intent();
					intent.setClass(context, JoiningOrderBuildResultActivity.class);
					intent.putExtra(EXTRA_NAME, et_name.getText().toString().trim());
					intent.putExtra(EXTRA_ID_CARD, et_id_card.getText().toString().trim());
					intent.putExtra(EXTRA_MONEY, et_money.getText().toString().trim());
					intent.putExtra(EXTRA_PHONE, phoneNum);
					// onActivityResult handles the result code that comes back; it does not check
					// the request code 100.
					startActivityForResult(intent, 100);
				}
			}
		});
		// Each field gets its own watcher instance, but each one rereads all three fields, so
		// editing any field revalidates the whole form.
		et_name.addTextChangedListener(new MyTextWatcher());
		et_id_card.addTextChangedListener(new MyTextWatcher());
		// 身份证输入监听
		et_id_card.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String str = et_id_card.getText().toString().trim();
					// trim never returns null, so only the empty check and CheckUtil decide here;
					// empty text counts as no error and hides the alert.
					if (str != null && !str.equals("") && !CheckUtil.isIDCardNum(str)) {
						boo_idcard = true;
						alterLicence.setVisibility(View.VISIBLE);
						alterLicence.setText(R.string.publishsell_layout_id_card_num);
					} else if (str == null || str.equals("") || CheckUtil.isIDCardNum(str)) {
						boo_idcard = false;
						alterLicence.setVisibility(View.GONE);
					}
				} else {
					String str = et_id_card.getText().toString().trim();
					// On gaining focus, the current ID card text is written into the shared edit
					// cache of PublishSellCarActivity. The flag is then recalculated without
					// touching the alert.
					PublishSellCarActivity.getEditCacahe().car_number = str;
					if (str != null && !str.equals("") && !CheckUtil.isIDCardNum(str)) {
						boo_idcard = true;
					} else if (str == null || str.equals("") || CheckUtil.isIDCardNum(str)) {
						boo_idcard = false;
					}
				}
			}
		});
		// 金额输入监听
		et_money.addTextChangedListener(new MyTextWatcher());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (resultCode == JoiningOrderBuildResultActivity.ORDER_BUILD_BACK) {
			// setText fires the watchers, so the button is disabled again until a new ID card and
			// amount are entered.
			et_id_card.setText("");
			et_money.setText("");
			et_id_card.requestFocus();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private class MyTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String et_name_value = et_name.getText().toString().trim();
			String et_id_card_value = et_id_card.getText().toString().trim();
			String et_money_value = et_money.getText().toString().trim();

			// 金额不为空
			if (!TextUtils.isEmpty(et_money.getText().toString().trim())) {
				// 首位不能为0
				if (et_money_value.charAt(0) == '0') {
					// A leading zero clears the whole amount. The setText call re-enters
					// afterTextChanged with empty money, which disables the button; the return
					// then ends this outer pass before any flags are touched.
					et_money.setText("");
					alterLicence_money.setVisibility(View.VISIBLE);
					alterLicence_money.setText(R.string.money_first_no_zero);
					return;
				} else if (et_money_value.length() > String.valueOf(upper_limit).length() || Integer.parseInt(et_money_value) > upper_limit) {
					// 最大长度为8
					et_money.setText(et_money_value.subSequence(0, et_money_value.length() - 1));
					et_money.setSelection(et_money.getText().toString().length());
				} else {
					// Only a valid amount hides the alert shown for a leading zero.
					alterLicence_money.setVisibility(View.GONE);
				}
			}

			if (TextUtils.isEmpty(et_id_card_value) || et_id_card_value.length() != 18) {
				boo_idcard = true;
			} else {
				boo_idcard = false;
			}
			boo_name_null = TextUtils.isEmpty(et_name_value);
			boo_money_null = TextUtils.isEmpty(et_money_value);
			// 身份证输入监听
			if (et_id_card_value != null && !et_id_card_value.equals("") && !CheckUtil.isIDCardNum(et_id_card_value)) {
				boo_idcard = true;
			} else if (et_id_card_value == null || et_id_card_value.equals("") || CheckUtil.isIDCardNum(et_id_card_value)) {
				// An empty ID card hides the alert but still keeps the button disabled.
				boo_idcard = TextUtils.isEmpty(et_id_card_value);
				alterLicence.setVisibility(View.GONE);
			}
			// Enabled only when a name, an ID card and an amount are present and boo_idcard is
			// false.
			if (boo_idcard || boo_money_null || boo_name_null) {
				btn_sure.setEnabled(false);
			} else {
				btn_sure.setEnabled(true);
			}
		}
	}
}
