/*
 * Entry point of the payment SDK: a lazily created singleton that sends each request either to the
 * terminal's device service through PosAppUtil or to an SDKMainLayoutActivity screen hosting a
 * chosen fragment. isSPOS decides the route by looking for one fixed package among installed apps.
 * On that kind of terminal most calls first run checkVersion, which reads the model and version
 * through getTermPara and lets the real call go ahead only on result code 0. Callers' listeners
 * are parked in the BusinessData or SDKCallBackSingle singletons before a screen starts, because
 * the Intent carries only extras.
 */
package com.landania.pay.sdks.invoke;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.landania.pay.sdks.bean.SDKMposPrintBean;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.mpos.base.MposHelper;
import com.landania.pay.sdks.mpos.base.MposHelperFactory;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.mpos.base.MposTransListener;
import com.landania.pay.sdks.mpos.base.TransferStation;
import com.landania.pay.sdks.mpos.ui.conn.MposConnFragment;
import com.landania.pay.sdks.mpos.ui.consume.CheckPayStateSingle;
import com.landania.pay.sdks.mpos.ui.consume.MposConsumeFragment;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landania.pay.sdks.ui.ViewMainFragment;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pay.sdks.utils.ToastUtils;
import com.landania.pos.device.util.PosAppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * SDK对外的接口封装类，通过单例获取实例后使用
 * </p>
 */
public class SDKTrade {

	/**
	 * Created on the first getInstance call and reused afterwards; the constructor is private, so
	 * this is the only instance.
	 */
	private static SDKTrade sdk = null;
	/**
	 * Same shared object that invokePaySDK reaches through BusinessData.getInstance(); callbacks
	 * stored here are how launched screens and device listeners report back.
	 */
	BusinessData businessData = BusinessData.getInstance();
	private boolean isShowLog; // log开关
	/**
	 * SessionKeyService builds its server URLs from PropertiesUtil properties, not from these
	 * fields.
	 */
	private String payOrderServerUrl; // 支付地址URL
	private String receiveOrderServerUrl;
	DecryptSignService decryptSignService;

	private SDKTrade() {
	}

	/**
	 * <p>
	 * 获取SDKTrade实例
	 * </p>
	 * 
	 * @return SDKTrade
	 */
	public static SDKTrade getInstance() {
		if (sdk == null) {
			sdk = new SDKTrade();
		}
		return sdk;
	}

	/**
	 * <p>
	 * 获取接收订单后台地址
	 * </p>
	 * 
	 * @return String
	 */
	public String getReceiveOrderServerUrl() {
		return receiveOrderServerUrl;
	}

	/**
	 * <p>
	 * 设置接收订单后台地址
	 * </p>
	 * 
	 * @param receiveOrderServerUrl
	 */
	public void setReceiveOrderServerUrl(String receiveOrderServerUrl) {
		this.receiveOrderServerUrl = receiveOrderServerUrl;
	}

	/**
	 * <p>
	 * 获取支付地址URL
	 * </p>
	 * 
	 * @return String
	 */
	public String getPayOrderServerUrl() {
		return payOrderServerUrl;
	}

	/**
	 * <p>
	 * 设置支付地址URL
	 * </p>
	 * 
	 * @param payOrderServerUrl
	 *            支付地址URL
	 */
	public void setPayOrderServerUrl(String payOrderServerUrl) {
		this.payOrderServerUrl = payOrderServerUrl;
	}

	/**
	 * <p>
	 * 获取SDK版本号
	 * </p>
	 * 
	 * @return String
	 * */
	public String getVersion() {
		return "CMBCPAY-1.1-20160701-1";
	}

