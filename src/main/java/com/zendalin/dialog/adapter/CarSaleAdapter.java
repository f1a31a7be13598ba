/*
 * Fills a CustomListDialog with CarSaleModel entries, which are read once in the constructor, and
 * records the one the user taps. getView shows the entry's name in a new or recycled row. The
 * click writes the entry's id as sale_quality and its name as carSourceName into the
 * PublishSellCarActivity edit cache, then closes the dialog. delete takes an entry out and redraws
 * the list.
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
import com.zendalin.model.CarSaleModel;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class CarSaleAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<CarSaleModel> Data;
	CustomListDialog listDialog;
	
	public CarSaleAdapter(Context context, CustomListDialog listDialog) {
		mInflater = LayoutInflater.from(context);
		// The entries are loaded a single time, and all later count and row requests read this
		// list.
		Data = CarSaleModel.getData();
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
	 * ArrayList.remove throws IndexOutOfBoundsException when i is not in 0..size-1;
	 * notifyDataSetChanged then makes the list view rebuild its rows.
	 */
	public void delete(int i) {
		Data.remove(i);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// When nothing can be recycled, a row is inflated and its TextView is saved in a
		// ViewHolder tag so that later reuse can skip the view lookup.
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
		
		
		// The listener is bound again each time so that a reused row reports the id and name of
		// its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublishSellCarActivity.getEditCacahe().sale_quality = id;
				PublishSellCarActivity.getEditCacahe().carSourceName= name;
				listDialog.dismiss();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView Name;
	}
}
