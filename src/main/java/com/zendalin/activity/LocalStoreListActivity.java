/*
 * Lets the user pick one department of their own city and returns its id to the caller. Setup runs
 * initView, initData and then setListener, which wires the title buttons and the list and starts
 * GetDepartmentThread. The task reads the city id of the stored user, asks the server for that
 * city's departments and parses the JSON array. Its listener turns the list into id/name pairs for
 * the adapter. Tapping a row sets RESULT_OK with the extra "department_id" and finishes; the right
 * title button instead opens another city picker with request code 100.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn._273.framework.app.PickerActivity;

import com.zendalin.adapter.NameValuePairListAdapter;
import com.zendalin.api.ApiRequest;
import com.zendalin.dao.UserInfoDao;
import com.zendalin.model.Department;
import com.zendalin.model.UserInfoModel;
import com.zendalin.parser.json.DepartmentParser;
import com.zendalin.parser.json.GroupParser;
import com.zendalin.thread.BaseTask;
import com.zendalin.util.NetUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

public class LocalStoreListActivity extends PickerActivity{
	
	/**
	 * Static handle on the live instance, set in initData and returned by getContext; it is null
	 * before the first initData and after that instance is destroyed.
	 */
	private static Activity context;
	
	private ListView mListView = null;
	private NameValuePairListAdapter mAdapter = null;
	private ProgressBar mProgressBar = null;

	protected TextView txt_title = null;
	protected ImageButton imgBtn_title_left = null;
	protected Button btn_title_right = null;
	protected ImageButton imgbtn_title_right = null;
	
	public static Activity getContext() {
		return context;
	}

	@Override
	protected void onDestroy() {
		// Clears the handle only if it still points here, so destroying an older instance does not
		// wipe one that a newer instance already registered.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNavigationBarHidden(true);	// 隐藏原生标题栏
		setContentView(R.layout.activity_local_store_list);
		initView();
		initData();
		setListener();
	}
	
	@SuppressLint("NewApi")
	private void initView() {
		txt_title = (TextView) findViewById(R.id.title_bar_title);
		imgBtn_title_left = (ImageButton) findViewById(R.id.title_bar_left_btn);
		btn_title_right = (Button) findViewById(R.id.title_bar_right_btn);
		imgbtn_title_right = (ImageButton) findViewById(R.id.title_bar_right_imgbtn);
		
		btn_title_right.setBackgroundDrawable(getResources().getDrawable(R.drawable.contact_other_btn_selector));
		btn_title_right.setText(getString(R.string.other_city));
		btn_title_right.setVisibility(View.VISIBLE);
		
		mListView = (ListView) findViewById(R.id.listview);
		mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
		
		// Starts hidden; the task shows it only when a network connection is present.
		mProgressBar.setVisibility(View.GONE);
	}
	
	private void initData() {
		context = this;
		txt_title.setText(getString(R.string.switching_dept));
		
		mAdapter = new NameValuePairListAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	public void setListener() {
		imgBtn_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 其它城市
		btn_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LocalStoreListActivity.this, ContactExpandableListActivity.class);
				startActivityForResult(intent, 100);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterParent, View view, int position, long id) {
				Object obj = mAdapter.getItem(position);
				if (obj != null) {
					NameValuePair dept = (NameValuePair) obj;
					
					Intent intent = new Intent(LocalStoreListActivity.this, ContactActivity.class);
					// The pair's name holds the department id as text, as built by
					// parseDepartment.
					intent.putExtra("department_id", dept.getName());
					LocalStoreListActivity.this.setResult(RESULT_OK, intent);
					LocalStoreListActivity.this.finish();
				}
			}
		});

		new GetDepartmentThread(this, new OnEventListener() {
			
			@Override
			public void onResult(Object datas) {
				// A null result, from no network or a failed request or parse, leaves the list
				// unchanged.
				if (datas != null) {
					List<Department> depts = (List<Department>) datas;
					setUpdateDoneState(parseDepartment(depts));
				}
			}
		}).execute();
	}
	
	public void setUpdateDoneState(List<NameValuePair> list) {
		mAdapter.setDatas(list);
		
		mListView.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}
	
	/**
	 * Maps each department to a pair of its id as text and its name, keeping list order. For
	 * example, id 12 named Sales becomes ("12", "Sales"), and tapping that row later returns "12".
	 * A null or empty input yields an empty list.
	 */
	private List<NameValuePair> parseDepartment(List<Department> departmentObjList) {
		List<NameValuePair> nameValuePairList = new ArrayList<NameValuePair>();

		if (departmentObjList != null && departmentObjList.size() > 0) {
			for (int i = 0; i < departmentObjList.size(); i++) {
				Department dept = departmentObjList.get(i);
				nameValuePairList.add(new BasicNameValuePair("" + dept.getId(), dept.getName()));
			}
		}
		return nameValuePairList;
	}
	
	private class GetDepartmentThread extends BaseTask{
		private Context mContext = null;
		private String mCityId = null;
		private List<Department> mDatas = null;
		private OnEventListener mListener = null;
		private String mErrMsg = null;

		public GetDepartmentThread(Context context, OnEventListener listener) {
			this.mContext = context;
			this.mListener = listener;
		}

		@Override
		protected void onPreExecute() {
			// Without a connection the error text is stored and toasted here, and the progress bar
			// stays hidden.
			if (!NetUtil.CheckNetworkConnection(mContext)) {
				mErrMsg = mContext.getString(R.string.net_noconnect);
				Toast.makeText(mContext, mErrMsg,Toast.LENGTH_SHORT).show();
			}else{
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void doInBackground() {
			// A message left by onPreExecute skips the request, so onPreExecute must run before
			// this.
			if (TextUtils.isEmpty(mErrMsg)) {
				UserInfoDao userInfoDao = new UserInfoDao(mContext);
				UserInfoModel userInfoModel = userInfoDao.search();
				mCityId = userInfoModel.cityId;

				ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("city_id", mCityId));
				try {
					String result = ApiRequest.getDeptByCity(mContext, postParams);
					mDatas = new GroupParser<Department>(new DepartmentParser(mContext)).parse(new JSONArray(result));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in the request or the JSON parsing leaves mDatas null and stores
					// the message for onPostExecute.
					mErrMsg = mContext.getString(R.string.get_dept_list_error);
				}
			}
		}

		@Override
		protected void onPostExecute() {
			// The visible-bar check keeps the no-network case from toasting twice: there the bar
			// never appeared, so only a failed request with a connection reaches this toast. When
			// data did arrive, the bar stays up until setUpdateDoneState hides it.
			if (mDatas == null && mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mErrMsg)) {
					Toast.makeText(mContext, mErrMsg, Toast.LENGTH_SHORT).show();
				}
			}
			// Called on success and failure alike, so the listener must accept null.
			mListener.onResult(mDatas);
		}
	}
	
	private interface OnEventListener {
		public void onResult(Object object);
	}
}
