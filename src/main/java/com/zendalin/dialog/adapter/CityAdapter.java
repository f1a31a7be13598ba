/*
 * Lists the cities of the province held in GlobalFlag.PROVINCE_ID inside a CustomListDialog, with
 * letter headers and a section bar when more than 20 cities load. The constructor reads the
 * cities, builds the letter-to-first-row map through initMaps and installs a back handler that
 * swaps the dialog to a ProvinceAdapter. getView draws each row and its header when it has one. A
 * click stores the chosen city in caches picked by GlobalFlag switches, then closes the dialog.
 * getPositionForSection uses the same letter map to jump the list to a letter.
 */
package com.zendalin.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zendalin.activity.PriceAssessmentActivity;
import com.zendalin.activity.PublishBuyCarActivity;
import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.activity.R;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.globleData.GlobalFlag;
import com.zendalin.model.CityModel;
import com.zendalin.util.Car273Util;
import com.zendalin.widget.CustomListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityAdapter extends BaseAdapter implements SectionIndexer {
	private LayoutInflater mInflater;
	public List<CityModel> Data = new ArrayList<CityModel>();
	CustomListDialog listDialog;
	/**
	 * The default A to Z labels stay in use only when initMaps does not run; otherwise they are
	 * replaced by the letters found in Data.
	 */
	private String[] sections = {"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	/**
	 * Maps each upper-cased first letter of spell to the index of the first row with that letter.
	 * getView and getPositionForSection both read it.
	 */
	private HashMap<String, Integer> maps=new HashMap<String, Integer>();
	public CityAdapter(final Context context, CustomListDialog listDialog) {
		Data = ExtendsDbDao.getCity(context,GlobalFlag.PROVINCE_ID);
		// A null result from the database becomes an empty list, so getCount and getView still
		// work, and a toast is shown to the user.
		if(Data==null){
			Data = new ArrayList<CityModel>();
			Car273Util.showToast(context, "SD卡空间不足了!", false);
		}
		mInflater = LayoutInflater.from(context);
		this.listDialog = listDialog;
		this.context = context;
		// Only lists longer than 20 get headers and a section bar. Shorter lists leave maps empty,
		// so getView hides every header and getPositionForSection returns -1.
		if(getCount()>20){
			initMaps();
			listDialog.setSearchBarSection2(sections);
		}
		// Going back rebuilds the province level: a new ProvinceAdapter becomes the dialog's
		// adapter, the spell values of its entries feed the quick bar and its sections feed the
		// section bar.
		listDialog.setGoBackListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ProvinceAdapter adapter = new ProvinceAdapter(context, CityAdapter.this.listDialog);
				CityAdapter.this.listDialog.setListAdapter(adapter);
				CityAdapter.this.listDialog.notifyDataSetChanged();
				CityAdapter.this.listDialog.setIsShowQuickBar(true);
				List<String> alpha= new ArrayList<String>();
				for (int i = 0; i < adapter.Data.size(); i++) {
					alpha.add(adapter.Data.get(i).spell);
				}
				CityAdapter.this.listDialog.setSearchBarSection2(adapter.sections);
				CityAdapter.this.listDialog.setQuickBarData(alpha);
			}
		});
		listDialog.notifyDataSetChanged();
	}
	
	// Maps each initial letter to its first position and rebuilds the section list
	private void initMaps(){
		String sectionslist="";
		String s;
		// Only the first index of each letter is kept, and sections follow the order in which
		// letters first appear, so headers group correctly only when Data is sorted by spell.
		// Example: the spells beijing, baoding and chengde give maps {B:0, C:2} and sections [B,
		// C].
		for (int i = 0; i < Data.size(); i++) {
			s=Data.get(i).spell.substring(0,1).toUpperCase();
			if(!maps.containsKey(s)){
				maps.put(s, i);
				// A spell starting with 热 gets the label 热门 in sections, while the map key stays
				// 热.
				if(s.equals("热")){
					sectionslist+="热门,";
				}else{
					sectionslist+=s+",";
				}
			}
		}
		// The trailing comma leaves no empty last entry, because String.split drops trailing empty
		// strings. With an empty Data the result is a one-element array that holds an empty
		// string.
		sections=sectionslist.split(",");
	}
	
	public int getCount() {
		return Data.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.custom_list_dialog_quick_item, null);
			holder.Name = (TextView) convertView.findViewById(R.id.custom_list_quick_name);
			holder.Line = (ImageView) convertView.findViewById(R.id.custom_list_quick_line);
			holder.Alpha = (TextView) convertView.findViewById(R.id.custom_list_quick_alpha);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final String text = Data.get(position).name;
		String spell =Data.get(position).spell;
		String firstAlpha="";
		// A null or empty spell leaves firstAlpha empty, and no header is shown for that row.
		if (spell != null&&!spell.equals("")) {
			firstAlpha = spell.substring(0, 1).toUpperCase();
		}
		final int city_id=Data.get(position).id;
		// Each map value is the first index of its own row's letter, so the header appears only on
		// the first row of each letter group. Other rows hide it, so a recycled view does not keep
		// an old header.
		if(maps.containsKey(firstAlpha)&&maps.containsValue(position)){
			holder.Alpha.setVisibility(View.VISIBLE);
			holder.Alpha.setText(firstAlpha);
			holder.Line.setVisibility(View.VISIBLE);
		}else{
			holder.Alpha.setVisibility(View.GONE);
			holder.Line.setVisibility(View.GONE);
		}
		holder.Name.setText(text);
		
		convertView.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The price-assessment path also updates GlobalFlag.CITY_ID and CityName; one of
				// the publish caches below is written in every case.
				if(GlobalFlag.ISOTHERUSE){
					if(GlobalFlag.ISPRICEASSESS){
						GlobalFlag.CITY_ID=""+city_id;
						GlobalFlag.CityName=text;
						PriceAssessmentActivity.getCarModelCache().city = GlobalFlag.CITY_ID;
						PriceAssessmentActivity.getCarModelCache().tradCityName = GlobalFlag.CityName;
					}
				}
				// Sell_or_Buy false selects the sell cache and true selects the buy cache. The buy
				// branch needs PROVINCE_ID to parse as an int, otherwise Integer.parseInt throws
				// NumberFormatException.
				if(!GlobalFlag.Sell_or_Buy){
					PublishSellCarActivity.getEditCacahe().plate_province=GlobalFlag.PROVINCE_ID;
					PublishSellCarActivity.getEditCacahe().plate_city=String.valueOf(city_id);
					PublishSellCarActivity.getEditCacahe().plateProvinceName=GlobalFlag.ProvinceName;
					PublishSellCarActivity.getEditCacahe().plateCityName=text;
				}else{
					PublishBuyCarActivity.editCacahe.plate_city_id=city_id;
					PublishBuyCarActivity.editCacahe.plate_city=text;
					PublishBuyCarActivity.editCacahe.plate_province_id=Integer.parseInt(GlobalFlag.PROVINCE_ID);
					PublishBuyCarActivity.editCacahe.plate_province=GlobalFlag.ProvinceName;
				}
				listDialog.dismiss();
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView Name;
		public TextView Alpha;
		public ImageView Line;
		
	}

	public int getPositionForSection(int section) {
        // Returns the first row index for the label at this section index, or -1 when the map has
        // no entry for it. Example: sections [B, C] with maps {B:0, C:2} gives 2 for section 1.
        return maps.get(sections[section])==null?-1:maps.get(sections[section]);
    }

    public String[] getSections() {
        return sections;
    }

	/**
	 * Every position reports section 0.
	 */
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	/**
	 * Holds the Context passed to the constructor.
	 */
	public Context context;

}
