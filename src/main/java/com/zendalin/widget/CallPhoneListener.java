/*
 * Click listener that passes the phone number and context fixed at construction to
 * Car273Util.callPhone on every click, whichever view was clicked.
 */
package com.zendalin.widget;

import android.content.Context;
import android.view.View;

import com.zendalin.util.Car273Util;

public class CallPhoneListener implements View.OnClickListener {

	private String Phone = "";
	private Context context;

	public CallPhoneListener(String phone, Context context) {
		this.Phone = phone;
		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Car273Util.callPhone(this.Phone, this.context);
	}

}
