/*
 * Provides the rows of a CustomListDialog listing CarPowerModel entries, fetched once in the
 * constructor. Each row displays the entry's name. Clicking a row stores its Id as
 * air_displacement and its name as powerName in PublishBuyCarActivity's static edit cache, then
 * dismisses the dialog. delete removes an entry by index and refreshes the list view.
 */
package com.zendalin.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.PublishBuyCarActivity;
import com.zendalin.activity.R;
import com.zendalin.model.CarPowerModel;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class CarPowerAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<CarPowerModel> Data;
	CustomListDialog listDialog;

	public CarPowerAdapter(Context context, CustomListDialog dialog) {
		mInflater = LayoutInflater.from(context);
		// This one read fills the list, and the count and the rows are taken from it every time
		// the view refreshes.
		Data = CarPowerModel.getData();
		this.listDialog = dialog;
	}

	public int getCount() {
		return Data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Removing at an index outside 0..size-1 throws IndexOutOfBoundsException; the notify call
	 * makes the list query getCount and redraw.
	 */
	public void delete(int i) {
		Data.remove(i);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when convertView is null; its TextView goes into a ViewHolder
		// tag so that reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_dialog_list_item, null);
			holder.Name = (TextView) convertView.findViewById(R.id.custom_dialog_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String name = Data.get(position).name;
		final String id = Data.get(position).Id;
		holder.Name.setText(name);
		
		// A new listener replaces the old one on every call, because a recycled row would
		// otherwise store the values of the row it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PublishBuyCarActivity.editCacahe.air_displacement = id;
				PublishBuyCarActivity.editCacahe.powerName = name;
				listDialog.dismiss();
			}
		});

		return convertView;
	}

	public final class ViewHolder {
		public TextView Name;
	}
}
