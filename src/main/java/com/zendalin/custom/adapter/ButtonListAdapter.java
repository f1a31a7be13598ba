/*
 * Shows one button per string, refreshing each recycled row's text and click handler in getView,
 * and hands the clicked button's title to one listener.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.zendalin.activity.R;

/**
 * One button a choice; a click hands the button's title to the listener.
 */
public class ButtonListAdapter extends BaseAdapter {

	private String[] items;
	private LayoutInflater inflater;
	private ChoseButtonListItemListener listener;

	public ButtonListAdapter(Context context, String[] items, ChoseButtonListItemListener listener) {
		this.items = items;
		this.listener = listener;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array is shown as an empty list.
		return items == null ? 0 : items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (v == null) {
			v = inflater.inflate(R.layout.models_button_list_item, null);
		}
		// Rows are recycled, so text and click handler are reset on each call for the current
		// position.
		final Button button = (Button) v.findViewById(R.id.models_button_list_btn);
		button.setText(items[position]);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					// The listener gets the title, not the position, so two equal titles cannot be
					// told apart.
					listener.onClick(button.getText().toString());
				}
			}
		});
		return v;
	}

	/**
	 * Receives the text of the clicked button.
	 */
	public interface ChoseButtonListItemListener {
		public void onClick(String btTitle);
	}
}
