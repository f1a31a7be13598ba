/*
 * Every change of department goes through loadDept: the signed-in user's department at start, a
 * store-list result, and the broadcast receiver. loadDept shares the progress area with
 * showMessage, so the list is hidden while loading and on any error, and is shown only after a
 * successful load. In pick mode, a member chosen here or in the search results ends the activity
 * with that member as the result.
 */
package com.zendalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendalin.custom.adapter.DeptMemberListAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.AsyncTaskParamsModel;
import com.zendalin.model.Department;
import com.zendalin.model.DepartmentMember;
import com.zendalin.model.NetWorkModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.thread.GetDeptAddressBookAsyncTask;
import com.zendalin.util.Car273Util;
import com.zendalin.util.NetUtil;
import com.zendalin.widget.DeptInfoLayout;
import com.zendalin.widget.search.TitleForSearch;

/**
 * 通讯录：一个门店的信息与成员，起初为当前用户的门店。标题栏的切换按钮打开门店列表（LocalStoreListActivity，
 * 返回 "department_id"；其中“其它城市”选出的门店以同名广播 "department_id" 送来），搜索打开 ContactSearchResultActivity。带 "click_finish" 为 true 时，成员行可“添加”，
 * 以 "contact_name"（姓名）与 "contact_username"（账号）返回给调用者。
 */
public class ContactActivity extends CoreActivity {

	/**
	 * These request codes tell onActivityResult whether a result came from the store list or from
	 * the search screen.
	 */
	private static final int REQUEST_SWITCH_DEPT = 1;
	private static final int REQUEST_SEARCH = 2;

	private TitleForSearch titleForSearch = null;
	private DeptInfoLayout deptInfoLayout = null;
	private LinearLayout progressLayout = null;
	private ListView listView = null;
	private ProgressBar progressBar = null;
	private TextView loadingTv = null;
	private DeptMemberListAdapter mAdapter = null;
	private boolean clickAdd = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact);
		clickAdd = getIntent().getBooleanExtra("click_finish", false);

		titleForSearch = (TitleForSearch) findViewById(R.id.title_bar);
		titleForSearch.setTitle(R.string.address_book);
		titleForSearch.setNoticeEnable(true);
		deptInfoLayout = (DeptInfoLayout) findViewById(R.id.dept_info_ll);
		progressLayout = (LinearLayout) findViewById(R.id.waiting_ll);
		listView = (ListView) findViewById(R.id.contact_tv);
		progressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
		loadingTv = (TextView) findViewById(R.id.loading_tv);

		// The adapter starts with no data until loadDept succeeds. clickAdd is handed to it
		// exactly as the caller gave it.
		mAdapter = new DeptMemberListAdapter(context, null, true, clickAdd);
		mAdapter.setItemClickListener(new DeptMemberListAdapter.IItemClickListener() {
			@Override
			public void onSms(String telephone) {
				// An empty or null number shows a toast instead of starting an SMS or a call.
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
				// 通讯录成员的账号在 userAccount，姓名在 userName
				Intent intent = new Intent();
				intent.putExtra("contact_name", dm.getUserName());
				intent.putExtra("contact_username", dm.getUserAccount());
				// setResult comes before finish so that the caller receives these extras.
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listView.setAdapter(mAdapter);

		titleForSearch.setOnTitleClickListener(new TitleForSearch.ITitleOnClickListener() {
			@Override
			public void onSearch(String keywords) {
				// Empty keywords do nothing. The pick flag is forwarded so that a member returned
				// by the search screen can be passed on in onActivityResult.
				if (!TextUtils.isEmpty(keywords)) {
					Intent intent = new Intent(context, ContactSearchResultActivity.class);
					intent.putExtra("keyword", keywords);
					intent.putExtra("click_finish", clickAdd);
					startActivityForResult(intent, REQUEST_SEARCH);
				}
			}

			@Override
			public void onReadySearch() {
			}

			@Override
			public void onNotice() {
				startActivityForResult(new Intent(context, LocalStoreListActivity.class), REQUEST_SWITCH_DEPT);
			}

			@Override
			public void onBack() {
				finish();
			}
		});

		UserInfoModel user = GlobalData.getUserInfo(context);
		// With no stored user, the id is null, so loadDept only shows the no-department message.
		loadDept(user == null ? null : user.deptID);
		// The receiver is registered at the end of onCreate and unregistered in onDestroy, so a
		// broadcast reloads the department only while this screen exists.
		registerReceiver(mDeptReceiver, new IntentFilter("department_id"));
	}

	private final BroadcastReceiver mDeptReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			loadDept(intent.getStringExtra("department_id"));
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mDeptReceiver);
		super.onDestroy();
	}

	private void loadDept(String deptId) {
		// A missing id or no network shows a message, hides the list and starts no request.
		if (TextUtils.isEmpty(deptId)) {
			showMessage(getString(R.string.dept_temporary_none));
			return;
		}
		if (!NetUtil.CheckNetworkConnection(context)) {
			showMessage(getString(R.string.net_noconnect));
			return;
		}
		AsyncTaskParamsModel params = new AsyncTaskParamsModel();
		params.setContext(context);
		params.setUploadData(deptId);
		new GetDeptAddressBookAsyncTask(new AsyncTaskParamsModel.UpdateUICallback() {
			@Override
			public void doBeforeNetWorkRun() {
				listView.setVisibility(View.GONE);
				progressLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				loadingTv.setText(R.string.load_waiting);
			}

			@Override
			public void doAfterNetWorkRun(NetWorkModel netWorkModel) {
				// A null result counts as a failed request, and an error code other than "0" shows
				// the server's message. Only code "0" fills the header and list and swaps the
				// progress area for the list.
				Department dept = (Department) netWorkModel.getAsyncTaskReturnList();
				if (dept == null) {
					showMessage(getString(R.string.get_dept_failed));
				} else if (!"0".equals(dept.getErrorCode())) {
					showMessage(dept.getErrorMessge());
				} else {
					deptInfoLayout.setInfo(dept);
					mAdapter.setData(dept.getDeptMemberList());
					progressLayout.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
			}
		}).execute(params);
	}

	/**
	 * Reuses the loading area to show text: the spinner and the list are hidden and the message is
	 * shown.
	 */
	private void showMessage(String message) {
		listView.setVisibility(View.GONE);
		progressLayout.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		loadingTv.setText(message);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled screens and empty results are ignored.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		// A search result is forwarded only in pick mode; otherwise it is dropped.
		if (requestCode == REQUEST_SWITCH_DEPT) {
			loadDept(data.getStringExtra("department_id"));
		} else if (requestCode == REQUEST_SEARCH && clickAdd) {
			// 搜索结果里添加的成员直接交回调用者
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
