package com.zendalin.huishoukuan.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;

import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.invoke.TradeListener;
import com.zendalin.activity.OrderOtherPayActivity;
import com.zendalin.activity.OrderPaySubmitActivity;
import com.zendalin.activity.R;
import com.zendalin.adapter.PayTypeAdapter;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.huishoukuan.PayActivity;
import com.zendalin.huishoukuan.PayResultActivity;
import com.zendalin.model.PayChannel;
import com.zendalin.thread.GetPayChannelTask;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the collection (huishoukuan) screens: the network check, key feedback, and paying an
 * order: the pay-type choice, the pay-submit page and the hand-over to the pay SDK or the QR pay page.
 */
public class Utils {

	public static boolean CheckNetworkConnection(Context context) {
		return NetUtil.CheckNetworkConnection(context);
	}

	/** Vibrates for the given milliseconds, as feedback of a key press. */
	public static void vibration(Context context, long milliseconds) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(milliseconds);
		}
	}

	/**
	 * Lets the user pick a pay channel for the order and pays through it. The channels are loaded
	 * from the back end once and kept in GlobalData.payChannelList.
	 */
	public static void showPayTypeDialog(final Activity activity, final String mobile, final String orderId,
			final String money) {
		if (GlobalData.payChannelList != null) {
			showPayChannels(activity, mobile, orderId, money, GlobalData.payChannelList);
			return;
		}
		new GetPayChannelTask(activity, new GetPayChannelTask.OnResultCallBack() {
			@Override
			public void onCallBack(boolean result, List<PayChannel> channels) {
				if (result && channels != null) {
					GlobalData.payChannelList = channels;
					showPayChannels(activity, mobile, orderId, money, channels);
				} else if (!activity.isFinishing()) {
					Toast.makeText(activity, R.string.order_pay_channel_error, Toast.LENGTH_SHORT).show();
				}
			}
		}).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private static void showPayChannels(final Activity activity, final String mobile, final String orderId,
			final String money, final List<PayChannel> channels) {
		if (activity.isDestroyed()) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.order_pay_type_title)
				.setAdapter(new PayTypeAdapter(activity, channels), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayChannel channel = channels.get(which);
						pay(activity, mobile, orderId, money, channel.getT0(), channel.getTradeType());
					}
				}).show();
	}

	/**
	 * Opens the pay-submit page of the order (amount and agreement), which goes on to
	 * goCMBCPayPage; a null trade type pays by card.
	 */
	public static void pay(Activity activity, String mobile, String orderId, String money, String payT0,
			String tradeType) {
		Intent intent = new Intent(activity, OrderPaySubmitActivity.class);
		intent.putExtra(OrderPaySubmitActivity.EXTRA_ORDER_ID, orderId);
		intent.putExtra(OrderPaySubmitActivity.EXTRA_PAY_T0, payT0);
		intent.putExtra(OrderPaySubmitActivity.EXTRA_TRADE_TYPE, tradeType);
		activity.startActivity(intent);
	}

	/**
	 * Asks the back end to prepare the payment of amount on the order, then shows the QR code page
	 * for QR trade types, or hands the prepared order to the pay SDK's cashier, whose result opens
	 * PayResultActivity.
	 */
	public static void goCMBCPayPage(final Activity activity, final String orderId, final String amount,
			final boolean isJoinOrder, final String payT0, final String payType) {
		final ProgressDialog progressDialog = ProgressDialog.show(activity, null,
				activity.getString(R.string.get_order_info_ing), true, false);
		new AsyncTask<Void, Void, Object>() {
			@Override
			protected Object doInBackground(Void... params) {
				List<NameValuePair> kvs = new ArrayList<NameValuePair>();
				kvs.add(new BasicNameValuePair("order_no", orderId));
				kvs.add(new BasicNameValuePair("amount", amount));
				kvs.add(new BasicNameValuePair("t0", payT0 == null ? "" : payT0));
				kvs.add(new BasicNameValuePair("trade_type", payType == null ? "" : payType));
				try {
					return new JSONObject(ApiRequest.getPayOrderInfo(activity, kvs));
				} catch (Car273Exception e) {
					return TextUtils.isEmpty(e.getSimpleMsg()) ? activity.getString(R.string.networkerror)
							: e.getSimpleMsg();
				} catch (JSONException e) {
					return activity.getString(R.string.parse_json_error);
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				progressDialog.dismiss();
				if (!(result instanceof JSONObject)) {
					Toast.makeText(activity, (String) result, Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject info = (JSONObject) result;
				if (info.has("qrcode_url")) {
					Intent intent = new Intent(activity, OrderOtherPayActivity.class);
					intent.putExtra(OrderOtherPayActivity.EXTRA_DATA_ORDER_TYPE, payType);
					intent.putExtra(OrderOtherPayActivity.EXTRA_DATA_ORDER_INFO, info.toString());
					activity.startActivity(intent);
					return;
				}
				SDKTrade.getInstance().invokePaySDK(activity, info.optString("orderinfo"),
						info.optString("trade_type"), new TradeListener() {
							@Override
							public void onResult(int resultCode, String resultInfo, String extend) {
								Intent intent = new Intent(activity, PayResultActivity.class);
								intent.putExtra(PayActivity.EXTRA_ORDER_ID, orderId);
								activity.startActivity(intent);
							}
						});
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
