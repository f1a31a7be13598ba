/*
 * Lets the user pick a store in two steps: a city list is fetched when the screen opens, choosing
 * a city fetches that city's stores, and choosing a store broadcasts its id and closes the screen.
 * The item click handler branches on the step held in flag. A header row above the list shows the
 * chosen city and, when tapped, returns to the city step by showing the cached list in mDatas
 * again. Both fetches run as BaseTask subclasses whose onPostExecute hands a raw list to an
 * OnEventListener, which fills the adapter through setUpdateDoneState.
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
import com.zendalin.model.Department;
import com.zendalin.model.DepartmentModel;
import com.zendalin.parser.json.DepartmentParser;
import com.zendalin.parser.json.GroupParser;
import com.zendalin.thread.BaseTask;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * The flag field holds the step: 0 while cities are listed, 1 while stores are listed, 2 once a
 * store is picked; setUpdateState and the click handler both write it.
 */
public class ContactExpandableListActivity extends PickerActivity {
	// 标记当前状态
	private int flag = 0;
	// 文字左边距的基础值和每级增量
	public float basicMarginLeft = 0, extraMarginLeft= 0;
	// 选中实体类
	private DepartmentModel model = null;
	// 父容器
	private LinearLayout mContainer = null;
	private ListView mListView = null;
	private NameValuePairListAdapter mAdapter = null;
	private ProgressBar mProgressBar = null;
	/**
	 * Header rows and their text views are kept at matching indexes; initData adds exactly one, so
	 * index 0 is the city row.
	 */
	private List<View> mSelectedViewList = null;
	private List<TextView> mTextViewList = null;

	// 标题部分
	protected TextView txt_title = null;// 标题栏文字
	protected ImageButton imgBtn_title_left = null;// 标题栏左侧ImageButton
	protected Button btn_title_right = null;// 标题栏右侧Button
	protected ImageButton imgbtn_title_right = null;// 标题栏侧ImageButton

	/**
	 * City list written by GetProvinceThread, which has no field of its own by this name; the city
	 * header shows it again on tap, and it stays null if the city request fails.
	 */
	private List<NameValuePair> mDatas = null;
	// 最近一次门店请求的序号
	private int mDeptRequestId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationBarHidden(true);
		setContentView(R.layout.activity_multi_expandable_list);

		// 如果存在已选地区，则先进行初始化
		if (mSelectedViewList != null && mSelectedViewList.size() > 0) {
			mSelectedViewList.get(0).performClick();
		}

