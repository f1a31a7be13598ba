/*
 * Connects the card reader or, when the launching intent carries a "print" bundle, sends merchant
 * print lines to a reader that can print. onCreateView picks the path. If a device is already
 * connected in print mode, it builds the helper from the stored model and prints at once.
 * Otherwise it posts searchPos, which opens the device through MposConnectHelper and routes
 * transaction results to mposTransListener. A successful transaction leads either to the firmware
 * page, whose result arrives in onActivityResult, or to noUpdate, which prints or returns result
 * 1. The flags isPrint, isPrinting, isCheckFire and isPrintSuccess carry state between these
 * callbacks, and onDestroy reports the print outcome.
 */
package com.landania.pay.sdks.mpos.ui.conn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landania.pay.sdks.bean.SDKMposPrintBean;
import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.mpos.base.MposHelper;
import com.landania.pay.sdks.mpos.base.MposHelperFactory;
import com.landania.pay.sdks.mpos.base.MposTransListener;
import com.landania.pay.sdks.mpos.base.TransferStation;
import com.landania.pay.sdks.mpos.listener.OpenDeviceListener;
import com.landania.pay.sdks.mpos.ui.firmware.MposFirmWareFragment;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.PropertiesUtil;
import com.landania.pay.sdks.utils.ToastUtils;
import com.landicorp.newminsheng.CmbcPosController;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * mpos连接fragment
 * 
 */

public class MposConnFragment extends Fragment implements View.OnClickListener {
	/**
	 * Request code that onActivityResult uses to recognise the result of the firmware page started
	 * from onTransSucceed.
	 */
	protected static final int REQUESTCODE_FIRMWARE = 100; // 固件升级页面的请求码
	private View rootView;
	private Activity mActivity;
	private Button btnCancel;
	private MposConnectHelper mposConnectHelper;
	private MposHelper mposHelper = null;
	private FragmentTransaction ft;
	private AnimationDrawable animationDrawable;
	private ImageView pos_connect_fragment_iv;
	/**
	 * When false, onTransSucceed opens no firmware page even if the update check is enabled. It is
	 * set false in print mode for models that cannot print.
	 */
	private boolean isCheckFire = true;
	private boolean isPrint;
	private boolean isPrintSuccess;
	/**
	 * While true, btCancle shows a toast instead of closing the activity.
	 */
	private boolean isPrinting;
	private boolean isComeSDKTrade;
	private Bundle printBundle;
	private TextView tvMposConnecting;

	/**
	 * Posted with a one-second delay from onCreateView and removed in onDestroy, so it cannot run
	 * after the fragment is gone.
	 */
	Runnable searchPos = new Runnable() {

		@Override
		public void run() {
			mposConnectHelper.searchAndOpenDevice(mActivity,
					new OpenDeviceListener() {

						@Override
						public void onOpenSuccess() {
							// onOpenSuccess reads the mposHelper field that beforeOpenDevice set.
							// In print mode, a model other than "CMBC-B" clears isCheckFire so no
							// firmware page follows, and a dialog is shown instead.
							mposHelper.getVersion(); // 获取模块版本号
							String model = mposHelper.getModel();
							if (isPrint) {
								if (!model.equals("CMBC-B")) {// 只有CMBC-B支持打印功能
									isCheckFire = false;
									CustomDialog
											.createDialog(
													mActivity,
													"你所连接的pos不支持打印功能",
													true);
								}
								else{
									isCheckFire = true;
								}
							}
						}

						@Override
						public void onOpenFail() {
							mposConnFail();
						}

						@Override
						public MposHelper beforeOpenDevice(String modelName) {
							// The helper is picked by the model name the search reports, then
							// initialised and returned to MposConnectHelper.
							mposHelper = MposHelperFactory
									.getMposHelperInstance(modelName);
							// The listener is attached before initDevice so that this helper's
							// transaction results reach mposConnFail, the firmware page or
							// noUpdate.
							mposHelper.setTransListener(mposTransListener);
							// 初始化设备
							mposHelper.initDevice(mActivity, "");
							return mposHelper;
						}
					}, true);
		}
	};

