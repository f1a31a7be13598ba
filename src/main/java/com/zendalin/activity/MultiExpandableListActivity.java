/*
 * A picker screen that walks the user down a province, city and department hierarchy and hands the
 * choice back to the caller with setResult before finishing. The "info" extra picks the mode:
 * "area" stops after a province or city and returns a joined label and id, while "department" goes
 * on to fetch the chosen city's departments from the API and returns a department id. The field
 * flag holds the level being listed. Two header views show the chosen parent levels, and clicking
 * one reloads that level. Each load runs in a BaseTask and ends in setUpdateDoneState, which fills
 * the adapter and swaps the progress bar for the list.
 */
package com.zendalin.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.app.PickerActivity;

import com.zendalin.adapter.NameValuePairListAdapter;
import com.zendalin.api.ApiRequest;
import com.zendalin.dao.ExtendsDbDao;
import com.zendalin.model.CityModel;
import com.zendalin.model.Department;
import com.zendalin.model.DepartmentModel;
import com.zendalin.model.ProvinceModel;
import com.zendalin.parser.json.DepartmentParser;
import com.zendalin.parser.json.GroupParser;
import com.zendalin.thread.BaseTask;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class MultiExpandableListActivity extends PickerActivity {
	public final static int CONTACT_REQUEST_CODE = 51;
	public final static int SEARCH_REQUEST_CODE = 52;
	
	/**
	 * Static, so the mode outlives this instance; a launch without the "info" extra keeps whatever
	 * mode an earlier launch stored.
	 */
	public static String info = "";
	
	/**
	 * Besides naming the level, flag decides which header views are shown: setUpdateState and
	 * setUpdateDoneState show header i only when i < flag.
	 */
	private int flag = 0;// 0 省份 1 城市 2 单位 3 联系人  默认0
	/**
	 * Left padding for level i is basicMarginLeft + i * extraMarginLeft, so deeper levels are
	 * indented further.
	 */
	public float basicMarginLeft = 0;
	public float extraMarginLeft = 0;
	private DepartmentModel model = null;
	private LinearLayout mContainer = null;
	private ListView mListView = null;
	private NameValuePairListAdapter mAdapter = null;
	private ProgressBar mProgressBar = null;
	private List<View> mSelectedViewList = null;
	private List<TextView> mTextViewList = null;
	
	protected TextView txt_title = null;
	protected ImageButton imgBtn_title_left = null;
	protected Button btn_title_right = null;
	protected ImageButton imgbtn_title_right = null;
	// 最近一次门店请求的序号
	private int mDeptRequestId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationBarHidden(true);
		this.setContentView(R.layout.activity_multi_expandable_list);

		if (mSelectedViewList != null && mSelectedViewList.size() > 0) {
			mSelectedViewList.get(0).performClick();
		}

		// Order matters: initView finds the views that initData fills, and setListener needs the
		// adapter and model that initData creates.
		initView();
		initData();
		setListener();
	}

	private void initView() {
		txt_title = (TextView) findViewById(R.id.title_bar_title);
		imgBtn_title_left = (ImageButton) findViewById(R.id.title_bar_left_btn);
	    btn_title_right = (Button) findViewById(R.id.title_bar_right_btn);
	    imgbtn_title_right = (ImageButton) findViewById(R.id.title_bar_right_imgbtn);
	    
	    btn_title_right.setVisibility(View.GONE);
		
		mContainer = (LinearLayout) findViewById(R.id.container);
		mListView = (ListView) findViewById(R.id.listview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		mProgressBar.setVisibility(View.GONE);
	}

	private void initData() {
		basicMarginLeft = this.getResources().getDimension(R.dimen.item_expand_text_basic_margin_left);
		extraMarginLeft = this.getResources().getDimension(R.dimen.item_expand_text_extra_margin_left);

		Intent intent = getIntent();
		if (intent.hasExtra("info")) {
			info = intent.getStringExtra("info");
		}
		
		// With an empty mode no adapter or model is built; setListener checks the same condition,
		// so it neither adds item clicks nor starts a load.
		if(!TextUtils.isEmpty(info)) {
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			model = new DepartmentModel();
			
			mAdapter = new NameValuePairListAdapter(this);
			mListView.setAdapter(mAdapter);

			if ("department".equals(info)) {
				setTitle(getString(R.string.change_department));// 更改单位
			} else if ("area".equals(info)) {
				setTitle(getString(R.string.area));// 地区
			}
			
			// One header per parent level, province and city; the department level has no header
			// because choosing a department finishes the screen.
			int viewCount = 2;
			
			// flag is still 0 here, so the first list gets only the basic padding.
			mAdapter.setTextPaddingLeft(getTextPaddingLeft(flag));
			
			mSelectedViewList = new ArrayList<View>(viewCount);
			mTextViewList = new ArrayList<TextView>(viewCount);
			
			for (int i = 0; i < viewCount; i++) {
				View view = inflater.inflate(R.layout.item_expand_parent_text, null);
				TextView textView = (TextView) view.findViewById(R.id.item_expand_tv);
				// Header 0 gets the basic padding and header 1 gets basic plus one extra, so the
				// city label sits indented under the province.
				textView.setPadding(getTextPaddingLeft(i), 0, 0, 0);
				mSelectedViewList.add(view);
				mTextViewList.add(textView);
				mContainer.addView(view);
				view.setVisibility(View.GONE);
				final int index = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (index) {
						// Clicking the province header resets to level 0, which hides and clears
						// both headers, and then reloads the provinces from the database.
						case 0:
							setUpdateState(index);
							
							new GetProvinceThread(new OnEventListener() {
								@Override
								public void onResult(Object datas) {
									@SuppressWarnings("unchecked")
									List<NameValuePair> nameValuePairs = (List<NameValuePair>) datas;
									setUpdateDoneState(nameValuePairs);
								}
							}).execute();
							break;
						case 1:
							// Clicking the city header returns to level 1, labels header 0 with
							// the stored province and reloads that province's cities.
							setUpdateState(index, model.getProvince());
							
							new GetCityThread(model.getProvinceId(), new OnEventListener() {
								@Override
								public void onResult(Object datas) {
									@SuppressWarnings("unchecked")
									List<NameValuePair> nameValuePairs = (List<NameValuePair>) datas;
									setUpdateDoneState(nameValuePairs);
								}
							}).execute();
							break;
						default:
							break;
						}
					}
				});
			}
		}
	}
	
	public void setListener() {
		imgBtn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		if(!TextUtils.isEmpty(info)) {
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
					Object obj = null;
					
					// flag decides how a tapped row is read: 0 is a province, 1 a city and 2 a
					// department. Each pair carries the id in its name and the label in its value.
					switch (flag) {
					case 0:
						obj = mAdapter.getItem(position);
						if (obj != null) {
							NameValuePair pair = (NameValuePair) obj;
							// 更改省份
							model.setProvinceId(pair.getName());
							model.setProvince(pair.getValue());
							
							// In area mode getProvince puts the nationwide row first with an empty
							// id, so row 0 ends the pick with no city.
							if ("area".equals(info) && position == 0) {
								//全国
								Intent intent = new Intent(MultiExpandableListActivity.this, SearchActivity.class);
								
								model.setCity("");
								model.setCityId("");
								
								intent.putExtra("dept", model);
								setResult(RESULT_OK, intent);
								
								addInputData(intent, (model.getProvince()), model.getProvinceId());
								finish();
							} else {
								// Moves to level 1 and reuses the city header's click handler,
								// which loads that province's cities in both modes.
								flag++;
								mSelectedViewList.get(flag).performClick();
							}
						}
						break;
					case 1:
						obj = mAdapter.getItem(position);
						if (obj != null) {
							NameValuePair pair = (NameValuePair) obj;
							// 更改城市
							model.setCityId(pair.getName());
							model.setCity(pair.getValue());

							if ("area".equals(info)) {
								Intent intent = new Intent(MultiExpandableListActivity.this, SearchActivity.class);

								intent.putExtra("dept", model);
								setResult(RESULT_OK, intent);

								// Example: province id 5 and city id 9 give "5-9". The "all city"
								// row has an empty id, so it gives just "5" and only the province
								// name as the label.
								String strValue = model.getProvinceId();// 省份id
								if (!TextUtils.isEmpty(model.getCityId())) {
									strValue = strValue + "-" + model.getCityId();// 城市id
								}

								String keyValue = model.getProvince();// 省份
								if (!TextUtils.isEmpty(model.getCityId())) {
									keyValue = keyValue + " " + model.getCity();// 城市
								}

								addInputData(intent, keyValue, strValue);
								finish();
							} else if ("department".equals(info)) {
								// flag becomes 2 before the request, so the guard in the callback
								// accepts the result; setUpdateState puts the city name on header
								// 1 and shows the progress bar.
								flag++;
								
								setUpdateState(flag, pair.getValue());
								
								// Each department request takes a new number, so a callback from
								// an older request can tell that it is stale.
								final int requestId = ++mDeptRequestId;
								new GetDepartmentThread(MultiExpandableListActivity.this, pair.getName(), new OnEventListener() {
									@Override
									public void onResult(Object datas) {
										// Only the latest request is applied, and only while its level shows.
										if (requestId != mDeptRequestId || flag != 2) {
											return;
										}
										@SuppressWarnings("unchecked")
										List<Department> departmentList = (List<Department>) datas;
										// An empty or null result still goes on to
										// setUpdateDoneState, which puts an empty list in place of
										// the old rows.
										if (departmentList == null || departmentList.size() == 0) {
											Toast.makeText(MultiExpandableListActivity.this, getString(R.string.dept_temporary_none), Toast.LENGTH_SHORT).show();// 暂无单位数据
										}
										
										List<NameValuePair> nameValuePairs = parseDepartment(departmentList);
										
										setUpdateDoneState(nameValuePairs);
									}
								}).execute();
							}
						}
						break;
					case 2:
						obj = mAdapter.getItem(position);
						if (obj != null) {
							NameValuePair pair = (NameValuePair) obj;
							// 更改单位
							model.setDepartmentId(pair.getName());
							model.setDepartment(pair.getValue());
							
							flag++;// 3 选择联系人操作

							// The intent only carries the department id back to the caller through
							// setResult; it is never started from here.
							Intent intent = new Intent(MultiExpandableListActivity.this, ContactActivity.class);
							intent.putExtra("department_id", pair.getName());

							setResult(RESULT_OK, intent);
							finish();
						}
						break;

					default:
						break;
					}
				}
			});
		}
		
		if (TextUtils.isEmpty(info)) {
			return;
		}
		
		// Initial province load; flag is 0, so setUpdateDoneState keeps both headers hidden.
		new GetProvinceThread(new OnEventListener() {
			@Override
			public void onResult(Object datas) {
				@SuppressWarnings("unchecked")
				List<NameValuePair> nameValuePairs = (List<NameValuePair>) datas;
				setUpdateDoneState(nameValuePairs);
			}
		}).execute();
	}
	
	public int getTextPaddingLeft(int index) {
		// Example: basic 10, extra 20 and index 2 give 10 + 2 * 20 = 50; the cast drops any
		// fraction.
		return (int) (basicMarginLeft + index * extraMarginLeft);
	}
	
	private interface OnEventListener {
		public void onResult(Object datas);
	}
	
	/**
	 * 加载数据，初次或者重置
	 * 
	 * @param index
	 */
	private void setUpdateState(int index) {
		setUpdateState(index, null);
	}
	
	/**
	 * 加载数据，初次或者重置
	 * 
	 * @param index
	 * @param value
	 */
	private void setUpdateState(int index, String value) {
		// Sets the level first; setUpdateDoneState reads the same flag when the load finishes.
		flag = index;
		
		mAdapter.setTextPaddingLeft(getTextPaddingLeft(index));
		
		for (int i=0; i<mSelectedViewList.size(); i++) {
			// Headers for levels above the target stay visible, while the target's header and the
			// ones below it are hidden and cleared.
			if (i < flag) {
				mSelectedViewList.get(i).setVisibility(View.VISIBLE);
			} else {
				mSelectedViewList.get(i).setVisibility(View.GONE);
				mTextViewList.get(i).setText("");
			}
		}
		
		// The label goes on the header just above the new level, the parent; level 0 has no parent
		// header, hence flag > 0.
		if (!TextUtils.isEmpty(value) && flag > 0) {
			mTextViewList.get(index - 1).setText(value);
		}
		
		// The list stays hidden until the load ends. The progress bar appears only for the
		// department level, the one fetched from the network.
		mListView.setVisibility(View.GONE);
		
		if ("department".equals(info) && flag > 1) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	public void setUpdateDoneState(List<NameValuePair> nameValuePairs) {
		for (int i=0; i<mSelectedViewList.size(); i++) {
			View view = mSelectedViewList.get(i);
			if (i < flag) {
				// In department mode the header labels are rewritten from model; in area mode the
				// text set by setUpdateState is left as is.
				if ("department".equals(info)) {
					switch (i) {
					case 0:
						setSelectedViewText(view, model.getProvince());
						break;
					case 1:
						setSelectedViewText(view, model.getCity());
						break;
	
					default:
						break;
					}
				}
				
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}
		
		mAdapter.setDatas(nameValuePairs);
		mListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
	
	private void setSelectedViewText(View view, String content) {
		TextView tv = (TextView) view.findViewById(R.id.item_expand_tv);
		tv.setText(content);
	}
	
	private List<NameValuePair> getProvince() {
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		
		// Provinces come from the local database through ExtendsDbDao; this runs from
		// GetProvinceThread.doInBackground.
		ArrayList<ProvinceModel> provinceList = ExtendsDbDao.getProvince(this);
		
		if ("area".equals(info)) {
			nameValuePairList.add(new BasicNameValuePair("", getString(R.string.search_country)));// 全国
		}
		
		for (int i = 0; i < provinceList.size(); i++) {
			ProvinceModel model = provinceList.get(i);
			// The id goes in the pair's name and the display text in its value, matching how
			// onItemClick reads them.
			nameValuePairList.add(new BasicNameValuePair(model.id+"", model.name));
		}
		
		return nameValuePairList;
	}
	
	private List<NameValuePair> getCity(String provinceId) {
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		
		// An empty province id gives an empty list, and no database query is made.
		if (!TextUtils.isEmpty(provinceId)) {
			if ("area".equals(info)) {
				boolean isDirectlyCity = false;
				for (String item : CityModel.DIRECTLY_GOVERNED_CITY) {
					if (item.equals(provinceId)) {
						isDirectlyCity = true;
						break;
					}
				}

				// Provinces listed in CityModel.DIRECTLY_GOVERNED_CITY get no "all city" row; the
				// rest get one first, with an empty id.
				if (!isDirectlyCity) {
					nameValuePairList.add(new BasicNameValuePair("", getString(R.string.all_city)));// 全市
				}
			}
			
			ArrayList<CityModel> cityModelList = ExtendsDbDao.getCity(this, provinceId);
			for (int i = 0; i < cityModelList.size(); i++) {
				CityModel model = cityModelList.get(i);
				nameValuePairList.add(new BasicNameValuePair(model.id+"", model.name));
			}
		}
		
		return nameValuePairList;
	}
	
	private List<NameValuePair> parseDepartment(List<Department> departmentList) {
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		// A null or empty input gives an empty list, so the adapter is cleared rather than left
		// with stale rows.
		if (departmentList != null && departmentList.size() > 0) {
			for (int i = 0; i < departmentList.size(); i++) {
				Department department = departmentList.get(i);
				nameValuePairList.add(new BasicNameValuePair(department.getId()+"", department.getName()));
			}
		}
		
		return nameValuePairList;
	}
	
	private class GetProvinceThread extends BaseTask {
		private List<NameValuePair> mDatas = null;
		private OnEventListener mListener = null;
		
		public GetProvinceThread (OnEventListener listener) {
			this.mListener = listener;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void doInBackground() {
			// Loads in doInBackground and hands the list to the listener in onPostExecute.
			mDatas = getProvince();
		}

		@Override
		protected void onPostExecute() {
			mListener.onResult(mDatas);
		}
	}
	
	private class GetCityThread extends BaseTask {
		private String mProvinceId = null;
		private List<NameValuePair> mDatas = null;
		private OnEventListener mListener = null;
		
		public GetCityThread (String provinceId, OnEventListener listener) {
			this.mProvinceId = provinceId;
			this.mListener = listener;
		}
		
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void doInBackground() {
			mDatas = getCity(mProvinceId);
		}

		@Override
		protected void onPostExecute() {
			mListener.onResult(mDatas);
		}
	}
	
	private class GetDepartmentThread extends BaseTask {
		private Context mContext = null;
		private String mCityId = null;
		private List<Department> mDatas = null;
		private OnEventListener mListener = null;
		private String mErrMsg = null;
		
		public GetDepartmentThread(Context context, String cityId, OnEventListener listener) {
			this.mContext = context;
			this.mCityId = cityId;
			this.mListener = listener;
		}
		
		@Override
		protected void onPreExecute() {
			// With no connection mErrMsg is set, so doInBackground skips the request and the
			// listener gets null, which ends in the empty-data toast and an empty list.
			if (!NetUtil.CheckNetworkConnection(mContext)) {
				mErrMsg = mContext.getString(R.string.net_noconnect);
				Toast.makeText(mContext, mErrMsg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void doInBackground() {
			if (TextUtils.isEmpty(mErrMsg)) {
				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("city_id", mCityId));

				try {
					String data = ApiRequest.getDeptByCity(mContext, 
							postParams);
					
					// The response is parsed as a JSON array of departments; any exception from
					// the request or the parse leaves mDatas null.
					mDatas = new GroupParser<Department>(new DepartmentParser(mContext)).parse(new JSONArray(data));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}

		@Override
		protected void onPostExecute() {
			mListener.onResult(mDatas);
		}
	}
}
