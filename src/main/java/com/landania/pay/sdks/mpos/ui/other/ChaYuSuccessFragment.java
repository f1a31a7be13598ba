/*
 * Shows the card number, issuing bank and amount of a finished transaction passed in as
 * "mposTransData", and closes its activity when the confirm button is tapped. The same three
 * values are copied into params, which onDestroy hands to the SDK's transaction listener, so the
 * caller gets the result whenever the fragment is destroyed, whether by the button or otherwise.
 */
package com.landania.pay.sdks.mpos.ui.other;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.landania.pay.sdks.invoke.SDKCallBackSingle;
import com.landania.pay.sdks.mpos.base.MposTransData;
import com.landania.pay.sdks.utils.BankConnect;

import java.util.HashMap;

public class ChaYuSuccessFragment extends Fragment implements View.OnClickListener {

	private Activity mActivity;
	private View rootView;
	private MposTransData mposTransData;
	private HashMap<String, String> params;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		
		rootView = inflater.inflate(getResources().getIdentifier("cmbc_chayu_sucess_fragment", "layout", mActivity.getPackageName()), container, false);

		mposTransData = (MposTransData) getArguments().getSerializable(
				"mposTransData");

		// Created even without transaction data, so onDestroy then reports an empty map rather
		// than null.
		params = new HashMap<String, String>();

		TextView cardNoTxt = (TextView) rootView.findViewById(getResources().getIdentifier("cardNoTxt", "id", mActivity.getPackageName()));
		TextView fkhTxt = (TextView) rootView.findViewById(getResources().getIdentifier("fkhTxt", "id", mActivity.getPackageName()));
		TextView amountTxt = (TextView) rootView.findViewById(getResources().getIdentifier("amountTxt", "id", mActivity.getPackageName()));

		if(mposTransData != null){
			amountTxt.setText(mposTransData.amount);
			cardNoTxt.setText(mposTransData.cardNo);
			// The issuer number is turned into a display name through BankConnect.
			fkhTxt.setText(BankConnect.getBankName(mposTransData.issBankNo));

			params.put("amount", mposTransData.amount);
			params.put("issBankNo", mposTransData.issBankNo);
			params.put("cardNo", mposTransData.cardNo);
		}

		Button skSuccessBtn = (Button) rootView.findViewById(getResources().getIdentifier("skSuccessBtn",
				"id", mActivity.getPackageName()));
		skSuccessBtn.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == getResources().getIdentifier("skSuccessBtn",
				"id", mActivity.getPackageName())) {
			mActivity.finish();

		}
	}

	@Override
	public void onDestroy() {
		// Needs SDKCallBackSingle to hold a listener already; the callback runs before
		// super.onDestroy.
		SDKCallBackSingle.getInstance().getSdkTransListener()
				.onTransSucceed(params);
		super.onDestroy();
	}

}
