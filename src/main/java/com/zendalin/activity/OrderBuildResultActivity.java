/*
 * Receives an OrderBuild parcel and at once requests an order number for it through
 * GetOrderNumTask, behind a progress dialog that cannot be cancelled. The callback switches the
 * screen between a success layout and a failure layout. On success it keeps the order id,
 * broadcasts "update.order" and lets confirm open the pay-type dialog. On failure it shows an
 * error dialog and offers retry, which calls sendRequest again. Back, from the title bar or the
 * failure layout, returns ORDER_BUILD_BACK so the build screen clears its inputs.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.zendalin.huishoukuan.entities.OrderInfo;
import com.zendalin.huishoukuan.task.GetOrderNumTask;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.OrderBuild;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.DialogUtil;
import com.zendalin.widget.TitleBarLayout;

/**
 * 
 * 订单生成后的结果界面
 */ 
public class OrderBuildResultActivity extends CoreActivity {
/**
 * Key under which OrderBuildActivity puts the parcel.
 */
public static final String EXTRA_DATA_ORDER_BUILD="order_build";
/**
 * Result code set on every back path; OrderBuildActivity clears its fields when it sees it.
 */
public static final int ORDER_BUILD_BACK=102;

	private TitleBarLayout mTitle = null;
	private ImageView title_iv_isok = null;// 显示是否成功图片
	private TextView title_tv_isok = null;// 显示是否成功
	private LinearLayout success_layout = null;// 成功是的布局
	private LinearLayout failured_layout = null;// 失败是的布局
	private Button btn_repay = null;// 失败时的重新下单按钮
	private Button btn_back = null;// 重新下单的返回按钮
	private Button btn_sure = null;// 订单生成的确定按钮

	private TextView tv_carnum = null;// 车牌号
	private TextView tv_moneynum = null;// 交易金额
	private TextView tv_ordernum = null;// 订单号
	private TextView tv_carbrand = null;// 车辆品牌
	private TextView tv_carnum_f = null;// 车牌号失败时
	private TextView tv_carbrand_f = null;// 车辆品牌失败时
	private TextView tv_moneynum_f = null;// 交易金额失败时

	private String str_carnum = null;// 车牌号
	private String str_moneynum = null;// 交易金额
	private String str_carbrand = null;// 车辆品牌
	private String str_phonenum = null;// 手机号

	private ProgressDialog mProgressDialog = null;
	private Dialog mPluginDialog = null;
	private GetOrderNumTask mOrderInfoTask=null;
	/**
	 * Stays empty until a successful callback; it is shown on success and passed to the pay-type
	 * dialog.
	 */
	private String orderNum = "";

