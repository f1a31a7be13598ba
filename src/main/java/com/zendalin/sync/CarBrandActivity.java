/*
 * Shows a sectioned list of car brands loaded through a brand HTTP model into a DataListView, and
 * returns the brand the user picks. onCreate reads intent extras into fields and static flags.
 * When the from_html extra is set, onDataInit parses a JSON SelectCondition and switches to
 * channel mode. onResume rebuilds the view and reloads the list each time. A click either returns
 * at once (level 1 channel mode or the "all" entry) or opens CarSeriesModelActivity for a result,
 * which onActivityResult passes back as JSON through pick or as an intent result.
 */
package com.zendalin.sync;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn._273.framework.app.PickerActivity;
import cn._273.framework.util.Log;
import cn._273.framework.util.NSIndexPath;
import cn._273.framework.util.RecordMap;
import cn._273.framework.widget.DataListView;
import cn._273.framework.widget.DataListViewItem;
import cn._273.framework.widget.DataStatus;

import com.zendalin.activity.R;
import com.zendalin.httpmodel.GetCarBrandHttpModel;
import com.zendalin.model.SelectCondition;
import com.zendalin.model.SelectParamCar;
import com.zendalin.util.NetUtil;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;

/**
 * 选择品牌
 * 
 */
public class CarBrandActivity extends PickerActivity implements DataListView.OnItemUpdateListener,DataListView.OnSectionHeaderUpdateListener,DataListView.OnItemClickListener, DataListView.OnStatusChangeListener {

	private ImageButton mBackIb = null;

	private TextView titleTv = null;

	private DataListView dataListView = null;

	private LinearLayout retryLayout = null;

	/**
	 * Static, so it is shared by all instances. It picks the row fields ("text"/"icon_path" versus
	 * "name"), the request action and whether the type param is sent. onCreate resets it from the
	 * extra, defaulting to true, and channel mode forces it to false.
	 */
	public static boolean mIsLocalData = false;

	/**
	 * Unlike mIsLocalData, these two static flags change only when their extra is present, so a
	 * launch without the extra keeps the value from an earlier launch.
	 */
	public static boolean hasAll = false;// 是否有"全部"这一选项
	public static boolean is_comefrom_serch=false;//判断是否来自搜索页面
	
	public static final String EXTRA_LEVEL = "extra_level";
	public static final String EXTRA_IS_LOCAL_DATA = "extra_is_local_data";
	public static final String EXTRA_TYPE = "extra_type";
	public static final String EXTRA_SHOULD_FINISH = "extra_should_finish";
	/**
	 * Request code for the series/model page; onActivityResult ignores results with any other
	 * code.
	 */
	public static final int REQUEST_SERIES_MODEL = 0x10010;

	private GetCarBrandHttpModel getCarBrandHttpModel;
	
	/**
	 * Default type, replaced by EXTRA_TYPE or by selectCondition.getType(). It is sent as the
	 * "type" param in remote mode and forwarded to the series page when not empty.
	 */
	private String mType = "58";
	private String title;
	
	private DisplayImageOptions mOptions = null;
	
	private boolean is_show=false;//传给车系车型页面的显示标志

	// 渠道调用时使用的变量
	private Gson parseGson;
	/**
	 * Stays null unless onDataInit parsed channel JSON. Being non-null also blocks a second parse,
	 * and its level decides whether a brand click ends the pick.
	 */
	private SelectCondition selectCondition;
	private SelectParamCar selectParamCar;
	/**
	 * True only in channel mode; onActivityResult then answers through pick with JSON instead of
	 * setResult.
	 */
	private boolean ditch_tag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setNavigationBarHidden(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sync_search_select);

		initOptions();

		title = getString(R.string.layout_addbrand_cartype);

		mIsLocalData = getIntent().getBooleanExtra(EXTRA_IS_LOCAL_DATA, true);

		if(getIntent().hasExtra("extra_has_all")){
			hasAll = getIntent().getBooleanExtra("extra_has_all",false);
		}
		
		if(getIntent().hasExtra("is_comefrom_serch")){
			is_comefrom_serch = getIntent().getBooleanExtra("is_comefrom_serch",false);
		}
		
		if (getIntent().hasExtra(EXTRA_TYPE))
			mType = getIntent().getStringExtra(EXTRA_TYPE);
		
