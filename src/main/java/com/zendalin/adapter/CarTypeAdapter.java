/*
 * Adapts a list of car types to a drop-down list, showing each row's type name. The shared row
 * layout also has a letter view and an arrow view, and both are hidden on every row. A view holder
 * caches the row's child views so that recycled rows skip the lookups.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.CarTypeModel;

import java.util.List;

/**
 * Car type list (the first row is "all"), in the same item layout as SearchSelectAdapter,
 * showing only the type name.
 */
public class CarTypeAdapter extends BaseAdapter {

	private List<CarTypeModel> datas;
	private LayoutInflater inflater;

	public CarTypeAdapter(Context context, List<CarTypeModel> datas) {
		this.datas = datas;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		return (position >= 0 && position < getCount()) ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated only when none is offered for reuse; a recycled row carries its
		// holder in its tag.
		if (v == null) {
			viewHolder = new ViewHolder();
			v = inflater.inflate(R.layout.search_pop_list_item2, null);
			viewHolder.alphaTv = (TextView) v.findViewById(R.id.search_pop_list_item2_alpha);
			viewHolder.nameTv = (TextView) v.findViewById(R.id.search_pop_list_item2_name);
			viewHolder.arrowIv = (ImageView) v.findViewById(R.id.search_pop_list_item2_arrow);
			v.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) v.getTag();
		}
		// Hidden on every call, because a recycled row may come from a list that showed these
		// views.
		viewHolder.alphaTv.setVisibility(View.GONE);
		viewHolder.arrowIv.setVisibility(View.GONE);
		viewHolder.nameTv.setText(datas.get(position).carTypeName);
		return v;
	}

	private final class ViewHolder {
		TextView alphaTv = null;
		TextView nameTv = null;
		ImageView arrowIv = null;
	}
}
