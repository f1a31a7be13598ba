/*
 * Lists car vehicle models in the shared two-line row layout, with a SectionIndexer whose sections
 * come from modelID rather than the displayed name. At construction, each distinct upper-cased
 * first character of modelID (or # when it is empty) is mapped to the first position holding it.
 * getView fills the header with the first character of the name but always hides it, so only the
 * name is visible. Section lookups still use the modelID groups.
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
import com.zendalin.model.CarVehicleModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarVehicleAdapter extends BaseAdapter implements SectionIndexer {

	private Context context = null;
	private List<CarVehicleModel> datas = new ArrayList<>();
	private LayoutInflater inflater = null;
	private String[] sections = null;
	private Map<String, Integer> alphaMap = new HashMap<>();

	public CarVehicleAdapter(Context context,
			List<CarVehicleModel> datas) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.sections = initSections();

	}

	/**
	 * 初始化sections
	 * @return
	 */
	private String[] initSections() {
		// Example: modelIDs "12", "15" and "3" give alphaMap {"1":0, "3":2} and sections
		// ["1","3"]; digits are unchanged by upper-casing.
		String sections = "";
		for (int i = 0; i < datas.size(); i++) {
			String modelID = datas.get(i).modelID;
			String spellFirstChar = "#";
			if (!TextUtils.isEmpty(modelID)) {
				spellFirstChar = modelID.substring(0, 1).toUpperCase();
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

			row = inflater.inflate(R.layout.search_pop_list_item2, null);

			viewHolder.alphaTv = (TextView) row
					.findViewById(R.id.search_pop_list_item2_alpha);
			viewHolder.nameTv = (TextView) row
					.findViewById(R.id.search_pop_list_item2_name);
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}
		// The name must be non-null and non-empty, because substring(0, 1) throws on an empty
		// string.
		String alpha = datas.get(position).name.substring(0, 1);
		viewHolder.alphaTv.setText(alpha);
		viewHolder.nameTv.setText(datas.get(position).name);

		// 首字母项始终隐藏
		viewHolder.alphaTv.setVisibility(View.GONE);

		return row;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns the first position whose modelID starts with that section's character;
		// sectionIndex must lie within getSections().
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
	 * Holds a row's looked-up views; layout is never assigned in this adapter.
	 */
	private final class ViewHolder {
		RelativeLayout layout = null;
		TextView alphaTv = null;
		TextView nameTv = null;
	}
}