	private OrderBuild orderBuild=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_bulid_result);

		getIntentData();
		initView();
		initListener();
		// Must come last: it shows the dialog made in initView and sends the orderBuild loaded by
		// getIntentData.
		sendRequest();
	}

	private void initView() {
		mTitle = (TitleBarLayout) findViewById(R.id.title_layout);
		mTitle.setTitle(getString(R.string.orderbuild, "    "));
		findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);

		tv_carnum = (TextView) findViewById(R.id.orderresult_tv_carnum);
		tv_moneynum = (TextView) findViewById(R.id.orderresult_tv_money);
		tv_ordernum = (TextView) findViewById(R.id.orderresult_tv_ordernum);
		tv_carbrand = (TextView) findViewById(R.id.orderresult_tv_carbrand);
		tv_carnum_f = (TextView) findViewById(R.id.orderresult_tv_carnum_error);
		tv_carbrand_f = (TextView) findViewById(R.id.orderresult_tv_carbrand_error);
		tv_moneynum_f = (TextView) findViewById(R.id.orderresult_tv_money_error);
		btn_sure = (Button) findViewById(R.id.orderresult_btn_sure);
		title_iv_isok = (ImageView) findViewById(R.id.orderresult_iv_result);
		title_tv_isok = (TextView) findViewById(R.id.orderresult_tv_result);
		success_layout = (LinearLayout) findViewById(R.id.orderresult_ok);
		failured_layout = (LinearLayout) findViewById(R.id.orderresult_error);
		btn_repay = (Button) findViewById(R.id.orderresult_btn_repay);
		btn_back = (Button) findViewById(R.id.orderresult_btn_back);

		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.check_order_info_ing));
	}

	private void getIntentData() {
		orderBuild=(OrderBuild)getIntent().getParcelableExtra(EXTRA_DATA_ORDER_BUILD);
		str_carnum = orderBuild.getCarNumber();
		// The fee as a long turned into text, e.g. 250000 becomes "250000".
		str_moneynum = orderBuild.getFee()+"";
		// Names joined with no separator; updataUi shows this only when the brand name is
		// non-empty and otherwise sets null text.
		str_carbrand = orderBuild.getBrandName()+orderBuild.getSeriesName()+orderBuild.getModelName();
		str_phonenum = GlobalData.getUserInfo(context).hzfMobile;
	}

	@SuppressLint("NewApi")
	private void sendRequest() {
		this.mProgressDialog.show();

		// A still-running earlier task is cancelled before the field is pointed at the new one.
		if (mOrderInfoTask != null
				&& mOrderInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			mOrderInfoTask.cancel(true);
		}
		mOrderInfoTask = new GetOrderNumTask(context, orderBuild,
				new GetOrderNumTask.IResultListener() {
					@Override
					public void onResult(boolean isSuccess, String error,
							int code, OrderInfo result) {
						mProgressDialog.dismiss();
						if (isSuccess) {
							// The order id from the result becomes the number displayed and used
							// for payment.
							orderNum = result.getOrderId();
							updataUi(true);
							OrderBuildResultActivity.this.sendBroadcast(new Intent("update.order"));
						} else {
							updataUi(false);
							String errorMsg = getString(R.string.get_order_info_error);
							// An error equal to the order_dose_not_exist string gets the
							// dose_not_have_order_info text; any other non-empty error is shown as
							// is; a null or empty one keeps the generic message.
							if (getString(R.string.order_dose_not_exist)
									.equals(error)) {
								errorMsg = getString(R.string.dose_not_have_order_info);
							} else if (!TextUtils.isEmpty(error)) {
								errorMsg = error;
							}
							DialogUtil
									.showDialogSimple(
											context,
											getString(R.string.pay_result_title),
											errorMsg,
											getString(R.string.i_know),
											R.drawable.btn_dialog,
											R.color.black);
						}
					}
				});
		// Above Honeycomb, runs on the thread pool so it is not queued behind other AsyncTasks on
		// the serial executor.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			mOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mOrderInfoTask.execute();
		}

	}

	private void updataUi(boolean ok) {
		// Re-enables the buttons that retry disabled, whichever way the request ended.
		btn_repay.setEnabled(true);
		btn_back.setEnabled(true);
		if (ok) {
			title_iv_isok.setBackgroundResource(R.drawable.orderbuild_success);
			title_tv_isok.setText(getResources().getString(
					R.string.orderresult_build_success));
			success_layout.setVisibility(View.VISIBLE);
			tv_carnum.setText(str_carnum);
			tv_moneynum.setText(str_moneynum);
			tv_ordernum.setText(orderNum);
			// With no brand name, the brand line is left blank rather than showing the
			// concatenated text.
			tv_carbrand.setText(TextUtils.isEmpty(orderBuild.getBrandName())?null:str_carbrand);
			failured_layout.setVisibility(View.GONE);
			btn_sure.setVisibility(View.VISIBLE);
			btn_back.setVisibility(View.GONE);
			btn_repay.setVisibility(View.GONE);
		}
		if (!ok) {
			title_iv_isok.setBackgroundResource(R.drawable.orderbuild_failured);
			title_tv_isok.setText(getResources().getString(
					R.string.orderresult_build_failured));
			success_layout.setVisibility(View.GONE);
			failured_layout.setVisibility(View.VISIBLE);
			tv_carnum_f.setText(str_carnum);
			tv_carbrand_f.setText(TextUtils.isEmpty(orderBuild.getBrandName())?null:str_carbrand);
			tv_moneynum_f.setText(str_moneynum);
			btn_sure.setVisibility(View.GONE);
			btn_back.setVisibility(View.VISIBLE);
			btn_repay.setVisibility(View.VISIBLE);
		}
	}

	private void initListener() {
		this.mTitle.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				setResult(ORDER_BUILD_BACK);
				OrderBuildResultActivity.this.finish();
			}
		});
		// 重新下单的返回按钮
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				setResult(ORDER_BUILD_BACK);
				OrderBuildResultActivity.this.finish();
			}
		});
		// 成功的确定按钮
		btn_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The mobile number is read fresh from GlobalData at click time.
				UserInfoModel userInfo = GlobalData.getUserInfo(context);
				Utils.showPayTypeDialog(OrderBuildResultActivity.this,
						userInfo.hzfMobile, orderNum, str_moneynum);
			}
		});

		// 失败时的重新下单按钮
		btn_repay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				
				// Both stay disabled until updataUi runs for this request, so retry cannot be
				// pressed twice while it is in flight.
				btn_repay.setEnabled(false);
				btn_back.setEnabled(false);
				sendRequest();
			}
		});

	}

}
