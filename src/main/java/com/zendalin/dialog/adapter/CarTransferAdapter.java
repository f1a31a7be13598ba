/*
 * Drives a CustomListDialog of CarTransferModel entries, which the constructor loads once. Each
 * row shows the entry's name. Tapping a row stores its id as transfer_num and its name as
 * transferName in the edit cache from PublishSellCarActivity.getEditCacahe, then dismisses the
 * dialog. delete removes an entry at an index and refreshes the list.
 */
package com.zendalin.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.activity.R;
import com.zendalin.model.CarTransferModel;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class CarTransferAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<CarTransferModel> Data;
	CustomListDialog listDialog;

	public CarTransferAdapter(Context context, CustomListDialog dialog) {
		mInflater = LayoutInflater.from(context);
		// A single fetch here supplies every row, and getCount and getView read this list on each
		// refresh.
		Data = CarTransferModel.getData();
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
	 * An i outside 0..size-1 makes ArrayList.remove throw IndexOutOfBoundsException; after a
	 * removal the notify call makes the list view redraw with the new count.
	 */
	public void delete(int i) {
		Data.remove(i);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation happens only without a recycled view; the ViewHolder stored as the tag gives
		// reused rows their TextView straight away.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_dialog_list_item, null);
			holder.Name = (TextView) convertView.findViewById(R.id.custom_dialog_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String name = Data.get(position).name;
		final String id = Data.get(position).id;
		holder.Name.setText(name);
		
		// The click handler is replaced on each call, so a recycled row stores this position's id
		// and name and not an earlier one.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublishSellCarActivity.getEditCacahe().transfer_num = id;
				PublishSellCarActivity.getEditCacahe().transferName = name;
				listDialog.dismiss();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView Name;
	}
}
