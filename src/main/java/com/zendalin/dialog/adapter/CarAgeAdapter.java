/*
 * Supplies the rows of a single-choice list shown in a CustomListDialog, one row per CarAgeModel
 * entry loaded in the constructor. getView inflates a row or reuses one, shows the entry's name
 * and attaches a click handler. A click copies the entry's name and Id into the static edit cache
 * of PublishBuyCarActivity and closes the dialog. delete removes an entry and refreshes the list.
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
import com.zendalin.model.CarAgeModel;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class CarAgeAdapter  extends BaseAdapter{
	private LayoutInflater mInflater;
	public ArrayList<CarAgeModel> Data;
	CustomListDialog listDialog;
	
	public CarAgeAdapter(Context context, CustomListDialog listDialog) {
		mInflater = LayoutInflater.from(context);
		// The list is fetched once here, and getCount and getView read this same list on every
		// refresh.
		Data = CarAgeModel.getData();
		this.listDialog = listDialog;
	}

	@Override
	public int getCount() {
		return Data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * ArrayList.remove throws IndexOutOfBoundsException when i is outside 0..size-1;
	 * notifyDataSetChanged makes the list view ask getCount again and redraw.
	 */
	public void delete(int i) {
		Data.remove(i);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// TextView is kept in a ViewHolder tag, which saves a findViewById call when the row is
		// reused.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_dialog_list_item, null);
			holder.Name = (TextView) convertView.findViewById(R.id.custom_dialog_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String id = Data.get(position).Id;
		final String name = Data.get(position).name;
		holder.Name.setText(name);
		
		// The listener is replaced on every call, so a recycled row never keeps the previous row's
		// id and name.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublishBuyCarActivity.editCacahe.carAgeName = name;
				PublishBuyCarActivity.editCacahe.card_age = id;
				listDialog.dismiss();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView Name;
	}
}
