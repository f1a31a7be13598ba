/*
 * Backs an alphabetical city list whose rows show a city name and, only on the first city of each
 * letter group, that group's letter as a header. The constructor makes one pass over the data to
 * build the section letters and a map from each letter to the first row index where it appears.
 * getView uses that map to decide whether a header shows, and getPositionForSection uses it to
 * jump to a section. A row's letter is the upper-cased first character of its spell, or "#" when
 * spell is empty. Rows are grouped only in the order they arrive, so a letter that reappears later
 * adds no new section.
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
import com.zendalin.model.CityModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityAdapter extends BaseAdapter implements SectionIndexer {
	
	private Context context = null;
	/** 获取到的数据源对象 */
	private List<CityModel> datas = new ArrayList<CityModel>();
	private LayoutInflater inflater = null;
	/** 城市首字母由,分隔 用于getSections()方法返回数据 */
	private String sections[] = null;
	/** 放置城市首字母对应城市在datas中的位置 */
	private Map<String, Integer> alphaMap = new HashMap<String, Integer>();
	
	private final class ViewHolder {
		//整个列表的item布局对象
		RelativeLayout layout = null;
		//首字母文本控件
		TextView alphaTv = null;
        //名字文本控件
		TextView nameTv = null;
	}
	
	/**
	 * 
	 * 获取首字母表和数据建立映射关系
	 */
	private String[] initSections() {
		// Example: spells "beijing", "baoding", "chengdu" and an empty one give alphaMap {B:0,
		// C:2, #:3} and the string "B,C,#,". The trailing comma adds no element after split, so
		// sections is ["B","C","#"].
		String sections = "";
		for (int i = 0; i < datas.size(); i++) {
			String alpha = "#";
			String spell = datas.get(i).spell;
			if (!TextUtils.isEmpty(spell)) {
				alpha = spell.substring(0, 1).toUpperCase();
			}
			if (!alphaMap.containsKey(alpha)) {
				alphaMap.put(alpha, i);
				sections += alpha + ",";
			}
		}
		return sections.split(",");
	}
		
	/**
	 * 
	 * 构造方法
	 * @param context
	 * @param datas
	 */
	public CityAdapter(Context context, List<CityModel> datas) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.datas = datas;
		// Must run after datas is assigned because it reads datas and fills alphaMap. The map is
		// built only here, so later changes to the list are not reflected in it.
		sections = initSections();
	}

	public int getCount() {
		return datas.size();
	}

	public Object getItem(int position) {
		if (position < datas.size()) {
			return datas.get(position);
		} else {
			return null;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.search_pop_list_item2, null);
			viewHolder.alphaTv = (TextView) convertView.findViewById(R.id.search_pop_list_item2_alpha);
			viewHolder.nameTv = (TextView) convertView.findViewById(R.id.search_pop_list_item2_name);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		//获取到传入字母链的首字母
		String spell = datas.get(position).spell;
		String alpha = TextUtils.isEmpty(spell) ? "#" : spell.substring(0, 1).toUpperCase();
		viewHolder.alphaTv.setText(alpha);
		viewHolder.nameTv.setText(datas.get(position).name);
		//首字母的控件可见与否
		if (position >= 0 && alphaMap.containsKey(alpha) && alphaMap.containsValue(position)) {
			viewHolder.alphaTv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.alphaTv.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// Maps a section index to the first row of that letter: with the example above, section 1
		// is "C", which gives row 2.
		return alphaMap.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
	
}
