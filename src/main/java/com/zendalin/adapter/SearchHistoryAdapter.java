/*
 * Shows a list of history strings held in a LimitLengthList, highlights one selected row and
 * reports clicks on each row's arrow to a listener. The list can be passed in ready-made, or built
 * from a string with or without a maximum length. addData and refreshSearchHistory push new
 * entries and refresh the view, and resetData empties it.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.util.LimitLengthList;

public class SearchHistoryAdapter extends BaseAdapter {

	private Context mContext = null;
	private LimitLengthList<String> mDatas = null;
	/**
	 * Position drawn with the focus background; INVALID_POSITION highlights no row.
	 */
	private int selectedIndex = ListView.INVALID_POSITION;
	private OnArrowClickListener mArrowListener = null;

	public SearchHistoryAdapter(Context mContext, LimitLengthList<String> datas, OnArrowClickListener mArrowListener) {
		this.mContext = mContext;
		selectedIndex = ListView.INVALID_POSITION;
		setDatas(datas);

		this.mArrowListener = mArrowListener;
	}

	public SearchHistoryAdapter(Context mContext, String data, int maxLength, OnArrowClickListener mArrowListener) {
		this.mContext = mContext;
		selectedIndex = ListView.INVALID_POSITION;
		setDatas(data, maxLength);

		this.mArrowListener = mArrowListener;
	}

	public SearchHistoryAdapter(Context mContext, String data, OnArrowClickListener mArrowListener) {
		this.mContext = mContext;
		selectedIndex = ListView.INVALID_POSITION;
		setDatas(data);

		this.mArrowListener = mArrowListener;
	}

	/**
	 * With the list set to null, getCount returns 0 and the view shows no rows.
	 */
	public void resetData() {
		this.mDatas = null;

		notifyDataSetChanged();
	}

	public LimitLengthList<String> getDatas() {
		return mDatas;
	}

	public String getDataString() {
		return mDatas.toString();
	}

	public void setDatas(String jsonHistoryString) {

		this.mDatas = new LimitLengthList<String>(jsonHistoryString);
	}

	public void setDatas(String jsonHistoryString, int maxLength) {

		this.mDatas = new LimitLengthList<String>(jsonHistoryString, maxLength);
	}

	public void setDatas(LimitLengthList<String> datas) {

		this.mDatas = datas;
	}

	/**
	 * Creates a list from an empty string when none exists, so adding after resetData still works.
	 */
	public void addData(String data) {
		if (mDatas == null) {
			mDatas = new LimitLengthList<String>("");
		}
		mDatas.push(data);
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Does not call notifyDataSetChanged, so the highlight moves only when the list is redrawn.
	 */
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mDatas != null ? mDatas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_vin_search_history, null);
			viewHolder = new ViewHolder();
			viewHolder.vinTv = (TextView) convertView.findViewById(R.id.vin_search_history_tv);
			viewHolder.arrowIv = (ImageView) convertView.findViewById(R.id.search_arrow_iv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		viewHolder.vinTv.setText(mDatas.get(position));

		// Both branches set the colour because a recycled view still carries the previous row's
		// background.
		if (selectedIndex == position) {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.vin_search_list_item_focus_bg));
		} else {
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.vin_search_list_item_unfocus_bg));
		}
		
		// A new listener is set on each bind, so a recycled arrow reports the position it now
		// shows.
		viewHolder.arrowIv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mArrowListener.onArrowClick(position);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView vinTv = null;
		public ImageView arrowIv = null;
	}

	/**
	 * Ignores empty strings and, unlike addData, does nothing when no list exists. Otherwise it
	 * pushes the entry, refreshes the view and makes the list view visible if it is not shown.
	 */
	public void refreshSearchHistory(ListView historyListView, String selectedItemStr) {
		if (TextUtils.isEmpty(selectedItemStr) || mDatas == null) {
			return;
		}

		mDatas.push(selectedItemStr);
		notifyDataSetChanged();
		if (!historyListView.isShown()) {
			historyListView.setVisibility(View.VISIBLE);
		}
	}

	public interface OnArrowClickListener {
		public void onArrowClick(int position);
	}

}
