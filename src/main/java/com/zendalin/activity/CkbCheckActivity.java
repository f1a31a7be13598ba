/*
 * Runs a form for booking a vehicle inspection: plate, car type, address, date, time and check
 * type. Each field is checked when it loses focus or when a choice is made, and isFill checks all
 * of them again before SendOrderCheckTask sends mOrdercheckModel. Background tasks and threads
 * report back through mHandler, which first dismisses the progress dialog and then branches on
 * msg.what. mOrdercheckModel is shared state, written by the pickers, isFill and onActivityResult.
 * It is replaced with a fresh instance when the user continues booking or picks an intended car
 * from the sell list.
 */
package com.zendalin.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zendalin.R;
import com.zendalin.model.OrderCheckModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.sync.CarBrandActivity;
import com.zendalin.thread.CheckCarNumberTask;
import com.zendalin.thread.GetSellCarInfoDetailsThread;
import com.zendalin.thread.HaveOrderTipTask;
import com.zendalin.thread.SendOrderCheckTask;
import com.zendalin.util.CheckUtil;
import com.zendalin.util.TimeUtil;
import com.zendalin.widget.BadgeView;

import java.util.Calendar;
import java.util.Locale;

/**
 * 车快保 预约检测页面
 */
public class CkbCheckActivity extends CoreActivity {
	/** 车快保 检测页面 推送Tag. */
	public static final String TAG_CKB_CHECK = "ckb_check";
	/** 预约检测提交实体. */
	private OrderCheckModel mOrdercheckModel;
	/** 获取我的卖车请求的 请求码. */
	private final int request_code_mysell = 1;
	/** 意向车辆. */
	private LinearLayout mCheckYGCarLayout;
	/** 进度对话框. */
	private Dialog mDialog;
	/** 返回按钮. */
	private ImageButton mBackIBtn;
	/** 选项按钮 . */
	private ImageButton mCheckOptionIBtn;
	/** 车牌号. */
	private EditText mCarBrandTv;
	/** 车型. */
	private TextView mCarTypeTv;
	/** 检测地址. */
	private EditText mCheckAddressEdt;
	/** 检测日期. */
	private TextView mCheckDateTv;
	/** 检测时间. */
	private TextView mCheckTimeTv;
	/** 检测类型. */
	private TextView mCheckTypeTv;
	/** 正确格式提示 车牌. */
	private TextView mAlertCarBrandTv;
	/** 正确格式提示 车型. */
	private TextView mAlertCarTypeTv;
	/** 正确格式提示 地址. */
	private TextView mAlertCheckAddressTv;
	/** 正确格式提示 日期. */
	private TextView mAlertCheckDateTv;
	/** 正确格式提示 时间. */
	private TextView mAlertCheckTimeTv;
	/** 正确格式提示 检测类型. */
	private TextView mAlertCheckTypeTv;
	/** 提交按钮. */
	private Button mCheckSubmitBtn;
	/** 检测结果布局. */
	private LinearLayout mCheckResultLatout;
	/** 继续预约按钮. */
	private Button mCheckContinueBtn;
	/** 返回首页按钮. */
	private Button mCheckGoBackBtn;
	/** 检测消息提示. */
	private BadgeView mCkbCheckTip;

