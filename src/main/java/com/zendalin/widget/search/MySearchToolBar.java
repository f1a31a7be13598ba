/*
 * Builds a four-slot search bar whose slots each open a drop-down panel that slides in under the
 * bar, lets the user pick a condition there, and then calls the host's IOnSearchListener.doSearch.
 * Slot 1 picks an area (province, then city) or a car type, slot 2 picks a brand and then a series
 * from two network-backed DataListViews, and slots 3 and 4 pick a price or a "more" condition from
 * one shared list whose adapter is swapped. Every pick is written into the shared KeyValuePairs
 * rows in basicParamsDatas or moreParamsDatas and echoed on the slot through setText, and
 * getParams later reads those rows back. Views are bound in onFinishInflate, and the host must
 * supply the rows (setBasicParams, setMoreParams) and a non-zero slide distance
 * (setTranslateHeight) before the panels can open.
 */
package com.zendalin.widget.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.baidu.mobstat.StatService;
import com.zendalin.activity.R;
import com.zendalin.adapter.CarBrandAdapter;
import com.zendalin.adapter.CarFamilyAdapter;
import com.zendalin.adapter.CarTypeAdapter;
import com.zendalin.adapter.CityAdapter;
import com.zendalin.adapter.ProvinceAdapter;
import com.zendalin.adapter.SearchAdapter;
import com.zendalin.adapter.SearchSelectAdapter;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.globleData.BaiduStat;
import com.zendalin.globleData.GlobalData;
import com.zendalin.httpmodel.GetCarBrandHttpModel;
import com.zendalin.httpmodel.GetCarSeriesHttpModel;
import com.zendalin.model.CarBrandModel;
import com.zendalin.model.CarSeriesModel;
import com.zendalin.model.CarTypeModel;
import com.zendalin.model.CityModel;
import com.zendalin.model.KeyValuePairs;
import com.zendalin.model.ProvinceModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.service.StoreMemberService;
import com.zendalin.util.Car273Util;
import com.zendalin.util.NetUtil;
import com.zendalin.widget.IndexableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements OnStatusChangeListener so the brand list and the series list both report their load
 * state to onStatusChange, which drives each list's loading footer.
 */