		is_show=getIntent().getBooleanExtra("extra_is_show", false);

	}
	
	@Override
	public void onDataInit(CharSequence data, Object setting) {
		super.onDataInit(data, setting);

		boolean from_html = getIntent().getBooleanExtra("from_html", false);
		// The null check makes the JSON parse and the switch to remote data happen once, even if
		// onDataInit runs again.
		if (from_html && selectCondition == null) {
			Log.d(data, setting);
			ditch_tag = true; // 表明是渠道调用该页面
			mIsLocalData = false; // 渠道调用此页面时不需要每次请求本地数据
			parseGson = new Gson();
			selectCondition = parseGson.fromJson(data.toString(),
					SelectCondition.class);
			selectParamCar = new SelectParamCar();
			mType = selectCondition.getType();
			title = selectCondition.getTitle();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the series page builds a new model and pulls
		// the brand list again.
		initView();
	}

	private void initOptions() {
		// Every loading, empty-URI and failure case shows the same no_car placeholder. RGB_565
		// uses two bytes per pixel instead of four for ARGB_8888.
		mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.no_car) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.no_car) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.no_car) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.imageScaleType(ImageScaleType.EXACTLY) // exactly exactly_stretched
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();
	}

	private void initView() {
		mBackIb = (ImageButton) findViewById(R.id.publish_sell_return);
		mBackIb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.title_bar_right_btn).setVisibility(View.GONE);
		
		titleTv = (TextView) findViewById(R.id.title_bar_user);
		titleTv.setText(title);

		getCarBrandHttpModel = new GetCarBrandHttpModel();

		dataListView = (DataListView) findViewById(R.id.index_select_list);
		dataListView.setModel(getCarBrandHttpModel);
		dataListView.setItemView(R.layout.brand_list_item_plate);
		dataListView.setSectionHeaderView(R.layout.brand_list_item_alpha);
		// retryLayout is assigned only further down, so it is null only on the first initView
		// call. This adds the footer once, and later resumes reuse footer 0.
		if (retryLayout == null) dataListView.addFooterView(R.layout.custom_list_footer);
		dataListView.getFooterView(0).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String mesStr = getResources().getString(R.string.network_fail_notice);
						
						View footView = dataListView.getFooterView(0);
						TextView iv = (TextView) footView.findViewById(R.id.pulldown_footer_text);
						// Retries only when the footer shows the network-fail text that
						// showNetError sets. Taps while loading or after other errors do nothing.
						if(iv.getText().equals(mesStr)){
							loadCarDbData();
						}
					}
				});

		dataListView.setOnItemUpdateListener(this);
		dataListView.setOnSectionHeaderUpdateListener(this);
		dataListView.setOnItemClickListener(this);
		dataListView.setOnStatusChangeListener(this);
		if (mIsLocalData == false) {
			// The type param is sent only in remote mode; local mode pulls with no params
			// listener.
			dataListView.setOnGetParamsListener(new DataListView.OnGetParamsListener() {

				@Override
				public RecordMap getParams(DataListView dataListView) {
					RecordMap paramMap = new RecordMap();
					paramMap.put("type", mType);
					return paramMap;
				}

			});
		}
		retryLayout = (LinearLayout) findViewById(R.id.index_select_loading_fail_layout);
		// Returning true consumes every touch, and only ACTION_DOWN starts a reload, so one tap
		// loads once.
		retryLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					loadCarDbData();
				}
				return true;
			}
		});
		loadCarDbData();
	}

	/**
	 * 加载品牌数据，无网络时显示网络错误提示
	 */
	@SuppressLint("NewApi")
	private void loadCarDbData() {
		// Without a connection no pull starts; only the footer message changes. Remote mode sets
		// the cache action and a cache count of 0 before pulling.
		if(!NetUtil.CheckNetworkConnection(this)){
			showNetError();
		}else{
			getCarBrandHttpModel.setHasAll(hasAll);
			if (mIsLocalData == true) {
				dataListView.pullData();
			} else {
				getCarBrandHttpModel.setAction("sync2site.getBrandsCacheAction");
				getCarBrandHttpModel.setCacheCount(0);
				dataListView.pullData();
			}
		}
	}
	
	private void showNetError(){
		dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
		((TextView)dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_text)).setText(R.string.network_fail_notice);
	}

	@Override
	public void onItemClick(DataListView listview, NSIndexPath indexPath,
			Object objItemData) {
		if (objItemData != null) {
			@SuppressWarnings("unchecked")
			HashMap<String, Object> map = (HashMap<String, Object>) objItemData;
			Intent intent = new Intent(this, CarSeriesModelActivity.class);
			int brandId = 0;
			try {
				// Concatenation turns a null id into "null", which throws; the catch then leaves
				// brandId at 0. An Integer 12 becomes "12" and then 12.
				brandId = Integer.parseInt("" + map.get("id"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			String brandName = "";
			// Reads the same mode-dependent name key that onItemUpdate displays.
			if (mIsLocalData == true) {
				brandName = (String) map.get("text");
			} else {
				brandName = (String) map.get("name");
			}

			// 渠道调用车源查车源获取品牌后返回
			if (selectCondition != null && selectCondition.getLevel() == 1) {
				// At level 1 the brand is the final answer: only brand id and name are filled in
				// and returned as JSON through pick.
				selectParamCar.setBrand_id(brandId);
				selectParamCar.setBrand_name(brandName);
				pick("", parseGson.toJson(selectParamCar));
			} else {
				// The "all" row is matched by its display text. It returns RESULT_OK with an empty
				// value and no brand id.
				if (brandName.equals(getString(R.string.search_all))) {
					Intent i = new Intent();
					setResult(Activity.RESULT_OK, i);
					addInputData(i, brandName, "");
					finish();
				} else {
					// Forwards mode, type, level, flags and the chosen brand so the series page
					// can continue the same pick.
					intent.putExtra(EXTRA_IS_LOCAL_DATA, mIsLocalData);
					if (TextUtils.isEmpty(mType) == false)
						intent.putExtra(EXTRA_TYPE, mType);
					if (selectCondition != null) {
						intent.putExtra(EXTRA_LEVEL, selectCondition.getLevel());
					}
					intent.putExtra("extra_has_all", hasAll); // 是否有‘全部’这一选项
					intent.putExtra("is_comefrom_serch", is_comefrom_serch); // 是否来自搜索页面
					intent.putExtra("extra_brand_id", brandId);
					intent.putExtra("extra_brand_name", brandName);
					intent.putExtra("extra_is_show", is_show);
					startActivityForResult(intent, REQUEST_SERIES_MODEL);
				}
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_SERIES_MODEL) {
			// A result that does not ask to finish leaves this page open, and onResume then
			// reloads the list.
			if (data.hasExtra(EXTRA_SHOULD_FINISH) && data.getBooleanExtra(EXTRA_SHOULD_FINISH, false)) { // 如果车型已选定，则返回结果并关闭
				if (ditch_tag) {
					// Missing id extras default to 0 and missing names to null in the JSON sent
					// back through pick.
					selectParamCar
							.setBrand_id(data.getIntExtra("extra_return_brand_id", 0));
					selectParamCar.setBrand_name(data
							.getStringExtra("extra_return_brand_name"));
					selectParamCar.setSeries_id(data.getIntExtra(
							"extra_return_series_id", 0));
					selectParamCar.setSeries_name(data
							.getStringExtra("extra_return_series_name"));
					selectParamCar.setModel_id(data.getIntExtra(
							"extra_return_model_id", 0));
					selectParamCar.setModel_name(data
							.getStringExtra("extra_return_model_name"));
					pick("", parseGson.toJson(selectParamCar));
				} else {
					setResult(Activity.RESULT_OK, data);
					// The display text joins the brand and series names with a space, and the
					// value joins their ids with a comma, e.g. brand 12 and series 345 give
					// "12,345".
					addInputData(data,
							data.getStringExtra("extra_return_brand_name")
									+ " "
									+ data.getStringExtra("extra_return_series_name"),
							data.getIntExtra("extra_return_brand_id", 0) + ","
									+ data.getIntExtra("extra_return_series_id", 0));
					
					finish();
				}
			}
		}
	}
	
	@Override
	public void onItemUpdate(DataListView listview, DataListViewItem item,
			NSIndexPath indexPath, Object objItemData) {
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) objItemData;
		// An empty model shows the network-fail footer instead of filling the row.
		if(getCarBrandHttpModel.size>0){
			if (mIsLocalData == true) {
				// Local data has icon paths to load with mOptions; remote rows have none, so the
				// image is hidden.
				ImageLoader.getInstance().displayImage(
						(String) map.get("icon_path"),
						(ImageView) item.get(R.id.brand_list_item_img),
						mOptions);
				((TextView) item.get(R.id.brand_list_item_name))
						.setText((String) map.get("text"));
			} else {
				((ImageView) item.get(R.id.brand_list_item_img)).setVisibility(View.GONE);
				((TextView) item.get(R.id.brand_list_item_name))
						.setText((String) map.get("name"));
			}
		}else{
			showNetError();
		}
	}
	
	@Override
	public void onSectionHeaderUpdate(DataListView listview,
			DataListViewItem sectionHeaderView, int section, String title) {
		// Hides the letter header while the model holds no rows, matching the empty case in
		// onItemUpdate.
		if(getCarBrandHttpModel.size>0){
			((TextView) sectionHeaderView.get(R.id.brand_list_item_alpha))
					.setText(title); // 显示字母
		} else {
			((TextView) sectionHeaderView.get(R.id.brand_list_item_alpha))
					.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStatusChange(DataListView listView, DataStatus status, DataStatus oldStatus) {
		// The list is made visible on every status change. The footer's spinner and text then
		// follow the new status.
		this.dataListView.setVisibility(View.VISIBLE);
		TextView textview = (TextView)listView.getFooterView(0).findViewById(R.id.pulldown_footer_text);
		switch (status) {
		case CONN_ERROR:
			this.dataListView.getFooterView(0).setVisibility(View.VISIBLE);
			this.dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
			textview.setText(R.string.mysell_load_fail); // 访问服务器时连接出现异常
			break;
		case LOADING:
		case LOADING_MORE:
			this.dataListView.getFooterView(0).setVisibility(View.VISIBLE);
			this.dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.VISIBLE);
			textview.setText(R.string.loading);
			break;
		case RESP_NO_DATA:
		case RESP_NO_MORE:
			this.dataListView.getFooterView(0).findViewById(R.id.pulldown_footer_loading).setVisibility(View.GONE);
			textview.setText(R.string.not_more_data); // 获取数据为空时
			break;
		// Only the text changes here; footer and spinner visibility stay as the previous status
		// left them.
		case RESP_ERROR:
			textview.setText(R.string.mysell_load_fail_json); // 服务器返回数据异常
			break;
		default:
			// Any other status, such as a successful load with more data, hides the footer.
			this.dataListView.getFooterView(0).setVisibility(View.GONE);
			break;
		}
	}

}
