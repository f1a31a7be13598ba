/*
 * Fragment that turns button taps into SDKTrade device calls. It inflates its own layout for the
 * device-id button and also takes the consume button from the hosting activity. Clicks on either
 * button reach onClick, which starts the matching SDK call. Each call shows its return code,
 * message and device id in a short toast.
 */
package com.landania.pay.sdks.test;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.zendalin.activity.R;
import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.invoke.TradeListener;

public class TestDeviceManage extends Fragment implements View.OnClickListener {

	private Button btnConsume;
	private Button btDeviceId;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.cmbc_test_device_manage, null);
		
		// This button is looked up in the activity, not in this fragment's view. Setting its
		// listener below replaces any handler the activity or an earlier fragment set on it.
		btnConsume = (Button) getActivity().findViewById(R.style.TextAppearance_AppCompat_Body1);
		btDeviceId = (Button) view.findViewById(R.style.TextAppearance_AppCompat_Widget_Switch);
		
		
		btDeviceId.setOnClickListener(this);
		btnConsume.setOnClickListener(this);
		return view;

	}
	
	@Override
	public void onClick(View v) {
		// The ids here match the ones used for the lookups in onCreateView. Clicks from any other
		// view fall to the default case and do nothing.
		switch (v.getId()) {
		case R.style.TextAppearance_AppCompat_Body1:
			deviceManage();
			break;
		case R.style.TextAppearance_AppCompat_Widget_Switch:
			queryDeviceId();
			break;
		default:
			break;
		}
	}

	private void deviceManage() {
		
		SDKTrade.getInstance().startDeviceManager(getActivity(), new TradeListener() {
			
			@Override
			public void onResult(int returnCode, String returnMsg, String deviceId) {
				Toast.makeText(getActivity(), "errorCode:"+ returnCode +" ,errorMessage:"+returnMsg +" ,deviceId:"+deviceId, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	private void queryDeviceId() {
		
		SDKTrade.getInstance().queryDeviceId(getActivity(), new TradeListener() {
			
			@Override
			public void onResult(int returnCode, String returnMsg, String deviceId) {
				Toast.makeText(getActivity(), "errorCode:"+ returnCode +" ,errorMessage:"+returnMsg +" ,deviceId:"+deviceId, Toast.LENGTH_SHORT).show();
			}
		});
		
	}

}
