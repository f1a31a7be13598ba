/*
 * Lists provinces read through ExtendsDbDao, with five popular ones pinned on top. Entries are
 * grouped under headers by the first letter of each entry's spell, and those groups feed the
 * dialog's side index bar. Tapping a province stores its id and name in GlobalFlag, and in
 * price-assessment mode also in that activity's cache, then puts a CityAdapter into the same
 * dialog. The constructor must run initMaps before passing sections to the dialog, because
 * initMaps replaces the default letter array.
 */
package com.zendalin.dialog.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendalin.activity.PriceAssessmentActivity;
import com.zendalin.activity.R;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.model.ProvinceModel;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("DefaultLocale")
public class ProvinceAdapter extends BaseAdapter implements SectionIndexer {
	public List<ProvinceModel> Data = new ArrayList<ProvinceModel>();
	public String[] sections = new String[]{
			"A", "B", "C", "D", "F", "G", "H",
			"J", "K", "L", "M", "N", "O", "P",
			"Q", "R", "S", "T", "U", "V", "W",
			"X", "Y", "Z"};
	
	private HashMap<String, Integer> maps = new HashMap<String, Integer>();
	private LayoutInflater mInflater;
	CustomListDialog listDialog;
	
	public Context context;
	
	public ProvinceAdapter(Context context, CustomListDialog dialog) {
		this.Data = ExtendsDbDao.getProvince(context);
		
		// When the query returns null, a toast reports low SD card space and the list starts
		// empty, so only the pinned entries remain.
		if(this.Data == null) {
			this.Data = new ArrayList<ProvinceModel>();
			Car273Util.showToast(context, "SD卡空间不足了!",false);
		}
		
		// 添加常用地点
		ProvinceModel model = new ProvinceModel(16, "上海", "热门");
		// Each entry is inserted at index 0, so the final order is reversed: 福建, 浙江, 江苏, 广东, 上海,
		// then the database rows.
		Data.add(0, model);
		model = new ProvinceModel(13, "广东", "热门");
		Data.add(0, model);
		model = new ProvinceModel(14, "江苏", "热门");
		Data.add(0, model);
		model = new ProvinceModel(18, "浙江", "热门");
		Data.add(0, model);
		model = new ProvinceModel(12, "福建", "热门");
		Data.add(0, model);
		
		this.mInflater = LayoutInflater.from(context); 
		listDialog = dialog;
		this.context = context;
		initMaps();
		listDialog.setSearchBarSection(sections);
		listDialog.setGoBackListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 点击返回键
				listDialog.notifyDataSetChanged();
				listDialog.dismiss();				
			}
		});
	}

	// 初始化maps、sections等数据
	private void initMaps() {
		// maps keeps the first index of each first letter, and sections lists those letters in
		// list order, with the pinned group labelled 热门. For example, pinned rows 0 to 4 give 热 →
		// 0, and a first A province at index 5 gives A → 5.
		String str = "";
		for (int i = 0; i < Data.size(); i++) {
			String firstChar = Data.get(i).spell.substring(0,1).toUpperCase();
			if (!maps.containsKey(firstChar)) {
				maps.put(firstChar, i);
				
				if(firstChar.equals("热")) {
					str += "热门," ;
				} else {
					str += firstChar.toUpperCase()+",";
				}
			}
		}
		sections = str.split(",");	
	}
	
	@Override
	public int getCount() {
		return Data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) { 
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_list_dialog_quick_item, null); 
			holder.Name = (TextView)convertView.findViewById(R.id.custom_list_quick_name);
			holder.Line = (ImageView)convertView.findViewById(R.id.custom_list_quick_line);
			holder.Alpha = (TextView)convertView.findViewById(R.id.custom_list_quick_alpha);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final String text = Data.get(position).name;
		String ALPHA = Data.get(position).spell.substring(0,1).toUpperCase();
		final int province_key = Data.get(position).id;
		
		// A header shows only on the row whose index is the first of its letter group, which is
		// the position stored in maps.
		if (maps.containsKey(ALPHA) && maps.containsValue(position)) {
			holder.Alpha.setVisibility(View.VISIBLE);
			if(ALPHA.equals("热")) {
				holder.Alpha.setText("热门");
			} else {
				holder.Alpha.setText(ALPHA);
			}
			holder.Line.setVisibility(View.VISIBLE);
		} else {
			holder.Alpha.setVisibility(View.GONE);
			holder.Line.setVisibility(View.GONE);
		}
		holder.Name.setText(text);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalFlag.PROVINCE_ID = String.valueOf(province_key);
				GlobalFlag.ProvinceName = text;
				if(GlobalFlag.ISOTHERUSE && GlobalFlag.ISPRICEASSESS){
					PriceAssessmentActivity.getCarModelCache().province=
							GlobalFlag.PROVINCE_ID;
					PriceAssessmentActivity.getCarModelCache().tradeProvinceName=
							GlobalFlag.ProvinceName;
				}
				// The quick bar is fed the cities' upper-case spells only when there are more than
				// 20 cities; for shorter lists it is hidden.
				CityAdapter adapter = new CityAdapter(context, listDialog);	
				listDialog.setListAdapter(adapter);
				listDialog.notifyDataSetChanged();
				if(adapter.getCount() > 20) {
					List<String> data = new ArrayList<String>();
					for(int i=0; i<adapter.Data.size(); ++i) {
						data.add(adapter.Data.get(i).spell.toUpperCase());
					}
					listDialog.setQuickBarData(data);
				} else {
					listDialog.setIsShowQuickBar(false);
				}
			}
		});
		return convertView;
	}

	@Override
	public int getPositionForSection(int section) {
		// sections holds "热门" while maps holds "热", so the popular section falls back to 0, which
		// is where the pinned rows start. Any other key missing from maps also gives 0.
		return maps.get(sections[section])==null?0:maps.get(sections[section]);
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	
	@Override
	public String[] getSections() {
		return sections;
	}
	
	public final class ViewHolder {	  
		public TextView Name;
		public ImageView Line;
		public TextView Alpha;
	}
}
