/*
 * Stores a context and writes a sell-or-buy choice into a static flag that every instance shares;
 * a click shows listDialog.
 */
package com.zendalin.activity.listener;

import android.content.Context;
import android.view.View;

import com.zendalin.widget.CustomListDialog;

public class SelectCarListener implements View.OnClickListener {
	CustomListDialog listDialog;
	public Context context;
	public static final boolean SELECT_SELL_CAR = true;
	public static final boolean SELECT_BUY_CAR = false;
	/**
	 * Because it is static, each new instance overwrites the value seen everywhere;
	 * SELECT_SELL_CAR and SELECT_BUY_CAR name its two values.
	 */
	public static boolean isSellCar = true;

	public SelectCarListener(Context context, boolean isSellCar) {
		this.context = context;
		SelectCarListener.isSellCar = isSellCar;
	}

	@Override
	public void onClick(View v) {
		listDialog.show();
	}

}