	private MposTransListener mposTransListener = new MposTransListener() {

		@Override
		public void onProgress(int transCode, int progressCode, String info) {
		}

		@Override
		public void onTransFailed(int transCode, int errorCode,
				String errorInfo) {
			// Any failed transaction is treated as a failed connection: toast and go back.
			mposConnFail();
			
		}

		@Override
		public void onTransSucceed(int transCode,
				HashMap<String, String> transMap) {
			// Boolean.parseBoolean yields false for a missing property or any text other than
			// "true" (case ignored), so in that case noUpdate runs directly.
			String isUpdateMpos = PropertiesUtil
					.getInstance(mActivity).getProValue("isUpdateMpos");
			boolean isUpDate = Boolean.parseBoolean(isUpdateMpos);
			if (isUpDate) {
				// 需要检查固件升级
				if (isCheckFire) {
					Intent firmwareIntent = new Intent(getActivity(),
							SDKMainLayoutActivity.class);
					firmwareIntent.putExtra("fragmentBody", MposFirmWareFragment.class.getName());
					firmwareIntent.putExtra("hideWindowTitle",true);
					firmwareIntent.putExtra("hideBottom",true);
					startActivityForResult(firmwareIntent, REQUESTCODE_FIRMWARE);
				}
			} else {
				// 无需升级
				noUpdate();
			}
		}

	};
	
