/*
 * Shows an order's amount and details and lets the user pick a payment style, then starts the
 * matching flow: card payment through a smart POS helper or a separate card-reading screen, a scan
 * screen, or a server request for a pay code. When the order's isConfirm is 0, onCreateView
 * returns no view and starts the flow for defaultTradeType at once. Otherwise onActivityCreated
 * fills the layout, and the shared confirm button branches on flag. Finished flows reach the
 * caller through BusinessData's callback, or by finishing the host activity from onActivityResult.
 * All amounts start as integer strings in cents.
 */
package com.landania.pay.sdks.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landania.pay.sdks.adapter.PayStylesAdapter;
import com.landania.pay.sdks.bean.OrderInfoBean;
import com.landania.pay.sdks.exception.SDKException;
import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.invoke.ReceivePayInfoService;
import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.invoke.SDKTransListener;
import com.landania.pay.sdks.invoke.TradeListener;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.mpos.base.GpsHelper;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.mpos.base.TransDataUtil;
import com.landania.pay.sdks.mpos.ui.consume.CheckPayStateSingle;
import com.landania.pay.sdks.mpos.ui.consume.MposConsumeFragment;
import com.landania.pay.sdks.utils.BankConnect;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.DensityUtils;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pay.sdks.utils.PropertiesUtil;
import com.landania.pay.sdks.utils.ToastUtils;
import com.landania.pay.sdks.utils.Tool;
import com.landania.pay.sdks.wechat.CaptureActivity;
import com.landania.pay.sdks.wechat.SCErWeiFragment;
import com.landania.pos.device.util.PosAppUtil;
import com.landania.pos.device.util.SpsoErrorMsgSingle;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainReceiveOrderFragment extends Fragment
{
	private TextView tv_order_money;
	private TextView tv_orderdetail;
	private TextView tv_orderNo;
	private TextView tv_orderdate;
	private TextView tv_selectpaystyle;
	private ImageView iv_selectpaystyle;
	private TextView tv_paystyle;
	private TextView tv_order_shanghuName;
	private RelativeLayout rel_paystyle ;
	protected ListView lv_paystyle;
	/**
	 * Indexes 0 to 3 line up with payStyleIds and with codes "1" to "4" in selectPayType and
	 * defaultTradeType. The click handlers compare list entries against these same literals, so
	 * editing a label means editing every match.
	 */
	private String [] payStyles = {"微信支付","银联卡收款","微信扫一扫","微信二维码"};

	protected PayStylesAdapter payStylesAdapter;
	private List<String> listPayStyle;
	private int[] payStyleIds;
	private List<Integer> listPayStyleId;
	protected ImageView iv_close;

	/**
	 * These values equal the digit codes in defaultTradeType and selectPayType, and clickBtLs
	 * switches on them through flag. While flag is still 0 the confirm button does nothing.
	 */
	private static final int WEI_XIN_PAY = 1;
	private static final int MPOS = 2;
	private static final int SAO_YI_SAO = 3;
	private static final int ER_WEI_MA = 4;

	/**
	 * Request codes for flows started with startActivityForResult. onActivityResult finishes the
	 * host for each of them, whatever the result code.
	 */
	private static final int RESULT_MPOS = 102;
	private static final int RESULT_SAO_YI_SAO = 103;
	private static final int RESULT_ER_WEI_MA = 104;
	//默认选择的支付方式
	private int flag;
	private OrderInfoBean orderInfoBean;
	//正扫字段
	private String scanResult;
	private Activity mActivity;
	/**
	 * True only when onCreateView inflated the layout. The pay flows use it to choose between
	 * staying on this screen and finishing the host activity or starting a child for a result.
	 */
	private boolean isShowMianView;
	private String strMoney;
	private Button btn_pay_confirm;
	/**
	 * Starts at 1, so an order with no isConfirm value gets the full selection screen.
	 */
	private int isConfirm = 1;

	/**
	 * The order travels in the arguments bundle, so initData must run before any field of
	 * orderInfoBean is read.
	 */
	public static MainReceiveOrderFragment newInstance(OrderInfoBean bean)
	{
		MainReceiveOrderFragment fragment = new MainReceiveOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderInfoBean", bean);
		fragment.setArguments(bundle);
		return fragment;
	}

	public MainReceiveOrderFragment()
	{
	}
	private boolean isSPos;
	private BigDecimal bd;

	/**
	 * A field, not a local, so a repeated smart POS payment overwrites the same keys rather than
	 * building a new map.
	 */
	private Map<String, String> commonPara = new HashMap<String, String>();


	/**
	 * The order amount is in cents. For example "12345" becomes 123.45 and strMoney becomes
	 * "123.45". Amounts of zero or less, or above 100000000 cents, show an error dialog and return
	 * no view. Exactly 100000000 passes the check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = null;
		mActivity = getActivity();
		initData();
		isSPos = SDKTrade.getInstance().isSPOS(mActivity);
		DecimalFormat df = new DecimalFormat("0.00");
		bd = new BigDecimal(orderInfoBean.money);
		if(bd.compareTo(new BigDecimal("100000000")) == 1 || bd.compareTo(new BigDecimal("0"))==0 || bd.compareTo(new BigDecimal("0"))==-1)
		{
			CustomDialog.createDialog(mActivity, "你提交金额应大于0元且小于1000000元，请修改支付金额！", true);
			return view;
		}
		BigDecimal divide = bd.divide(new BigDecimal(100));
		strMoney = df.format(divide);
		// An empty value keeps the screen. Any non-numeric value makes parseInt throw.
		if(CommonUtils.isEmpty(orderInfoBean.isConfirm)){
			isConfirm = 1;
		}
		else
		{
			isConfirm = Integer.parseInt(orderInfoBean.isConfirm);
		}
		// In this direct mode only defaultTradeType "2", "3" and "4" start anything. With any
		// other value the fragment returns null and waits.
		if(isConfirm==0)
		{
			if(orderInfoBean.defaultTradeType.equals("2"))
			{
				isShowMianView = false;
				posCheckGPS();
			}
			else if (orderInfoBean.defaultTradeType.equals("4"))
			{
				isShowMianView = false;
				clickZhengSao(null);
			}
			else if(orderInfoBean.defaultTradeType.equals("3"))
			{
				isShowMianView = false;
				Intent intent = new Intent(mActivity, CaptureActivity.class);
				// The request code makes onActivityResult mark the trade complete and close the
				// host when the scan screen returns.
				startActivityForResult(intent,RESULT_SAO_YI_SAO);
				mActivity.overridePendingTransition(0, 0);
				BusinessData.getInstance().setCompleteTrade(false);
			}
		}
		else
		{
			isShowMianView = true;
			// Layout and view ids are looked up by name at run time, so renaming a resource breaks
			// only at run time, with a 0 id.
			view = inflater.inflate(getActivity().getResources().getIdentifier("cmbc_main_receiver_order_fragment", "layout", getActivity().getPackageName()), null);
			tv_order_money = (TextView) view.findViewById(getResources().getIdentifier("tv_order_money", "id", mActivity.getPackageName()));
			tv_orderdetail = (TextView) view.findViewById(getResources().getIdentifier("tv_orderdetail", "id", mActivity.getPackageName()));
			tv_orderNo = (TextView) view.findViewById(getResources().getIdentifier("tv_orderNo", "id", mActivity.getPackageName()));
			tv_orderdate = (TextView) view.findViewById(getResources().getIdentifier("tv_orderdate", "id", mActivity.getPackageName()));
			tv_selectpaystyle = (TextView) view.findViewById(getResources().getIdentifier("tv_selectpaystyle", "id", mActivity.getPackageName()));
			iv_selectpaystyle = (ImageView) view.findViewById(getResources().getIdentifier("iv_selectpaystyle", "id", mActivity.getPackageName()));
			tv_paystyle = (TextView) view.findViewById(getResources().getIdentifier("tv_paystyle", "id", mActivity.getPackageName()));
			tv_order_shanghuName = (TextView) view.findViewById(getResources().getIdentifier("tv_order_shanghu", "id", mActivity.getPackageName()));
			rel_paystyle = (RelativeLayout) view.findViewById(getResources().getIdentifier("rel_paystyle", "id", mActivity.getPackageName()));
			// The confirm button belongs to ViewMainFragment and is read from its static field.
			// That field must be set before onActivityCreated calls setView and clickBtLs.
			btn_pay_confirm = ViewMainFragment.btn_pay_confirm;
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Skipped in direct mode, where onCreateView built no views and touching them would fail.
		if(isShowMianView)
		{
		listPayStyle = new ArrayList<String>();
		listPayStyleId = new ArrayList<Integer>();
		// Same order as payStyles, so index i of both lists describes one payment style.
		payStyleIds = new int[]{
				getResources().getIdentifier("cmbc_zhifu_weixin_zhifu", "drawable", mActivity.getPackageName()),
				getResources().getIdentifier("cmbc_zhifu_mpos_zhifu", "drawable",mActivity.getPackageName()),
				getResources().getIdentifier("cmbc_zhifu_fansao", "drawable",mActivity.getPackageName()),
				getResources().getIdentifier("cmbc_zhifu_zhengsao", "drawable",mActivity.getPackageName())
		};
		setView();
		clickRelPyaStyleLs();
		clickBtLs();
	}
	}
	/**
	 * 支付列表点击控制
	 */
	private void clickRelPyaStyleLs() {
		// Opens a bottom sheet listing the styles the order allows. Picking one sets flag and
		// updates the selector row.
		rel_paystyle.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// When the allowed styles equal the default, and that is not "0", the choice is
				// fixed and the sheet is not opened. For example, both set to "2" locks the card
				// style.
				if(orderInfoBean.selectPayType.equals(orderInfoBean.defaultTradeType) && !orderInfoBean.selectPayType.equals("0"))
				{
					return ;
				}
				final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
				dialog.setCancelable(true);
				dialog.show();
				Window window = dialog.getWindow();
				WindowManager m = getActivity().getWindowManager();
				View view =LayoutInflater.from(getActivity()).inflate(getResources().getIdentifier("cmbc_dialog_paystyle", "layout", mActivity.getPackageName()),null);
				window.setContentView(view);
				Display d = m.getDefaultDisplay();
				WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
				// The sheet spans the full display width and is a fixed 230 dp tall, converted to
				// pixels by DensityUtils.
				p.width  = d.getWidth();
				p.height = DensityUtils.dp2px(mActivity, 230);
				Window win = dialog.getWindow();
				dialog.getWindow().setAttributes(p);
				win.setGravity(Gravity.BOTTOM);
				win.setWindowAnimations(getResources().getIdentifier("AnimBottom", "style", mActivity.getPackageName()));
				lv_paystyle = (ListView) view.findViewById(getResources().getIdentifier("lv_paystyle", "id", mActivity.getPackageName()));
				// A new adapter is bound on every click to the shared lists. The lists are
				// refilled further down, and notifyDataSetChanged then refreshes the view.
				payStylesAdapter  = new PayStylesAdapter(mActivity, listPayStyle, listPayStyleId);
				lv_paystyle.setAdapter(payStylesAdapter);
				lv_paystyle.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				lv_paystyle.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
											long id) {
						dialog.dismiss();
						// Position indexes listPayStyle, the filtered list, not payStyles. That is
						// why the label text, not the index, decides the style.
						String style = listPayStyle.get(position);
						if(style.equals("微信支付")){
							dialog.dismiss();
							flag = WEI_XIN_PAY;
							selectView("微信支付", getResources().getIdentifier("cmbc_zhifu_weixin_background", "drawable", mActivity.getPackageName()));
						} else if (style.equals("银联卡收款")) {
							flag = MPOS;
							selectView("银联卡收款", getResources().getIdentifier("cmbc_zhifu_mpos_card_background", "drawable", mActivity.getPackageName()));
						} else if (style.equals("微信扫一扫")) {
							flag = SAO_YI_SAO;
							selectView("微信扫一扫", getResources().getIdentifier("cmbc_zhifu_weixinsaoyisao_background", "drawable", mActivity.getPackageName()));
						} else if (style.equals("微信二维码")) {
							flag = ER_WEI_MA;
							selectView("微信二维码", getResources().getIdentifier("cmbc_zhifu_weixinerweima_background", "drawable", mActivity.getPackageName()));
						}
					}
				});
				iv_close = (ImageView) view.findViewById(getResources().getIdentifier("iv_close", "id", mActivity.getPackageName()));
				iv_close.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dialog.dismiss();
					}
				});

				// The lists are cleared first, so reopening the sheet does not duplicate entries.
				listPayStyle.clear();
				listPayStyleId.clear();
				// "0" allows all four styles. Otherwise each digit present adds its style in fixed
				// order. For example "13" yields the first and third entries, and "31" yields the
				// same.
				if(orderInfoBean.selectPayType.equals("0"))
				{
					for(int i=0;i<=3;i++)
					{
						listPayStyle.add(payStyles[i]);
						listPayStyleId.add(payStyleIds[i]);
					}
				}
				if(orderInfoBean.selectPayType.contains("1"))
				{
					listPayStyle.add(payStyles[0]);
					listPayStyleId.add(payStyleIds[0]);
				}
				if(orderInfoBean.selectPayType.contains("2"))
				{
					listPayStyle.add(payStyles[1]);
					listPayStyleId.add(payStyleIds[1]);
				}
				if(orderInfoBean.selectPayType.contains("3"))
				{
					listPayStyle.add(payStyles[2]);
					listPayStyleId.add(payStyleIds[2]);
				}
				if(orderInfoBean.selectPayType.contains("4"))
				{
					listPayStyle.add(payStyles[3]);
					listPayStyleId.add(payStyleIds[3]);
				}
				if(payStylesAdapter == null) {
					payStylesAdapter  = new PayStylesAdapter(mActivity,listPayStyle, listPayStyleId);
				} else {
					payStylesAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	/**
	 * 初始化数据
	 */
	private void initData() {
		// With no arguments orderInfoBean stays null, and the amount check in onCreateView would
		// then fail.
		Bundle bundle = getArguments();
		if(bundle != null) {
			orderInfoBean = (OrderInfoBean) bundle.getSerializable("orderInfoBean");
		}
	}

	/**
	 * Fills the order fields and preselects the default style. Default "0", or an unknown code,
	 * leaves flag at 0 and the selector row unchanged.
	 */
	private void setView() {
		tv_order_money.setText("￥"+strMoney);
		tv_order_shanghuName.setText(orderInfoBean.merchantName);
		tv_orderdetail.setText(orderInfoBean.orderDetail);
		tv_orderNo.setText(orderInfoBean.orderNo);
		tv_orderdate.setText(orderInfoBean.orderDate);
		btn_pay_confirm.setText("￥"+strMoney + " 确认支付");
		if(!orderInfoBean.defaultTradeType.equals("0"))
		{
			if(orderInfoBean.defaultTradeType.equals("1"))
			{
				flag = WEI_XIN_PAY;
				selectView("微信支付", getResources().getIdentifier("cmbc_zhifu_weixin_background", "drawable", mActivity.getPackageName()));
			} else if (orderInfoBean.defaultTradeType.equals("2")) {
				flag = MPOS;
				selectView("银联卡收款", getResources().getIdentifier("cmbc_zhifu_mpos_card_background", "drawable", mActivity.getPackageName()));
			} else if (orderInfoBean.defaultTradeType.equals("3")) {
				flag = SAO_YI_SAO;
				selectView("微信扫一扫", getResources().getIdentifier("cmbc_zhifu_weixinsaoyisao_background", "drawable",mActivity.getPackageName()));
			} else if (orderInfoBean.defaultTradeType.equals("4")) {
				flag = ER_WEI_MA;
				selectView("微信二维码", getResources().getIdentifier("cmbc_zhifu_weixinerweima_background", "drawable",mActivity.getPackageName()));
			}
		}
	}


	/**
	 * Puts the label in both text views, hides the prompt text and shows the icon, so the row
	 * shows the chosen style instead of the placeholder.
	 */
	protected void selectView(String text, int iconId) {
		tv_selectpaystyle.setText(text);
		tv_paystyle.setText(text);
		tv_paystyle.setVisibility(View.VISIBLE);
		tv_selectpaystyle.setVisibility(View.GONE);
		iv_selectpaystyle.setVisibility(View.VISIBLE);
		iv_selectpaystyle.setBackgroundResource(iconId);
	} 
	/**
	 * Tool.isFastClick drops repeated taps. Each flag value starts one flow, and flag 0 is
	 * ignored.
	 */
	private void clickBtLs() {
		btn_pay_confirm.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(Tool.isFastClick())
				{
					return ;
				}
				Intent intent = null;
				switch (flag) {
				case WEI_XIN_PAY:
					weiXinPay();
					break;
				case MPOS:
					posCheckGPS();
					break;
				case SAO_YI_SAO:
					intent = new Intent(mActivity, CaptureActivity.class);
					// Started without a request code, so onActivityResult does not close this
					// screen when the scan finishes.
					startActivity(intent);
					BusinessData.getInstance().setCompleteTrade(false);
					break;
				case ER_WEI_MA:
					clickZhengSao(null);
					break;

				default:
					break;
				}

			}
		});
	}

	/**
	 * Payment starts only when the version check reports result code 0. Any other code ends the
	 * flow silently.
	 */
	protected void smartPos() {
		SDKTrade.getInstance().checkVersion(mActivity, new TradeListener() {
			
			@Override
			public void onResult(int resultCode, String msg, String obj) {
				if(resultCode == 0){
					smartPosBeginPay();
				}
			}
		});
	}

	/**
	 * Builds the request map for PosAppUtil.CommonHelper. Success goes to setReult, and failure
	 * shows a stored error or a fallback message.
	 */
	protected void smartPosBeginPay() {
		TelephonyManager tm = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// A fixed placeholder replaces a missing device id, so the map never holds a null there.
		if(imei == null){
			imei = "000000000000000";
		}

		String isGPS = PropertiesUtil.getInstance(mActivity).getProValue("isGPS");
		// Used as the location unless the isGPS property parses as true. posCheckGPS treats this
		// same string as "no location".
		String gps = "E0,N0";
		if(Boolean.parseBoolean(isGPS)){
			GpsHelper gpsHelper = GpsHelper.getInstace(mActivity);
			gps = gpsHelper.getGps();
		}

		CheckPayStateSingle checkPayStateSingle = CheckPayStateSingle.getInstance();
		checkPayStateSingle.setContext(mActivity);
		checkPayStateSingle.setUseOldUrlFlag(false);

		// Anything other than "1", including null, is normalised to "0".
		if(!"1".equals(orderInfoBean.printFlag))
		{
			orderInfoBean.printFlag = "0";
		}

		commonPara.put("transName", "ShouKuan");
		commonPara.put("000", "02");
		commonPara.put("001", imei);
		commonPara.put("004", gps);
		commonPara.put("006", "01");
		commonPara.put("packageName", mActivity.getPackageName());
		// Sent as a 12-character zero-padded cent amount built by format.
		commonPara.put("amount", format(orderInfoBean.money));
		commonPara.put("printFlag", orderInfoBean.printFlag);
		LogUtil.e("sdk spos log", commonPara.toString());

		PosAppUtil.getInstance().CommonHelper(mActivity, commonPara, new SDKTransListener() {
			
			@Override
			public void onTransSucceed(Map<String, String> resultMap) {
				setReult(resultMap);
			}
			
			@Override
			public void onTransFailed(int errorCode, String detailErrMsg) {
				SpsoErrorMsgSingle spsoErrorMsgSingle = SpsoErrorMsgSingle.getInstance();
				// A message stored in the error singleton takes priority over detailErrMsg. The
				// last dialog argument is true only in direct mode.
				if(!CommonUtils.isEmpty(spsoErrorMsgSingle.getErrorMessage())){
					// 处理失败的结果
					CustomDialog.createDialogErrorMessage(mActivity, spsoErrorMsgSingle.getErrorCode(),
							spsoErrorMsgSingle.getErrorMessage() , spsoErrorMsgSingle.getMerchantSeq(), isShowMianView?false:true);
				}else{
					if(!isShowMianView)
					{
						mActivity.finish();
					}
					else
					{
						ToastUtils.show(mActivity, detailErrMsg);
					}
				}
				// Cleared after every failure, so a stale message cannot show on the next attempt.
				spsoErrorMsgSingle.clear();
			}
		});
	}
	/**
	 * Copies the result map into an MposTransData, keeping strMoney as the yuan amount. It then
	 * either reports success at once or shows the success screen, depending on BusinessData's
	 * getIsShowSuccess.
	 */
	protected void setReult(Map<String, String> resultMap) {
		MposTransData transData = new MposTransData();
		transData.amount = strMoney;
		transData.transTime = TransDataUtil.createTime(resultMap.get("transDate"), resultMap.get("transTime")); 
		transData.cardNo = resultMap.get("cardNo");
		transData.batchNo = resultMap.get("batchNo");
		transData.voucherNo = resultMap.get("voucherNo");
		transData.refNo = resultMap.get("refNo");	
		transData.issBankNo = resultMap.get("issBankNo");
		// The callback's transTime is the raw transDate plus transTime joined together. The
		// createTime value above is used only for display.
		transData.callBackTransTime = resultMap.get("transDate")+resultMap.get("transTime");
		BusinessData body = BusinessData.getInstance();
		body.setCompleteTrade(false);
		// 0 means no success screen: every activity BusinessData tracks and the host are finished
		// before the callback fires. The callback amount turns yuan back into cents, so "123.45"
		// becomes 12345.
		if(body.getIsShowSuccess() == 0){
			List<Activity> listAct = body.getListAct();
			for (Activity activity : listAct) {
				activity.finish();
			}
			getActivity().finish();
			BusinessData.getInstance().getCallback().onResult(1, "交易成功", "amount="+new BigDecimal(strMoney).multiply(new BigDecimal("100")).intValue()+"&transTime="+transData.callBackTransTime+"&batchNo="+transData.batchNo+"&voucherNo="+transData.voucherNo+"&refNo="+transData.refNo);
			// Cleared after the callback so the next trade starts with empty shared state.
			BusinessData.getInstance().clear();
		}else{
			setSuccessDialog(transData);
		}
	}

	/**
	 * 展示交易成功界面
	 * @param mposTransData
	 */
	private void setSuccessDialog(final MposTransData mposTransData) {
		// Full-screen and not cancelable, so the user can leave it only through the two buttons.
		// Both report success and then close the host.
		final Dialog dialog = new Dialog(mActivity, mActivity.getResources().getIdentifier("cmbc_sdk_fullScreenDialog", "style", mActivity.getPackageName()));
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view=inflater.inflate(mActivity.getResources().getIdentifier("cmbc_ele_sign_upload_sucess", "layout", mActivity.getPackageName()), null);
		TextView cardNoTxt=(TextView) view.findViewById(getResources().getIdentifier("cardNoTxt", "id", mActivity.getPackageName()));
		TextView fkhTxt=(TextView) view.findViewById(getResources().getIdentifier("fkhTxt", "id", mActivity.getPackageName()));
		TextView amountTxt=(TextView) view.findViewById(getResources().getIdentifier("amountTxt", "id", mActivity.getPackageName()));
		TextView pchTxt=(TextView) view.findViewById(getResources().getIdentifier("pchTxt", "id", mActivity.getPackageName()));
		TextView pzhTxt=(TextView) view.findViewById(getResources().getIdentifier("pzhTxt", "id", mActivity.getPackageName()));
		TextView ckhTxt=(TextView) view.findViewById(getResources().getIdentifier("ckhTxt", "id", mActivity.getPackageName()));
		TextView jysjTxt=(TextView) view.findViewById(getResources().getIdentifier("jysjTxt", "id", mActivity.getPackageName()));
		TextView showMoneyNumTxt=(TextView) view.findViewById(getResources().getIdentifier("showMoneyNumTxt", "id", mActivity.getPackageName()));
		// With a null record the fields keep their layout text, but setSuccessCallBack would still
		// read the null record.
		if(mposTransData != null){
			showMoneyNumTxt.setText(mposTransData.amount);
			amountTxt.setText(mposTransData.amount);
			cardNoTxt.setText(mposTransData.cardNo);
			fkhTxt.setText(BankConnect.getBankName(mposTransData.issBankNo));
			pchTxt.setText(mposTransData.batchNo);
			pzhTxt.setText(mposTransData.voucherNo);
			ckhTxt.setText(mposTransData.refNo);
			jysjTxt.setText(mposTransData.transTime);
		}
		ImageView cmbc_sdk_backBtn =(ImageView) view.findViewById(getResources().getIdentifier("cmbc_sdk_backBtn", "id", mActivity.getPackageName()));
		Button skSuccessBtn=(Button) view.findViewById(getResources().getIdentifier("skSuccessBtn", "id", mActivity.getPackageName()));
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
		cmbc_sdk_backBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				setSuccessCallBack(mposTransData);
				dialog.dismiss();
				mActivity.finish();
			}
		});
		skSuccessBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v) {
				setSuccessCallBack(mposTransData);
				dialog.dismiss();
				mActivity.finish();
			}
		});
	}
	/**
	 * 展示成功界面执行的回调
	 * @param mposTransData
	 */
	protected void setSuccessCallBack(MposTransData mposTransData) {
		// Does the same as the immediate branch of setReult, but reads the amount back from the
		// record. Tracked activities are finished before the caller's callback runs.
		BusinessData body = BusinessData.getInstance();
		body.setCompleteTrade(false);
		List<Activity> listAct = body.getListAct();
		for (Activity activity : listAct) {
			activity.finish();
		}
		body.getCallback().onResult(1, "交易成功", "amount="+new BigDecimal(mposTransData.amount).multiply(new BigDecimal("100")).intValue()+"&transTime="+mposTransData.callBackTransTime+"&batchNo="+mposTransData.batchNo+"&voucherNo="+mposTransData.voucherNo+"&refNo="+mposTransData.refNo);
		body.clear();
	}

	/**
	 * Left-pads with zeros to 12 characters. For example "12345" gives "000000012345". Strings of
	 * 12 or more characters come back unchanged.
	 */
	private String format(String money) {
		int length = money.length();
		for(int i=0;i<12-length;i++){
			money = "0"+money;
		}
		return money;
	}

	/**
	 * When the isGPS property is true, payment waits for a usable location. A null fix shows a
	 * loading dialog and registers a one-time callback, where code 1 proceeds. The placeholder
	 * "E0,N0" ends with an error dialog.
	 */
	protected void posCheckGPS() {
		String isGPS = PropertiesUtil.getInstance(mActivity).getProValue("isGPS");
		if(Boolean.parseBoolean(isGPS)){
			GpsHelper gpsHelper = GpsHelper.getInstace(mActivity);
			if(gpsHelper.getGps() == null){
				LoadingDialog.createLoadingDialog(mActivity, "正在获取位置信息，请稍等...");
				BusinessData.getInstance().setGpsCallback(new TradeListener() {
					
					@Override
					public void onResult(int code, String msg, String extMsg) {
						LoadingDialog.closeDialog(mActivity);
						if(code == 1){
							posBeginPay();
						}else{
							CustomDialog.createDialog(mActivity, "目前暂时无法获取到您的位置信息，请重试！", isShowMianView?false:true);
						}
					}
				});
			}else{
				if("E0,N0".equals(gpsHelper.getGps())){
					CustomDialog.createDialog(mActivity, "目前暂时无法获取到您的位置信息，请重试！", isShowMianView?false:true);
					return;
				}else{
					posBeginPay();
				}
			}
		}else{
			posBeginPay();
		}
	}

	private void posBeginPay() {
		// Once past this check, the smart POS flag read in onCreateView picks the helper path or
		// the separate card-reading screen.
		if(CommonUtils.isEmpty(orderInfoBean.money) && orderInfoBean.money.equals("0"))
		{
			ToastUtils.show(mActivity,"金额需大于0");
			return ;
		}
		if(isSPos){
			smartPos();
		}else{
			mposPay();
		}
	}

	/**
	 * Passes the yuan amount as cardMoney and records the print flag in BusinessData, where "1"
	 * maps to 1 and anything else to 0. It then opens SDKMainLayoutActivity hosting
	 * MposConsumeFragment, named by class.
	 */
	private void mposPay() {
		Intent intent;
		Bundle mBundle = new Bundle();
		mBundle.putString("cardMoney", strMoney);
		String printFlag = orderInfoBean.printFlag;
		if("1".equals(printFlag)){
			BusinessData.getInstance().setLandiMposPrintFlag(1);
		}else{
			BusinessData.getInstance().setLandiMposPrintFlag(0);
		}
		intent = new Intent(getActivity(), SDKMainLayoutActivity.class);
		intent.putExtra("fragmentBody", MposConsumeFragment.class.getName());
		intent.putExtra("hideWindowTitle", true);
		if (mBundle != null) {
			intent.putExtras(mBundle);
		}
		// In direct mode the screen is started for a result, so onActivityResult can close the
		// host. The zero-duration transition avoids an animation between the hidden host and the
		// child.
		if(isShowMianView)
		{
			startActivity(intent);
		}
		else
		{
			startActivityForResult(intent, RESULT_MPOS);
			mActivity.overridePendingTransition(0, 0);
		}
		BusinessData.getInstance().setCompleteTrade(false);
	}

	/**
	 * 显示微信交易的具体方式
	 */
	protected void weiXinPay()
	{
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCancelable(true);
		dialog.show();
		Window window = dialog.getWindow();
		View view =LayoutInflater.from(getActivity()).inflate(getResources().getIdentifier("cmbc_dialog_paystyle_weixin", "layout", mActivity.getPackageName()),null);
		window.setContentView(view);
		// The content view is set before the layout is, so the sheet keeps full width and wraps
		// its height.
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(getResources().getIdentifier("AnimBottom", "style", mActivity.getPackageName()));
		ImageView back=(ImageView) view.findViewById(getResources().getIdentifier("iv_fanhui", "id", mActivity.getPackageName())); 
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.cancel();
			}
		});
		ImageView saomazheng=(ImageView) view.findViewById(getResources().getIdentifier("iv_saomazheng", "id", mActivity.getPackageName()));
		saomazheng.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!Tool.isFastClick())
				{
					Intent intent = new Intent(mActivity, CaptureActivity.class);
					startActivity(intent);
					BusinessData.getInstance().setCompleteTrade(false);
					dialog.cancel();
				}
			}
		});
		ImageView saomafan=(ImageView) view.findViewById(getResources().getIdentifier("iv_saomafan", "id", mActivity.getPackageName()));
		saomafan.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(!Tool.isFastClick()) {
					clickZhengSao(dialog);

				}
			}
		});

	}

	/**
	 * The network call runs on a new thread. A JSON or SDK failure is posted back to the UI thread
	 * as a busy-server dialog, and a null response does nothing.
	 */
	private void clickZhengSao(final AlertDialog dialog) {
		if(dialog != null) {
			dialog.cancel();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReceivePayInfoService rs = new ReceivePayInfoService();
				try {
					JSONObject jsonRs = rs.execute(getActivity(), true, "1", "", true);
					if(jsonRs != null){
						// The result is discarded. getString throws JSONException when the key is
						// absent, so a response without tradeStatus ends in the error dialog.
						jsonRs.getString("tradeStatus");
						String payInfo = jsonRs.getString("payInfo");
						if(payInfo == null || "".equals(payInfo)){
							CustomDialog.createDialog(mActivity, "服务器繁忙，请稍后再试！", true);
						}else{
							Intent intent2 = new Intent(getActivity(), SDKMainLayoutActivity.class);
							intent2.putExtra("fragmentBody", SCErWeiFragment.class.getName());
							intent2.putExtra("hideWindowTitle", true);
							intent2.putExtra("hideHeader", true);
							intent2.putExtra("hideBottom", true);
							// payInfo arrives Base64-encoded. It is decoded with the platform
							// default charset and handed to SCErWeiFragment as the WX_URL extra.
							intent2.putExtra("WX_URL",new String(Base64.decode(payInfo, Base64.NO_WRAP)));
							BusinessData.getInstance().setCompleteTrade(false);
							if(!isShowMianView)
							{
								startActivityForResult(intent2, RESULT_ER_WEI_MA);
								mActivity.overridePendingTransition(0, 0);
							}
							else
							{
								startActivity(intent2);
							}
						}
					}
				} catch (JSONException e) {
					showZhengSaoError();
				} catch (SDKException e) {
					showZhengSaoError();
				}
			}
		}).start();

	}

	/**
	 * Dialogs need the UI thread, and clickZhengSao's errors occur on its worker thread.
	 */
	private void showZhengSaoError() {
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CustomDialog.createDialog(mActivity, "服务器繁忙，请稍后再试！", true);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			case RESULT_MPOS:	  //刷卡返回的结果
				BusinessData.getInstance().setCompleteTrade(true);
				mActivity.finish();
				break;
			case RESULT_ER_WEI_MA:
			case RESULT_SAO_YI_SAO:
				BusinessData.getInstance().setCompleteTrade(true);
				mActivity.finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Shows a cancelable failure dialog on the current host activity.
	 */
	public void payResultFailed() {
		CustomDialog.createDialog(getActivity(), "交易失败！", true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
