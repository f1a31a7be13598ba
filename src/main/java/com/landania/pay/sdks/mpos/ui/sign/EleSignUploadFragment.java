/*
 * Collects a customer mobile number on an on-screen keypad and then uploads the transaction's
 * electronic signature through an mpos device. Refusing sends an empty number, and confirming
 * sends the typed number only if it passes Tool.checkPhone and has 11 characters.
 * connectAndSignTrans opens the device, and onOpenSuccess reads the signature bitmap from
 * BusinessData and calls signTrans with the transaction data. The transaction listener posts its
 * outcome to a handler. On success the handler either reports straight to the SDK callback or
 * opens a success screen, and a failed upload shows an error dialog.
 */
package com.landania.pay.sdks.mpos.ui.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.mpos.base.MposConnectHelper;
import com.landania.pay.sdks.mpos.base.MposHelper;
import com.landania.pay.sdks.mpos.base.MposHelperFactory;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.mpos.base.MposTransListener;
import com.landania.pay.sdks.mpos.base.TransferStation;
import com.landania.pay.sdks.mpos.listener.OpenDeviceListener;
import com.landania.pay.sdks.ui.SDKMainLayoutActivity;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.DensityUtils;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pay.sdks.utils.Tool;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

public class EleSignUploadFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private Activity mActivity;
	private View view;
	private EditText ele_sign_upload_et;
	/**
	 * Read from the "mposTransData" argument and otherwise left null; signTrans receives it, and
	 * the success report reads its amount, time, batch, voucher and reference numbers.
	 */
	private MposTransData mposTransData;
	private Bitmap bitmap;
	private Dialog mdialog;
	/**
	 * Assigned in both device callbacks; the instance created in onOpenSuccess is the one that
	 * uploads the signature.
	 */
	MposHelper mposHelper;
	LayoutInflater inflater;
	
	private TextView pos_dialog_tv;
	
	/**
	 * The handler switches on these values.
	 */
	private final int SIGN_SUCCESS = 0;
	private final int SIGN_FAILED = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		rootView = inflater.inflate(
				getResources().getIdentifier("cmbc_ele_sign_upload", "layout",
						mActivity.getPackageName()), container, false);
		LayoutInflater from = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Arguments are optional here, and a missing key simply leaves the transaction data
			// unset.
			if (bundle.containsKey("mposTransData")) {
				mposTransData = (MposTransData) bundle.getSerializable("mposTransData");
			}
		}

		Button ele_sign_upload_refuse = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_refuse", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_get = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_get", "id",
				mActivity.getPackageName()));
		ele_sign_upload_et = (EditText) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_et", "id",
				mActivity.getPackageName()));
		
		ele_sign_upload_refuse.setOnClickListener(this);
		ele_sign_upload_get.setOnClickListener(this);
		// The keypad is wired after the action buttons, and every button shares this fragment's
		// onClick.
		findViewAndSetView();
		return rootView;
	}
	
	private void findViewAndSetView() {
		Button ele_sign_upload_1 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_1", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_2 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_2", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_3 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_3", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_4 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_4", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_5 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_5", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_6 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_6", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_7 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_7", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_8 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_8", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_9 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_9", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_0 = (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_0", "id",
				mActivity.getPackageName()));
		Button ele_sign_upload_back =  (Button) rootView.findViewById(getResources().getIdentifier("ele_sign_upload_back", "id",
				mActivity.getPackageName()));
		
		ele_sign_upload_1.setOnClickListener(this);
		ele_sign_upload_2.setOnClickListener(this);
		ele_sign_upload_3.setOnClickListener(this);
		ele_sign_upload_4.setOnClickListener(this);
		ele_sign_upload_5.setOnClickListener(this);
		ele_sign_upload_6.setOnClickListener(this);
		ele_sign_upload_7.setOnClickListener(this);
		ele_sign_upload_8.setOnClickListener(this);
		ele_sign_upload_9.setOnClickListener(this);
		ele_sign_upload_0.setOnClickListener(this);
		ele_sign_upload_back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	/**
	 * Holds the text last built by onClick; the retry button in showMyDialog resends whatever
	 * value is here.
	 */
	private String result = "";
	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == getResources().getIdentifier("ele_sign_upload_refuse",
						"id", mActivity.getPackageName())) {
			result = "";
			// Refusing still runs the upload, only with an empty mobile number.
			connectAndSignTrans(result);
			
		} else if (i == getResources().getIdentifier("ele_sign_upload_get",
				"id", mActivity.getPackageName())) {
			
			result = ele_sign_upload_et.getText().toString().trim();
			if (Tool.checkPhone(result)) {
				// Both checks must hold, so a number Tool.checkPhone accepts but that has 10 or 12
				// characters still gets the same error toast.
				if (result.length() == 11) {
					connectAndSignTrans(result);
				} else {
					Toast.makeText(
							mActivity,
							getResources().getIdentifier("cmbc_sdk_trans_for_qm_sjhmcuo_infor",
									"string", mActivity.getPackageName()),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(
						mActivity,
						getResources().getIdentifier("cmbc_sdk_trans_for_qm_sjhmcuo_infor",
								"string", mActivity.getPackageName()),
						Toast.LENGTH_LONG).show();
			}

		} else if (i == getResources().getIdentifier("ele_sign_upload_1",
				"id", mActivity.getPackageName())) {
			// Each digit key appends to the trimmed field text and writes it back, so pressing 1
			// then 3 on an empty field gives "13".
			result = ele_sign_upload_et.getText().toString().trim() + "1";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_2",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim() + "2";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_3",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim() + "3";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_4",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim() + "4";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_5",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim() + "5";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_6",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim() + "6";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_7",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim() + "7";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_8",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim() + "8";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_9",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim() + "9";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_0",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim() + "0";
			ele_sign_upload_et.setText(result);
		} else if (i == getResources().getIdentifier("ele_sign_upload_back",
				"id", mActivity.getPackageName())) {
			result = ele_sign_upload_et.getText().toString().trim();
			if (result.length() > 0) {
				// Backspace removes the last character and does nothing on an empty field.
				result = result.substring(0, result.length() - 1);
			}
			ele_sign_upload_et.setText(result);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Hands the result code and data to the host activity's caller and closes the host.
		getActivity().setResult(resultCode, data);
		getActivity().finish();
	}

	/**
	 * 连接mpos与交易一体化类
	 * @param mobile
	 */
	public void connectAndSignTrans(final String mobile) {
		// Device discovery runs first, and the signature upload starts only from the onOpenSuccess
		// callback.
		MposConnectHelper mposConnectHelper = new MposConnectHelper();
		TransferStation.getMposModel(mActivity);
		mposConnectHelper.searchAndOpenDevice(getActivity(),
				new OpenDeviceListener() {
					
					@Override
					public MposHelper beforeOpenDevice(String mposModel) {
						// Chooses the helper implementation by device model and gives it the
						// listener and mobile number before the device is opened.
						mposHelper = MposHelperFactory
								.getMposHelperInstance(mposModel);
						mposHelper.setTransListener(mposTransListener);
						mposHelper.initDevice(mActivity, mobile);
						return mposHelper;
					}

					@Override
					public void onOpenFail() {

					}

					@Override
					public void onOpenSuccess() {

						// The bitmap comes from BusinessData and is recycled in onDestroy.
						bitmap = BusinessData.getInstance().getBitmap();
						String mposModel = TransferStation
								.getMposModel(mActivity);
						mposHelper = MposHelperFactory
								.getMposHelperInstance(mposModel);
						mposHelper.setTransListener(mposTransListener);
						LogUtil.e("上送的手机号：", mobile + "");
						mposHelper.initDevice(mActivity, mobile);
						// This loading dialog stays open until the listener's success or failure
						// callback closes it.
						LoadingDialog.createLoadingDialog(mActivity, "正在上传电子签名,请稍等...");
						mposHelper.signTrans(bitmap, mposTransData);

					}
				}, false);
	}

	@Override
	public void onDestroy() {
		// Frees the bitmap's pixel memory once the fragment ends and clears the field so the
		// bitmap is released only once.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
		super.onDestroy();
	}

	/**
	 * Asks whether to give up the electronic signature. The confirm button retries the upload with
	 * the current result, and the cancel button goes to the success path.
	 */
	public void showMyDialog() {
		mdialog = new Dialog(mActivity,
				getResources().getIdentifier("cmbc_sdk_mApplyDialogStyle", "style",
						mActivity.getPackageName()));
		View mView = View.inflate(
				mActivity,
				getResources().getIdentifier("cmbc_giveup_dzqm_dialog", "layout",
						mActivity.getPackageName()), null);
		mdialog.setContentView(mView);

		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		// Fixes the dialog content at 400 by 219 dp, converted to pixels for this screen's
		// density.
		lp.width = DensityUtils.dp2px(mActivity, 400);
		lp.height = DensityUtils.dp2px(mActivity, 219);
		mView.setLayoutParams(lp);

		TextView titleTxt = (TextView) mView.findViewById(getResources().getIdentifier("titleUpdateTxt", "id",
				mActivity.getPackageName()));
		TextView contentTxt = (TextView) mView.findViewById(getResources().getIdentifier("contentUpdateTxt", "id",
				mActivity.getPackageName()));
		titleTxt.setText("提示");
		contentTxt.setText("是否放弃电子签名?");

		Button sureBtn = (Button) mView.findViewById(getResources().getIdentifier("sureBtn", "id",
				mActivity.getPackageName()));
		Button cancelBtn = (Button) mView
				.findViewById(getResources().getIdentifier("cancelBtn", "id",
						mActivity.getPackageName()));
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.dismiss();
				// Cancelling runs the same finish-and-report path as a successful upload.
				handler.sendEmptyMessage(SIGN_SUCCESS);
			}
		});
		sureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Retries with the number held in result, which may be empty after a refusal.
				connectAndSignTrans(result);
				mdialog.dismiss();
			}
		});
		mdialog.show();
	}

	/**
	 * Bound to the looper of the thread that builds this fragment, so listener outcomes are
	 * handled there and not on the thread that reports them.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SIGN_SUCCESS:

				// The shared BusinessData state is reset before either way of finishing.
				BusinessData instance = BusinessData.getInstance();
				instance.setCompleteTrade(false);
				if (instance.getIsShowSuccess()==0) {//如果不显示success界面
					List<Activity> listAct = instance.getListAct();
					for (Activity a : listAct) {
						a.finish();
					}
					// Amount is reported in hundredths as an integer, so an amount of "12.34" is
					// sent as amount=1234.
					instance.getCallback().onResult(1, "交易成功", "amount="+new BigDecimal(mposTransData.amount).multiply(new BigDecimal(100)).intValue()+"&transTime="+mposTransData.callBackTransTime+"&batchNo="+mposTransData.batchNo+"&voucherNo="+mposTransData.voucherNo+"&refNo="+mposTransData.refNo);
					instance.clear();
				}else {
					
					// The success screen is another SDKMainLayoutActivity that hosts the success
					// fragment with its chrome hidden and receives the same transaction data.
					Intent intent = new Intent(getActivity(),SDKMainLayoutActivity.class);
					intent.putExtra("fragmentBody", EleSignUploadSucessFragment.class.getName());
					intent.putExtra("hideWindowTitle", true);
					intent.putExtra("hideHeader", true);
					intent.putExtra("hideBottom", true);
					Bundle bundle = new Bundle();
					bundle.putSerializable("mposTransData", mposTransData);
					intent.putExtras(bundle);
					startActivity(intent);
				}
				// The host activity closes in both branches; in the second one the success screen
				// has already been started.
				getActivity().finish();
				break;
			case SIGN_FAILED:
				// Skips the dialog when the activity is already closing, since a dialog cannot be
				// attached to a finishing window.
				if (!mActivity.isFinishing()) {
					CustomDialog.createDialog(mActivity, "电子签名上传失败，请稍后再试", true);
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Only the outcomes matter here: both result callbacks close the loading dialog before posting
	 * to the handler.
	 */
	private MposTransListener mposTransListener = new MposTransListener() {
		@Override
		public void onProgress(int progress, int max, String message) {
			super.onProgress(progress, max, message);
		}

		@Override
		public void onTransFailed(int transCode, int errorCode,
				String errorMessage) {
			LoadingDialog.closeDialog(mActivity);
			// The loading dialog always closes, but only a failed signature upload shows the
			// failure dialog. Other transactions leave the keypad as it was.
			if (transCode == MposTransData.SIGNATURE_UPLOAD) {
				handler.sendEmptyMessage(SIGN_FAILED);
			}
		}

		@Override
		public void onTransSucceed(int payID, HashMap<String, String> resultMap) {
			LoadingDialog.closeDialog(mActivity);
			// Any successful transaction, whatever its payID, goes down the same success path.
			handler.sendEmptyMessage(SIGN_SUCCESS);
		}

	};
}
