/*
 * Feeds the pay keyboard grid. Each cell inflates models_keyboard_key_item, whose TextView shows a
 * Key either as its drawable with no text, or as its text on the default key background. Cells are
 * reused through convertView.
 */
package com.zendalin.huishoukuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.huishoukuan.entities.Key;

import java.util.ArrayList;

/**
 * The keyboard grid's cells: the key's text, or its drawable when it has one.
 */
public class KeyBoardAdapter extends BaseAdapter {

	private ArrayList<Key> mKeys;
	private LayoutInflater mInflater;

	public KeyBoardAdapter(Context context, ArrayList<Key> keys) {
		this.mKeys = keys;
		this.mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null key list gives an empty grid; getItem and getView do no null check of their own.
		return mKeys == null ? 0 : mKeys.size();
	}

	@Override
	public Object getItem(int position) {
		return mKeys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.models_keyboard_key_item, null);
		}
		TextView keyTv = (TextView) convertView.findViewById(R.id.models_keyboard_key);
		Key key = mKeys.get(position);
		// A drawableId of 0 means the key has no drawable. Both branches set text and background,
		// because a recycled cell may still carry the other kind's state.
		if (key.getDrawableId() != 0) {
			keyTv.setText("");
			keyTv.setBackgroundResource(key.getDrawableId());
		} else {
			keyTv.setText(key.getKey());
			keyTv.setBackgroundResource(R.drawable.models_keyboard_key_bg);
		}
		return convertView;
	}
}
