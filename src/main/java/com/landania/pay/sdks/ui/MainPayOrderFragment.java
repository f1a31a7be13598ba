/*
 * Shows a payment order and collects the card holder's details, an SMS code and the pay
 * confirmation for one card payment mode. The host creates it through newInstance, which stores an
 * OrderInfoBean in the arguments. onCreateView binds views by resource name and wires text
 * watchers and click handlers. onActivityCreated then reads the bean, fills the screen and hooks
 * the confirm button, in that order. The confirm button is a static shared with ViewMainFragment,
 * so this fragment relies on that class having set it before onCreateView runs, and it clears the
 * reference in onDestroyView.
 */
package com.landania.pay.sdks.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landania.pay.sdks.adapter.CertTypeAdapter;
import com.landania.pay.sdks.bean.OrderInfoBean;
import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.invoke.MinShengGetCodeService;
import com.landania.pay.sdks.invoke.MinShengPayService;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.DensityUtils;
import com.landania.pay.sdks.utils.TextChange;
import com.landania.pay.sdks.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Every view is looked up with getIdentifier on the activity's package, so the layout, ids,
 * drawables, colors and styles must exist under these exact names in the host app's resources, or
 * the lookups fail at runtime.
 */
public class MainPayOrderFragment extends Fragment {

	private TextView tv_order_money;
	private TextView tv_order_shanghuName2;
	private TextView tv_order_shanghuName3;
	private TextView tv_orderdetail2;
	private TextView tv_orderNo2;
	private TextView tv_orderdate2;
	private RelativeLayout rel_minsheng;
	/**
	 * Static, so it is shared across instances and outlives the view until onDestroyView sets it
	 * to null.
	 */
	public static Button btn_pay_confirm;
	private ImageView iv_arrow;
	private FragmentActivity mActivity;
	private TextView tv_selectpaystyle;
	private TextView tv_paystyle;
	private ImageView iv_selectpaystyle;
	private RelativeLayout rel_messagecodeandpassword;
	private EditText minsheng_et_messagecodes;
	private Button minsheng_btn_getcode;
	/**
	 * Built in initData and handed to the get-code service on each click, so the countdown belongs
	 * to this fragment.
	 */
	private TimeCountMinsheng timeCountMinsheng;
	/**
	 * Stays null when the fragment was created without arguments, and setView reads it straight
	 * away.
	 */
	private OrderInfoBean orderInfoBean;
	private TextView tv_certifId;
	private TextView tv_certType;
	private TextView tv_custName;
	private TextView tv_cardNum;
	private EditText et_certifId;
	private EditText et_certType;
	private EditText et_custName;
	private EditText et_cardNum;
	private RelativeLayout rel_detail;
	private ListView lv_certType;
	private ImageView iv_certtype_close;
	private LinearLayout rel_shanghu;
	private LinearLayout rel7;
	/**
	 * A singleton reached through getInstance, so the completed-trade state written here is the
	 * same object other classes read.
	 */
	BusinessData businessData = BusinessData.getInstance();
	/**
	 * Starts at 0 and is set only by minshengkaView, so until that runs the confirm click matches
	 * no case and does nothing.
	 */
	private int flag;
	private static final int MINSHENG_CARD = 1;
	private CertTypeAdapter certTypeAdapter;
	/**
	 * Labels offered in the certificate type picker; the tapped row's label goes straight into
	 * et_certType, so the list position is the index into this array.
	 */
	private static String[] certStrs = new String[] { "身份证", "临时身份证", "户口簿", "军官证",
			"武警证", "士兵证", "文职干部证", "外国护照", "香港通行证", "澳门通行证", "台湾通行证或有效旅行证件",
			"军官退休证", "中国护照", "外国人永久居留证", "军事学员证", "离休干部荣誉证", "边民出入境通行证",
			"村民委员会证明", "学生证", "其它", "护照", "港澳台同胞回乡证" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached so later callbacks can reach the activity; resources are resolved against its
		// package name.
		mActivity = getActivity();
		View view = inflater
				.inflate(
						getActivity()
								.getResources()
								.getIdentifier("cmbc_main_pay_order_fragment",
										"layout",
										getActivity().getPackageName()), null);
		// Takes the button from ViewMainFragment rather than from this layout, so that fragment
		// must have created it first.
		btn_pay_confirm = ViewMainFragment.btn_pay_confirm;
		tv_order_money = (TextView) view.findViewById(getResources()
				.getIdentifier("tv_order_money", "id", mActivity.getPackageName()));
		tv_order_shanghuName2 = (TextView) view.findViewById(getResources()
				.getIdentifier("tv_order_shanghu2", "id",
						mActivity.getPackageName()));
		tv_order_shanghuName3 = (TextView) view.findViewById(getResources()
				.getIdentifier("tv_order_shanghu3", "id",
						mActivity.getPackageName()));
		tv_orderdetail2 = (TextView) view.findViewById(getResources()
				.getIdentifier("tv_orderdetail2", "id",
						mActivity.getPackageName()));
		tv_orderNo2 = (TextView) view.findViewById(getResources()
				.getIdentifier("tv_orderNo2", "id", mActivity.getPackageName()));
		tv_orderdate2 = (TextView) view.findViewById(getResources()
				.getIdentifier("tv_orderdate2", "id",
						mActivity.getPackageName()));
		iv_arrow = (ImageView) view.findViewById(getResources().getIdentifier(
				"iv_arrow", "id", mActivity.getPackageName()));
		et_cardNum = (EditText) view.findViewById(getResources().getIdentifier(
				"et_cardNum", "id", mActivity.getPackageName()));
		et_custName = (EditText) view.findViewById(getResources().getIdentifier(
				"et_custName", "id", mActivity.getPackageName()));
		et_certType = (EditText) view.findViewById(getResources().getIdentifier(
				"et_certType", "id", mActivity.getPackageName()));
		// TYPE_NULL stops the soft keyboard, so the type can only be chosen through the picker
		// dialog that the click opens.
		et_certType.setInputType(InputType.TYPE_NULL);
		et_certType.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				initCertTypeDialog();

			}
		});
		et_certifId = (EditText) view.findViewById(getResources().getIdentifier(
				"et_certifId", "id", mActivity.getPackageName()));
		tv_cardNum = (TextView) view.findViewById(getResources().getIdentifier(
				"tv_cardNum", "id", mActivity.getPackageName()));
		tv_custName = (TextView) view.findViewById(getResources().getIdentifier(
				"tv_custName", "id", mActivity.getPackageName()));
		tv_certType = (TextView) view.findViewById(getResources().getIdentifier(
				"tv_certType", "id", mActivity.getPackageName()));
		tv_certifId = (TextView) view.findViewById(getResources().getIdentifier(
				"tv_certifId", "id", mActivity.getPackageName()));
		tv_selectpaystyle = (TextView) view.findViewById(getResources().getIdentifier(
				"tv_selectpaystyle", "id", mActivity.getPackageName()));
		iv_selectpaystyle = (ImageView) view.findViewById(getResources().getIdentifier(
				"iv_selectpaystyle", "id", mActivity.getPackageName()));
		tv_paystyle = (TextView) view.findViewById(getResources().getIdentifier(
				"tv_paystyle", "id", mActivity.getPackageName()));
		rel_messagecodeandpassword = (RelativeLayout) view
				.findViewById(getResources().getIdentifier(
						"rel_messagecodeandpassword", "id",
						mActivity.getPackageName()));
		minsheng_et_messagecodes = (EditText) view.findViewById(getResources()
				.getIdentifier("minsheng_et_messagecodes", "id",
						mActivity.getPackageName()));
		minsheng_btn_getcode = (Button) view.findViewById(getResources()
				.getIdentifier("minsheng_btn_getcode", "id",
						mActivity.getPackageName()));
		minsheng_btn_getcode.setBackgroundResource(getResources()
				.getIdentifier("cmbc_btn_s", "drawable",
				mActivity.getPackageName()));
		minsheng_btn_getcode.setEnabled(false);
		// One watcher gets both the editable fields and their read-only TextView twins, plus both
		// buttons, so it can react whichever of each pair setView left visible.
		TextChange tc = new TextChange(mActivity, et_cardNum, et_custName,
				et_certType, et_certifId, minsheng_et_messagecodes, tv_cardNum,
				tv_custName, tv_certifId, tv_certType, minsheng_btn_getcode,
				btn_pay_confirm);
		et_cardNum.addTextChangedListener(tc);
		et_custName.addTextChangedListener(tc);
		et_certType.addTextChangedListener(tc);
		et_certifId.addTextChangedListener(tc);
		// The TextViews are watched too, because setView fills them with setText when the order
		// already carries a value.
		tv_cardNum.addTextChangedListener(tc);
		tv_custName.addTextChangedListener(tc);
		tv_certType.addTextChangedListener(tc);
		tv_certifId.addTextChangedListener(tc);
		minsheng_et_messagecodes.addTextChangedListener(tc);
		rel_shanghu = (LinearLayout) view.findViewById(getResources().getIdentifier(
				"rel_shanghu", "id", mActivity.getPackageName()));
		rel_detail = (RelativeLayout) view.findViewById(getResources().getIdentifier(
				"rel_detail", "id", mActivity.getPackageName()));
		// 点击获取验证码的点击事件
		minsheng_btn_getcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The timer field is read when the button is clicked, after initData has assigned
				// it, not when this listener is built.
				MinShengGetCodeService getCodeService = new MinShengGetCodeService(
						et_cardNum, et_custName, et_certType, et_certifId,
						tv_cardNum, tv_custName, tv_certType, tv_certifId,
						orderInfoBean.money, timeCountMinsheng);
				getCodeService.GetCode(getActivity());
			}
		});
		// 点击”商户“
		rel_shanghu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the merchant row and the detail row swaps which one is shown, so exactly
				// one stays visible after each tap.
				rel_shanghu.setVisibility(View.GONE);
				rel_detail.setVisibility(View.VISIBLE);
			}
		});
		// 点击”详情“
		rel_detail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rel_detail.setVisibility(View.GONE);
				rel_shanghu.setVisibility(View.VISIBLE);
			}
		});
		rel7 = (LinearLayout) view.findViewById(getResources().getIdentifier("rel7",
				"id", mActivity.getPackageName()));
		rel_minsheng = (RelativeLayout) view.findViewById(getResources().getIdentifier(
				"rel_minsheng", "id", mActivity.getPackageName()));
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initData must come before setView, which reads orderInfoBean, and clickBtLs needs
		// btn_pay_confirm, which was set in onCreateView.
		super.onActivityCreated(savedInstanceState);
		initData();
		setView();
		clickBtLs();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the static reference so the old view's button is not held once this view is gone.
		btn_pay_confirm = null;
	}

	private void clickBtLs() {
		// 点击确认支付按钮的点击事件
		btn_pay_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (flag) {
				case MINSHENG_CARD:
					// The service gets both the TextView and EditText of each pair, matching the
					// show/hide choice setView made per field.
					MinShengPayService payService = new MinShengPayService(
							tv_cardNum, tv_custName, tv_certType, tv_certifId,
							et_cardNum, et_custName, et_certType, et_certifId,
							minsheng_et_messagecodes, orderInfoBean.money,
							orderInfoBean.contractId,
							orderInfoBean.defaultTradeType);
					payService.payCommit(mActivity);

					// Marks the shared trade state as not complete right after the commit call
					// returns.
					businessData.setCompleteTrade(false);
					break;
				}

			}
		});
	}

	/**
	 * 获取参数，获取相关数据
	 */
	private void initData() {
		// Sixty seconds counted down in one-second ticks.
		timeCountMinsheng = new TimeCountMinsheng(60000, 1000);
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The key must match the one used in newInstance.
			orderInfoBean = (OrderInfoBean) bundle
					.getSerializable("orderInfoBean");
		}
	}

	/**
	 * 对数据做封装处理
	 */
	private void setView() {

		// The amount is held in hundredths. For example, money "12345" becomes 12345, which
		// divides by 100 to 123.45 and formats as "123.45".
		DecimalFormat df = new DecimalFormat("0.00");
		BigDecimal bd = new BigDecimal(orderInfoBean.money);
		// Rejects amounts above 100000000 hundredths (1,000,000.00) and amounts of zero or below.
		// In that case only the dialog is shown and none of the order fields are filled. Exactly
		// 100000000 passes, because compareTo returns 0.
		if ((bd.compareTo((new BigDecimal(100000000))) == 1)
				|| (bd.compareTo(new BigDecimal(0)) == 0)
				|| (bd.compareTo(new BigDecimal(0)) == -1)) {
			CustomDialog.createDialog(mActivity,
					"你提交金额应大于0元且小于1000000元，请修改支付金额！", true);
		} else {
			// Each value the order already carries is shown read-only and its input is hidden, so
			// the user types only what is missing.
			if (!CommonUtils.isEmpty(orderInfoBean.cardNum)) {
				tv_cardNum.setVisibility(View.VISIBLE);
				tv_cardNum.setText(orderInfoBean.cardNum);
				et_cardNum.setVisibility(View.GONE);
			}
			if (!CommonUtils.isEmpty(orderInfoBean.custName)) {
				tv_custName.setVisibility(View.VISIBLE);
				tv_custName.setText(orderInfoBean.custName);
				et_custName.setVisibility(View.GONE);
			}
			if (!CommonUtils.isEmpty(orderInfoBean.certType)) {
				tv_certType.setVisibility(View.VISIBLE);
				// The stored type goes through Utils.returnString before display, so it is not
				// shown as raw.
				tv_certType.setText(Utils.returnString(orderInfoBean.certType));
				et_certType.setVisibility(View.GONE);
			}
			if (!CommonUtils.isEmpty(orderInfoBean.certifId)) {
				tv_certifId.setVisibility(View.VISIBLE);
				tv_certifId.setText(orderInfoBean.certifId);
				et_certifId.setVisibility(View.GONE);
			}
			// Dividing by 100 always terminates, so BigDecimal.divide cannot throw here. The same
			// formatted amount is reused on the confirm button.
			tv_order_money.setText("￥" + df.format(bd.divide(new BigDecimal(100)))
					+ "元");
			btn_pay_confirm.setText("￥"
					+ df.format(bd.divide(new BigDecimal(100))) + "元 确认支付");
			tv_order_shanghuName2.setText(orderInfoBean.merchantName);
			tv_order_shanghuName3.setText(orderInfoBean.merchantName);
			tv_orderdetail2.setText(orderInfoBean.orderDetail);
			tv_orderNo2.setText(orderInfoBean.orderNo);
			tv_orderdate2.setText(orderInfoBean.orderDate);
			// Only this trade type turns on the card view and sets flag. Any other value leaves
			// the confirm button without an action.
			if (orderInfoBean.defaultTradeType
					.equals("10030002")) {
				minshengkaView();
			}
		}
	}

	/**
	 * Builds a new dialog, list and adapter on every tap of the type field. Nothing is reused
	 * between openings.
	 */
	protected void initCertTypeDialog() {
		final Dialog dialog = new Dialog(
				getActivity(),
				getActivity()
						.getResources()
						.getIdentifier("cmbc_sdk_MyDialogStyle", "style",
								getActivity().getPackageName()));
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View view = inflater.inflate(getActivity().getResources()
				.getIdentifier("cmbc_listview_certtype", "layout",
						getActivity().getPackageName()), null);
		lv_certType = (ListView) view.findViewById(getActivity().getResources()
				.getIdentifier("lv_certtype", "id",
						getActivity().getPackageName()));
		iv_certtype_close = (ImageView) view.findViewById(getActivity()
				.getResources().getIdentifier("iv_certtype_close", "id",
						getActivity().getPackageName()));
		dialog.setContentView(view);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// The size is given in dp and converted to pixels, so the 260 by 350 dp box scales with
		// screen density.
		params.height = DensityUtils.dp2px(getActivity(), 350);
		params.width = DensityUtils.dp2px(getActivity(), 260);
		dialog.getWindow().setAttributes(params);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.show();

		// The adapter is set after show(). The list lives inside the already shown dialog, so the
		// rows still appear.
		certTypeAdapter = new CertTypeAdapter(getActivity(), certStrs);
		lv_certType.setAdapter(certTypeAdapter);
		lv_certType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		lv_certType.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Setting the text fires the TextChange watcher on et_certType, just as typing
				// would.
				String certType = certStrs[position];
				et_certType.setText(certType);
				dialog.dismiss();
			}
		});
		iv_certtype_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * The only path that puts the order into the arguments, which Android keeps when it recreates
	 * the fragment.
	 */
	public static MainPayOrderFragment newInstance(OrderInfoBean orderInfoBean) {
		MainPayOrderFragment fragment = new MainPayOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderInfoBean", orderInfoBean);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * 民生卡的view 只能进行民生卡的支付
	 */
	protected void minshengkaView() {
		// Switches the screen to the single card-payment layout and arms the confirm button's
		// action through flag.
		tv_selectpaystyle.setText("民生卡支付");
		tv_paystyle.setText("民生卡支付");
		tv_paystyle.setVisibility(View.VISIBLE);
		rel7.setVisibility(View.VISIBLE);
		rel_shanghu.setVisibility(View.VISIBLE);
		// Clears any earlier code so the form starts empty.
		minsheng_et_messagecodes.setText("");
		iv_arrow.setVisibility(View.GONE);
		// The confirm button starts disabled and light colored here. The same button was also
		// handed to the TextChange watcher.
		btn_pay_confirm.setEnabled(false);
		btn_pay_confirm.setBackgroundColor(getResources().getColor(
				getResources().getIdentifier("cmbc_sdk_lightblue", "color",
						mActivity.getPackageName())));
		tv_selectpaystyle.setVisibility(View.GONE);
		iv_selectpaystyle.setVisibility(View.VISIBLE);
		// 一级页面
		rel_minsheng.setVisibility(View.VISIBLE);
		// 二级页面
		rel_messagecodeandpassword.setVisibility(View.VISIBLE);
		iv_selectpaystyle.setBackgroundResource(getResources().getIdentifier(
				"cmbc_zhifu_minsheng_background", "drawable",
				mActivity.getPackageName()));
		// Must be set for the confirm listener in clickBtLs to call the pay service.
		flag = MINSHENG_CARD;
	}

	/*
	 * 重写CountDownTimer类
	 */
	public class TimeCountMinsheng extends CountDownTimer {
		/**
		 * An inner class, not static, so its callbacks can change minsheng_btn_getcode on the
		 * enclosing fragment.
		 */
		public TimeCountMinsheng(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			minsheng_btn_getcode.setText("重新获取");
			minsheng_btn_getcode.setTextSize(12);
			// Makes the button tappable again after the count ends, so a new code can be
			// requested.
			minsheng_btn_getcode.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			minsheng_btn_getcode.setClickable(false);
			// Integer division drops the fraction. For example, 42500 ms left shows "42秒", and the
			// button stays unclickable on every tick.
			minsheng_btn_getcode.setText(millisUntilFinished / 1000 + "秒");
			minsheng_btn_getcode.setTextSize(12);
		}
	}
}
