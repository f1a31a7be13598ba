/*
 * Confirms an order's amounts and lets the user enter how much to pay before handing off to the
 * payment page through Utils.goCMBCPayPage. An order id starting with "a" takes the franchisee
 * path, which loads only GetJoinOrderInfoTask and enables the pay button once it succeeds. Other
 * ids start GetOrderInfoTask and GetLsyAgreeInfoTask together; the button then stays disabled
 * unless the agreement status reports agreed or the user ticks the agreement box. Both load paths
 * fill the same labels, and the entered amount is checked against the unpaid label before paying.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.huishoukuan.entities.OrderInfo;
import com.zendalin.huishoukuan.task.AgreeLsyTask;
import com.zendalin.huishoukuan.task.GetJoinOrderInfoTask;
import com.zendalin.huishoukuan.task.GetLsyAgreeInfoTask;
import com.zendalin.huishoukuan.task.GetOrderInfoTask;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.JoinOrder;
import com.zendalin.model.LsyAgree;

public class OrderPaySubmitActivity extends Activity{
	/**
	 * Intent extra keys; the order id chooses the load path, while the pay-T0 and trade-type
	 * values are passed through unchanged to goCMBCPayPage.
	 */
	public static String EXTRA_ORDER_ID="EXTRA_ORDER_ID";
	public static String EXTRA_PAY_T0="EXTRA_PAY_T0";
	public static String EXTRA_TRADE_TYPE="EXTRA_TRADE_TYPE";
	
	private TextView tv_confirm_order_id;
	private TextView tv_cofirm_name;
	private TextView tv_confirm_amount;
	private TextView tv_payed_amount;
	private TextView tv_notpay_amount;
	private TextView tv_confirm_name_label;
	private EditText et_pay_amount;
	private Button btn_confirm_swipecard;
	private CheckBox cb_agree;
	private String ORDER_ID="";
	/**
	 * One dialog shared by every task here; each task shows it on start and dismisses it in its
	 * callback, so with two tasks in flight the first to return dismisses it.
	 */
	private ProgressDialog mProgressDialog=null;
	private GetOrderInfoTask mOrderInfoTask=null;
	private GetJoinOrderInfoTask mJoinOrderInfoTask=null;
	private GetLsyAgreeInfoTask mLsyAgreeInfoTask=null;
	private AgreeLsyTask mAgreeLsyTask=null;
	/**
	 * isJoinOrder marks the franchisee path; mInfoLoaded is set only by a successful
	 * GetOrderInfoTask and tells the agreement callback whether the content block may be shown.
	 */
	private boolean isJoinOrder=false;
	private boolean mInfoLoaded=false;
	private TextView tv_rate;
	private TextView tv_agree;
	/**
	 * Agreement text from GetLsyAgreeInfoTask, handed to AgreeActivity; null until that task
	 * succeeds.
	 */
	private String content;
	private String payT0;
	private String payType;
	private LinearLayout ll_agree;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives null rather than an exception; a null or empty ORDER_ID skips both
		// load paths, leaving the content block hidden and the button disabled.
		try {  
		    ORDER_ID=getIntent().getStringExtra(EXTRA_ORDER_ID);
		    payT0=getIntent().getStringExtra(EXTRA_PAY_T0);
		    payType=getIntent().getStringExtra(EXTRA_TRADE_TYPE);
		} catch (Exception e) {  
		} 
		
		setContentView(R.layout.activity_order_pay_submit);
		initView();
		if(!TextUtils.isEmpty(ORDER_ID)){
			if(ORDER_ID.startsWith("a")){	//加盟商
				tv_confirm_name_label.setText("加盟商姓名 :");
				isJoinOrder=true;
				startGetJoinInfo();
				tv_rate.setVisibility(View.GONE);//加盟商订单不显示费率
			}else{
				// The rate label is hidden on both paths, though the agreement callback still sets
				// its text.
				tv_rate.setVisibility(View.GONE);
				isJoinOrder=false;
				startGetInfo();
				getAgreeStatus();
			}
		}
	}
	

	private void initView() {
		mProgressDialog=new ProgressDialog(this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setMessage(getString(R.string.get_order_info_ing));
		tv_confirm_order_id=(TextView) findViewById(R.id.tv_confirm_order_id);
		tv_confirm_name_label=(TextView) findViewById(R.id.tv_confirm_name_label);
		tv_cofirm_name=(TextView) findViewById(R.id.tv_cofirm_name);
		tv_confirm_amount=(TextView) findViewById(R.id.tv_confirm_amount);
		tv_payed_amount=(TextView) findViewById(R.id.tv_payed_amount);
		tv_notpay_amount=(TextView) findViewById(R.id.tv_notpay_amount);
		et_pay_amount=(EditText) findViewById(R.id.et_pay_amount);
		et_pay_amount.addTextChangedListener(new MyTextWatcher());
		btn_confirm_swipecard=(Button) findViewById(R.id.btn_confirm_swipecard);
		// The button starts grey and disabled; only the load and agreement callbacks or ticking
		// the checkbox enable it.
		btn_confirm_swipecard.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
		btn_confirm_swipecard.setEnabled(false);
		btn_confirm_swipecard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Rejects an empty amount, an unpaid label not yet filled, and input ending in "."
				// such as "12."; the substring takes the last character, and the emptiness check
				// before it keeps it from running on empty text.
				if(TextUtils.isEmpty(et_pay_amount.getText()) || TextUtils.isEmpty(tv_notpay_amount.getText()) ||
						et_pay_amount
							.getText()
							.toString()
							.substring(
								et_pay_amount
									.getText()
									.toString()
									.length()-1)
							.equals(".")){
					Toast.makeText(OrderPaySubmitActivity.this, R.string.please_input_right_money, Toast.LENGTH_SHORT).show();
				}else if(Double.parseDouble(et_pay_amount.getText().toString())>Double.parseDouble(tv_notpay_amount.getText().toString())){
					
					// Amounts compare as doubles: with an unpaid label of "100.00", typing "150"
					// clears the field and shows a toast, while "100" passes.
					et_pay_amount.setText("");
					Toast.makeText(OrderPaySubmitActivity.this, R.string.money_can_not_larger_no_pay, Toast.LENGTH_SHORT).show();
					
				}else{
					// The agreement is recorded only for regular orders with the box ticked;
					// agreeLsy runs in the background and the payment page opens straight away
					// without waiting for its result.
					if(!isJoinOrder&&cb_agree.isChecked()){
						agreeLsy();
					}	
					Utils.goCMBCPayPage(OrderPaySubmitActivity.this, ORDER_ID, et_pay_amount.getText().toString(), isJoinOrder,payT0,payType);
				}
			}
		});
		// Hidden until the order info loads.
		findViewById(R.id.ll_confirm_content).setVisibility(View.GONE);
		cb_agree=(CheckBox) findViewById(R.id.cb_agree);
		cb_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Ticking the box enables the button and unticking disables it again,
					// overriding whatever the load callbacks set.
					btn_confirm_swipecard.setBackgroundResource(R.drawable.button_swipecard_selector);
					btn_confirm_swipecard.setEnabled(true);
				}else{
					btn_confirm_swipecard.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
					btn_confirm_swipecard.setEnabled(false);
				}
			}
		});
		tv_rate=(TextView) findViewById(R.id.tv_rate);
		tv_agree=(TextView) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(OrderPaySubmitActivity.this,AgreeActivity.class);
				intent.putExtra("content", content);
				startActivity(intent);
			}
		});
		ll_agree = (LinearLayout) findViewById(R.id.ll_agree);
		// The agreement row stays invisible, keeping its space, until the status says the user has
		// not agreed.
		ll_agree.setVisibility(View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@SuppressLint("NewApi")
	private void startGetInfo(){
		mProgressDialog.show();
		// A still-running earlier task is asked to cancel before a new one replaces it in the
		// field.
		if(mOrderInfoTask!=null&&mOrderInfoTask.getStatus()==AsyncTask.Status.RUNNING){
			mOrderInfoTask.cancel(true);	
		}
		mOrderInfoTask=new GetOrderInfoTask(this,ORDER_ID, new GetOrderInfoTask.IResultListener() {
			@Override
			public void onResult(boolean success, String error, int errorCode,OrderInfo result) {
				mProgressDialog.dismiss();
				if(success){
					mInfoLoaded=true;
					// Success shows the content block and fills the labels; the unpaid label is
					// what the click handler compares input against.
					findViewById(R.id.ll_confirm_content).setVisibility(View.VISIBLE);
					tv_confirm_order_id.setText(result.getOrderId());
					tv_cofirm_name.setText(result.getCarPlate());
					tv_confirm_amount.setText(result.getOrderSum());
					tv_payed_amount.setText(result.getOrderPay());
					tv_notpay_amount.setText(result.getOrderNotPay());
				}else{
					findViewById(R.id.ll_confirm_content).setVisibility(View.GONE);	
					Toast.makeText(OrderPaySubmitActivity.this, error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		// The check is strictly greater than HONEYCOMB, so API 11 itself still uses execute(),
		// which runs on the default executor.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			mOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mOrderInfoTask.execute();
		}
	}
	@SuppressLint("NewApi")
	private void startGetJoinInfo(){
		mProgressDialog.show();
		if(mJoinOrderInfoTask!=null&&mJoinOrderInfoTask.getStatus()==AsyncTask.Status.RUNNING)
			mJoinOrderInfoTask.cancel(true);
		mJoinOrderInfoTask=new GetJoinOrderInfoTask(this, ORDER_ID, new GetJoinOrderInfoTask.IResultListener() {
			
			@Override
			public void onResult(boolean success, String error, int errorCode,JoinOrder result) {
				mProgressDialog.dismiss();
				if(success){
					findViewById(R.id.ll_confirm_content).setVisibility(View.VISIBLE);
					tv_confirm_order_id.setText(result.getOrder_no());
					tv_cofirm_name.setText(result.getName());
					tv_confirm_amount.setText(result.getFee());
					tv_payed_amount.setText(result.getReceived_fee());
					tv_notpay_amount.setText(result.getUnreceived_fee());
					// Franchisee orders need no agreement, so the button is enabled as soon as the
					// info loads.
					btn_confirm_swipecard.setBackgroundResource(R.drawable.button_swipecard_selector);
					btn_confirm_swipecard.setEnabled(true);
				}else{
					findViewById(R.id.ll_confirm_content).setVisibility(View.GONE);	
					Toast.makeText(OrderPaySubmitActivity.this, error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			mJoinOrderInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mJoinOrderInfoTask.execute();
		}
	}
	
	@SuppressLint("NewApi")
	private void agreeLsy(){
		mProgressDialog.show();
		if(mAgreeLsyTask!=null&&mAgreeLsyTask.getStatus()==AsyncTask.Status.RUNNING)
			mAgreeLsyTask.cancel(true);
		mAgreeLsyTask=new AgreeLsyTask(this, new AgreeLsyTask.IResultListener() {
			
			@Override
			public void onResult(boolean success, String error, int errorCode) {
				// The outcome is ignored; the callback only closes the dialog.
				mProgressDialog.dismiss();
			}
		});
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			mAgreeLsyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mAgreeLsyTask.execute();
		}
	}
	
	@SuppressLint("NewApi")
	private void getAgreeStatus(){
		mProgressDialog.show();
		if(mLsyAgreeInfoTask!=null&&mLsyAgreeInfoTask.getStatus()==AsyncTask.Status.RUNNING)
			mLsyAgreeInfoTask.cancel(true);
		mLsyAgreeInfoTask=new GetLsyAgreeInfoTask(this, new GetLsyAgreeInfoTask.IResultListener() {
			
			@Override
			public void onResult(boolean success, String error, int mErrorCode,LsyAgree result) {
				mProgressDialog.dismiss();
				if(success){
					// Only an agreed value of 1 enables the button; any other value unticks the
					// box and shows the agreement row so the user must tick it.
					if(1==result.getAgreed()){
						//已同意
						btn_confirm_swipecard.setBackgroundResource(R.drawable.button_swipecard_selector);
						btn_confirm_swipecard.setEnabled(true);
						ll_agree.setVisibility(View.INVISIBLE);
					}else{
						btn_confirm_swipecard.setBackgroundColor(Color.rgb(0xcc, 0xcc, 0xcc));
						btn_confirm_swipecard.setEnabled(false);
						cb_agree.setChecked(false);
						ll_agree.setVisibility(View.VISIBLE);
					}
					content=result.getContent();
					tv_rate.setText(result.getRate());
					// Content visibility follows mInfoLoaded so that, whichever of the two tasks
					// returns last, the block is shown only if the order info loaded.
					findViewById(R.id.ll_confirm_content).setVisibility(mInfoLoaded?View.VISIBLE:View.GONE);
				}else{
					findViewById(R.id.ll_confirm_content).setVisibility(mInfoLoaded?View.VISIBLE:View.GONE);	
					Toast.makeText(OrderPaySubmitActivity.this, error, Toast.LENGTH_SHORT).show();
				}
			}
		});
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB) {
			mLsyAgreeInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mLsyAgreeInfoTask.execute();
		}
	}
	
	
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
			// A leading "." such as ".5" is wiped and a toast is shown; setText("") fires this
			// watcher again, but the empty text stops it there.
			String et_money_value = et_pay_amount.getText().toString().trim();
			
			// 第一位输入小数点
			if (!TextUtils.isEmpty(et_pay_amount.getText().toString().trim())
					&& et_money_value.charAt(0) == '.') {
				et_pay_amount.setText("");
				Toast.makeText(OrderPaySubmitActivity.this, R.string.please_input_right_money, Toast.LENGTH_SHORT).show();
			}

		}

	}
}
