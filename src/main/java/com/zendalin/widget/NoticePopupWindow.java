/*
 * Shows a popup half the screen wide that lists notice entries, each row a title and a count read
 * from a JSONObject. The constructor inflates the layout, binds the list through PopAdapter and
 * forwards row clicks to the caller's listener, with positions matching list indexes. Focusable
 * plus a background drawable lets PopupWindow dismiss on Back and on outside touches.
 */
package com.zendalin.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.thread.GetStatusListTask;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticePopupWindow extends PopupWindow {

	public NoticePopupWindow(Activity context, AdapterView.OnItemClickListener itemsOnClick, ArrayList<JSONObject> list) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mMenuView = inflater.inflate(R.layout.layout_notice, null);
		ListView listView = (ListView) mMenuView.findViewById(R.id.list_data);
		PopAdapter adapter = new PopAdapter(context,list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemsOnClick);
		// Display width in pixels; the popup takes half, e.g. 1080 gives 540.
		int w = context.getWindowManager().getDefaultDisplay().getWidth();
		this.setContentView(mMenuView);
		this.setWidth(w / 2);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Holds the caller's list by reference, so changes to it show after notifyDataSetChanged.
	 */
	class PopAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<JSONObject> list;

		public PopAdapter(Context context, ArrayList<JSONObject> list) {
			this.list = list;
			this.inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int pos) {
			return list.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			// The position doubles as the id.
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Rows are recycled: a row is inflated and its two TextViews cached in a ViewHolder
			// tag only when convertView is null.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.layout_notice_adapter, null);
				holder.titleTv = (TextView) convertView.findViewById(R.id.textView_title);
				holder.valueTv = (TextView) convertView.findViewById(R.id.textView_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			JSONObject map = list.get(pos);
			// Both texts are blanked first so a recycled row never keeps the previous entry's text
			// when a key is missing and getString throws.
			holder.titleTv.setText("");
			holder.valueTv.setText("");
			try {
				holder.titleTv.setText(map.getString(GetStatusListTask.TEXT));
				// The count is stored as a string, parsed to int and passed through
				// Car273Util.limitNumber before display.
				holder.valueTv.setText(Car273Util.limitNumber(Integer.parseInt(map.getString(GetStatusListTask.NUM))));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		private final class ViewHolder {
			TextView titleTv = null;
			TextView valueTv = null;
		}

	}

}
