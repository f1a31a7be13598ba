/*
 * Lists an array of certificate-type names, one row per entry in array order, with the array index
 * as item id. The row layout and its text view are found by name at runtime through getIdentifier,
 * so the host package must define cmbc_listview_certtype_item and tv_certname.
 */
package com.landania.pay.sdks.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * 证件类型列表适配器，按数组顺序显示证件名称
 */
public class CertTypeAdapter extends BaseAdapter {

	private Context context;
	private String[] certStrs;

	public CertTypeAdapter(Context context, String[] certStrs) {
		this.context = context;
		this.certStrs = certStrs;
	}

	@Override
	public int getCount() {
		return certStrs.length;
	}

	@Override
	public Object getItem(int position) {
		return certStrs[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; with a null parent, layout params from
			// the row's root are not applied.
			convertView = LayoutInflater.from(context).inflate(context.getResources().getIdentifier("cmbc_listview_certtype_item", "layout", context.getPackageName()), null);
		}
		// The text view is looked up again on every call, recycled rows included.
		TextView tv_certname = (TextView) convertView.findViewById(context.getResources().getIdentifier("tv_certname", "id", context.getPackageName()));
		tv_certname.setText(certStrs[position]);
		return convertView;
	}
}
