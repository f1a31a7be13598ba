/*
 * Feeds a ListView with car brands and gives it alphabetic section indexing. The constructor
 * builds the sections once from each brand's spell: its upper-cased first letter, or # when spell
 * is empty. alphaMap records the first position of every distinct letter. getView shows that
 * letter as a header only on rows that start a group, highlights the row at selectedPosition, and,
 * when arrows are off, loads a brand icon by brandID through the shared ImageLoader. Sections are
 * never rebuilt, so they describe the list as it was at construction.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.CarBrandModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBrandAdapter extends BaseAdapter implements SectionIndexer {

	private Context context = null;
	private List<CarBrandModel> datas = new ArrayList<>();
	private LayoutInflater inflater = null;
	private String[] sections = null;
	private Map<String, Integer> alphaMap = new HashMap<>();
	/**
	 * Selects the row layout; icon loading and mOptions are used only when it is false.
	 */
	private boolean isShowArrow = false;
	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int selectedPosition = -1;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mOptions = null;

	public CarBrandAdapter(Context context, List<CarBrandModel> datas) {
		this(context, datas, false);
	}

	public CarBrandAdapter(Context context, List<CarBrandModel> datas,
			boolean isShowArrow) {
		this(context, datas, isShowArrow, -1);
	}

	/**
	 * The shorter constructors delegate here with arrows off and no selection; datas must be
	 * non-null because initSections iterates it immediately.
	 */
	public CarBrandAdapter(Context context, List<CarBrandModel> datas,
			boolean isShowArrow, int selectedPosition) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.datas = datas;
		this.isShowArrow = isShowArrow;
		this.selectedPosition = selectedPosition;
		this.sections = initSections();

		if (!this.isShowArrow) {
			mOptions = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.no_car)
					.showImageForEmptyUri(R.drawable.no_car)
					.showImageOnFail(R.drawable.no_car).cacheInMemory(true)
					.cacheOnDisc(true).build();
		}
	}

	/**
	 * 初始化字sections
	 * 
	 * @return
	 */
	private String[] initSections() {
		// Example: spells "Audi", "BMW", "Benz" and "" give alphaMap {A:0, B:1, #:3} and sections
		// ["A","B","#"]; for an empty list, split returns one empty string, not an empty array.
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

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View row, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Rows are recycled with their ViewHolder kept in the tag, so findViewById runs only when
		// a row is first inflated.
		if (row == null) {
			viewHolder = new ViewHolder();
			if (isShowArrow) {
				row = inflater.inflate(R.layout.search_pop_list_item2, null);

				viewHolder.alphaTv = (TextView) row
						.findViewById(R.id.search_pop_list_item2_alpha);
				viewHolder.nameTv = (TextView) row
						.findViewById(R.id.search_pop_list_item2_name);
				viewHolder.arrowIv = (ImageView) row
						.findViewById(R.id.search_pop_list_item2_arrow);

			} else {
				row = inflater.inflate(R.layout.car_brand_list_item, null);

				viewHolder.alphaTv = (TextView) row
						.findViewById(R.id.brand_list_item_alpha);
				viewHolder.nameTv = (TextView) row
						.findViewById(R.id.brand_list_item_name);
				viewHolder.arrowIv = (ImageView) row
						.findViewById(R.id.brand_list_item_img);

			}
			row.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) row.getTag();
		}

		/**
		 * 必须同时设置item name的selcted 和 arrowImg的selcted 才好使用drawable 否者会出异常
		 */
		if (position == this.selectedPosition) {
			viewHolder.nameTv.setSelected(true);
			viewHolder.arrowIv.setSelected(true);
		} else {
			viewHolder.nameTv.setSelected(false);
			viewHolder.arrowIv.setSelected(false);
		}

		

		// The header letter is taken from the trimmed spell, upper-cased, with # for an empty
		// spell.
		String spell = datas.get(position).spell;
		String alpha = TextUtils.isEmpty(spell) ? "#" : spell.trim().substring(0, 1)
				.toUpperCase();

		viewHolder.alphaTv.setText(alpha);
		viewHolder.nameTv.setText(datas.get(position).name.trim());

		// 当前有首字母且不为空 ,显示首字母 项
		if (position >= 0 && alphaMap.containsKey(alpha)
				&& alphaMap.containsValue(position)) {
			viewHolder.alphaTv.setVisibility(View.VISIBLE);
		} else {
			viewHolder.alphaTv.setVisibility(View.GONE);
		}

		if (!isShowArrow) {

			// %1s formats brandID as a string, so a null brandID becomes the text null in the URL.
			String imageUrl = String
					.format("http://att.brand-icons.example/brand_icon/%1s.png",
							datas.get(position).brandID);

			// In arrow mode this image view holds the arrow, so no icon is loaded into it.
			mImageLoader.displayImage(imageUrl, viewHolder.arrowIv, mOptions,
					null);
		}

		return row;
	}

	/**
	 * notifyDataSetChanged redraws the rows, so the old highlight is cleared and the new one is
	 * applied.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		this.notifyDataSetChanged();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns the first position of the indexed letter; sectionIndex must lie within
		// getSections().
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
		ImageView arrowIv = null;
	}
}
