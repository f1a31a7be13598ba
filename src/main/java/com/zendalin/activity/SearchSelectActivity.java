/*
 * Shows a single-choice list chosen by the data_type extra and hands the picked row's display text
 * and value back to the caller through setResult. initView builds the list for that type: database
 * rows for car type and province, the user's city or a province's cities for city, paired string
 * arrays for price, year, color, transmission and status, and an "all" row for brand and series. A
 * click returns EXTRA_STR_VALUE and EXTRA_VALUE and finishes. The exception is a concrete brand,
 * which starts this same activity for series selection; onActivityResult then joins the brand and
 * series into one result.
 */
package com.zendalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zendalin.adapter.CarBrandAdapter;
import com.zendalin.adapter.CarFamilyAdapter;
import com.zendalin.adapter.CarTypeAdapter;
import com.zendalin.adapter.CityAdapter;
import com.zendalin.adapter.ProvinceAdapter;
import com.zendalin.adapter.SearchSelectAdapter;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.CarBrandModel;
import com.zendalin.model.CarSeriesModel;
import com.zendalin.model.CarTypeModel;
import com.zendalin.model.CityModel;
import com.zendalin.model.KeyValuePairs;
import com.zendalin.model.ProvinceModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.widget.IndexableListView;

import java.util.ArrayList;
import java.util.List;

public class SearchSelectActivity extends CoreActivity {

	/**
	 * These strings serve both as data_type values that pick a branch in initView and as intent
	 * extra keys; CAR_TYPE and CAR_BRAND are also read and forwarded as extras.
	 */
	public static final String CITY = "city";
	public static final String PRICE = "price";
	public static final String TIME = "published";
	public static final String COLOR = "color";
	public static final String OWNER = "follow_user";
	public static final String STATUS = "status";
	public static final String SOURCE = "source";
	public static final String YEAR = "time";
	public static final String STATUS_BUY = "sale_status";// 买卖状态
	public static final String TRANSMISION = "gear_type";// 变速箱出售使用
	public static final String TRANSMISSION = "gearbox_type";// 变速箱求购使用
	public static final String TIME_CALL = "time";
	public static final String TIME_LENGTH = "lasting";// 时长
	public static final String CAR_BRAND = "brand_id";
	public static final String CAR_FAMILY = "series_id";
	public static final String CAR_TYPE = "type_id";
	public static final String PROVINCE = "province";
	/**
	 * Identifies the nested series-selection launch so onActivityResult handles only that result.
	 */
	private static final int REQUEST_CAR_FAMILY = 0x00010001;
	/**
	 * Result keys: EXTRA_STR_VALUE carries the text shown to the user and EXTRA_VALUE the value;
	 * EXTRA_TITLE and EXTRA_DATA_TYPE are read from the launching intent.
	 */
	public static final String EXTRA_STR_VALUE = "extra_strValue";
	public static final String EXTRA_VALUE = "extra_value";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DATA_TYPE = "data_type";

	private ImageButton mBackIb = null;
	private TextView titleTv = null;
	private IndexableListView mListView = null;

