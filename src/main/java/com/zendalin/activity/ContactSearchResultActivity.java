/*
 * Searches members by keyword and lists them, starting at once when the intent carries a "keyword"
 * extra and again on each search from the title bar. startSearch switches to a loading state, then
 * a BaseAsyncTask posts the keyword, parses the JSON through parseJsonToDeptMember and hands the
 * member list to setUpdateDoneState. When the intent's "click_finish" flag is true the adapter is
 * built with other arguments, and its add action returns the member's name and username to the
 * caller as the activity result.
 */
package com.zendalin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.adapter.DeptMemberSearchAdapter;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.custom.adapter.DeptMemberListAdapter;
import com.zendalin.model.DepartmentMember;
import com.zendalin.thread.BaseAsyncTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.JsonUtil;
import com.zendalin.widget.DeptInfoLayout;
import com.zendalin.widget.search.TitleForSearch;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSearchResultActivity extends CoreActivity {
	private TitleForSearch titleForSearch = null;
	private DeptInfoLayout deptInfoLayout = null;
	private LinearLayout progressLayout = null;
	private ListView listView = null;
	private ProgressBar progressBar = null;
	private TextView loadingTv = null;
	private DeptMemberSearchAdapter mAdapter = null;
	private boolean clickAdd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		initView();
		fillData();
		setListener();
	}

	public void initView() {
		titleForSearch = (TitleForSearch) findViewById(R.id.title_bar);
		titleForSearch.setTitle("");
		deptInfoLayout = (DeptInfoLayout) findViewById(R.id.dept_info_ll);
		deptInfoLayout.setVisibility(View.GONE);

		progressLayout = (LinearLayout) findViewById(R.id.waiting_ll);
		listView = (ListView) findViewById(R.id.contact_tv);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
		loadingTv = (TextView) findViewById(R.id.loading_tv);
	}

	public void fillData() {
		// False when the extra is absent.
		clickAdd = getIntent().getBooleanExtra("click_finish", false);
		if (clickAdd) {
			mAdapter = new DeptMemberSearchAdapter(context, null, false, true);
		} else {
			mAdapter = new DeptMemberSearchAdapter(context);
		}
		// The sms and dial actions show a toast instead of acting when the member has no
		// telephone.
		mAdapter.setItemClickListener(new DeptMemberListAdapter.IItemClickListener() {
			@Override
			public void onSms(String telephone) {
				if (TextUtils.isEmpty(telephone)) {
					Car273Util.showToast(context, R.string.telephone_empty);
				} else {
					Car273Util.sendSms(telephone, context);
				}
			}
			@Override
			public void onDial(String telephone) {
				if (TextUtils.isEmpty(telephone)) {
					Car273Util.showToast(context, R.string.telephone_empty);
				} else {
					Car273Util.callPhone(telephone, context);
				}
			}
			@Override
			public void onAdd(DepartmentMember dm) {
				Intent intent = new Intent();
				intent.putExtra("contact_name", dm.getRealName());
				intent.putExtra("contact_username", dm.getUserName());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listView.setAdapter(mAdapter);
		Intent intent = getIntent();
		// The title shows the keyword and the search starts without user input.
		if (intent.hasExtra("keyword")) {
			String keywords = intent.getStringExtra("keyword");
			titleForSearch.setKey(keywords);
			titleForSearch.setTitle(keywords);
			startSearch(keywords);
		}
	}

	public void setListener() {
		// Only onSearch and onBack act; the other two callbacks are left empty.
		titleForSearch.setOnTitleClickListener(new TitleForSearch.ITitleOnClickListener() {
			@Override
			public void onSearch(String keywords) {
				startSearch(keywords);
			}
			@Override
			public void onReadySearch() { }
			@Override
			public void onNotice() { }
			@Override
			public void onBack() {
				finish();
			}

		}, false);
	}

	/**
	 * Returns a two-item array: [0] the "total" count boxed as Integer, [1] the members from
	 * "list". Only [1] is read in startSearch, and each member's dept_name is stored as its
	 * address.
	 */
	public Object parseJsonToDeptMember(JSONObject obj) throws JSONException {
		int total = JsonUtil.getInt(obj, "total");
		JSONArray jsonList = JsonUtil.getJSONArray(obj, "list");
		List<DepartmentMember> deptMemberList = new ArrayList<DepartmentMember>();
		for (int i = 0; i < jsonList.length(); i++) {
			JSONObject userObj = jsonList.getJSONObject(i);
			DepartmentMember deptMember = new DepartmentMember();
			deptMember.setUsername(JsonUtil.getString(userObj, "username"));
			deptMember.setRealName(JsonUtil.getString(userObj, "real_name"));
			deptMember.setRoleId(JsonUtil.getIntFromString(userObj, "role_id"));
			deptMember.setMobile(JsonUtil.getString(userObj, "mobile"));
			deptMember.setDeptId(JsonUtil.getString(userObj, "dept_id"));
			deptMember.setAddress(JsonUtil.getString(userObj, "dept_name"));
			deptMemberList.add(deptMember);
		}
		return new Object[] { total, deptMemberList };
	}

	public void startSearch(final String keywords) {
		// Null or empty keywords are ignored without touching the current view.
		if (!TextUtils.isEmpty(keywords)) {
			// 更改界面状态
			setUpdateState();
			new BaseAsyncTask(context, new BaseAsyncTask.IEventListener() {

				@Override
				public Object parseData(JSONObject obj) throws JSONException {
					return parseJsonToDeptMember(obj);
				}

				@Override
				public void onPostExecute(Object data) {
					// A null or short result leaves the loading view on screen.
					Object[] objArray = (Object[]) data;
					if (objArray != null && objArray.length > 1) {
						setUpdateDoneState((ArrayList<DepartmentMember>) objArray[1]);
					}
				}

				@Override
				public String onPostData() throws Car273Exception {
					ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
					pairs.add(new BasicNameValuePair("keyword", keywords));
					return ApiRequest.searchUsers(context, pairs);
				}
			}).execute();
		}
	}

	/**
	 * Hides the list and shows the spinner and waiting text; setUpdateDoneState undoes it.
	 */
	public void setUpdateState() {
		listView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		loadingTv.setVisibility(View.VISIBLE);
		loadingTv.setText(R.string.load_waiting);
	}

	public void setUpdateDoneState(ArrayList<DepartmentMember> dataList) {
		// No match: the waiting layout stays up with the spinner hidden and the text set to the
		// no-result message, while the list stays hidden from setUpdateState.
		if (dataList == null || dataList.size() == 0) {
			Toast.makeText(context, getString(R.string.no_found_any_relative_member), Toast.LENGTH_SHORT).show();
			progressLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// 设置文本
			loadingTv.setVisibility(View.VISIBLE);
			loadingTv.setText(R.string.no_found_any_relative_member);
		} else {
			mAdapter.setData(dataList);
			progressLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
	}
}
