/*
 * Backs a CustomListDialog that offers CarMaintainModel entries, loaded once when the adapter is
 * constructed. getView shows each entry's name in a recycled or newly inflated row. A tap stores
 * the entry's id as maintain_address and its name as maintainName in the PublishSellCarActivity
 * edit cache, then closes the dialog. delete removes one entry and triggers a redraw.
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
import com.zendalin.model.CarMaintainModel;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class CarMaintainAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<CarMaintainModel> Data;
	CustomListDialog listDialog;

	public CarMaintainAdapter(Context context, CustomListDialog dialog) {
		mInflater = LayoutInflater.from(context);
		// The entries are read a single time; every later getCount and getView call uses this
		// list.
		Data = CarMaintainModel.getData();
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
	 * ArrayList.remove throws IndexOutOfBoundsException for an i below 0 or at least size;
	 * notifyDataSetChanged then makes the view ask for the row count again.
	 */
	public void delete(int i) {
		Data.remove(i);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled view, a row is inflated and its TextView is cached in a ViewHolder,
		// which is stored as the view tag and read back on reuse.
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
		
		// The click handler is set on every call, so a recycled row always carries the id and name
		// of the position it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PublishSellCarActivity.getEditCacahe().maintain_address = id;
				PublishSellCarActivity.getEditCacahe().maintainName = name;
				listDialog.dismiss();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView Name;
	}
}