		// initView must run first, because initData and setListener use the views it looks up.
		initView();
		initData();
		// Besides wiring clicks, setListener also starts the city fetch.
		setListener();
	}

	private void initView() {
		// 初始化标题栏
		txt_title = (TextView) findViewById(R.id.title_bar_title);
		imgBtn_title_left = (ImageButton) findViewById(R.id.title_bar_left_btn);

		btn_title_right = (Button) findViewById(R.id.title_bar_right_btn);
		btn_title_right.setVisibility(View.GONE);
		imgbtn_title_right = (ImageButton) findViewById(R.id.title_bar_right_imgbtn);

		mContainer = (LinearLayout)findViewById(R.id.container);
		mListView = (ListView)findViewById(R.id.listview);
		mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
		// Hidden until a load starts; GetProvinceThread and setUpdateState show it.
		mProgressBar.setVisibility(View.GONE);
	}

	private void initData() {
		// Raw pixel values from dimension resources, combined per level by getTextPaddingLeft.
		basicMarginLeft = getResources().getDimension(R.dimen.item_expand_text_basic_margin_left);
		extraMarginLeft = getResources().getDimension(R.dimen.item_expand_text_extra_margin_left);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 初始化Model
		model = new DepartmentModel();
		// 初始化适配器
		mAdapter = new NameValuePairListAdapter(this);
		mListView.setAdapter(mAdapter);
		// 设置TitleBar
		setTitle(getString(R.string.change_department));
		txt_title.setText(getString(R.string.other_city));
		mAdapter.setTextPaddingLeft(getTextPaddingLeft(1));

		mSelectedViewList = new ArrayList<View>();
		mTextViewList = new ArrayList<TextView>();
		// 初始化默认第一个界面
		View view = inflater.inflate(R.layout.item_expand_parent_text, null);
		TextView textView = (TextView)view.findViewById(R.id.item_expand_tv);
		mSelectedViewList.add(view);
		mTextViewList.add(textView);
		mContainer.addView(view);
		view.setVisibility(View.GONE);
		// Going back to the city step needs no new request, because the cached city list is shown
		// at once.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUpdateState(0);
				setUpdateDoneState(mDatas);
			}
		});
	}

	public void setListener() {
		imgBtn_title_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Object obj = null;
				// Flag 2 matches no case, so taps after a store is picked do nothing.
				switch (flag) {
				case 0:// 选中城市
					obj = mAdapter.getItem(position);
					if (obj != null) {
						NameValuePair pair = (NameValuePair) obj;
						// Pair name is the city id and value the display name, as built in
						// GetProvinceThread.
						model.setCityId(pair.getName());
						model.setCity(pair.getValue());

						flag++;

						// 更新界面状态
						setUpdateState(flag, pair.getValue());
						// 加载该城市的门店信息
						final int requestId = ++mDeptRequestId;
						// Each store request captures a fresh number, e.g. picking city A (request
						// 1), going back, then city B (request 2) makes A's late result fail the
						// check below.
						new GetDepartmentThread(ContactExpandableListActivity.this, pair.getName(), new OnEventListener() {
							@Override
							public void onResult(Object datas) {
								// The store result is applied only for the latest request and while
								// the progress bar shows. If the user went back to the city list first,
								// setUpdateDoneState has already hidden the bar, so the late result is dropped.
								if (requestId == mDeptRequestId && mProgressBar.getVisibility() == View.VISIBLE) {
									List<Department> departmentList = (List<Department>) datas;
									// Null means the network check failed or the request or parse
									// threw; the empty list is still applied so the progress bar
									// goes away.
									if (departmentList == null || departmentList.size() == 0) {
										Toast.makeText(ContactExpandableListActivity.this, getString(R.string.dept_temporary_none), Toast.LENGTH_SHORT).show();
									}
									//查询到的是门店信息，解析并显示在界面
									setUpdateDoneState(parseDepartment(departmentList));
								}
							}
						}).execute();
					}
					break;

				case 1:// 选中门店
					obj = mAdapter.getItem(position);

					if (obj != null) {
						NameValuePair pair = (NameValuePair) obj;

						// Store pair name is the department id already turned into a string by
						// parseDepartment.
						model.setDepartmentId(pair.getName());
						model.setDepartment(pair.getValue());

						flag++;

						// Closes LocalStoreListActivity through its static getter when it is still
						// open.
						if (LocalStoreListActivity.getContext() != null) {
							LocalStoreListActivity.getContext().finish();
						}
						// Action and extra key are both "department_id"; receivers registered for
						// that action get the chosen id.
						Intent intent_count = new Intent("department_id");
						intent_count.putExtra("department_id", pair.getName());
						sendBroadcast(intent_count);
						finish();
					}
					break;
				}
			}
		});
		// 加载城市的信息
		new GetProvinceThread(new OnEventListener() {
			@Override
			public void onResult(Object datas) {
				List<NameValuePair> nameValuePairs = (List<NameValuePair>) datas;
				if (nameValuePairs == null || nameValuePairs.size() == 0) {
					Toast.makeText(ContactExpandableListActivity.this, getString(R.string.dept_temporary_none), Toast.LENGTH_SHORT).show();
				}
				setUpdateDoneState(nameValuePairs);
			}
		}).execute();
	}

	/**
	 * Indent for a level, truncated to int: e.g. basic 12.0 and extra 8.5 give 12 + 2 * 8.5 = 29
	 * for index 2.
	 */
	public int getTextPaddingLeft(int index) {
		return (int)(basicMarginLeft + index * extraMarginLeft);
	}

	/**
	 * 切换到指定级别并显示加载状态
	 */
	private void setUpdateState(int index) {
		setUpdateState(index, null);
	}

	/**
	 * Header rows below index are shown and the rest hidden and cleared; with one row, index 1
	 * shows the city row and index 0 hides it. The list is always hidden but the spinner only
	 * shown for index above 0, so a call with 0 must be followed by setUpdateDoneState.
	 */
	private void setUpdateState(int index, String value) {
		flag = index;
		for (int i = 0; i < mSelectedViewList.size(); i++) {
			if (i < flag) {
				mSelectedViewList.get(i).setVisibility(View.VISIBLE);
			} else {
				mSelectedViewList.get(i).setVisibility(View.GONE);
				mTextViewList.get(i).setText("");
			}
		}
		// The value fills the row just before index, the row for the step just finished.
		if (!TextUtils.isEmpty(value) && flag > 0) {
			mTextViewList.get(index - 1).setText(value);
			mTextViewList.get(index - 1).setText(value);
		}
		// 更新界面状态
		mListView.setVisibility(View.GONE);
		if (flag > 0) {
			mProgressBar.setVisibility(View.VISIBLE);
		}
	}

	// 设置更新状态
	public void setUpdateDoneState(List<NameValuePair> nameValuePairs) {
		mAdapter.setDatas(nameValuePairs);
		mListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	// 解析门店信息，封装成数据传递给Adapter
	private List<NameValuePair> parseDepartment(List<Department> departmentList) {
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();
		if (departmentList != null && departmentList.size() > 0) {
			for (int i = 0; i < departmentList.size(); i++) {
				Department department = departmentList.get(i);
				nameValuePairList.add(new BasicNameValuePair(department.getId()+"", department.getName()));
			}
		}
		return nameValuePairList;
	}

	/**
	 * Both tasks call this from onPostExecute with a raw list that the caller casts.
	 */
	private interface OnEventListener {
		public void onResult(Object object);
	}

	// 加载部门信息
	private class GetDepartmentThread extends BaseTask {
		private Context mContext = null;
		private String mCityId = null;
		private List<Department> mDatas = null;
		private OnEventListener mListener = null ;
		private String mErrMsg = null;

		public GetDepartmentThread(Context context, String cityId, OnEventListener listener) {
			this.mContext = context;
			this.mCityId = cityId;
			this.mListener = listener;
		}
		@Override
		protected void onPreExecute() {
			// 检测网络情况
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
					String data = ApiRequest.getDeptByCity(mContext, postParams);
					// The response must be a JSON array; any failure is printed and leaves mDatas
					// null.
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
	// 加载门店城市信息的实现类
	private class GetProvinceThread extends BaseTask {
		private OnEventListener mListener = null ;

		public GetProvinceThread(OnEventListener listener) {
			this.mListener = listener;
		}
		@Override
		protected void onPreExecute() {
			// The first load shows the spinner here, since setUpdateState is not called while flag
			// is 0.
			mProgressBar.setVisibility(View.VISIBLE);
		}
		@Override
		protected void doInBackground() {
			try {
				String data = ApiRequest.getStoreCity(ContactExpandableListActivity.this, null);
				JSONArray jsonArray = new JSONArray(data);
				// An error in the request or the parse keeps the previous value, which is
				// null at first.
				List<NameValuePair> cities = new ArrayList<NameValuePair>();
				for ( int i = 0; i < jsonArray.length(); i++ ) {
					// optString does not throw on a missing key, so an entry without id or name
					// still adds a pair.
					cities.add( new BasicNameValuePair(jsonArray.getJSONObject(i).optString("id"), jsonArray.getJSONObject(i).optString("name")));
				}
				// Assigned only after the whole loop, so a failure part way leaves the old value
				// instead of a partial list.
				mDatas = cities;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPostExecute() {
			mProgressBar.setVisibility(View.GONE);
			mListener.onResult(mDatas);
		}
	}
}
