/*
 * Test form for starting a payment. It collects order, merchant and customer fields from text
 * boxes and lets the certificate type be picked from a dialog list. Tapping the activity's shared
 * consume button runs the pay flow. consume starts a worker thread that copies the field texts
 * into instance fields and builds a request map from them. It posts that map with HttpsClient to a
 * URL taken from a system property and passes the response as order info to SDKTrade.invokePaySDK.
 * The paying flag stops a second tap from starting another worker while one is running.
 */
package com.landania.pay.sdks.test;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.invoke.TradeListener;
import com.landania.pay.sdks.network.HttpsClient;
import com.landania.pay.sdks.utils.DensityUtils;
import com.landania.pay.sdks.utils.ToastUtils;
import com.landania.pay.sdks.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class TestPayOrderFragment extends Fragment {
	
	private TextView tv_type;
	
	private EditText et_tradesubject, et_tradebody, et_defaultTradeType, et_selectTradeType, et_amountTxt,
	et_currencyCode, et_returnurl, et_notifyurl, et_bizType, et_bankCode, et_merchantNum, et_merchantSeq,
	et_prodNum, et_cardNum, et_custName, et_certifId, et_certType;
	
	private ImageView iv_certtype_close;
	
	private ListView lv_certType;
	
	private FragmentActivity activity;

	/**
	 * Display names of certificate types shown in the dialog. The chosen name is written into
	 * et_certType and converted by Utils.returnCode when the request is built. The field is
	 * static, and the CertTypeAdapter constructor reassigns it to the array it receives.
	 */
	private static String[] certStrs = { "身份证", "临时身份证", "户口簿", "军官证", "武警证", "士兵证", 
											"文职干部证", "外国护照", "香港通行证", "澳门通行证", "台湾通行证或有效旅行证件", 
											"军官退休证", "中国护照", "外国人永久居留证", "军事学员证", "离休干部荣誉证", 
											"边民出入境通行证", "村民委员会证明", "学生证", "其它", "护照", "港澳台同胞回乡证" };
	
	private CertTypeAdapter adapter;
	private Button btn_consume;
	
	String bussinessContext, defaultTradeType;
	
	/**
	 * Snapshots of the form fields. getParameters fills them on the worker thread and
	 * getParamsForm reads them right after, so they hold current values only after getParameters
	 * has run.
	 */
	String subject, body, returnUrl, notifyUrl, contractId, custName, certType, certifId,
	cardNum, merchantNum, merchantSeq, amount, currencyCode, bizType, bankCode, prodNum;
	
	private String selectTradeType;

	/**
	 * Volatile so that the UI-thread check in consume sees the reset the worker makes in its
	 * finally block.
	 */
	private volatile boolean paying;


	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.cmbc_test_pay_order, null);
		
		activity = getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
	
		tv_type = (TextView) view.findViewById(R.style.Switch_color);
		
		et_tradesubject = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Caption);
		
		et_tradebody  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Display1);
		
		et_selectTradeType  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Display2);
		
		et_defaultTradeType  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Button);
		
		et_amountTxt  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Display3);
		
		et_currencyCode  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Display4);
		
		et_returnurl  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Large);
		
		et_notifyurl  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Large_Inverse);
		
		et_bizType  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Light_SearchResult_Subtitle);
		
		et_bankCode  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Light_SearchResult_Title);
		
		et_prodNum  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Headline);
		
		et_merchantNum  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Large);
		
		et_merchantSeq  = (EditText) view.findViewById(R.style.TextAppearance_AppCompat_Light_Widget_PopupMenu_Small);
		
		et_cardNum  = (EditText) view.findViewById(R.style.Base_Widget_AppCompat_ActionBar_TabBar);
		
		et_custName  = (EditText) view.findViewById(R.style.Base_Widget_AppCompat_ActivityChooserView);
		
		et_certType  = (EditText) view.findViewById(R.style.Base_Widget_AppCompat_ButtonBar_AlertDialog);
		// TYPE_NULL keeps the soft keyboard from opening, so this field can only be filled through
		// the dialog its click listener opens.
		et_certType.setInputType(InputType.TYPE_NULL);
		et_certType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				initDialog();
				
			}
		});
		
		et_certifId  = (EditText) view.findViewById(R.style.Base_Widget_AppCompat_DrawerArrowToggle_Common);
		
		// This button belongs to the activity's layout, not this fragment's. The listener set here
		// replaces whatever listener was set on it before.
		btn_consume = (Button) activity.findViewById(R.style.TextAppearance_AppCompat_Body1);
		
		btn_consume.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				consume();
			}
		});
	}

	/**
	 * Builds a new dialog on every tap of the certificate field, sized to 260 by 350 dp converted
	 * to pixels. Picking a list item writes its name into et_certType and closes the dialog. The
	 * close icon and a tap outside also close it.
	 */
	protected void initDialog() {

		final Dialog dialog = new Dialog(activity, R.style.cmbc_sdk_mApplyDialogStyle);
		View view = activity.getLayoutInflater().inflate(R.layout.cmbc_test_cert_dialog, null);
		
		lv_certType = (ListView) view.findViewById(R.style.Base_Animation_AppCompat_Dialog);
		iv_certtype_close = (ImageView) view.findViewById(R.style.Base_AlertDialog_AppCompat_Light);
		
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.height = DensityUtils.dp2px(activity, 350.0F);
		params.width = DensityUtils.dp2px(activity, 260.0F);
		dialog.getWindow().setAttributes(params);
		
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();
		
		// The adapter serves certStrs by index, so the position passed to onItemClick indexes the
		// same array.
		adapter = new CertTypeAdapter(getActivity(), certStrs);
		lv_certType.setAdapter(adapter);
		lv_certType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		lv_certType.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String certType = certStrs[position];
				et_certType.setText(certType);
				
				dialog.dismiss();
			}
		});

		iv_certtype_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * Adapter over the shared static certStrs array. The count and items come from the array, and
	 * each item's id is its position.
	 */
	public class CertTypeAdapter extends BaseAdapter {

		private Context context;

		public CertTypeAdapter(Context context, String[] strs) {
			this.context = context;
			certStrs = strs;
		}

		@Override
		public int getCount() {
			return certStrs.length;

		}

		@Override
		public Object getItem(int position) {
			return certStrs[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a new row for every position without reusing convertView, which is why the
			// ViewHolder lint warning is suppressed.
			View view = LayoutInflater.from(context).inflate(R.layout.cmbc_test_cert_item, null);
			TextView tv_certname = (TextView) view.findViewById(R.style.Base_App_Theme_NoTitle);

			tv_certname.setText(certStrs[position]);

			return view;
		}
	}
	
	/**
	 * If a previous run is still in flight, this returns at once. paying is set here on the UI
	 * thread and cleared on the worker once invokePaySDK returns, whether or not the result
	 * listener has fired by then.
	 */
	protected void consume() {
		
		if (paying) {
			return;
		}
		paying = true;
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
				
				// The return value is ignored. The call is needed because it fills the snapshot
				// fields that getParamsForm reads next.
				getParameters();

				// The endpoint comes from the cmbc.demoPayOrderUrl system property, with the
				// literal as fallback. The body of its response becomes the order info passed to
				// the SDK.
				String getEncryptPayInfo = System.getProperty("cmbc.demoPayOrderUrl", "https://203.0.113.10/payEmu/cipher.html");
				Map<String, String> params = getParamsForm(bussinessContext);
				String orderinfo = HttpsClient.post(getEncryptPayInfo, params);
				
				SDKTrade sdkTrade = SDKTrade.getInstance();
				// The SDK's pay-order server URL is read from a system property in the same way,
				// and is set before the SDK is invoked.
				sdkTrade.setPayOrderServerUrl(System.getProperty("cmbc.payOrderServerUrl", "http://www.baidu.com"));
				// Called on this worker thread. The listener toasts errorCode and errorMsg and
				// ignores remark.
				sdkTrade.invokePaySDK(activity, orderinfo, "1", new TradeListener() {

					@Override
					public void onResult(int errorCode, String errorMsg, String remark) {
						ToastUtils.show(activity, "errorCode：" + errorCode + " ,errorMsg：" + errorMsg);
					}
				});
				} finally {
					// Runs even if reading the fields, the post or the SDK call throws, so a
					// failure does not leave consume blocked.
					paying = false;
				}
			}
		}).start();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	/**
	 * Copies every field's text into the snapshot fields. The returned string is always empty,
	 * because nothing is appended to the buffer.
	 */
	public String getParameters() {
		
		StringBuffer params = new StringBuffer("");
		
		defaultTradeType = et_defaultTradeType.getText().toString();
		selectTradeType = et_selectTradeType.getText().toString();
		
		// selectTradeType has to be read first, because the contract id is parsed out of it.
		contractId = getContractId(selectTradeType);
		
		subject = et_tradesubject.getText().toString();
		body = et_tradebody.getText().toString();
		currencyCode = et_currencyCode.getText().toString();
		amount = et_amountTxt.getText().toString();
		returnUrl = et_returnurl.getText().toString();
		notifyUrl = et_notifyurl.getText().toString();
		bizType = et_bizType.getText().toString();
		bankCode = et_bankCode.getText().toString();
		merchantNum = et_merchantNum.getText().toString();
		merchantSeq = et_merchantSeq.getText().toString();
		prodNum = et_prodNum.getText().toString();
		cardNum = et_cardNum.getText().toString();
		custName = et_custName.getText().toString();
		certType = et_certType.getText().toString();
		certifId = et_certifId.getText().toString();
		
		
		return params.toString();

	}

	/**
	 * Puts the fixed protocol values first, then the snapshots taken by getParameters. Blank
	 * fields are sent as empty strings. contractId is null when the trade type has no text after
	 * its first colon.
	 */
	protected Map<String, String> getParamsForm(String bussinessContext) {
		
		Map<String, String> map = new HashMap<String, String>();
		
		map.put("version", "v1.0");
		map.put("source", "Android");
		map.put("securityType", "SM203");
		map.put("transCode", "PAY_T001");
		map.put("defaultTradeType", defaultTradeType);
		map.put("selectTradeType", selectTradeType);
		map.put("bussinessContext", "");
		
		map.put("subject", subject);
		map.put("body", body);
		map.put("currencyCode", currencyCode);
		map.put("amount", amount);
		map.put("prodNum", prodNum);
		map.put("returnUrl", returnUrl);
		map.put("notifyUrl", notifyUrl);
		map.put("bizType", bizType);
		map.put("bankCode", bankCode);
		map.put("merchantNum", merchantNum);
		map.put("merchantSeq", merchantSeq);
		map.put("contractId", contractId);
		map.put("cardNum", cardNum);
		map.put("custName", custName);
		
		// The dialog deals in display names, so Utils.returnCode converts the chosen name before
		// it is sent as certType.
		map.put("certType", Utils.returnCode(certType));
		
		map.put("certifId", certifId);
		
		return map;
	}
	
	/**
	 * Returns the part after the first colon and before any second one, or null if there is no
	 * colon. For example, "wx:123" gives "123", "a:b:c" gives "b", and "a::b" gives an empty
	 * string.
	 */
	private String getContractId(String selectTradeType) {
		
		String[] strs;
		String contranctId = null;
		if (selectTradeType.contains(":")) {

			strs = selectTradeType.split(":");
			for (int i = 0; i < strs.length; i++) {

			}
			// the contract id follows the first ':'; "abc:" splits into one element
			if (strs != null && strs.length > 1) {
				contranctId = strs[1];
			}

			return contranctId;
		}
		return contranctId;

	}

}
