/*
 * Shows the details of a completed transaction and reports the result to the SDK callback when the
 * screen goes away. On creation it fills its text views from the serialized "mposTransData"
 * argument and finishes every activity in BusinessData's activity list. Both buttons only finish
 * the host activity. The report itself is sent from onDestroy, so it also fires when the host is
 * closed by other means.
 */
package com.landania.pay.sdks.mpos.ui.sign;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.landania.pay.sdks.invoke.BusinessData;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.utils.BankConnect;

import java.math.BigDecimal;
import java.util.List;

public class EleSignUploadSucessFragment extends Fragment implements View.OnClickListener {
	private View rootView;
	private Activity mActivity;
	private BusinessData instance;
	private MposTransData mposTransData;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		rootView = inflater.inflate(
				getResources().getIdentifier("cmbc_ele_sign_upload_sucess", "layout",
						mActivity.getPackageName()), container, false);
		// Arguments must be present; a missing key yields null, which the check below allows for
		// by leaving the fields empty.
		mposTransData = (MposTransData) getArguments().getSerializable("mposTransData");
		TextView cardNoTxt = (TextView) rootView.findViewById(getResources().getIdentifier("cardNoTxt", "id",
				mActivity.getPackageName()));
		TextView fkhTxt = (TextView) rootView.findViewById(getResources().getIdentifier("fkhTxt", "id",
				mActivity.getPackageName()));
		TextView amountTxt = (TextView) rootView.findViewById(getResources().getIdentifier("amountTxt", "id",
				mActivity.getPackageName()));
		TextView pchTxt = (TextView) rootView.findViewById(getResources().getIdentifier("pchTxt", "id",
				mActivity.getPackageName()));
		TextView pzhTxt = (TextView) rootView.findViewById(getResources().getIdentifier("pzhTxt", "id",
				mActivity.getPackageName()));
		TextView ckhTxt = (TextView) rootView.findViewById(getResources().getIdentifier("ckhTxt", "id",
				mActivity.getPackageName()));
		TextView jysjTxt = (TextView) rootView.findViewById(getResources().getIdentifier("jysjTxt", "id",
				mActivity.getPackageName()));
		
		TextView showMoneyNumTxt = (TextView) rootView.findViewById(getResources().getIdentifier("showMoneyNumTxt", "id",
				mActivity.getPackageName()));
		
		if (mposTransData!=null) {
			showMoneyNumTxt.setText(mposTransData.amount);
			amountTxt.setText(mposTransData.amount);
			cardNoTxt.setText(mposTransData.cardNo);
			// The issuing bank code is turned into a display name by BankConnect.
			fkhTxt.setText(BankConnect.getBankName(mposTransData.issBankNo));
			pchTxt.setText(mposTransData.batchNo);
			pzhTxt.setText(mposTransData.voucherNo);
			ckhTxt.setText(mposTransData.refNo);
			jysjTxt.setText(mposTransData.transTime);
		}
		
		ImageView cmbc_sdk_backBtn = (ImageView) rootView.findViewById(getResources().getIdentifier("cmbc_sdk_backBtn", "id",
				mActivity.getPackageName()));
		Button skSuccessBtn = (Button) rootView.findViewById(getResources().getIdentifier("skSuccessBtn", "id",
				mActivity.getPackageName()));
		cmbc_sdk_backBtn.setOnClickListener(this);
		skSuccessBtn.setOnClickListener(this);
		
		// The earlier flow activities are finished as soon as this screen is built, so this screen
		// is left as the one the user returns from.
		instance = BusinessData.getInstance();
		instance.setCompleteTrade(false);
		List<Activity> listAct = instance.getListAct();
		for (Activity a : listAct) {
			a.finish();
		}
		return rootView;
	}

	@Override
	public void onClick(View v) {
		
		// Both buttons end the same way, and the callback report happens later in onDestroy.
		if (v.getId() == getResources().getIdentifier("cmbc_sdk_backBtn", "id", mActivity.getPackageName())) {
			mActivity.finish();
		}else if (v.getId() == getResources().getIdentifier("skSuccessBtn", "id", mActivity.getPackageName())) {
			mActivity.finish();
		}
	}
	@Override
	public void onDestroy() {
		// Runs whenever this fragment is destroyed, not only after a button press. A configuration
		// change leaves the report to the recreated fragment.
		super.onDestroy();
		Activity activity = getActivity();
		if (activity != null && activity.isChangingConfigurations()) {
			return;
		}
		// Without transaction data the report is an empty string; otherwise the amount is in
		// hundredths, so an amount of "5.00" becomes amount=500.
		String data = mposTransData == null ? "" : "amount="+new BigDecimal(mposTransData.amount).multiply(new BigDecimal(100)).intValue()+"&transTime="+mposTransData.callBackTransTime+"&batchNo="+mposTransData.batchNo+"&voucherNo="+mposTransData.voucherNo+"&refNo="+mposTransData.refNo;
		LogUtil.e("", data);
		instance.getCallback().onResult(1, "交易成功", data);
		// Clearing after the report leaves BusinessData empty for the next transaction.
		instance.clear();
	}
}