	/**
	 * 连接失败，提示并返回
	 */
	private void mposConnFail(){
		// The toast and goBack run only while the host activity still exists and is not finishing.
		if(null != getActivity() && !getActivity().isFinishing()){
			ToastUtils.show(mActivity,
					mActivity.getString(getResources().getIdentifier("cmbc_sdk_cmbc_conn_failgjgx_success_infor", "string", mActivity.getPackageName())));
			CommonUtils.goBack();
		}
	}

	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}

		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout and view ids are resolved by name through getIdentifier against the host
		// app's package, not through a generated R class.
		mActivity = getActivity();
		rootView = inflater.inflate(getResources().getIdentifier("cmbc_conn_fragment", "layout", mActivity.getPackageName()), container, false);
		tvMposConnecting = (TextView) rootView.findViewById(getResources().getIdentifier("tv_mpos_connecting", "id", mActivity.getPackageName()));
		isComeSDKTrade = mActivity.getIntent().getBooleanExtra("isComeSDKTrade", false);
		if(mposConnectHelper == null){
			mposConnectHelper = new MposConnectHelper();
		}
		initView();
		isPrinting = false;
		// A "print" bundle in the intent switches the fragment from connect mode to print mode.
		printBundle = mActivity.getIntent().getBundleExtra("print");
		if(printBundle != null){//打印
			isPrint = true;
		}else{//连接
			isPrint = false;
		}
		// If a device is already connected in print mode, the search is skipped. No trans listener
		// is attached here; the print result comes through the CmbcPosController listener set in
		// getPrintEXtra. For other models isPrinting stays false, so cancel still works.
		if(mposConnectHelper.isConnected() && isPrint){
			String modelName = TransferStation.getMposModel(mActivity);
			mposHelper = MposHelperFactory
					.getMposHelperInstance(modelName);
			mposHelper.initDevice(mActivity, "");
			if(modelName.equals("CMBC-B")){
				isCheckFire = false;
				isPrinting = true;
				tvMposConnecting.setText("正在打印，请稍等...");
				getPrintEXtra();
			}else{
				isPrinting = false;
				isCheckFire = false;
				CustomDialog
						.createDialog(
								mActivity,
								"你所连接的pos不支持打印功能",
								true);
			}
		}else{
			/*延迟搜索并打开设备*/
			handler.postDelayed(searchPos, 1000);
		}
		return rootView;
	}
	
	/**
	 * 
	 * @Title: getPrintEXtra
	 * @Description:  获取打印暂存数据源，获取后调用打印功能进行打印
	 */
	private void getPrintEXtra() {
		// Without a bundle, isPrint is cleared, so onDestroy reports no print result.
		if(printBundle != null){
			// If the list is null nothing is queued, but the result listener below is still set.
			ArrayList<SDKMposPrintBean> listPrintBean = (ArrayList<SDKMposPrintBean>)printBundle.getSerializable("listPrintBean");
			if(listPrintBean != null){
				// The print job is built in order: two header lines, each bean, then a dashed
				// trailer with four newlines to feed paper. startPrint then starts the job.
				CmbcPosController.getInstance().printText(0, 1, 1, "----------------------------------------------");
				CmbcPosController.getInstance().printText(0, 1, 1, "====以下打印内容由商户提供，与民生银行无关====");
				for (SDKMposPrintBean sdkMposPrintBean : listPrintBean) {
					// Flag 0 prints text using the bean's offset, font type and scale. Flag 1
					// prints a QR code of the given size. Any other flag is skipped.
					int flag = sdkMposPrintBean.getPrintFlag();
					if(0 == flag){
						CmbcPosController.getInstance().printText(sdkMposPrintBean.getOffset(), sdkMposPrintBean.getFrontType(), sdkMposPrintBean.getFrontScale(), sdkMposPrintBean.getContent());
						
					}else if(1 == flag){
						CmbcPosController.getInstance().printQrcode(sdkMposPrintBean.getOffset(), sdkMposPrintBean.getQrcodeSize(), sdkMposPrintBean.getContent());
					}
				}
				CmbcPosController.getInstance().printText(0, 1, 1, "----------------------------------------------\n\n\n\n");
				/*启动打印，必须步骤*/
				CmbcPosController.getInstance().startPrint();
			}
		
			/*打印结果回调*/
			CmbcPosController.getInstance().setTradeListener(new MposTransListener(){
				// Both outcomes clear isPrinting, record isPrintSuccess and finish the activity.
				// onDestroy then reports the recorded outcome to printCallback.
				@Override
				public void onTransSucceed(int cmdId, HashMap<String, String> transMap) {
					/*打印成功，业务成功*/
					isPrinting = false;
					isPrintSuccess = true;
					mActivity.finish();
					super.onTransSucceed(cmdId, transMap);
				}

				@Override
				public void onTransFailed(int cmdId, int retCode, String retMsg) {
					/*打印失败，业务失败*/
					isPrintSuccess = false;
					isPrinting = false;
					mActivity.finish();
					super.onTransFailed(cmdId, retCode, retMsg);
				}
			});
		}else{
			isPrint = false;
		}
	}
	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 0 continues as if no update were needed. Results 1 to 3 all end the activity with
		// result 2, the same code cancel uses. Other codes are ignored.
		if (requestCode == REQUESTCODE_FIRMWARE) {
			switch (resultCode) {
			case 0:// 不需要升级
				noUpdate();
				break;
			
			case 1:
				mActivity.setResult(2);
				mActivity.finish();
				break;
				
			case 2:
				mActivity.setResult(2);
				mActivity.finish();
				break;
			case 3:
				mActivity.setResult(2);
				mActivity.finish();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 不需要升级的时候所做的操作
	 */
	private void noUpdate(){
		// A model other than CMBC-B returns here with no further action; onOpenSuccess has already
		// shown the unsupported dialog.
		if(isPrint){
			if(!"CMBC-B".equals(mposHelper.getModel())){// 只有CMBC-B支持打印功能
				return;
			}
			// isPrinting blocks the cancel button until a print result arrives. The print calls
			// run on a new thread, off the main thread; the reader's result arrives on a worker
			// thread, so the text is set on the main thread.
			isPrinting = true;
			mActivity.runOnUiThread(() -> tvMposConnecting.setText("正在准备打印，请稍等..."));
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					getPrintEXtra();
				}
			}).start();
		
		}else{
			// In connect mode, result 1 marks a finished connection. When the fragment was started
			// from an SDK trade, the connect callback also gets code 1.
			mActivity.setResult(1);
			mActivity.finish();
			if(isComeSDKTrade){
				BusinessData.getInstance().getOnConnenctResultCallback().onResult(1, "", "");
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// isPrintSuccess is reset on every start, so only a print success reported after this
		// point counts in onDestroy.
		isPrintSuccess = false;
		runAnimation();
	}

	

	private void initView() {
		btnCancel = (Button) rootView.findViewById(getResources().getIdentifier("btn_cancel", "id", mActivity.getPackageName()));
		btnCancel.setOnClickListener(this);
		pos_connect_fragment_iv = (ImageView) rootView
				.findViewById(getResources().getIdentifier("pos_connect_fragment_iv", "id", mActivity.getPackageName()));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) pos_connect_fragment_iv
				.getLayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int height = dm.heightPixels;
		// The top margin is one seventh of the screen height; for example, 1920 px gives a margin
		// of 274 px.
		layoutParams.setMargins(0, height / 7, 0, 0);
		pos_connect_fragment_iv.setLayoutParams(layoutParams);
	}

	/**
	 * 运行动画
	 */
	public void runAnimation() {
		// The image's background must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		animationDrawable = (AnimationDrawable) pos_connect_fragment_iv
				.getBackground();
		animationDrawable.start();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(searchPos);
		if(mposConnectHelper != null){
			mposConnectHelper.unregistReceiver();
		}
		// In print mode the outcome is reported once, on destroy: code 1 on success, and code 0
		// for every other ending, including cancel and an unsupported model.
		if(isPrint){
			if(isPrintSuccess){
				BusinessData.getInstance().printCallback.onResult(1, "打印成功！", "");
			}else{
				BusinessData.getInstance().printCallback.onResult(0, "打印失败！", "");
			}
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getResources().getIdentifier("btn_cancel", "id", mActivity.getPackageName())) {
			btCancle();
		}
	}

	public void btCancle() {
		// Cancel is refused while a print is pending; otherwise the activity closes with result 2.
		if(isPrinting){
			ToastUtils.show(mActivity, "正在准备打印，请稍等...");
		}else{

			getActivity().setResult(2, null);
			getActivity().finish();
		}
	}
}