	/**
	 * Stays null when no branch in initView matches the data type, or for series when no brand
	 * extra is present.
	 */
	private BaseAdapter mAdapter = null;
	private String dataType = "";
	private String title = "";
	/**
	 * Shared by every array-backed type; toPair clears and refills it, and those adapters are
	 * built over this same list.
	 */
	private ArrayList<KeyValuePairs> datas = new ArrayList<KeyValuePairs>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_select);

		Intent intent = getIntent();
		// Both extras are read before initView, which sets the title and picks the list from them.
		title = intent.getStringExtra(EXTRA_TITLE);
		dataType = intent.getStringExtra(EXTRA_DATA_TYPE);
		initView();
	}

	private void initView() {
		mBackIb = (ImageButton) findViewById(R.id.publish_sell_return);
		mBackIb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();

			}
		});
		View sendBt = this
				.findViewById(R.id.title_bar_right_btn);
		// The right-hand title button has no role on this screen.
		sendBt.setVisibility(View.GONE);

		titleTv = (TextView) findViewById(R.id.title_bar_user);
		titleTv.setText(title);

		mListView = (IndexableListView) findViewById(R.id.index_select_list);
		if (CAR_TYPE.equals(dataType)) {
			List<CarTypeModel> list = new ArrayList<CarTypeModel>();
			// The "all" row carries id "0", which becomes EXTRA_VALUE if it is picked.
			list.add(new CarTypeModel("0", getString(R.string.search_all)));
			list.addAll(ExtendsDbDao.getCarType(context));
			mAdapter = new CarTypeAdapter(context, list);
		} else if (CAR_BRAND.equals(dataType)) {
			List<CarBrandModel> list = new ArrayList<CarBrandModel>();
			// Only the "all" row is added; picking it (position 0) returns the name with an empty
			// value instead of opening series selection.
			list.add(new CarBrandModel("", getString(R.string.search_all), "#"));
			String pid = "0";
			if (getIntent().hasExtra(CAR_TYPE)) {
				pid = getIntent().getStringExtra(CAR_TYPE);
			}
			mAdapter = new CarBrandAdapter(context, list);
		} else if (CAR_FAMILY.equals(dataType)) {
			// The series list is built only when the launch carried a brand id, as the brand click
			// below does.
			if (getIntent().hasExtra(CAR_BRAND)) {
				List<CarSeriesModel> list = new ArrayList<CarSeriesModel>();
				list.add(new CarSeriesModel("", "", "", getString(R.string.search_all), "#"));

				if (list != null) {
					mAdapter = new CarFamilyAdapter(context, list);
				}
			}
		} else if (PRICE.equals(dataType)) {
			// toPair walks the value array by index, so each strValue array must be at least as
			// long as its value array.
			String value[] = getStrArr(R.array.search_price_value_entries);
			String strValue[] = getStrArr(R.array.search_price_strValue_entries);
			toPair(value, strValue);
			mAdapter = new SearchSelectAdapter(context, datas);
		} else if (PROVINCE.equals(dataType)) {
			List<ProvinceModel> list = new ArrayList<ProvinceModel>();
			list.add(new ProvinceModel(0, getString(R.string.search_all), "#"));
			list.addAll(ExtendsDbDao.getProvince(context));
			mAdapter = new ProvinceAdapter(context, list);
		} else if (CITY.equals(dataType)) {
			List<CityModel> list = new ArrayList<CityModel>();
			list.add(new CityModel(0, getString(R.string.search_all), 0, "#"));
			String pid = "0";
			// The province id comes as a string; empty or "0" counts as no province.
			if (getIntent().hasExtra("province_id")) {
				pid = getIntent().getStringExtra("province_id");
			}
			if (!TextUtils.isEmpty(pid) && !"0".equals(pid)) {
				list.addAll(ExtendsDbDao.getCity(context, pid));
			} else {
				// 未指定省份时只提供当前用户所在城市
				UserInfoModel info = GlobalData.getUserInfo(context);
				// Integer.parseInt throws NumberFormatException if the stored provinceId is not
				// numeric.
				CityModel cm = new CityModel(0, info.cityName, Integer.parseInt(info.provinceId), "#");
				// Clearing drops the "all" row, so the user's city, with id 0, is the only choice.
				list.clear();
				list.add(cm);
			}
			mAdapter = new CityAdapter(context, list);
		} else if (TIME.equals(dataType)) {
			String value[] = getStrArr(R.array.search_year_value_entries);
			String strValue[] = getStrArr(R.array.search_year_strValue_entries);
			toPair(value, strValue);
			mAdapter = new SearchSelectAdapter(context, datas);
		}else if (COLOR.equals(dataType)) {
			String value[] = getStrArr(R.array.search_color_value_entries);
			String strValue[] = getStrArr(R.array.search_color_strValue_entries);
			toPair(value, strValue);
			mAdapter = new SearchSelectAdapter(context, datas);
		} else if (TRANSMISION.equals(dataType)) {
			String value[] = getStrArr(R.array.search_transmision_value_entries);
			String strValue[] = getStrArr(R.array.search_transmision_strValue_entries);
			toPair(value, strValue);
			mAdapter = new SearchSelectAdapter(context, datas);
		} else if (STATUS.equals(dataType)) {
			String value[] = getStrArr(R.array.search_sell_status_value_entries);
			String strValue[] = getStrArr(R.array.search_sell_status_strValue_entries);
			toPair(value, strValue);
			mAdapter = new SearchSelectAdapter(context, datas);
		}
		
		// Fast scroll is turned on only for these four list types; the array-backed lists have it
		// turned off.
		if (CAR_BRAND.equals(dataType) || CAR_FAMILY.equals(dataType) ||
				PROVINCE.equals(dataType) || CITY.equals(dataType) ) {
			mListView.setFastScrollEnabled(true);
		} else {
			mListView.setFastScrollEnabled(false);
		}
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the adapter directly, so index 0 is the "all" row wherever
				// one was added.
				Object object = mAdapter.getItem(position);
				if (CAR_TYPE.equals(dataType)) {
					Intent intent = new Intent();
					if (object instanceof CarTypeModel) {
						intent.putExtra(SearchSelectActivity.EXTRA_STR_VALUE,
								((CarTypeModel) object).carTypeName);
						intent.putExtra(SearchSelectActivity.EXTRA_VALUE,
								((CarTypeModel) object).carTypeID);
						setResult(RESULT_OK, intent);
					}
					// Finishes even when no result was set, in which case the caller gets
					// RESULT_CANCELED.
					finish();
				} else if (CAR_BRAND.equals(dataType)) {
					// Position 0 is the "all" brands row; any later row opens the series picker.
					if (position > 0) {
						if (object instanceof CarBrandModel) {
							// 选中具体品牌后继续选择车系
							Intent intent = new Intent(
									SearchSelectActivity.this,
									SearchSelectActivity.class);
							// The child gets the brand id and name so it can echo them back for
							// onActivityResult to combine; this activity stays open until then.
							intent.putExtra(SearchSelectActivity.EXTRA_TITLE,
									((CarBrandModel) object).name);
							intent.putExtra(
									SearchSelectActivity.EXTRA_DATA_TYPE,
									SearchSelectActivity.CAR_FAMILY);
							intent.putExtra(SearchSelectActivity.CAR_BRAND,
									((CarBrandModel) object).brandID);
							intent.putExtra("brand_name",
									((CarBrandModel) object).name);
							// The car type filter is passed on to the series screen unchanged.
							if (getIntent().hasExtra(CAR_TYPE)) {
								intent.putExtra(CAR_TYPE, getIntent()
										.getStringExtra(CAR_TYPE));
							}
							startActivityForResult(intent, REQUEST_CAR_FAMILY);
						}
					} else {
						if (object instanceof CarBrandModel) {
							Intent intent = new Intent();
							intent.putExtra(SearchSelectActivity.EXTRA_STR_VALUE,
									((CarBrandModel) object).name);
							intent.putExtra(SearchSelectActivity.EXTRA_VALUE,
									"");
							setResult(RESULT_OK, intent);
						}
						finish();
					}

				} else if (CAR_FAMILY.equals(dataType)) {
					if (object instanceof CarSeriesModel) {
						Intent intent = new Intent();
						// The "all" series row returns empty display text, so the combined label
						// becomes the brand name alone.
						if (position > 0) {
							intent.putExtra(SearchSelectActivity.EXTRA_STR_VALUE,
									((CarSeriesModel) object).name);
						} else {
							intent.putExtra(SearchSelectActivity.EXTRA_STR_VALUE,
									"");
						}
						intent.putExtra(SearchSelectActivity.EXTRA_VALUE,
								((CarSeriesModel) object).seriesID);
						// Brand name and id are copied from this launch's intent into the result,
						// for the parent brand screen to join.
						intent.putExtra(
								"brand_name",
								getIntent().getStringExtra(
										"brand_name"));
						intent.putExtra(CAR_BRAND, getIntent()
								.getStringExtra(CAR_BRAND));
						setResult(RESULT_OK, intent);
					}
					finish();
				} else if (PROVINCE.equals(dataType)) {
					// Province and city finish only when the row has the expected model type, and
					// the numeric id is returned as a string.
					if (object instanceof ProvinceModel) {
						Intent intent = new Intent();
						intent.putExtra(SearchSelectActivity.EXTRA_STR_VALUE,
								((ProvinceModel) object).name);
						intent.putExtra(SearchSelectActivity.EXTRA_VALUE, ""
								+ ((ProvinceModel) object).id);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else if (CITY.equals(dataType)) {
					if (object instanceof CityModel) {
						Intent intent = new Intent();
						intent.putExtra(SearchSelectActivity.EXTRA_STR_VALUE,
								((CityModel) object).name);
						intent.putExtra(SearchSelectActivity.EXTRA_VALUE, ""
								+ ((CityModel) object).id);
						setResult(RESULT_OK, intent);
						finish();
					}
				} else {
					// Covers the array-backed types, whose rows are KeyValuePairs built by toPair.
					Intent intent = new Intent();
					if (object instanceof KeyValuePairs) {
						intent.putExtra(SearchSelectActivity.EXTRA_STR_VALUE,
								((KeyValuePairs) object).getStrValue());
						intent.putExtra(SearchSelectActivity.EXTRA_VALUE,
								((KeyValuePairs) object).getValue());
						setResult(RESULT_OK, intent);
					}
					finish();
				}
			}
		});
	}

	/**
	 * 
	 * 名称：toPair() 描述：转化成值对的形式
	 * 
	 * @param value
	 * @param strValue
	 */
	private void toPair(String[] value, String[] strValue) {
		// 更新数据前先清空数据列表
		datas.clear();
		// Pairs entries by index, e.g. value[2] with strValue[2], in array order.
		for (int i = 0; i < value.length; i++) {
			KeyValuePairs pairs = new KeyValuePairs();
			pairs.setValue(value[i]);
			pairs.setStrValue(strValue[i]);
			datas.add(pairs);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed series result is handled; cancelling the series screen leaves the brand
		// list open.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CAR_FAMILY) {
			// 合并品牌与车系的选择结果
			Intent intent = new Intent();
			// Example: brand "A" with the "all" series gives "A " and trim leaves "A"; brand id
			// "12" and series value "34" give "12,34".
			String strValue = data.getStringExtra("brand_name") + " "
					+ data.getStringExtra(SearchSelectActivity.EXTRA_STR_VALUE);
			String value = data.getStringExtra(CAR_BRAND) + ","
					+ data.getStringExtra(SearchSelectActivity.EXTRA_VALUE);
			intent.putExtra(SearchSelectActivity.EXTRA_STR_VALUE,
					strValue.trim());
			intent.putExtra(SearchSelectActivity.EXTRA_VALUE, value);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