public class MySearchToolBar extends LinearLayout implements
        DataListView.OnStatusChangeListener {

	/**
	 * Drop-down container; its visibility is how the code tells whether a panel is open, and
	 * touching it outside the lists closes the panel.
	 */
	private LinearLayout showSelectLayout = null;
	private LinearLayout showSelectListLayout = null;
	/**
	 * Pointer whose left margin is moved under the tapped slot.
	 */
	private ImageView arrowIv = null;
	/**
	 * Single list shared by slots 1, 3 and 4; only its adapter and footer change between them.
	 */
	private IndexableListView showSelectListView = null;
	
	/**
	 * Holds the brand and series lists and is shown only for slot 2; ItemClickLister toggles it
	 * before each slot handler runs.
	 */
	private LinearLayout showSelectRightListLayout = null;
	private DataListView showSelectBrandListView = null;
	private DataListView showSelectSeriesListView = null;
	
	private LinearLayout.LayoutParams arrowParams = null;
	private View selectBackLayout = null;
	private Button selectBackBt = null;
	private LinearLayout layout1 = null;
	private LinearLayout layout2 = null;
	private LinearLayout layout3 = null;
	private LinearLayout layout4 = null;

	/**
	 * Option lists for slots 3 and 4, built only while empty, so later changes to their source
	 * data are not picked up once filled.
	 */
	private ArrayList<KeyValuePairs> datasThree = new ArrayList<KeyValuePairs>();
	private ArrayList<KeyValuePairs> datasFour = new ArrayList<KeyValuePairs>();
	private List<CarTypeModel> datasCarType = new ArrayList<CarTypeModel>();
	private List<CarBrandModel> datasCarBrand = new ArrayList<CarBrandModel>();
	private List<CarSeriesModel> datasCarFamily = new ArrayList<CarSeriesModel>();
	/**
	 * Adapter currently bound to the shared list; its runtime type, checked with instanceof,
	 * decides what an item click and the footer button do.
	 */
	private BaseAdapter showSelectAdapter = null;
	private CarFamilyAdapter showSelectRightAdapter = null;
	/**
	 * One eighth of the display width; each slot spans two eighths, so slot n is centred at (2n -
	 * 1) * widthBy8.
	 */
	private int widthBy8 = 0;
	private Context context = null;
	/**
	 * Slot (1 to 4) opened last; tapping the same slot again while the panel is visible closes it
	 * instead of reopening it.
	 */
	private int selectedIndex = 0;

	/**
	 * Basic condition rows; the code reads row 0 as area or car type, row 1 as brand and series,
	 * and row 2 as price, so the order of these rows matters.
	 */
	private ArrayList<KeyValuePairs> basicParamsDatas = new ArrayList<KeyValuePairs>();
	/**
	 * Rebuilt from the key set of moreDatas, so its order follows HashMap iteration order rather
	 * than insertion order.
	 */
	private ArrayList<KeyValuePairs> moreParamsDatas = new ArrayList<KeyValuePairs>();
	/**
	 * Maps each "more" condition row to its list of choices, which holds KeyValuePairs or, for
	 * "province", ProvinceModel objects.
	 */
	private HashMap<KeyValuePairs, ArrayList<Object>> moreDatas = new HashMap<KeyValuePairs, ArrayList<Object>>();

	/**
	 * Distance the panel slides; while it is 0, translateSelectView returns early and no panel is
	 * shown or hidden.
	 */
	private float translateHight = 0;
	/**
	 * Filled once from the "province" entry of moreDatas and reused on later visits.
	 */
	private ArrayList<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
	private ProvinceModel provinceModel_now = null; // 当前选中的省份
	/**
	 * Scratch list of choices for one "more" condition, cleared and refilled on each visit.
	 */
	private ArrayList<KeyValuePairs> tempList = new ArrayList<KeyValuePairs>();
	/**
	 * Separates the price use of SearchSelectAdapter from its other uses, because slot 3, slot 4
	 * and the more-condition choices all bind that same adapter class.
	 */
	private int adapterType = ADAPTER_TYPE_OTHER;
	private static final int ADAPTER_TYPE_PRICE = 4097;
	private static final int ADAPTER_TYPE_OTHER = 4098;
	/**
	 * Row of moreParamsDatas whose choices are on screen, set when a row of the conditions list is
	 * tapped; -1 means none.
	 */
	private int selectedMoreIdx = -1;
	private int selectedCarBrandIdx = -1;
	/**
	 * When true, the slots after the basic rows show "more" conditions directly, and slot 4 lists
	 * the choices of the last more row instead of the conditions list.
	 */
	private boolean isJustFour = false;
	private IOnSearchListener mListener = null;

	/**
	 * Passed to the click-more and more-search statistics events.
	 */
	private String locationTag = null;

	public void setLocationTag(String locationTag) {
		this.locationTag = locationTag;
	}

	/**
	 * Stores the context only; child views do not exist yet and are looked up in onFinishInflate.
	 */
	public MySearchToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MySearchToolBar(Context context) {
		super(context);
		this.context = context;
	}

	private boolean isSearchResultActivity = false;

	public boolean isSearchResultActivity() {
		return isSearchResultActivity;
	}

	/**
	 * Looks up child views, so it must be called after inflation. In result mode only the copy's
	 * text is set here; setText for slot 0 later swaps which of the two text views is visible.
	 */
	public void setSearchResultActivity(boolean isSearchResultActivity) {
		this.isSearchResultActivity = isSearchResultActivity;
		TextView textView = (TextView) findViewById(R.id.my_search_bar_Tv1_copy);
		textView.setText(getResources().getString(R.string.area));
		if (!isSearchResultActivity) {
			textView = (TextView) findViewById(R.id.my_search_bar_Tv1);
			textView.setText(getResources().getString(R.string.search_tool_bar_typeSearch));
			findViewById(R.id.my_search_bar_Tv1).setVisibility(View.VISIBLE);
			findViewById(R.id.my_search_bar_Tv1_copy).setVisibility(View.GONE);
		}
	}

	/**
	 * Binds every child view and registers all listeners, so any method that touches a view or a
	 * list depends on this having run.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Uses the full display width, so slot arithmetic assumes the bar spans the whole screen.
		widthBy8 = wm.getDefaultDisplay().getWidth() / 8;

		// 获取手机的屏幕尺寸
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// scaledDensity is kept for dip2px in setListParams.
		scale = dm.scaledDensity;

		showSelectLayout = (LinearLayout) findViewById(R.id.my_search_tool_bar_select_layout);
		showSelectListLayout = (LinearLayout) findViewById(R.id.my_search_tool_bar_select_list_layout);
		arrowIv = (ImageView) findViewById(R.id.my_search_tool_bar_select_arrow);
		showSelectListView = (IndexableListView) findViewById(R.id.my_search_tool_bar_select_list);
		
		showSelectRightListLayout = (LinearLayout)findViewById(R.id.my_search_tool_bar_select_list_r_layout);
		showSelectBrandListView = (DataListView)findViewById(R.id.my_search_tool_bar_select_list_r_pp);
		showSelectSeriesListView = (DataListView)findViewById(R.id.my_search_tool_bar_select_list_r_cx);
		
		
		// Footer is inflated detached and added to or removed from the shared list as each panel
		// needs it.
		selectBackLayout = ViewGroup.inflate(context,
				R.layout.my_search_tool_bar_footer, null);
		selectBackBt = (Button) selectBackLayout
				.findViewById(R.id.search_select_back_bt);
		layout1 = (LinearLayout) findViewById(R.id.my_search_bar_layout1);
		layout2 = (LinearLayout) findViewById(R.id.my_search_bar_layout2);
		layout3 = (LinearLayout) findViewById(R.id.my_search_bar_layout3);
		layout4 = (LinearLayout) findViewById(R.id.my_search_bar_layout4);
		// Both registrations need the views bound above.
		setListener();
		setDataListViewLitener();
	}

	public void setOnSearchListener(IOnSearchListener listener) {
		mListener = listener;
	}
	
	/**
	 * Configures the brand and series lists: their HTTP models, row and header layouts, loading
	 * footer and click handlers. A brand pick either ends the search at "all" or swaps to the
	 * series list and loads it, and a series pick ends the search.
	 */
	private void setDataListViewLitener()
	{
		GetCarBrandHttpModel brandHttpModel = new GetCarBrandHttpModel();
		// The click handlers below spot the "all" row by comparing its text with
		// R.string.search_all.
		brandHttpModel.setHasAll(true);
		showSelectBrandListView.setModel(brandHttpModel);
		showSelectBrandListView.setItemView(R.layout.brand_list_item_plate);
		showSelectBrandListView.setSectionHeaderView(R.layout.brand_list_item_alpha);
		showSelectBrandListView.addFooterView(R.layout.custom_list_footer);
		showSelectBrandListView.setOnStatusChangeListener(this);

		showSelectBrandListView.setOnItemUpdateListener(new DataListView.OnItemUpdateListener() {
			@Override
			public void onItemUpdate(DataListView listView, DataListViewItem item, NSIndexPath index, Object data) {
				// Each row arrives as a HashMap read through its "id" and "text" keys.
				HashMap<String,Object> map = (HashMap<String,Object>)data;
				ImageView img = (ImageView) item.get(R.id.brand_list_item_img);
				img.setVisibility(View.GONE);
				TextView name = (TextView) item.get(R.id.brand_list_item_name);
				name.setText((String)map.get("text"));
			}
		});
		
		showSelectBrandListView.setOnSectionHeaderUpdateListener(new DataListView.OnSectionHeaderUpdateListener() {
			@Override
			public void onSectionHeaderUpdate(DataListView listView, DataListViewItem header, int section, String title) {
				TextView alpha = (TextView)header.get(R.id.brand_list_item_alpha);
				alpha.setText(title);
			}
		});
		
		showSelectBrandListView.setOnItemClickListener(new DataListView.OnItemClickListener() {
			@Override
			public void onItemClick(DataListView listView, NSIndexPath index, Object data) {
				
				HashMap<String,Object> map = (HashMap<String,Object>)data;
				String value = (String) map.get("id");
				// A non-numeric id makes Integer.parseInt throw NumberFormatException here.
				brand_id = Integer.parseInt(value);
				
				String strValue = (String) map.get("text");
				// Row 1 holds just the brand id for now; a series pick later replaces it with
				// "brandId,seriesId".
				basicParamsDatas.get(1).setValue(value);
				basicParamsDatas.get(1).setStrValue(strValue);
				
				// The "all" row labels slot 2 with row 1's key, closes the panel and searches at
				// once; any other brand opens the series list.
				if(map.containsKey("text") && getString(R.string.search_all).equals(map.get("text")))
				{
					if(showSelectRightAdapter != null)
						showSelectRightAdapter.clearData();
					
					setText(basicParamsDatas.get(1).getStrKey(), 1);
					clearSelected();
					translateSelectView(false);
					doSearch();
				}
				else
				{
					showSelectBrandListView.setVisibility(View.GONE);
					showSelectSeriesListView.setVisibility(View.VISIBLE);
					
					// Puts the series footer into its loading state before the request; with no
					// network it shows the failure text and pullData is skipped, so the series
					// list stays empty.
					showSelectSeriesListView.getFooterView(0).setVisibility(View.VISIBLE);
					showSelectSeriesListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.VISIBLE);
					TextView footerText = (TextView) showSelectSeriesListView.getFooterView(0).findViewById(R.id.pulldown_footer_text);
					footerText.setText(R.string.layout_custom_loading);
					if(!NetUtil.CheckNetworkConnection(context)){
						showSelectSeriesListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
						footerText.setText(R.string.network_fail_notice);
					}else{
						// pullData calls the getParams listener below, which reads the brand_id
						// set above, so the brand must be stored first.
						showSelectSeriesListView.pullData();
					}
				}
			}
		});
		
		GetCarSeriesHttpModel seriesHttpModel = new GetCarSeriesHttpModel();
		seriesHttpModel.setHasAll(true);
		showSelectSeriesListView.setModel(seriesHttpModel);
		showSelectSeriesListView.setItemView(R.layout.car_brand_list_item_simple);
		showSelectSeriesListView.setSectionHeaderView(R.layout.search_pop_list_item2_simple);
		showSelectSeriesListView.addFooterView(R.layout.custom_list_footer);
		showSelectSeriesListView.setOnStatusChangeListener(this);
		
		showSelectSeriesListView.setOnItemUpdateListener(new DataListView.OnItemUpdateListener() {
			@Override
			public void onItemUpdate(DataListView listView, DataListViewItem item, NSIndexPath index, Object data) {
				HashMap<String,Object> map = (HashMap<String,Object>)data;
				TextView name = (TextView) item.get(R.id.brand_list_item_name);
				name.setText((String)map.get("text"));
				ImageView img = (ImageView) item.get(R.id.brand_list_item_img);
				img.setVisibility(View.GONE);
			}
		});
		
		showSelectSeriesListView.setOnSectionHeaderUpdateListener(new DataListView.OnSectionHeaderUpdateListener() {
			@Override
			public void onSectionHeaderUpdate(DataListView listView, DataListViewItem header, int section, String title) {
				TextView alpha = (TextView)header.get(R.id.search_pop_list_item2_simple);
				alpha.setText(title);
			}
		});
		
		showSelectSeriesListView.setOnItemClickListener(new DataListView.OnItemClickListener() {
			@Override
			public void onItemClick(DataListView listView, NSIndexPath index, Object data) {
				HashMap<String,Object> map = (HashMap<String,Object>)data;
				
				// Joins brand and series ids, e.g. brand 12 and series 345 give "12,345", which
				// getParams later splits again.
				String value = brand_id + "," + (String) map.get("id");
				basicParamsDatas.get(1).setValue(value);
				
				String strValue = "";
				if(map.containsKey("text") && getString(R.string.search_all).equals(map.get("text")))
				{
				
					// strValue holds "Brand Series" from an earlier pick, or just the brand name
					// after the brand click, and the first space-separated token is the brand
					// name, e.g. "BrandX ModelY" gives "BrandX".
					String[] temp = basicParamsDatas.get(1).getStrValue().split(" ");
					strValue = temp[0];
				}
				else
				{
					// Appends the series name to the brand name stored by the brand click, e.g.
					// "BrandX" becomes "BrandX ModelY".
					strValue = basicParamsDatas.get(1).getStrValue() + " " +  (String) map.get("text");
				}
				basicParamsDatas.get(1).setStrValue(strValue);
				
				if(map.containsKey("text") && getString(R.string.search_all).equals(map.get("text")))
				{
					// The slot shows only the brand name for "all", otherwise only the series
					// name, while row 1 keeps the combined text.
					setText(strValue, 1);
				}
				else
				{
					setText((String) map.get("text"), 1);
				}
				clearSelected();
				translateSelectView(false);
				doSearch();
			}
		});
		
		// Request parameters for the series list: brand_id always, and type_id only when the
		// current car type row has a non-empty value; result mode reads that type from
		// moreParamsDatas row 0, otherwise from basicParamsDatas row 0.
		showSelectSeriesListView.setOnGetParamsListener(new DataListView.OnGetParamsListener() {
			@Override
			public RecordMap getParams(DataListView listView) {
				RecordMap map = new RecordMap();
				map.put("brand_id", brand_id);
				
				String type_str = "";
				if(isSearchResultActivity)
				{
					type_str = moreParamsDatas.get(0).getValue().toString().trim();
				}
				else
				{
					type_str = basicParamsDatas.get(0).getValue().toString().trim();
				}
				if(!TextUtils.isEmpty(type_str))
				{
					type_id = Integer.parseInt(type_str);
					map.put("type_id", type_id);
				}
				
				return map;
			}
		});
		showSelectSeriesListView.setOnStatusChangeListener(this);
	}
	
	/**
	 * Written by the brand click and read by both the series click and the series request, so a
	 * series can only be loaded after a brand is picked.
	 */
	private int brand_id = 0; // 汽车品牌ID
	private int type_id = 0; // 汽车类型ID

	/**
	 * Keeps the caller's KeyValuePairs objects themselves, so later picks change the caller's rows
	 * too; null input leaves no rows. The slot labels are refreshed at the end.
	 */
	public void setBasicParams(ArrayList<KeyValuePairs> datas) {
		if (basicParamsDatas == null) {
			basicParamsDatas = new ArrayList<KeyValuePairs>();
		}

		basicParamsDatas.clear();
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				basicParamsDatas.add(datas.get(i));
			}
		}
		initSearchToolBarText();
	}

	/** 铺设基本条件各选项的显示内容: a row still at "all" shows its key label */
	private void initSearchToolBarText() {
		// Row i goes to slot i % 4, so a fifth row would overwrite slot 1's label.
		for (int i = 0; i < basicParamsDatas.size(); i++) {
			KeyValuePairs item = basicParamsDatas.get(i);
			setText(getString(R.string.search_all).equals(item.getStrValue()) ? item.getStrKey() : item.getStrValue(), i);
		}
	}

	/**
	 * Varargs twin of the list overload with the same effect.
	 */
	public void setBasicParams(KeyValuePairs... datas) {
		if (basicParamsDatas == null) {
			basicParamsDatas = new ArrayList<KeyValuePairs>();
		}

		basicParamsDatas.clear();
		if (datas != null) {
			for (KeyValuePairs key : datas) {
				basicParamsDatas.add(key);
			}
		}
		initSearchToolBarText();
	}

	/**
	 * 设置业务员的归属
	 */
	public void setOwner() {
		// Builds the "follow_user" choices: an "all" row first, then one row per salesperson id
		// and name from the user info when both lists are non-empty. The list replaces the
		// existing entry only when moreDatas already has that key with a non-null list.
		ArrayList<KeyValuePairs> owners = new ArrayList<KeyValuePairs>();
		ArrayList<String> saleIds = GlobalData.getUserInfo(context).salersIDList;
		ArrayList<String> saleNames = GlobalData.getUserInfo(context).salersNameList;
		
		owners.add(new KeyValuePairs("", "", "", context.getString(R.string.search_all)));
		if (saleIds != null && saleIds.size() > 0 && saleNames != null	&& saleNames.size() > 0)
			owners.addAll(Car273Util.toKeyValuePairs(
							saleIds.toArray(new String[saleIds.size()]),
							saleNames.toArray(new String[saleIds.size()])));

		// 转换类型
		ArrayList<Object> owner = new ArrayList<Object>();
		for (KeyValuePairs item : owners)
			owner.add(item);

		// 设置归属人数据
		KeyValuePairs item = null;
		// Keys are KeyValuePairs objects, so the entry is found by its key string.
		Set<KeyValuePairs> set = moreDatas.keySet();
		for (KeyValuePairs key : set) {
			if (key.getKey().equals("follow_user")) {
				item = key;
				break;
			}
		}
		if (item != null && moreDatas.get(item) != null)
			moreDatas.put(item, owner);
	}

	/**
	 * Stores the caller's map itself and rebuilds moreParamsDatas from its keys. With isJustFour,
	 * the slots after the basic rows take more rows in order; e.g. with 2 basic rows, slot 2 shows
	 * more row 0 and slot 3 shows more row 1. Otherwise slot 3 shows the "more search" label.
	 */
	public void setMoreParams(HashMap<KeyValuePairs, ArrayList<Object>> params,	boolean isJustFour) {
		this.isJustFour = isJustFour;
		moreDatas = params;
		if (moreParamsDatas == null)
			moreParamsDatas = new ArrayList<KeyValuePairs>();
		moreParamsDatas.clear();
		
		for (KeyValuePairs item : params.keySet())
			moreParamsDatas.add(item);
		
		if (isJustFour && basicParamsDatas != null) {
			// Call setBasicParams first: with no basic rows yet, i starts at 0 and all four slots
			// take more rows 0 to 3.
			int i = basicParamsDatas.size(), j = 0;
			for (; i < 4; i++, j++) {
				if (moreParamsDatas.get(j).getStrValue().equals(getString(R.string.search_all)))
					setText(moreParamsDatas.get(j).getStrKey(), i);
				else
					setText(moreParamsDatas.get(j).getStrValue(), i);
			}
		} else {
			setText(getString(R.string.search_tool_bar_moreSearch), 3);
		}
	}

	/**
	 * Presets row 1; an empty argument leaves that field as it was. The id is expected as
	 * "brandId,seriesId" for getParams to split.
	 */
	public void setBrandAndSeries(String brandAndSeries, String brandIdAndSeriesId) {
		if (!TextUtils.isEmpty(brandAndSeries))
			basicParamsDatas.get(1).setStrValue(brandAndSeries);
		if (!TextUtils.isEmpty(brandIdAndSeriesId))
			basicParamsDatas.get(1).setValue(brandIdAndSeriesId);
	}

	/**
	 * Resets every basic and more row to an empty value shown as "all", then relabels the slots
	 * the same way setMoreParams does; the isJustFour branch can show key labels directly because
	 * every value was just reset.
	 */
	public void resetParams() {
		for (KeyValuePairs item : basicParamsDatas) {
			item.setValue("");
			item.setStrValue(getString(R.string.search_all));
		}
		initSearchToolBarText();
		for (KeyValuePairs item : moreParamsDatas) {
			item.setValue("");
			item.setStrValue(getString(R.string.search_all));
		}
		if (isJustFour) {
			int i = basicParamsDatas.size(), j = 0;
			for (; i < 4; i++, j++) {
				setText(moreParamsDatas.get(j).getStrKey(), i);
			}
		} else {
			setText(getString(R.string.search_tool_bar_moreSearch), 3);
		}
	}

	/**
	 * Registers the panel touch handlers, the four slot handlers, the footer button and the shared
	 * list's item clicks.
	 */
	private void setListener() {

		showSelectLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches that land on the backdrop close the panel, and returning true consumes
				// every touch so nothing under the panel reacts.
				if (showSelectLayout.getVisibility() == View.VISIBLE) {
					translateSelectView(false);
				}
				return true;
			}
		});
		
		// Consumes touches that reach the brand and series area so they do not fall through to the
		// backdrop's closing handler.
		showSelectRightListLayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Slot 1. Result mode lists provinces with "country" at row 0 and the user's province at
		// row 1 ahead of the database provinces; otherwise it lists car types with an "all" row
		// whose id is "0".
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDataListViews(false);
				
				if (isSearchResultActivity) {
					ArrayList<ProvinceModel> dataProvince = new ArrayList<ProvinceModel>();
					UserInfoModel userData =GlobalData.getUserInfo(context);
					
					dataProvince.add(new ProvinceModel(0, getResources().getString(R.string.search_country), "#"));
					// Integer.parseInt throws if the stored province id is not numeric.
					dataProvince.add(new ProvinceModel(Integer.parseInt(userData.provinceId),userData.provinceName, "#"));
					dataProvince.addAll(ExtendsDbDao.getProvince(context));
					showSelectAdapter = new ProvinceAdapter(context,
							dataProvince);
					setListParams();
					showSelectView(1, true);
				} else {
					
					
					/**** 全部车型 ****/
					datasCarType = new ArrayList<CarTypeModel>();
					CarTypeModel all_car_type = new CarTypeModel("0", getString(R.string.search_all));
					datasCarType.add(all_car_type);
					datasCarType.addAll(ExtendsDbDao.getCarType(context));
					showSelectAdapter = new CarTypeAdapter(context,
							datasCarType);
					showSelectView(1, false);
				}
				// Set after showSelectView, which does not read it.
				adapterType = ADAPTER_TYPE_OTHER;
			}
		}, 1);
		
		// Slot 2 bypasses showSelectView: it places the arrow itself (widthBy8 * 3 - 20 equals the
		// (2 * 2 - 1) formula), toggles the panel and reloads brands on each opening.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showDataListViews(true);
				
				adapterType = ADAPTER_TYPE_OTHER;
				
				if (arrowParams == null) {
					arrowParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				arrowParams.leftMargin = widthBy8 * 3 - 20;
				arrowIv.setLayoutParams(arrowParams);
				
				// Closes the panel when slot 2 is already open, the same toggle showSelectView
				// applies to the other slots.
				if (2 == selectedIndex && showSelectLayout.getVisibility() == View.VISIBLE){
					translateSelectView(false);
				} else{
					translateSelectView(true);
					showSelectBrandListView.getFooterView(0).setVisibility(View.VISIBLE);
					showSelectBrandListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.VISIBLE);
					TextView footerText = (TextView) showSelectBrandListView.getFooterView(0).findViewById(R.id.pulldown_footer_text);
					footerText.setText(R.string.layout_custom_loading);
					// Without network the footer shows the failure text and no brand request is
					// made.
					if(!NetUtil.CheckNetworkConnection(context)){
						showSelectBrandListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
						footerText.setText(R.string.network_fail_notice);
					}else{
						showSelectBrandListView.pullData();
					}
				}
				
				// Recorded by hand because showSelectView, which normally records the slot, is not
				// called here.
				selectedIndex = 2;
			}
		}, 2);

		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDataListViews(false);
				
				// When slot 3 is already open the current adapter is kept, and showSelectView
				// below then closes the panel.
				if (selectedIndex == 3
						&& showSelectLayout.getVisibility() == View.VISIBLE) {
				} else {
					if (datasThree == null || datasThree.size() == 0) {
						// With at least 3 basic rows the price arrays are used; otherwise the
						// choices of more row 0 are used when moreDatas has at least 2 entries.
						if (basicParamsDatas.size() >= 3) {
							String[] prices = getStrArr(R.array.search_price_value_entries);
							String[] pricesStr = getStrArr(R.array.search_price_strValue_entries);
							datasThree = toPair(prices, pricesStr);
						} else if (moreDatas != null && moreDatas.size() >= 2) {
							for (Object obj : moreDatas
									.get(moreParamsDatas.get(0)))
								datasThree.add((KeyValuePairs) obj);
						}
					}

					showSelectAdapter = new SearchSelectAdapter(context,
							datasThree);
				}

				showSelectView(3, false);
				// PRICE is set even when the list came from more row 0; the price branch of the
				// item click then writes more row 0 when isJustFour holds.
				adapterType = ADAPTER_TYPE_PRICE;
			}

		}, 3);

		// Slot 4. With isJustFour it lists the choices of the last more row; otherwise it lists
		// the conditions themselves with the footer button labelled "start select".
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDataListViews(false);
				
				if (moreParamsDatas == null) {
					return;
				} else {
					// Statistics event for opening the "more" slot.
					BaiduStat.onEvent_ClickMore(context, locationTag);
				}
				if (selectedIndex == 4
						&& showSelectLayout.getVisibility() == View.VISIBLE) {

				} else {
					if (isJustFour) {
						if (datasFour == null || datasFour.size() == 0) {
							if (moreDatas != null && moreDatas.size() >= 1)
								for (Object obj : moreDatas
										.get(moreParamsDatas
												.get(moreParamsDatas.size() - 1)))
									datasFour.add((KeyValuePairs) obj);
						}
						showSelectAdapter = new SearchSelectAdapter(context,
								datasFour);
					} else {
						showSelectAdapter = new SearchAdapter(context,
								moreParamsDatas);
						if (selectBackBt != null) {
							selectBackBt.setText(getString(R.string.search_startSelect));
							selectBackBt.setBackgroundResource(R.drawable.login_btn_selecter);
							selectBackBt.setTextColor(Color.WHITE);
						}
					}
				}
				showSelectView(4, false);
				adapterType = ADAPTER_TYPE_OTHER;
			}

		}, 4);

		// The footer button acts by adapter type: on the conditions list it closes and searches,
		// on a city list it goes back to provinces, and on any other list it returns to the
		// conditions list.
		selectBackBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (showSelectAdapter instanceof SearchAdapter) {
					BaiduStat.onEvent_MoreSearch(context, locationTag);
					translateSelectView(false);
					doSearch();
				} else if (showSelectAdapter instanceof CityAdapter) {
					ArrayList<ProvinceModel> dataProvince = new ArrayList<ProvinceModel>();
					UserInfoModel userData =GlobalData.getUserInfo(context);
					
					dataProvince.add(new ProvinceModel(0, getResources().getString(R.string.search_country), "#"));	
					dataProvince.add(new ProvinceModel(Integer.parseInt(userData.provinceId),userData.provinceName, "#"));
					dataProvince.addAll(ExtendsDbDao.getProvince(context));
					showSelectAdapter = new ProvinceAdapter(context,
							dataProvince);
					// The province list is shown without the footer.
					showSelectListView.removeFooterView(selectBackLayout);
					setListParams();
					showSelectListView.setAdapter(showSelectAdapter);
					showSelectAdapter.notifyDataSetChanged();
				} else {
					selectBackBt.setText(getString(R.string.search_startSelect));
					selectBackBt.setBackgroundResource(R.drawable.login_btn_selecter);
					selectBackBt.setTextColor(Color.WHITE);

					showSelectAdapter = new SearchAdapter(context,
							moreParamsDatas);
					showSelectListView.setAdapter(showSelectAdapter);
					showSelectAdapter.notifyDataSetChanged();
				}
			}
		});

		showSelectListView.setOnItemClickListener(new SelectItemClickListener());
	}

	private String[] getStrArr(int resId) {
		return getResources().getStringArray(resId);
	}

	private String getString(int resId) {
		return getResources().getString(resId);
	}

	/**
	 * true shows the brand and series area, always starting on the brand list with the series list
	 * hidden; false shows the shared list.
	 */
	private void showDataListViews(boolean showBrandLists) {
		if (showBrandLists) {
			showSelectListView.setVisibility(View.GONE);
			showSelectRightListLayout.setVisibility(View.VISIBLE);
			
			showSelectBrandListView.setVisibility(View.VISIBLE);
			showSelectSeriesListView.setVisibility(View.GONE);
		} else {
			showSelectListView.setVisibility(View.VISIBLE);
			showSelectRightListLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Pairs the two arrays by index, so strValue must be at least as long as value; key and strKey
	 * are not set on the new rows.
	 */
	private ArrayList<KeyValuePairs> toPair(String[] value, String[] strValue) {
		ArrayList<KeyValuePairs> datas = new ArrayList<KeyValuePairs>();

		for (int i = 0; i < value.length; i++) {
			KeyValuePairs item = new KeyValuePairs();
			item.setValue(value[i]);
			item.setStrValue(strValue[i]);
			datas.add(item);
		}
		return datas;
	}

	/**
	 * @param listener
	 * @param position
	 * @function 设置item的点击事件 并将表示视图对象的position转换成设置点击事件的序号
	 */
	private void setOnClickListener(OnClickListener listener, int position) {
		// Uses position % 5, so 1 to 4 pick a slot and 0 or 5 match no case; e.g. 6 % 5 = 1 binds
		// layout1.
		switch (position % 5) {
		case 1:
			// Wrapping in ItemClickLister runs the handler first and then marks this slot as
			// selected.
			layout1.setOnClickListener(new ItemClickLister(listener, layout1));
			break;
		case 2:
			/**
			 * 车系
			 */
			layout2.setOnClickListener(new ItemClickLister(listener, layout2));
			break;
		case 3:
			layout3.setOnClickListener(new ItemClickLister(listener, layout3));
			break;
		case 4:
			layout4.setOnClickListener(new ItemClickLister(listener, layout4));
			break;
		}

	}

	/**
	 * 当点击某一个选项时，才执行下面的函数，所以如果判断点击选中，则取消其他被选中项，并设置该项所选中状态
	 */
	private void setPositionSelect(View selectView) {
		layout1.setSelected(false);
		layout2.setSelected(false);
		layout3.setSelected(false);
		layout4.setSelected(false);
		selectView.setSelected(true);
	}

	/**
	 * Called after each final pick; hiding the panel also calls it when the slide-out ends.
	 */
	public void clearSelected() {
		layout1.setSelected(false);
		layout2.setSelected(false);
		layout3.setSelected(false);
		layout4.setSelected(false);
	}

	/**
	 * Must be non-zero for any panel to appear; see translateSelectView.
	 */
	public void setTranslateHeight(int translateHight) {
		this.translateHight = translateHight;
	}

	/**
	 * @param text
	 * @param position
	 *            铺设搜索条各选项的显示内容
	 */
	public void setText(CharSequence text, int position) {
		TextView textView = null;
		// Java's % keeps the sign, so -1 % 4 is -1, matches no case and leaves every label
		// unchanged; 4 % 4 is 0, which relabels slot 1.
		switch (position % 4) {
		case 0:
			// In result mode slot 1's text goes to the copy view, which is made visible in place
			// of the original.
			if (isSearchResultActivity) {
				findViewById(R.id.my_search_bar_Tv1).setVisibility(View.GONE);
				textView = (TextView) findViewById(R.id.my_search_bar_Tv1_copy);
				textView.setText(text);
				findViewById(R.id.my_search_bar_Tv1_copy).setVisibility(View.VISIBLE);
			} else {
				textView = (TextView) findViewById(R.id.my_search_bar_Tv1);
				textView.setText(text);
			}
			break;
		case 1:
			textView = (TextView) findViewById(R.id.my_search_bar_Tv2);
			textView.setText(text);
			break;
		case 2:
			textView = (TextView) findViewById(R.id.my_search_bar_Tv3);
			textView.setText(text);
			break;
		case 3:
			textView = (TextView) findViewById(R.id.my_search_bar_Tv4);
			textView.setText(text);
			break;
		}
	}

	/**
	 * 设置品牌数据
	 */
	private void initCarBrandAdapter(){
		if (datasCarBrand == null) {
			datasCarBrand = new ArrayList<CarBrandModel>();
		}

		datasCarBrand.clear();
		datasCarBrand.add(new CarBrandModel("", getString(R.string.search_all), "#"));
		String carCategoryId;
		if (isSearchResultActivity) {
			carCategoryId = moreParamsDatas.get(0).getValue();
		} else {
			carCategoryId = basicParamsDatas.get(0).getValue();
		}
		if (selectedCarBrandIdx > 0) {
			showSelectAdapter = new CarBrandAdapter(context,datasCarBrand, true, selectedCarBrandIdx);
		} else {
			showSelectAdapter = new CarBrandAdapter(context,datasCarBrand, true);
		}
	}

	/**
	 * @param postion
	 *            点击item的位置，用于判断搜索条上滑动箭头所放置的位置 <底部滑出选择控件>
	 */
	private void showSelectView(int postion, boolean fastScrollEnable) {
		if (arrowParams == null) {
			arrowParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		// Arrow position, e.g. slot 3 with widthBy8 = 90 gives (3 * 2 - 1) * 90 - 20 = 430 px.
		arrowParams.leftMargin = (postion * 2 - 1) * widthBy8 - 20;
		arrowIv.setLayoutParams(arrowParams);
		ViewGroup.LayoutParams params = showSelectListView.getLayoutParams();
		if (fastScrollEnable) {
			// The list spans almost the full bar width, 10 px short of it when fast scroll is on
			// and 9 px short otherwise.
			params.width = widthBy8 * 8 - 10; 
		} else {
			params.width = widthBy8 * 8 - 9;
		}

		// The footer belongs only to the conditions list (slot 4 without isJustFour); it is
		// removed from every other list and added to that one only if it is missing.
		if (!(postion == 4 && !isJustFour)
				&& showSelectListView.getFooterViewsCount() != 0) {
			showSelectListView.removeFooterView(selectBackLayout);
		} else if ((postion == 4 && !isJustFour)
				&& showSelectListView.getFooterViewsCount() == 0) {
			showSelectListView.addFooterView(selectBackLayout);
		}

		showSelectListView.setLayoutParams(params);
		showSelectListView.setAdapter(showSelectAdapter);
		showSelectAdapter.notifyDataSetChanged();

		// Same slot while the panel is visible means close, anything else means open.
		if (postion == selectedIndex
				&& showSelectLayout.getVisibility() == View.VISIBLE) {
			translateSelectView(false);
		} else {
			translateSelectView(true);
		}

		selectedIndex = postion;
	}

	/**
	 * Closes the soft keyboard and cancels any running slide. It then slides the list down from
	 * -translateHight to 0 to show it, or from 0 up to -translateHight to hide it, over 500 ms.
	 */
	public void translateSelectView(final boolean needShow) {

		Car273Util.closeKeyBoard(context, this);

		Animation animation = showSelectListLayout.getAnimation();
		if (animation != null) {
			showSelectListLayout.clearAnimation();
		}
		// Returns before changing visibility, so with no height set the panel can neither open nor
		// close.
		if (translateHight == 0) {
			return;
		}
		TranslateAnimation translate = null;
		if (needShow) {
			// Made visible before the slide so the list can be seen moving in.
			showSelectLayout.setVisibility(View.VISIBLE);
			translate = new TranslateAnimation(Animation.ABSOLUTE,
					0, Animation.ABSOLUTE,
					0, Animation.ABSOLUTE,
					0 - translateHight, Animation.ABSOLUTE,
					0);
		} else {
			translate = new TranslateAnimation(Animation.ABSOLUTE,
					0, Animation.ABSOLUTE,
					0, Animation.ABSOLUTE,
					0, Animation.ABSOLUTE,
					0 - translateHight);
		}
		translate.setDuration(500);
		translate
				.setInterpolator(new AccelerateDecelerateInterpolator());
		translate.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(
					Animation animation) {

			}

			@Override
			public void onAnimationRepeat(
					Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (needShow) {
					showSelectLayout.setVisibility(View.VISIBLE);
				} else {
					// Set to GONE only when the slide ends, so the list stays visible while
					// sliding out; slot highlights are cleared at the same moment.
					showSelectLayout
							.setVisibility(View.GONE);
					clearSelected();
				}
				showSelectListLayout.clearAnimation();
			}
		});
		showSelectListLayout.clearAnimation();
		showSelectListLayout.startAnimation(translate);
	}

	private float scale;
	private boolean isPaddingChanged = false;

	/**
	 * Each call flips the panel's side padding between 6 dp and 7.5 dp, with 10 dp at the bottom;
	 * e.g. at scale 2.0 that is 12 px or 15 px sides and 20 px bottom.
	 */
	private void setListParams() {
		int firstW = dip2px(6.0f, scale);
		int secondW = dip2px(7.5f, scale);
		int H = dip2px(10.0f, scale);

		// 每次调用交替使用两种左右内边距
		if (isPaddingChanged) {
			showSelectLayout.setPadding(firstW, 0, firstW, H);
		} else {
			showSelectLayout.setPadding(secondW, 0, secondW, H);
		}
		isPaddingChanged = !isPaddingChanged ? true : false;
	}

	/**
	 * Adds 0.5 before the int cast to round positive results; e.g. 7.5 dp at 1.5 gives 11.25 + 0.5
	 * = 11.75, which truncates to 11.
	 */
	public static int dip2px(float dipValue, float scale) {
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Handles taps on the shared list, chosen by the bound adapter's class and by adapterType.
	 * Final picks write the rows, relabel the slot, close the panel and search; other taps drill
	 * down a level and rebind the list.
	 */
	private class SelectItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Read from the adapter bound at tap time; branches below may replace
			// showSelectAdapter afterwards.
			Object item = showSelectAdapter.getItem(position);

			if (showSelectAdapter instanceof SearchSelectAdapter
					&& adapterType == ADAPTER_TYPE_PRICE) {
				String value = "";
				String strValue = "";
				if (item instanceof KeyValuePairs) {
					value = ((KeyValuePairs) item).getValue().trim();
					strValue = ((KeyValuePairs) item).getStrValue().trim();

					// With isJustFour and more than one more row, the price slot edits more row 0;
					// otherwise it edits basic row 2.
					if (isJustFour && moreParamsDatas.size() > 1) {
						moreParamsDatas.get(0).setValue(value);
						moreParamsDatas.get(0).setStrValue(strValue);
					} else {
						basicParamsDatas.get(2).setValue(value);
						basicParamsDatas.get(2).setStrValue(strValue);
					}
				}
				if (position == 0) { // 如果选择了不限
					if (isJustFour && moreParamsDatas.size() > 1) {
						setText(moreParamsDatas.get(0).getStrKey(), 2);
					} else {
						setText(basicParamsDatas.get(2).getStrKey(), 2);
					}
				} else {
					setText(strValue, 2);
				}
				clearSelected();
				translateSelectView(false);
				doSearch();
				return;
			} else if (showSelectAdapter instanceof CarTypeAdapter) {
				if(showSelectRightAdapter != null){
					showSelectRightAdapter.clearData();
				}
				
				String value = "";
				String strValue = "";
				if (item instanceof CarTypeModel) {
					value = ((CarTypeModel) item).carTypeID + "";
					strValue = ((CarTypeModel) item).carTypeName;
					if (isSearchResultActivity) {
						moreParamsDatas.get(0).setValue(value);
						moreParamsDatas.get(0).setStrValue(strValue);
					} else {
						basicParamsDatas.get(0).setValue(value);
						basicParamsDatas.get(0).setStrValue(strValue);
					}
				}
				if (position == 0) { // 如果选择了全部车型
					setText(basicParamsDatas.get(0).getStrKey(), 0);
				} else {
					setText(strValue, 0);
				}
				selectedCarBrandIdx = -1;
				basicParamsDatas.get(1).setStrValue(getString(R.string.search_all));
				basicParamsDatas.get(1).setValue("");
				// Relabels every slot from the rows, so slot 2 goes back to its key label.
				initSearchToolBarText();
				clearSelected();
				translateSelectView(false);
				doSearch();
				return;
			} else if (showSelectAdapter instanceof SearchAdapter) {

				// Drilling into a condition turns the footer into a "go back" button, which the
				// back handling and onBackPressed test by its text.
				if (selectBackBt != null) {
					selectBackBt.setText(getString(R.string.search_go_back));
					selectBackBt.setTextColor(Color.BLACK);
					selectBackBt.setBackgroundResource(R.drawable.publish_sell_moreaction);
				}

				// Remembered so the choice picked next is written into this row.
				selectedMoreIdx = position;
				if (item instanceof KeyValuePairs) {
					if (((KeyValuePairs) item).getKey().equals("province")) {
						if (provinceList == null) {
							provinceList = new ArrayList<ProvinceModel>();
						}
						if (provinceList.size() == 0) {
							for (Object obj : moreDatas
									.get((KeyValuePairs) item))
								provinceList.add((ProvinceModel) obj);
						}
						showSelectAdapter = new ProvinceAdapter(context,
								provinceList);
						setListParams();
					} else if (((KeyValuePairs) item).getKey().equals("city")) {
						ArrayList<CityModel> cityList = new ArrayList<CityModel>();
						cityList.add(new CityModel(0, getString(R.string.search_all), 0, "#"));
						
						// More row 0 is read as the chosen province; an empty value or "0" lists
						// only the user's own city.
						String provinceId = moreParamsDatas.get(0).getValue();
						if (TextUtils.isEmpty(provinceId) || "0".equals(provinceId) ) {
							cityList.clear();
							UserInfoModel user = GlobalData.getUserInfo(context);
							CityModel city = new CityModel(0, user.cityName,
									Integer.parseInt(user.provinceId), "#");
							cityList.add(city);
						} else {
							cityList.addAll(ExtendsDbDao.getCity(context,provinceId));
						}
						showSelectAdapter = new CityAdapter(context, cityList);
						setListParams();
					} else {
						if (tempList == null) {
							tempList = new ArrayList<KeyValuePairs>();
						} else {
							tempList.clear();
						}
						for (Object obj : moreDatas.get((KeyValuePairs) item)) {
							tempList.add((KeyValuePairs) obj);
						}
						
						// A "follow_user" list with a single row, such as only the "all" row
						// setOwner adds when no salespeople are known, starts StoreMemberService
						// to fetch them; a failure to start is only printed.
						if(tempList.size() == 1 && ((KeyValuePairs)item).getKey().equals("follow_user"))
						{
	        				// 开启服务
	        				try{
								Intent serviceIntent=new Intent(context, StoreMemberService.class);
							    serviceIntent.setAction("com.zendalin.activity.ACTION_GET_STORE_MEMBER");
							    context.startService(serviceIntent);
	        				}catch (Exception e) {
	        					e.printStackTrace();
							}
						}
						
						showSelectAdapter = new SearchSelectAdapter(context,
								tempList);
					}
					showSelectListView.setAdapter(showSelectAdapter);
					showSelectAdapter.notifyDataSetChanged();
				}

			} else if (showSelectAdapter instanceof SearchSelectAdapter
					&& adapterType == ADAPTER_TYPE_OTHER && !isJustFour) {

				// The adapter is a SearchSelectAdapter here, so the click takes the button's last
				// branch and rebinds the conditions list before the pick is stored.
				selectBackBt.performClick();
				if (selectedMoreIdx >= 0 && item instanceof KeyValuePairs) {
					KeyValuePairs keyValue = (KeyValuePairs) item;
					moreParamsDatas.get(selectedMoreIdx).setValue(
							keyValue.getValue());
					moreParamsDatas.get(selectedMoreIdx).setStrValue(
							keyValue.getStrValue());
					// Rebuilt so the conditions list shows the new choice on its row.
					showSelectAdapter = new SearchAdapter(context,
							moreParamsDatas);
					showSelectListView.setAdapter(showSelectAdapter);
					showSelectAdapter.notifyDataSetChanged();
				}
				return;
			} else if (showSelectAdapter instanceof ProvinceAdapter
					|| showSelectAdapter instanceof CityAdapter) {
				if (item instanceof ProvinceModel) { // 省
					// dataProvince omits the "country" row, so position - 1 lines up with the
					// tapped row; e.g. position 1 maps to dataProvince[0], the user's province.
					if (position != 0) { // 不是“全国”，需要加载对应的地区
						ArrayList<CityModel> cityList = new ArrayList<CityModel>();

						ArrayList<ProvinceModel> dataProvince = new ArrayList<ProvinceModel>();
						UserInfoModel userData = GlobalData.getUserInfo(context);

						// 设置当前账户所在省份为常用省份
						dataProvince.add(new ProvinceModel(Integer.parseInt(userData.provinceId), userData.provinceName,"#"));

						dataProvince.addAll(ExtendsDbDao.getProvince(context));

						boolean isDirectlyCity = false;
						for (String directlyCity : CityModel.DIRECTLY_GOVERNED_CITY) {
							if (directlyCity.equals(dataProvince.get(position - 1).id	+ "")) {
								isDirectlyCity = true;
								break;
							}
						}

						// Cities found in CityModel.DIRECTLY_GOVERNED_CITY get no "all cities"
						// row, so their list holds only database cities.
						if (!isDirectlyCity) {
							cityList.add(new CityModel(dataProvince.get(position - 1).id,
									getString(R.string.search_all_city), 0, "#"));
						}

						/* 记录当前选择的省份 */
						provinceModel_now = new ProvinceModel(dataProvince.get(position - 1).id,
										dataProvince.get(position - 1).name, "*");
						String provinceId = dataProvince.get(position - 1).id+ "";
						cityList.addAll(ExtendsDbDao.getCity(context, provinceId));
						showSelectAdapter = new CityAdapter(context, cityList);
						// Removed and then added again so the footer sits at the end of the new
						// city list with its "go back" text.
						showSelectListView.removeFooterView(selectBackLayout);

						selectBackBt.setText(getString(R.string.search_go_back));
						selectBackBt.setTextColor(Color.BLACK);
						selectBackBt.setBackgroundResource(R.drawable.publish_sell_moreaction);

						showSelectListView.addFooterView(selectBackLayout);
						
						setListParams();
					} else { // 选全国的时候

						// 记录“全国”
						basicParamsDatas.get(0).setStrValue(getResources().getString(R.string.search_country));
						// Choosing the whole country also clears the row's key and key label.
						basicParamsDatas.get(0).setValue("");
						basicParamsDatas.get(0).setStrKey("");
						basicParamsDatas.get(0).setKey("");
						clearSelected();
						translateSelectView(false);
						setText(getResources().getString(R.string.search_country), 0);
						doSearch();
					}
				} else if (item instanceof CityModel) { // 市
					
					// When a province picked here has a city list of exactly two rows, any pick is
					// recorded as the whole province, using the id of row 0.
					if (((CityAdapter) showSelectAdapter).getCount() == 2 && provinceModel_now != null) {
						basicParamsDatas.get(0).setStrValue(provinceModel_now.name);
						basicParamsDatas.get(0).setStrKey("省份");
						basicParamsDatas.get(0).setKey("province");
						setText(provinceModel_now.name.trim(), 0);
						// The value is the id of row 0 with spaces removed.
						basicParamsDatas.get(0).setValue((((CityModel)(((CityAdapter) showSelectAdapter).getItem(0))).id + "").replace(" ", ""));
						
					} else if (position == 0 && provinceModel_now != null) { //期望城市为某省级，点击的是全市 
						basicParamsDatas.get(0).setStrValue(provinceModel_now.name);
						basicParamsDatas.get(0).setStrKey("省份");
						basicParamsDatas.get(0).setKey("province");
						setText(provinceModel_now.name, 0);
						basicParamsDatas.get(0).setValue(provinceModel_now.id + "");
					} else { //期望城市为某市级
						basicParamsDatas.get(0).setStrValue(((CityModel) ((CityAdapter) showSelectAdapter).getItem(position)).name.replace(" ", ""));
						basicParamsDatas.get(0).setStrKey("城市");
						basicParamsDatas.get(0).setKey("city");
						// The slot shows province and city joined with spaces removed, e.g.
						// "ProvX" and "CityY" give "ProvXCityY".
						setText(((provinceModel_now != null ? provinceModel_now.name.replace(" ", "") : "") + ((CityModel) ((CityAdapter) showSelectAdapter).getItem(position)).name.replace(" ", "")), 0);
						basicParamsDatas.get(0).setValue((((CityModel)(((CityAdapter) showSelectAdapter).getItem(position))).id + "").replace(" ", ""));
						
					}
					clearSelected();
					translateSelectView(false);
					doSearch();
				}

				// For a province tap this shows the new city list; after a final pick it rebinds
				// while the panel slides away.
				showSelectListView.setAdapter(showSelectAdapter);
				showSelectAdapter.notifyDataSetChanged();
			} else if (showSelectAdapter instanceof SearchSelectAdapter
					&& adapterType == ADAPTER_TYPE_OTHER && isJustFour) {

				// The last more row is the one slot 4 edits in isJustFour mode.
				KeyValuePairs moreItem = moreParamsDatas.get(moreParamsDatas
						.size() - 1);
				String value = "";
				String strValue = "";
				if (item instanceof KeyValuePairs) {
					value = ((KeyValuePairs) item).getValue().trim();
					strValue = ((KeyValuePairs) item).getStrValue().trim();
					moreItem.setValue(value);
					moreItem.setStrValue(strValue);
				}
				if (position == 0) { // 如果选择了不限
					setText(moreItem.getStrKey(), 3);
				} else {
					setText(strValue, 3);
				}

				clearSelected();
				translateSelectView(false);
				doSearch();
			}

		}
	}

	/**
	 * Wraps a slot's handler: it shows the brand area only for layout2, runs the handler, then
	 * marks this slot as selected.
	 */
	private class ItemClickLister implements OnClickListener {

		private OnClickListener mOnclickListener = null;
		private View mSelectView = null;

		public ItemClickLister(OnClickListener mListener, View selectView) {
			this.mOnclickListener = mListener;
			this.mSelectView = selectView;
		}
		
		@Override
		public void onClick(View v) {
			if(mSelectView == layout2){
				showSelectRightListLayout.setVisibility(View.VISIBLE);
			}else{
				showSelectRightListLayout.setVisibility(View.GONE);
			}
			if (mOnclickListener != null) {
				mOnclickListener.onClick(v);
			}

			setPositionSelect(mSelectView);
		}
	}

	public interface IOnSearchListener {
		public void doSearch();
	}

	/**
	 * Returns fresh copies of the basic rows followed by the live more rows, so edits to the more
	 * rows in the result reach this toolbar. Row 1's "brandId,seriesId" is split; e.g. "12,345"
	 * becomes row 1 value "12" plus an added "series_id" row valued "345", and "12,0" gives just
	 * "12". moreParamsDatas must not be empty, because its last row is read.
	 */
	public ArrayList<KeyValuePairs> getParams() {
		ArrayList<KeyValuePairs> formatParams = new ArrayList<KeyValuePairs>();
		for (int i = 0; i < basicParamsDatas.size(); i++) {
			KeyValuePairs copy = new KeyValuePairs();
			KeyValuePairs item = basicParamsDatas.get(i);

			copy.setKey(item.getKey());
			copy.setStrKey(item.getStrKey());
			copy.setValue(item.getValue());
			copy.setStrValue(item.getStrValue());
			formatParams.add(copy);
		}
		
		//处理brand_id,series_id
		if(formatParams.size() > 1){
			String value = formatParams.get(1).getValue();
			if(!TextUtils.isEmpty(value)){
				String[] car_info_id = value.split(",");
				if(car_info_id.length > 0 && !car_info_id[0].equals("0"))
					formatParams.get(1).setValue(car_info_id[0]);
				
				if(car_info_id.length > 1 && !car_info_id[1].equals("0"))
					formatParams.add(new KeyValuePairs("series_id", "", car_info_id[1], ""));
			}
		}
		
		if (moreParamsDatas.get(moreParamsDatas.size() - 1).getKey().equals("source")
				&& moreParamsDatas.get(moreParamsDatas.size() - 1).getValue().equals("2")) {
			// Statistics event, sent when the last more row has key "source" and value "2".
			StatService.onEvent(context, "SellSourceAssign", "pass", 1);
		}
		formatParams.addAll(moreParamsDatas);

		return formatParams;
	}

	/**
	 * Keeps only key and value of each row, in order, and drops both display labels.
	 */
	public ArrayList<NameValuePair> keyToName(ArrayList<KeyValuePairs> list) {
		ArrayList<NameValuePair> formatParams = new ArrayList<NameValuePair>();
		for (int i = 0; i < list.size(); i++) {
			NameValuePair nameValuePair = new BasicNameValuePair(list.get(i)
					.getKey(), list.get(i).getValue());

			formatParams.add(nameValuePair);
		}
		return formatParams;
	}

	/**
	 * Does nothing when no listener is set.
	 */
	private void doSearch() {
		if (mListener != null)
			mListener.doSearch();
	}

	/**
	 * 功能: 点击back按键时，给搜索条处理的机会.<br/>
	 * 
	 * @return true表示按键事件已被消耗，false表示按键事件不用处理.
	 */
	public boolean onBackPressed() {
		// On the conditions list with its footer reading "go back", Back steps up one level
		// instead of closing the panel.
		if (!isJustFour && showSelectListView.getFooterViewsCount() != 0
				&& selectBackBt.getText().toString().equals(getString(R.string.search_go_back))
				&& showSelectLayout.getVisibility() == View.VISIBLE) {
			selectBackBt.performClick(); // 点击“返回”
		} else if (showSelectLayout.getVisibility() == View.VISIBLE) {
			translateSelectView(false); // 展示搜索条
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * Updates footer 0 of whichever list reports a status; both lists add that footer in
	 * setDataListViewLitener. A connection error also makes the list visible, and any status not
	 * listed hides the footer.
	 */
	@Override
	public void onStatusChange(DataListView listView, DataStatus status, DataStatus oldStatus) {
		TextView footerText = (TextView)listView.getFooterView(0).findViewById(R.id.pulldown_footer_text);
		switch (status) {
		case CONN_ERROR:
			{
				listView.setVisibility(View.VISIBLE);
				listView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
				footerText.setText(R.string.mysell_load_fail);
				break;
			}
		case RESP_NO_DATA:
		case RESP_NO_MORE:
			{
				listView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
				footerText.setText(R.string.not_more_data);
				break;
			}
		case LOADING:
		case LOADING_MORE:
			{
				listView.getFooterView(0).setVisibility(View.VISIBLE);
				footerText.setText(R.string.loading);
				break;
			}
		case RESP_ERROR:
			{
				footerText.setText(R.string.mysell_load_fail_json);
				break;
			}
		default:
			{
				listView.getFooterView(0).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 功能: 设置默认的数据.<br/>
	 * @param index 更多检索条件在列表中的索引
	 * @param tag 更多检索条件HASHMAP键值
	 * @param moreDataIndex 所选取值的索引
	 */
	public void setDefaultMoreParams(int index, String tag, int moreDataIndex){
		// Passes -1, and since -1 % 4 is -1 in setText no slot label changes.
		setDefaultMoreParams(index, tag, moreDataIndex, -1);
	}
	
	/**
	 * 功能: 设置默认的数据.<br/>
	 * @param index 更多检索条件在列表中的索引
	 * @param tag 更多检索条件HASHMAP键值
	 * @param moreDataIndex 所选取值的索引
	 * @param updateBasic >=0,就用更多检索更新基本检索界面
	 */
	public void setDefaultMoreParams(int index, String tag, int moreDataIndex, int updateBasic){
		// Finds the choice list whose key equals tag, copies choice moreDataIndex into
		// moreParamsDatas[index] and relabels slot updateBasic. index counts in moreParamsDatas,
		// whose order follows map iteration; a missing tag or an empty list changes nothing.
		ArrayList<Object> objectList = null;

		for (KeyValuePairs obj : moreDatas.keySet()) {
			if (tag.equals(obj.getKey())) {
				objectList = moreDatas.get(obj);
				break;
			}
		}

		if (objectList != null && !objectList.isEmpty()) {
			KeyValuePairs pairs = (KeyValuePairs) objectList.get(moreDataIndex);
			moreParamsDatas.get(index).setValue(pairs.getValue());
			moreParamsDatas.get(index).setStrValue(pairs.getStrValue());
			
			setText(pairs.getStrValue(), updateBasic);
		}
	}
}