	/**
	 * <p>
	 * 调用SDK的支付方法
	 * </p>
	 * 
	 * @param mContext
	 *            上下文
	 * @param orderinfo
	 *            订单信息
	 * @param tradeType
	 *            交易类型，为"1"时从订单信息中读取商户号和商户流水号
	 * @param callback
	 *            回调函数
	 */
	public void invokePaySDK(Context mContext, String orderinfo, String tradeType, TradeListener callback) {
		// Any null context or callback, or empty order info or trade type, ends the call with only
		// a toast; the callback is not invoked.
		if (mContext == null || callback == null || CommonUtils.isEmpty(orderinfo) || CommonUtils.isEmpty(tradeType)) {
			ToastUtils.show(mContext, "传入参数不可为空！");
			return;
		}
		// The listener cannot travel in the Intent, so it is registered in BusinessData before the
		// screen is started.
		BusinessData.getInstance().setCallback(callback);
		Intent intent = new Intent(mContext, SDKMainLayoutActivity.class);
		// Needed because mContext may be a non-Activity context, and Android requires a new task
		// to start an activity from one.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("fragmentBody", ViewMainFragment.class.getName());
		intent.putExtra("hideWindowTitle", true);
		intent.putExtra("hideHeader", true);
		intent.putExtra("hideBottom", true);
		intent.putExtra("tradeType", tradeType);

		// Only type "1" reads merchant fields. getString throws on a missing key: if merchantNum
		// is missing neither extra is added, and if only merchantSeq is missing merchantNum is
		// still added. The launch goes ahead either way.
		if (tradeType.equals("1")) {
			try {
				JSONObject jsonStr = new JSONObject(orderinfo);
				String merchantNum = jsonStr.getString("merchantNum");
				String merchantSeq = jsonStr.getString("merchantSeq");

				if (merchantNum != null)
					intent.putExtra("merchantNum", merchantNum);
				if (merchantSeq != null)
					intent.putExtra("merchantSeq", merchantSeq);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		Bundle bundle = new Bundle();
		// The raw order info always travels under the "context" key, whatever the trade type.
		bundle.putString("context", orderinfo);
		intent.putExtras(bundle);

		mContext.startActivity(intent);
	}

	/**
	 * <p>
	 * SPOS终端和安卓行业pos终端获取卡内余额
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param map
	 *            请求参数
	 * @param sdkTransListener
	 *            回调函数
	 */
	public void getBalance(final Context context, final HashMap<String, String> map,
			final SDKTransListener sdkTransListener) {
		// String.valueOf logs a null map as "null" instead of throwing.
		LogUtil.e("sdk spos log", String.valueOf(map));
		if (context == null)
			return;
		if (sdkTransListener == null) {
			ToastUtils.show(context, "传入参数不能为空");
			return;
		}
		// On this kind of terminal the map goes to the device service after the version check.
		// Otherwise the map is not used: the listener goes to SDKCallBackSingle and the consume
		// screen opens in balance mode.
		if (SDKTrade.getInstance().isSPOS(context)) {
			checkVersion(context, new TradeListener() {

				@Override
				public void onResult(int code, String message, String extend) {
					// Any non-zero result, meaning an update is needed or the check failed, drops
					// the request without calling sdkTransListener.
					if (code == 0) {
						CheckPayStateSingle checkPayStateSingle = CheckPayStateSingle.getInstance();
						checkPayStateSingle.setContext(context);
						checkPayStateSingle.setUseOldUrlFlag(true);
						PosAppUtil.getInstance().CommonHelper(context, map, sdkTransListener);
					}

				}
			});

		} else {
			SDKCallBackSingle.getInstance().setSdkTransListener(sdkTransListener);
			Intent intent = new Intent(context, SDKMainLayoutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fragmentBody", MposConsumeFragment.class.getName());
			intent.putExtra("hideWindowTitle", true);
			intent.putExtra("isGetBanlance", true);
			context.startActivity(intent);
		}

	}

	/**
	 * <p>
	 * SPOS终端付款
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param map
	 *            请求参数
	 * @param sdkTransListener
	 *            回调函数
	 */
	public void fuKuan(final Context context, final Map<String, String> map,
			final SDKTransListener sdkTransListener) {
		if (context == null)
			return;
		// Payment exists only on this kind of terminal; unlike getBalance there is no screen-based
		// fallback.
		if (!SDKTrade.getInstance().isSPOS(context)) {
			ToastUtils.show(context, "该终端不支持此操作");
			return;
		}
		if (map == null) {
			ToastUtils.show(context, "传入参数不能为空");
			return;
		}
		// sdkTransListener is not null-checked here; it is handed unchanged to CommonHelper once
		// the version check returns 0.
		checkVersion(context, new TradeListener() {

			@Override
			public void onResult(int code, String message, String extend) {
				if (code == 0) {
					LogUtil.e("sdk spos log", map.toString());
					CheckPayStateSingle checkPayStateSingle = CheckPayStateSingle.getInstance();
					checkPayStateSingle.setContext(context);
					checkPayStateSingle.setUseOldUrlFlag(true);
					PosAppUtil.getInstance().CommonHelper(context, map, sdkTransListener);
				}

			}

		});

	}

	/**
	 * <p>
	 * SPOS终端获取设备参数
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param map
	 *            请求参数
	 * @param sdkTransListener
	 *            回调函数
	 */
	public void getTermPara(final Context context, final Map<String, String> map,
			final SDKTransListener sdkTransListener) {
		LogUtil.e("sdk spos log", map.toString());
		if (context == null || sdkTransListener == null)
			return;
		if (!SDKTrade.getInstance().isSPOS(context)) {
			ToastUtils.show(context, "该终端不支持此操作");
			return;
		}
		// No version check here because checkVersion itself calls getTermPara; gating it would
		// make the two call each other endlessly.
		PosAppUtil.getInstance().CommonHelper(context, map, sdkTransListener);
	}

	/**
	 * <p>
	 * SPOS终端设置设备参数
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param map
	 *            请求参数
	 * @param sdkTransListener
	 *            回调函数
	 */
	public void setTermPara(final Context context, final Map<String, String> map,
			final SDKTransListener sdkTransListener) {
		LogUtil.e("sdk spos log", map.toString());
		if (context == null || sdkTransListener == null)
			return;
		if (!isSPOS(context)) {
			ToastUtils.show(context, "该终端不支持此操作");
			return;
		}
		// Writing device parameters, unlike reading them, waits for checkVersion to return 0.
		checkVersion(context, new TradeListener() {

			@Override
			public void onResult(int code, String message, String extend) {
				if (code == 0)
					PosAppUtil.getInstance().CommonHelper(context, map, sdkTransListener);
			}

		});

	}

	/**
	 * <p>
	 * SPOS终端扫一扫
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param cameraId
	 *            摄像头编号
	 * @param sdkTransListener
	 *            回调函数
	 */
	public void SaoYiSao(final Context context, final int cameraId, final SDKTransListener sdkTransListener) {
		if (context == null || sdkTransListener == null)
			return;
		if (!isSPOS(context)) {
			ToastUtils.show(context, "该终端不支持此操作");
			return;
		}
		checkVersion(context, new TradeListener() {

			@Override
			public void onResult(int code, String message, String extend) {
				if (code == 0)
					PosAppUtil.getInstance().ScanHelper(context, cameraId, sdkTransListener);

			}

		});

	}

	/**
	 * <p>
	 * 打印列表数据
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param listPrintBean
	 *            打印数据对象列表
	 * @param callback
	 *            回调函数
	 */
	public void printList(final Context context, final ArrayList<SDKMposPrintBean> listPrintBean,
			final TradeListener callback) {
		if (context == null || listPrintBean == null || callback == null)
			return;
		// Stored before branching, so the print callback is in BusinessData on both paths.
		businessData.setPrintCallback(callback);
		if (SDKTrade.getInstance().isSPOS(context)) {
			checkVersion(context, new TradeListener() {

				@Override
				public void onResult(int code, String message, String extend) {
					if (code == 0)
						PosAppUtil.getInstance().printList(context, listPrintBean, callback);
				}
			});
		} else {
			// Other terminals open the connection screen with the list serialized in a Bundle
			// under "print"; the callback reaches it only through BusinessData.
			Intent intent = new Intent(context, SDKMainLayoutActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("fragmentBody", MposConnFragment.class.getName());
			intent.putExtra("hideWindowTitle", true);
			Bundle bundle = new Bundle();
			bundle.putSerializable("listPrintBean", listPrintBean);
			intent.putExtra("print", bundle);
			context.startActivity(intent);
		}

	}

	/**
	 * <p>
	 * 获取已连接设备的信息，未连接时跳转到设备连接界面
	 * </p>
	 * 
	 * @param mActivity
	 *            当前Activity
	 * @param callback
	 *            回调函数
	 */
	public void startDeviceManager(final Activity mActivity, final TradeListener callback) {
		if (mActivity == null || callback == null)
			return;
		// The result always arrives through this stored callback: code 1 with device info, or code
		// 0 with a failure message.
		businessData.setDevciceCallback(callback);
		MposConnectHelper connectHelper = new MposConnectHelper();
		if (connectHelper.isConnected()) {
			hasConnected(mActivity, false);// 获取设备信息

		} else {// 没有连接设备
			// Registered before the connection screen starts; a later code 1 reads the device
			// info, and any other code reports failure.
			businessData.setOnConnenctResultCallback(new TradeListener() {

				@Override
				public void onResult(int code, String message, String extend) {

					if (code == 1) {
						hasConnected(mActivity, false);// 获取设备信息
					} else {
						businessData.getDevciceCallback().onResult(0, "获取设备信息失败", "");
					}
				}

			});
			Intent intent = new Intent(mActivity, SDKMainLayoutActivity.class);
			intent.putExtra("fragmentBody", MposConnFragment.class.getName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("hideWindowTitle", true);
			intent.putExtra("isComeSDKTrade", true);
			intent.putExtra("hideBottom", true);
			mActivity.startActivity(intent);
		}

	}

	/**
	 * <p>
	 * 获取已连接设备的id
	 * </p>
	 * 
	 * @param mActivity
	 *            当前Activity
	 * @param callback
	 *            回调函数
	 */
	public void queryDeviceId(final Activity mActivity, final TradeListener callback) {
		if (mActivity == null || callback == null)
			return;
		businessData.setQueryDeviceIdCallback(callback);
		MposConnectHelper connectHelper = new MposConnectHelper();
		if (connectHelper.isConnected()) {
			hasConnected(mActivity, true);
		} else {// 没有连接设备
			// Unlike startDeviceManager, no connection screen is offered; the caller gets code 0
			// at once.
			businessData.getQueryDeviceIdCallback().onResult(0, "未连接设备，请连接", "");
		}

	}

	/**
	 * Read in hasConnected before the device query starts, so it is set by the time the success
	 * callback builds its reply.
	 */
	private String deviceName;

	/**
	 * Reads the connected reader's parameters and reports through the ID callback when isGetId is
	 * true, or through the device callback otherwise. Success returns code 1 and failure code 0.
	 */
	private void hasConnected(final Activity mActivity, final boolean isGetId) {
		// Reset on each call so that a failure reported after a success in the same query is not
		// sent to the caller.
		isSuccess = false;
		LoadingDialog.createLoadingDialog(mActivity, "正在获取设备信息，请稍等...");
		MposTransListener transListener = new MposTransListener() {

			@Override
			public void onTransFailed(int transType, int errcode, String errmsg) {
				LoadingDialog.closeDialog(mActivity);
				if (!isSuccess) {
					if (isGetId)
						businessData.getQueryDeviceIdCallback().onResult(0, "获取设备信息失败", "");
					else
						businessData.getDevciceCallback().onResult(0, "获取设备信息失败", "");
				}
				super.onTransFailed(transType, errcode, errmsg);
			}

			@Override
			public void onTransSucceed(int transType, HashMap<String, String> transRes) {
				// Only the GETTERMPARA result answers the caller; other successful transaction
				// types just close the dialog.
				isSuccess = true;
				LoadingDialog.closeDialog(mActivity);
				// 17: 获取设备参数的交易
				if (transType == MposTransData.GETTERMPARA) {
					final String pinpadSerial = transRes.get("pinpadSerial");
					// The reply is posted to the UI thread because the callback may arrive on
					// another thread.
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (isGetId)
								businessData.getQueryDeviceIdCallback().onResult(1, "获取设备信息成功", pinpadSerial);
							else
								businessData.getDevciceCallback().onResult(1, "获取设备信息成功",
										"bluetoothName:" + deviceName + "&deviceId:" + pinpadSerial);
						}
					});

				}
				super.onTransSucceed(transType, transRes);
			}

		};
		String modelName = TransferStation.getMposModel(mActivity);
		deviceName = TransferStation.getDeviceName(mActivity);
		MposHelper mposMsDkHelper = MposHelperFactory.getMposHelperInstance(modelName);
		// The listener is attached before initDevice and getTermPara so that every result from
		// this query reaches it.
		mposMsDkHelper.setTransListener(transListener);
		mposMsDkHelper.initDevice(mActivity, "");// 初始化设备
		mposMsDkHelper.getTermPara();// 获取设备信息
	}

	private boolean isSuccess;

	/**
	 * <p>
	 * 判断是否为SPOS终端
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @return boolean 是 true 否 false
	 */
	public boolean isSPOS(Context context) {

		String packageName = "com.landania.pos.device";
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager

		// Scans every installed package with flags 0 and returns true at the first name that
		// matches the fixed package, ignoring case.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		for (int i = 0; i < pinfo.size(); i++) {
			if (pinfo.get(i).packageName.equalsIgnoreCase(packageName)) {
				return true;
			}
		}

		return false;

	}

	/**
	 * <p>
	 * 检查SPOS终端厂商应用版本
	 * </p>
	 * 
	 * @param context
	 *            上下文
	 * @param tradeListener
	 *            回调函数，0 无更新，1 有更新或检查失败
	 */
	public void checkVersion(final Context context, final TradeListener tradeListener) {
		// On other terminals only a toast appears and tradeListener is not called, so gated
		// callers simply stop.
		if (!isSPOS(context)) {
			ToastUtils.show(context, "该终端不支持此操作");
			return;
		}
		Map<String, String> map = new HashMap<String, String>();
		// Asks the device service for its parameters, passing this app's own package name.
		map.put("transName", "GetTermPara");
		map.put("packageName", context.getPackageName());
		getTermPara(context, map, new SDKTransListener() {

			@Override
			public void onTransSucceed(Map<String, String> map) {
				String model = map.get("model");
				String version = map.get("version");
				beginCheck(context, model, version, tradeListener);
			}

			@Override
			public void onTransFailed(int code, String message) {
				// A failed query counts like a needed update: code 1, so gated callers stop.
				tradeListener.onResult(1, "检查更新失败", "");
				ToastUtils.show(context, message);
			}

		});
	}

	/**
	 * Returns 0 only when the model is one of three known strings and its reported version is at
	 * least that model's minimum. A version that is missing or not numeric, a version one below
	 * the minimum, or an unknown model all give 1.
	 */
	private void beginCheck(Context context, String model, String version, TradeListener tradeListener) {
		int nowVew;
		try {
			// parseInt also throws NumberFormatException on null, so a missing version ends here
			// with code 1.
			nowVew = Integer.parseInt(version);
		} catch (NumberFormatException e) {
			tradeListener.onResult(1, "检查更新失败", "");
			return;
		}
		if ("N900".equals(model)) {
			String nubAssetsVersion = "16050601";
			int assertVer = Integer.parseInt(nubAssetsVersion);
			// The comparison is strict, so a version equal to the minimum passes with code 0.
			if (assertVer > nowVew) {
				ToastUtils.show(context, "厂商应用版本过旧，请到应用商店更新！");
				tradeListener.onResult(1, "有更新", "");
			} else {
				tradeListener.onResult(0, "无更新", "");
			}

		} else if ("APOS A8".equals(model)) {
			String nubAssetsVersion = "16050601";
			int assertVer = Integer.parseInt(nubAssetsVersion);
			if (assertVer > nowVew) {
				ToastUtils.show(context, "厂商应用版本过旧，请到应用商店更新！");
				tradeListener.onResult(1, "有更新", "");
			} else {
				tradeListener.onResult(0, "无更新", "");
			}
		} else if ("A920".equals(model)) {
			String nubAssetsVersion = "16060201";
			int assertVer = Integer.parseInt(nubAssetsVersion);
			if (assertVer > nowVew) {
				ToastUtils.show(context, "厂商应用版本过旧，请到应用商店更新！");
				tradeListener.onResult(1, "有更新", "");
			} else {
				tradeListener.onResult(0, "无更新", "");
			}
		} else {
			// Any model outside the three listed strings cannot pass the check, so every gated
			// call is skipped on it.
			tradeListener.onResult(1, "检查更新失败", "");
		}

	}

	public boolean isShowLog() {
		return isShowLog;
	}

	public void setShowLog(boolean isShowLog) {
		this.isShowLog = isShowLog;
	}
}
