/*
 * Opens a list-selection dialog for one field of the sell-car form, chosen by the clicked view's
 * id. For each recognised id it builds a fresh CustomListDialog from the stored context and
 * refresh callback. It then attaches the matching adapter (colour, licence province, use type,
 * transfer count or maintenance), which also receives the dialog, and shows it. The province case
 * also fills the dialog's quick-jump bar. Views with any other id do nothing.
 */
package com.zendalin.activity.listener;

import android.content.Context;
import android.view.View;

import com.zendalin.activity.R;
import com.zendalin.activity.deal.RefreshViewInterface;
import com.zendalin.dialog.adapter.CarColorAdapter;
import com.zendalin.dialog.adapter.CarMaintainAdapter;
import com.zendalin.dialog.adapter.CarTransferAdapter;
import com.zendalin.dialog.adapter.CarUseAdapter;
import com.zendalin.dialog.adapter.ProvinceAdapter;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;
import java.util.List;

public class OnChoseClickListener implements View.OnClickListener {

	/**
	 * Each recognised click overwrites this field, so the dialog passed to the constructor is kept
	 * only until the first such click.
	 */
	private CustomListDialog dialog = null;
	private Context context = null;
	private RefreshViewInterface refreshListener = null;

	/**
	 * 初始化
	 * @param dialog
	 * @param context
	 * @param refreshListener
	 */
	public OnChoseClickListener(CustomListDialog dialog, Context context, RefreshViewInterface refreshListener) {
		this.dialog = dialog;
		this.context = context;
		this.refreshListener = refreshListener;
	}

	/**
	 * 弹出dialog
	 */
	@Override
	public void onClick(final View v) {
		// Dispatches on the clicked view's id, so one listener instance can be shared by all five
		// form fields.
		switch (v.getId()) {
		case R.id.sell_car_edit_color:
			dialog = new CustomListDialog(context, refreshListener, true);

			final CarColorAdapter colorAdapter = new CarColorAdapter(context, dialog);
			dialog.setListAdapter(colorAdapter);
			dialog.shwoDialog();
			break;
		case R.id.sell_car_edit_licence_city:
			dialog = new CustomListDialog(context, refreshListener, true);

			final ProvinceAdapter cityadapter = new ProvinceAdapter(context, dialog);
			dialog.setListAdapter(cityadapter);
			dialog.shwoDialog();

			// The quick-jump bar gets one spell value per province row, in adapter order, and is
			// set after the dialog is shown; repeated letters are passed along unchanged.
			List<String> charPrefix = new ArrayList<>();
			for (int i = 0; i < cityadapter.Data.size(); i++) {
				charPrefix.add(cityadapter.Data.get(i).spell);
			}
			dialog.setQuickBarData(charPrefix);

			break;

		case R.id.sell_car_edit_usetype:
			dialog = new CustomListDialog(context, refreshListener, true);

			final CarUseAdapter useadapter = new CarUseAdapter(context, dialog);
			dialog.setListAdapter(useadapter);
			dialog.shwoDialog();
			break;

		case R.id.sell_car_transfer_num:
			dialog = new CustomListDialog(context, refreshListener, true);

			final CarTransferAdapter transferAdapter = new CarTransferAdapter(context, dialog);
			dialog.setListAdapter(transferAdapter);
			dialog.shwoDialog();
			break;

		case R.id.sell_car_edit_maintanin:
			dialog = new CustomListDialog(context, refreshListener, true);

			final CarMaintainAdapter maintainAdapter = new CarMaintainAdapter(context, dialog);
			dialog.setListAdapter(maintainAdapter);
			dialog.shwoDialog();
			break;

		// Any other id leaves the dialog field untouched and shows nothing.
		default:
			break;
		}

	}
}
