/*
 * Lists car series with alphabetic section indexing. At construction, each distinct upper-cased
 * first letter of spell (or # when spell is empty) is mapped to the first position that holds it.
 * getView inflates one of two row layouts depending on isNewLayout; both are read through the same
 * view ids. It shows the letter header only on rows that start a letter group. clearData empties
 * the list and refreshes, but leaves sections and alphaMap unchanged.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.CarSeriesModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarFamilyAdapter extends BaseAdapter implements SectionIndexer {

	private Context context = null;
	private List<CarSeriesModel> datas = new ArrayList<>();
	private LayoutInflater inflater = null;
	private String[] sections = null;
	private Map<String, Integer> alphaMap = new HashMap<>();
	/**
	 * Picks the reversed row layout; the two-argument constructor leaves it false.
	 */
	private boolean isNewLayout = false;

	public CarFamilyAdapter(Context context, List<CarSeriesModel> datas) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.sections = initSections();
	}

	public CarFamilyAdapter(Context context, List<CarSeriesModel> datas,
			boolean newLayout) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.isNewLayout = newLayout;
		this.sections = initSections();

	}

	/**
	 * Example: spells "a3", "A4" and "q5" give alphaMap {A:0, Q:2} and sections ["A","Q"];
	 * upper-casing puts lower and upper case letters in one group.
	 */
	private String[] initSections() {
		String sections = "";
		for (int i = 0; i < datas.size(); i++) {
			String spell = datas.get(i).spell;
			String spellFirstChar = "#";
			if (!TextUtils.isEmpty(spell)) {
				spellFirstChar = spell.substring(0, 1).toUpperCase();
			}
			if (!alphaMap.containsKey(spellFirstChar)) {
				alphaMap.put(spellFirstChar, i);
				sections += spellFirstChar + ",";
			}
		}
		return sections.split(",");
	}

	@Override
	public int getCount() {
		return this.datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (row == null) {
			viewHolder = new ViewHolder();

			// Both layouts must define search_pop_list_item2_alpha and search_pop_list_item2_name,
			// since the lookups below do not depend on the flag.
			if (!isNewLayout) {
				row = inflater.inflate(R.layout.search_pop_list_item2, null);

			} else {
				row = inflater
						.inflate(R.layout.search_pop_list_item2_rev, null);

			}

			viewHolder.alphaTv = (TextView) row
					.findViewById(R.id.search_pop_list_item2_alpha);
			viewHolder.nameTv = (TextView) row
					.findViewById(R.id.search_pop_list_item2_name);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		// Unlike the brand adapter, spell is not trimmed here, matching how initSections derived
		// the section keys.
		String spell = datas.get(position).spell;
		String alpha = TextUtils.isEmpty(spell) ? "#" : spell.substring(0, 1).toUpperCase();
		viewHolder.alphaTv.setText(alpha);
		viewHolder.nameTv.setText(datas.get(position).name);
		// 当前有首字母且不为空 ,显示首字母 项
		if (position >= 0 && alphaMap.containsKey(alpha)
				&& alphaMap.containsValue(position)) {
			viewHolder.alphaTv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.alphaTv.setVisibility(View.GONE);
		}
		return row;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns the first position of the section; an index outside sections throws
		// ArrayIndexOutOfBoundsException.
		return alphaMap.get(sections[sectionIndex]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	/**
	 * datas is the list the caller passed in, so clearing it empties the caller's list too, while
	 * the stale section map stays in place.
	 */
	public void clearData() {
		if (datas != null)
			datas.clear();
		notifyDataSetChanged();
	}

	private final class ViewHolder {
		RelativeLayout layout = null;
		TextView alphaTv = null;
		TextView nameTv = null;
	}
}