	/**
	 * 界面线程通讯.
	 */
	private Handler mHandler = new Handler() {
		// Dismisses the progress dialog for every message, whatever its code, so each background
		// result ends the wait. It then shows the outcome, such as a badge, the result layout or a
		// failure alert.
		@Override
		public void handleMessage(final Message msg) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			// Back on the progress dialog finishes the activity, which can then show no alert.
			if (isFinishing()) {
				return;
			}
			// Case 1 carries the intended-car details. Case 300 reveals the badge on the option
			// button, case 100 reveals the result layout, and cases 200 and -100 show msg.obj as a
			// failure message. Other codes are ignored.
			switch (msg.what) {
			// 我的卖车请求返回.
			case 1:
				// arg1 separates success, where obj is a SellCarModel, from failure, where obj is
				// a message String. Any other arg1 value only dismisses the dialog.
				if (GetSellCarInfoDetailsThread.GET_SUCCESS == msg.arg1) {
					fillOrderCheckModel((SellCarModel) msg.obj);
				} else if (GetSellCarInfoDetailsThread.GET_FAIL == msg.arg1) {
					createFailDialog((String) msg.obj);
				}
				break;
			// 获取车辆检测提示返回.
			case 300:
				mCkbCheckTip.setVisibility(View.VISIBLE);
				break;
			// 显示检测结果布局
			case 100:
				mCheckResultLatout.setVisibility(View.VISIBLE);
				break;
			case 200:
				// 显示失败信息
				createFailDialog((String) msg.obj);
				break;
			case -100:
				// 显示失败信息
				createFailDialog((String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The order matters: views must exist before listeners attach, the model must exist before any
	 * listener writes to it, and the tip task runs last because its reply touches mCkbCheckTip,
	 * which initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ckbcheck);

		initView();
		initData();
		registerListener();
		haveOrderTip();
	}

	/**
	 * 初始化视图.
	 */
	private void initView() {
		mBackIBtn = (ImageButton) findViewById(R.id.title_bar_logo);
		mCheckOptionIBtn = (ImageButton) findViewById(R.id.title_bar_option);
		mCheckYGCarLayout = (LinearLayout) findViewById(R.id.ckb_check_ygcar_layout);
		mCarBrandTv = (EditText) findViewById(R.id.ckb_check_edit_brand);
		mCarTypeTv = (TextView) findViewById(R.id.ckb_check_text_cartype);
		mCheckAddressEdt = (EditText) findViewById(R.id.ckb_check_edit_address);
		mCheckDateTv = (TextView) findViewById(R.id.ckb_check_text_date);
		mCheckTimeTv = (TextView) findViewById(R.id.ckb_check_text_time);
		mCheckTypeTv = (TextView) findViewById(R.id.ckb_check_text_type);
		mAlertCarBrandTv = (TextView) findViewById(R.id.ckb_check_alert_brand);
		mAlertCarTypeTv = (TextView) findViewById(R.id.ckb_check_alert_cartype);
		mAlertCheckAddressTv = (TextView) findViewById(R.id.ckb_check_alert_address);
		mAlertCheckDateTv = (TextView) findViewById(R.id.ckb_check_alert_date);
		mAlertCheckTimeTv = (TextView) findViewById(R.id.ckb_check_alert_time);
		mAlertCheckTypeTv = (TextView) findViewById(R.id.ckb_check_alert_type);
		mCheckSubmitBtn = (Button) findViewById(R.id.ckb_check_btn_submit);
		mCheckResultLatout = (LinearLayout) findViewById(R.id.ckb_check_result_layout);
		mCheckContinueBtn = (Button) findViewById(R.id.ckb_check_btn_continue);
		mCheckGoBackBtn = (Button) findViewById(R.id.ckb_check_btn_goback);

		// 提示消息。
		mCkbCheckTip = new BadgeView(this);
		// The badge is attached to the option button with no text and stays GONE until the handler
		// receives code 300.
		mCkbCheckTip.setBackgroundResource(R.drawable.ckb_notice_bg);
		mCkbCheckTip.setText(null);
		// 显示在选项按钮上
		mCkbCheckTip.setTargetView(mCheckOptionIBtn);
		mCkbCheckTip.setVisibility(View.GONE);
	}

	/**
	 * 初始化数据.
	 */
	private void initData() {
		mOrdercheckModel = new OrderCheckModel();
	}

	/**
	 * 监听方法.
	 */
	private void registerListener() {
		// 返回
		mBackIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});
		// 选项按钮
		mCheckOptionIBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(v.getContext(),
						MyCkbCheckListActivity.class);
				startActivity(intent);
			}
		});

		// 意向车辆.
		mCheckYGCarLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(v.getContext(),
						MySellCarActivity.class);
				// Passes TAG_CKB_CHECK as a boolean extra set to true. The result comes back to
				// onActivityResult under request_code_mysell (1).
				intent.putExtra(CkbCheckActivity.TAG_CKB_CHECK, true);
				startActivityForResult(intent, request_code_mysell);
			}
		});

		// 车牌输入验证.
		mCarBrandTv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View v, final boolean hasFocus) {
				// Validation runs only when focus leaves the field, including when
				// dispatchTouchEvent clears focus after a tap outside it.
				if (!hasFocus) {
					String carPlate = mCarBrandTv.getText().toString();
					if (!TextUtils.isEmpty(carPlate)
							&& CheckUtil.isPlate(carPlate)) {
						// A plate that passes the local format check is also sent to
						// CheckCarNumberTask, which replies through mHandler.
						CheckCarNumberTask checkCarNumberTask = new CheckCarNumberTask(
								context, carPlate, mHandler);
						// The comparison is strict, so API levels above HONEYCOMB use the thread
						// pool and HONEYCOMB itself falls back to plain execute().
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
							checkCarNumberTask
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR,
											new Void[0]);

						} else {
							checkCarNumberTask
									.execute(new Void[0]);

						}
						// The format alert is hidden at once, before the background check
						// finishes.
						mAlertCarBrandTv.setVisibility(View.GONE);
					} else {
						mAlertCarBrandTv.setVisibility(View.VISIBLE);
					}
				}
			}
		});

		// 获取车辆型号
		mCarTypeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(v.getContext(),
						CarBrandActivity.class);
				intent.putExtra("extra_is_local_data", true);
				intent.putExtra("extra_is_show", true);
				intent.putExtra("extra_has_all", false);
				intent.putExtra("is_comefrom_serch", false);
				// Request code 8193 is matched in onActivityResult, which reads the brand, series
				// and model ids and names from the returned intent.
				startActivityForResult(intent, 8193);
			}
		});

		// 检测地址.
		mCheckAddressEdt
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(final View v, final boolean hasFocus) {
						// The only rule for the address is that it is not empty. isFill copies it
						// into the model later.
						if (!hasFocus) {
							String checkAddress = mCheckAddressEdt.getText()
									.toString();
							if (TextUtils.isEmpty(checkAddress)) {
								mAlertCheckAddressTv.setVisibility(View.VISIBLE);
							} else {
								mAlertCheckAddressTv.setVisibility(View.GONE);
							}
						}
					}
				});

		// 检测日期选项.
		mCheckDateTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Calendar cal = Calendar.getInstance(Locale.getDefault());
				// The current time is passed as cal.getTimeInMillis(). The chosen date is written
				// only to the text view; isFill later joins it with the time text to build the
				// timestamp.
				TimeUtil.showDatePicker(context,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(final DatePicker view,
									final int year, final int monthOfYear,
									final int dayOfMonth) {
								// 设置时间格式.
								String time = year + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth;
								mCheckDateTv.setText(time);
								mAlertCheckDateTv.setVisibility(View.GONE);
							}
						}, -1L, cal.getTimeInMillis());
			}
		});

		// 检测时间选项.
		mCheckTimeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				TimeUtil.showTimePicker(v.getContext(),
						new TimePickerDialog.OnTimeSetListener() {

							@Override
							public void onTimeSet(final TimePicker view,
									final int hourOfDay, final int minute) {
								mCheckTimeTv.setText(null);
								// Pads hour and minute to two digits, so 8:05 becomes "08:05".
								// isFill relies on this "HH:mm" shape when it splits on ':'.
								StringBuilder sb = new StringBuilder();
								if (hourOfDay < 10) {
									sb.append("0" + hourOfDay);
								} else {
									sb.append("" + hourOfDay);
								}

								if (minute < 10) {
									sb.append(":0" + minute);
								} else {
									sb.append(":" + minute);
								}

								mCheckTimeTv.setText(sb);
								// The allowed window is from 08:30 through 18:59. 8*60+29 = 509 is
								// rejected, 18:45 passes because 18 <= 18, and 19:00 fails on the
								// hour. isFill repeats the same test.
								int minutes = hourOfDay * 60 + minute;
								if (minutes >= 510 && hourOfDay <= 18) {
									mAlertCheckTimeTv.setVisibility(View.GONE);
								} else {
									mAlertCheckTimeTv
											.setVisibility(View.VISIBLE);
								}
							}
						});

			}
		});

		// 选择检测类型.
		mCheckTypeTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// A new builder is created and shown on each click.
				AlertDialog.Builder builder = showCheckTypeDialog();
				builder.show();
			}
		});

		// 提交信息.
		mCheckSubmitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// isFill both validates and writes the plate, address and timestamp into the
				// model. The request is sent only when every field passes.
				if (isFill()) {
					// 显示进度框.
					if (null == mDialog) {
						// createProgressDialog already shows the dialog, so only a reused dialog
						// needs an explicit show().
						mDialog = createProgressDialog(getString(R.string.dealing_please_wait));
					} else if (!mDialog.isShowing()) {
						mDialog.show();
					}
					sendRequest();
				}
			}
		});

		// 继续预约.
		mCheckContinueBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Starting another booking discards every id and value in the old model, including
				// the brand, series, model and sale ids, then clears all fields and alerts.
				mCheckResultLatout.setVisibility(View.GONE);
				// 清理数据.
				mOrdercheckModel = null;
				mOrdercheckModel = new OrderCheckModel();
				setViewDefaultStatus();
			}
		});

		// 返回首页.
		mCheckGoBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				finish();
			}
		});
	}

	/**
	 * 发送预约检测请求.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void sendRequest() {
		// Sends the current mOrdercheckModel. The reply arrives on mHandler, which dismisses the
		// progress dialog and shows the result layout or a failure alert.
		SendOrderCheckTask orderCheckTask =new SendOrderCheckTask(mOrdercheckModel,
				this, mHandler);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			orderCheckTask
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new Void[0]);

		} else {
			orderCheckTask
					.execute(new Void[0]);

		}
	}

	/**
	 * 填充检测实体.
	 * 
	 * @param sellCarModel
	 *            卖车实体
	 */
	private void fillOrderCheckModel(final SellCarModel sellCarModel) {
		// Only non-empty fields of the sell-car record overwrite the form and model; empty ones
		// leave the freshly reset values in place. Requesting focus on the plate field means
		// leaving it later runs the plate check.
		if (!TextUtils.isEmpty(sellCarModel.car_number)) {
			mCarBrandTv.setText(sellCarModel.car_number);
			mOrdercheckModel.setCarNumber(sellCarModel.car_number);
			// 获取焦点
			mCarBrandTv.requestFocus();
		}

		if (!TextUtils.isEmpty(sellCarModel.brand_id)) {
			// Integer.valueOf throws NumberFormatException if the text is not a decimal integer.
			mOrdercheckModel.setBrandId(Integer.valueOf(sellCarModel.brand_id));
		}

		if (!TextUtils.isEmpty(sellCarModel.series_id)) {
			mOrdercheckModel
					.setSeriesId(Integer.valueOf(sellCarModel.series_id));
		}

		// 车型为空或为0时设为-1.
		if (!TextUtils.isEmpty(sellCarModel.model_id)
				&& !"0".equals(sellCarModel.model_id)) {
			mOrdercheckModel
					.setModelId(Integer.valueOf(sellCarModel.model_id));
		} else {
			mOrdercheckModel.setModelId(-1);
		}

		// Showing brand_caption fills the car type text, which is all that isFill checks for that
		// field.
		if (!TextUtils.isEmpty(sellCarModel.brand_caption)) {
			mCarTypeTv.setText(sellCarModel.brand_caption);
		}

		if (!TextUtils.isEmpty(sellCarModel.modelName)) {
			mOrdercheckModel.setModelText(sellCarModel.modelName);
		}

		if (!TextUtils.isEmpty(sellCarModel.id)) {
			// The sale id is parsed as a long from the record's id string.
			mOrdercheckModel.setCarSaleId(Long.valueOf(sellCarModel.id));
		}
	}

	/**
	 * 选择检测类型Dialog.
	 * 
	 * @return 类型Dialog
	 */
	private AlertDialog.Builder showCheckTypeDialog() {
		// The labels map to type codes that are not their indices: item 0 sets type 0 and item 1
		// sets type 3.
		final String[] operateCars = { "成交险", "预检" };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("检测类型");
		builder.setItems(operateCars, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				switch (which) {
				case 0:
					mOrdercheckModel.setOrderCheckType(0);
					break;
				case 1:
					mOrdercheckModel.setOrderCheckType(3);
					break;
				default:
					break;
				}

				// The label is written to the text view, and isFill only checks that this text is
				// non-empty.
				mCheckTypeTv.setText(operateCars[which]);
				mAlertCheckTypeTv.setVisibility(View.GONE);
			}
		});
		return builder;
	}

	/**
	 * 是否全部填充.
	 * 
	 * @return 是否提交
	 */
	private boolean isFill() {
		// Every field is checked without stopping at the first failure, so all alerts update in
		// one pass and the result is false if any check fails.
		boolean isFillValid = true;

		String carPlate = mCarBrandTv.getText().toString();
		if (TextUtils.isEmpty(carPlate) || !CheckUtil.isPlate(carPlate)) {
			mAlertCarBrandTv.setVisibility(View.VISIBLE);
			isFillValid = false;
		} else {
			mOrdercheckModel.setCarNumber(carPlate);
			mAlertCarBrandTv.setVisibility(View.GONE);
		}

		// Only the car type text is checked here; the brand, series and model ids were set earlier
		// by onActivityResult or fillOrderCheckModel.
		String carType = mCarTypeTv.getText().toString();
		if (TextUtils.isEmpty(carType)) {
			mAlertCarTypeTv.setVisibility(View.VISIBLE);
			isFillValid = false;
		} else {
			mAlertCarTypeTv.setVisibility(View.GONE);
		}

		String checkAddress = mCheckAddressEdt.getText().toString();
		if (TextUtils.isEmpty(checkAddress)) {
			mAlertCheckAddressTv.setVisibility(View.VISIBLE);
			isFillValid = false;
		} else {
			mOrdercheckModel.setDetailAddress(checkAddress);
			mAlertCheckAddressTv.setVisibility(View.GONE);
		}

		String checkDate = mCheckDateTv.getText().toString();
		if (TextUtils.isEmpty(checkDate)) {
			mAlertCheckDateTv.setVisibility(View.VISIBLE);
			isFillValid = false;
		} else {
			mAlertCheckDateTv.setVisibility(View.GONE);
		}

		String checkTime = mCheckTimeTv.getText().toString();
		if (TextUtils.isEmpty(checkTime)) {
			mAlertCheckTimeTv.setVisibility(View.VISIBLE);
			isFillValid = false;
		} else {
			// Expects the "HH:mm" text written by the time picker, so index 0 is the hour and
			// index 1 is the minute.
			String[] spiltTime = checkTime.split(":");
			int hour = Integer.parseInt(spiltTime[0]);
			int minute = Integer.parseInt(spiltTime[1]);
			int minutes = hour * 60 + minute;
			if (minutes >= 510 && hour <= 18) {
				// The date and time text, for example "…-3-7 08:30", is parsed to milliseconds and
				// stored in seconds after division by 1000.
				Long timestamp = TimeUtil
						.getDateParseLong(checkDate + " " + checkTime);
				mOrdercheckModel.setOrderCheckTime(timestamp / 1000);
				mAlertCheckTimeTv.setVisibility(View.GONE);
			} else {
				mAlertCheckTimeTv.setVisibility(View.VISIBLE);
				isFillValid = false;
			}
		}

		String checkType = mCheckTypeTv.getText().toString();
		if (TextUtils.isEmpty(checkType)) {
			mAlertCheckTypeTv.setVisibility(View.VISIBLE);
			isFillValid = false;
		} else {
			mAlertCheckTypeTv.setVisibility(View.GONE);
		}

		return isFillValid;
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Ids missing from the returned intent default to 0. The display text joins brand, series
		// and model names with no separator, while only the model name is stored as model text.
		if (resultCode == RESULT_OK
				&& requestCode == 8193) {
			mOrdercheckModel.setBrandId(data.getIntExtra(
					"extra_return_brand_id", 0));
			mOrdercheckModel.setSeriesId(data.getIntExtra(
					"extra_return_series_id", 0));
			mOrdercheckModel.setModelId(data.getIntExtra(
					"extra_return_model_id", 0));
			String brandName = data
					.getStringExtra("extra_return_brand_name");
			String carSeriesName = data
					.getStringExtra("extra_return_series_name");
			String carModelName = data
					.getStringExtra("extra_return_model_name");

			mCarTypeTv.setText(brandName + carSeriesName + carModelName);

			mOrdercheckModel.setModelText(carModelName);
			mAlertCarTypeTv.setVisibility(View.GONE);
		}

		// 获取意向车辆.
		if (resultCode == RESULT_OK && requestCode == request_code_mysell) {
			// 清理数据.
			mOrdercheckModel = null;
			// The form and model are reset before the detail thread starts, so the details that
			// case 1 fills in later are not wiped by the reset.
			mOrdercheckModel = new OrderCheckModel();
			setViewDefaultStatus();
			if (null == mDialog) {
				mDialog = createProgressDialog(getString(R.string.dealing_please_wait));
			} else if (!mDialog.isShowing()) {
				mDialog.show();
			}
			final String localId = data.getStringExtra("extra_local_id");
			final String carId = data.getStringExtra("extra_car_id");
			// Starts the lookup with the car id and local id from the sell list and a null last
			// argument. Its reply comes back to mHandler as what 1.
			new GetSellCarInfoDetailsThread(mHandler, carId, localId, null)
					.start();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void haveOrderTip() {
		// Runs once, from onCreate. A reply with code 300 reveals the badge on the option button.
		HaveOrderTipTask haveOrderTipTask =new HaveOrderTipTask(this,mHandler);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			haveOrderTipTask
					.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR,
							new Void[0]);

		} else {
			haveOrderTipTask
					.execute(new Void[0]);

		}

	}

	/**
	 * 设置默认状态.
	 */
	private void setViewDefaultStatus() {
		// Clears only the views and hides every alert; the model is left untouched, so callers
		// replace mOrdercheckModel themselves.
		mCarBrandTv.setText(null);
		mCarTypeTv.setText(null);
		mCheckAddressEdt.setText(null);
		mCheckDateTv.setText(null);
		mCheckTimeTv.setText(null);
		mCheckTypeTv.setText(null);

		mAlertCarBrandTv.setVisibility(View.GONE);
		mAlertCarTypeTv.setVisibility(View.GONE);
		mAlertCheckAddressTv.setVisibility(View.GONE);
		mAlertCheckDateTv.setVisibility(View.GONE);
		mAlertCheckTimeTv.setVisibility(View.GONE);
		mAlertCheckTypeTv.setVisibility(View.GONE);
	}

	/**
	 * 创建处理失败警告Dialog.
	 * 
	 * @param msg
	 *            异常信息对象
	 * @return Dialog.
	 */
	public AlertDialog.Builder createFailDialog(final String msg) {
		// Shows the alert immediately and also returns the builder; no caller here uses the return
		// value.
		AlertDialog.Builder builder;
		builder = new AlertDialog.Builder(this);
		builder.setMessage(msg);
		builder.setNegativeButton(R.string.ok,
				(DialogInterface.OnClickListener) null);
		builder.show();
		return builder;
	}

	/**
	 * 进度对话框.
	 * 
	 * @param msg
	 *            提示信息
	 */
	private ProgressDialog createProgressDialog(final String msg) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(msg);
		// Not cancelable, so Back does not dismiss the dialog. Instead the key listener finishes
		// the whole activity, and the handler's isFinishing check then skips any alert.
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(final DialogInterface dialogInterface, final int keyCode,
					final KeyEvent event) {
				// 改写其中的onKey方法，当按下返回键的时候退出当前Activity
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					finish();
				}
				// Returning false leaves the key event unconsumed.
				return false;
			}
		});
		dialog.show();
		return dialog;
	}

	/**
	 * 监听触摸屏事件，若点击位置不在当前获得焦点的输入框内，关闭软键盘.
	 */
	@Override
	public boolean dispatchTouchEvent(final MotionEvent ev) {
		// On each touch-down, a focused EditText loses focus and the keyboard is hidden if the
		// touch falls outside it. The event is then dispatched normally.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					// Clearing focus fires the focus-change listeners, so tapping outside the
					// plate or address field runs its validation.
					v.clearFocus();
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// 必不可少，否则所有的组件都不会有TouchEvent了
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘.
	 * 
	 * @param v
	 *            当前焦点View
	 * @param event
	 *            触摸事件
	 * @return 是否需要隐藏键盘
	 */
	public boolean isShouldHideInput(final View v, final MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch lies outside its
		// bounds, taken from getLocationInWindow plus its size.
		boolean result = false;
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside. For a
			// field at left 10 with width 100, right is 110, and x = 110 hides the keyboard.
			if (!(event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom)) {
				// 点击的不是输入框区域，需要隐藏键盘
				result = true;
			}
		}
		return result;
	}
}
