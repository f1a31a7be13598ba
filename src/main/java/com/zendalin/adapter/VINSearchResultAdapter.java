/*
 * Adapts a list of strings to a list view, one line of text per row, reusing the rows the list
 * offers back.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.R;

import java.util.List;

/**
 * The cars a VIN matches, one line of car info each, for the choice dialog.
 */
public class VINSearchResultAdapter extends BaseAdapter {

	private List<String> datas;
	private LayoutInflater inflater;

	public VINSearchResultAdapter(Context context, List<String> datas) {
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		// Only the row is reused; the text view is looked up again on each call, as no holder is
		// kept.
		if (v == null) {
			v = inflater.inflate(R.layout.models_vin_result_item, null);
		}
		TextView text = (TextView) v.findViewById(R.id.models_vin_result_text);
		text.setText(datas.get(position));
		return v;
	}
}
