/*
 * Requests an order number for the name, ID card number and amount passed in the intent as soon as
 * it is created. It then shows either a success view with a pay button or a failure view with
 * retry and back buttons. sendRequest runs GetJoinOrderNumTask behind a progress dialog that can't
 * be cancelled, and the task's callback drives updataUi. A success also broadcasts "update.order",
 * which JoiningOrderSearchResultActivity listens for to reload its list. Leaving through the title
 * or back button sets ORDER_BUILD_BACK, so the calling form clears its ID card and amount.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalin.globleData.GlobalData;
import com.zendalin.huishoukuan.task.GetJoinOrderNumTask;
import com.zendalin.huishoukuan.util.PluginManager;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.JoinOrder;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.TitleBarLayout;

public class JoiningOrderBuildResultActivity extends CoreActivity {

	/**
	 * Result code that JoiningOrderBuildActivity.onActivityResult checks for.
	 */
	public static final int ORDER_BUILD_BACK = 102;
	private TitleBarLayout mTitle = null;
	private ImageView title_iv_isok = null;
	private TextView title_tv_isok = null, tv_carnum, tv_moneynum, tv_ordernum, tv_carnum_f, tv_moneynum_f;
	private LinearLayout success_layout = null, failured_layout = null;
	private Button btn_sure, btn_repay = null, btn_back = null;
	/**
	 * orderNum stays empty until a request succeeds; the pay button then uses it.
	 */
	private String orderNum = "", str_name, str_moneynum, str_idcardnum;
	private ProgressDialog mProgressDialog = null;
	private Dialog mPluginDialog = null;
	private GetJoinOrderNumTask mJoinOrderInfoTask = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_join_order_bulid_result);
		// getIntentData and initView must come before sendRequest, which uses the extras and shows
		// the progress dialog created in initView.
		getIntentData();
		initView();
		initListener();
		sendRequest();
	}

	private void initView() {
		mTitle = (TitleBarLayout) findViewById(R.id.title_layout);
		mTitle.setTitle(getString(R.string.orderbuild, "    "));
		findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);
		tv_carnum = (TextView) findViewById(R.id.orderresult_tv_carnum);
		tv_moneynum = (TextView) findViewById(R.id.orderresult_tv_money);
		tv_ordernum = (TextView) findViewById(R.id.orderresult_tv_ordernum);
		tv_carnum_f = (TextView) findViewById(R.id.orderresult_tv_carnum_error);
		tv_moneynum_f = (TextView) findViewById(R.id.orderresult_tv_money_error);
		btn_sure = (Button) findViewById(R.id.orderresult_btn_sure);
		title_iv_isok = (ImageView) findViewById(R.id.orderresult_iv_result);
		title_tv_isok = (TextView) findViewById(R.id.orderresult_tv_result);
		success_layout = (LinearLayout) findViewById(R.id.orderresult_ok);
		failured_layout = (LinearLayout) findViewById(R.id.orderresult_error);
		btn_repay = (Button) findViewById(R.id.orderresult_btn_repay);
		btn_back = (Button) findViewById(R.id.orderresult_btn_back);
		// 修改控件中字段内容
		((TextView) findViewById(R.id.tv_orderresult_carnum)).setText(R.string.joining_orderresult_username);
		((TextView) findViewById(R.id.tv_orderresult_carnum_error)).setText(R.string.joining_orderresult_username);

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.check_order_info_ing));
	}

	private void getIntentData() {
		str_name = getIntent().getStringExtra(JoiningOrderBuildActivity.EXTRA_NAME);
		str_moneynum = getIntent().getStringExtra(JoiningOrderBuildActivity.EXTRA_MONEY);
		str_idcardnum = getIntent().getStringExtra(JoiningOrderBuildActivity.EXTRA_ID_CARD);
	}

	/**
	 * 请求生成关联订单号
	 */
	@SuppressLint("NewApi")
	private void sendRequest() {
		mProgressDialog.show();
		// A task still running from an earlier attempt is cancelled before a new one replaces it
		// in the field.
		if (mJoinOrderInfoTask != null && mJoinOrderInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			mJoinOrderInfoTask.cancel(true);
		}
		mJoinOrderInfoTask = new GetJoinOrderNumTask(context, str_name, str_idcardnum, str_moneynum, new GetJoinOrderNumTask.IResultListener() {

			@Override
			public void onResult(boolean success, String error, int errorCode, JoinOrder result) {
				// The dialog is dismissed on both paths; updataUi then turns back on the buttons
				// that a retry click disabled.
				mProgressDialog.dismiss();
				if (success) {
					// 订单号生成成功后刷新界面并通知订单更新
					orderNum = result.getOrder_no();
					updataUi(true);
					// Lets the search results screen reload its list so the new order appears.
					sendBroadcast(new Intent("update.order"));
				} else {
					// 提示错误信息
					updataUi(false);
					String errorMsg = getString(R.string.get_order_info_error);
					// The default is the generic message. If the task's error equals the
					// order_dose_not_exist string, it is swapped for dose_not_have_order_info; any
					// other non-empty error is shown as it is.
					if (getString(R.string.order_dose_not_exist).equals(error)) {
						errorMsg = getString(R.string.dose_not_have_order_info);
					} else if (!TextUtils.isEmpty(error)) {
						errorMsg = error;
					}
					DialogUtil.showDialogSimple(context, getString(R.string.pay_result_title), errorMsg, getString(R.string.i_know),
							R.drawable.btn_dialog, R.color.black);
				}
			}
		});
		// Above Honeycomb the task runs on the shared thread pool, so it does not wait behind
		// other tasks on the default serial executor.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mJoinOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mJoinOrderInfoTask.execute();
		}
	}

	/**
	 * 修改Ui界面
	 * 
	 * @param ok 订单号是否生成成功
	 */
	private void updataUi(boolean ok) {
		// A retry disables these two buttons, so both outcomes turn them back on.
		btn_repay.setEnabled(true);
		btn_back.setEnabled(true);
		// Success shows only the pay button; failure shows the back and retry buttons instead.
		if (ok) {
			title_iv_isok.setBackgroundResource(R.drawable.orderbuild_success);
			title_tv_isok.setText(getResources().getString(R.string.orderresult_build_success));
			success_layout.setVisibility(View.VISIBLE);
			tv_carnum.setText(str_name);
			tv_moneynum.setText(str_moneynum);
			tv_ordernum.setText(orderNum);
			failured_layout.setVisibility(View.GONE);
			btn_sure.setVisibility(View.VISIBLE);
			btn_back.setVisibility(View.GONE);
			btn_repay.setVisibility(View.GONE);

		} else {
			title_iv_isok.setBackgroundResource(R.drawable.orderbuild_failured);
			title_tv_isok.setText(getResources().getString(R.string.orderresult_build_failured));
			success_layout.setVisibility(View.GONE);
			failured_layout.setVisibility(View.VISIBLE);
			tv_carnum_f.setText(str_name);
			tv_moneynum_f.setText(str_moneynum);
			btn_sure.setVisibility(View.GONE);
			btn_back.setVisibility(View.VISIBLE);
			btn_repay.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		mTitle.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The calling form clears its ID card and amount when it receives this code.
				setResult(ORDER_BUILD_BACK);
				finish();
			}
		});

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(ORDER_BUILD_BACK);
				finish();
			}
		});

		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 获取用户信息，发起支付
				UserInfoModel userInfo = GlobalData.getUserInfo(context);
				// Pays the new order for the entered amount, using the stored user's phone number.
				Utils.pay(JoiningOrderBuildResultActivity.this, userInfo.hzfMobile, orderNum, str_moneynum, null, null);
			}

		});
		btn_repay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling both buttons stops a second retry, and stops leaving, while the
				// request runs; updataUi in the callback turns them back on.
				btn_repay.setEnabled(false);
				btn_back.setEnabled(false);
				sendRequest();
			}

		});
	}

	private void showInstallTips() {
		// 提示安装插件
		mPluginDialog = DialogUtil.showDialog_orderPayPromopt(context, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				installPlugin();
				// The field is set to null after dismissal so the dialog is not kept around.
				if (mPluginDialog != null) {
					mPluginDialog.dismiss();
					mPluginDialog = null;
				}
			}
		});
	}

	private void installPlugin() {
		PluginManager.getInstance(context).installPlugin();
	}

	private boolean hasPlugin() {
		return PluginManager.getInstance(context).hasPlugin();
	}

	@Override
	protected void onDestroy() {
		if (mJoinOrderInfoTask != null) {
			// The running request is cancelled so it no longer works for a destroyed screen. A
			// dialog that is still showing is dismissed, because a window left attached after
			// destroy is leaked.
			mJoinOrderInfoTask.cancel(true);
			mJoinOrderInfoTask = null;
		}
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}
}
