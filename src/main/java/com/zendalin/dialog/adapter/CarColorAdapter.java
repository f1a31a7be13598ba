/*
 * Feeds a CustomListDialog with one row per ColorModel entry from ColorModel.getColorData, which
 * is read once in the constructor. Each row shows colorText. Tapping a row writes its colorId and
 * text into the edit cache that PublishSellCarActivity.getEditCacahe returns, then dismisses the
 * dialog. delete drops an entry by index and redraws the list.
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
import com.zendalin.model.ColorModel;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;

public class CarColorAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	public ArrayList<ColorModel> Data;
	CustomListDialog listDialog;

	public CarColorAdapter(Context context, CustomListDialog dialog) {
		mInflater = LayoutInflater.from(context);
		// This is the only fetch, so the dialog shows the entries as they stood when the adapter
		// was built.
		Data = ColorModel.getColorData(context);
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
	 * An index outside 0..size-1 makes ArrayList.remove throw IndexOutOfBoundsException; the
	 * notify call makes the list view ask getCount again.
	 */
	public void delete(int i) {
		Data.remove(i);
		notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when there is nothing to recycle; the ViewHolder tag lets a
		// reused row reach its TextView without another lookup.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_dialog_list_item, null);
			holder.Name = (TextView) convertView.findViewById(R.id.custom_dialog_list_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String name = Data.get(position).colorText;
		final String id = Data.get(position).colorId;
		holder.Name.setText(name);
		
		// The listener is bound again on each call so that a reused row stores this row's id and
		// name, not those of an earlier row.
		convertView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				PublishSellCarActivity.getEditCacahe().car_color = id;
				PublishSellCarActivity.getEditCacahe().colorName = name;
				listDialog.dismiss();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView Name;
	}
}
