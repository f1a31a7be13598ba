/*
 * A click listener that, on each click, passes the phone number and context given at construction
 * to Car273Util.callPhone.
 */
package com.zendalin.widget.listener;

import android.content.Context;
import android.view.View;

import com.zendalin.util.Car273Util;

/**
 * 打电话事件监听
 */
public class CallPhoneListener implements View.OnClickListener {
	/**
	 * The empty default is always replaced by the constructor argument, including a null one.
	 */
	private String Phone = "";
	private Context context;

	public CallPhoneListener(String phone, Context context) {
		super();
		this.Phone = phone;

		this.context = context;
	}

	@Override
	public void onClick(View v) {
		Car273Util.callPhone(Phone, context);
	}

}
