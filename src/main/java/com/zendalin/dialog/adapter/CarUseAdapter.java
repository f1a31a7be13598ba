/*
 * Lists CarUseModel entries from CarUseModel.getData(context), read once in the constructor, as
 * rows of a CustomListDialog. Each row shows the entry's useQuality text. A tap writes the entry's
 * Id as use_quality and that text as useTypeName into PublishSellCarActivity's edit cache, then
 * closes the dialog. delete removes an entry and redraws the list.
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
import com.zendalin.model.CarUseModel;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class CarUseAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<CarUseModel> Data;
	CustomListDialog listDialog;

	public CarUseAdapter(Context context, CustomListDialog dialog) {
		mInflater = LayoutInflater.from(context);
		// The entries are read this one time, and every count and row request afterwards comes
		// from this list.
		Data = CarUseModel.getData(context);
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
	 * ArrayList.remove throws IndexOutOfBoundsException for an index outside 0..size-1;
	 * notifyDataSetChanged makes the view query the smaller count.
	 */
	public void delete(int i) {
		Data.remove(i);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView leads to inflation and to caching the TextView in a ViewHolder tag; a
		// non-null one is reused through that tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_dialog_list_item, null);
			holder.Name = (TextView) convertView.findViewById(R.id.custom_dialog_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String name = Data.get(position).useQuality;
		final String id = Data.get(position).Id;
		holder.Name.setText(name);
		
		// A new listener is set on every call, because a recycled row would otherwise keep the
		// values it captured for an earlier position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublishSellCarActivity.getEditCacahe().use_quality = id;
				PublishSellCarActivity.getEditCacahe().useTypeName = name;
				listDialog.dismiss();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView Name;

	}
}
