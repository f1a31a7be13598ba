/*
 * Loads a department's address book: the department's own details plus its member list.
 * doInBackground posts the dept_id taken from the parameter model, then either wraps a timeout in
 * an error Department or parses the reply through toObject. The resulting Department and the
 * original parameters travel back together inside a NetWorkModel. The UpdateUICallback is told
 * before the request in onPreExecute and receives the NetWorkModel in onPostExecute, both on the
 * UI thread.
 */
package com.zendalin.thread;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.http.HttpInterface2;
import com.zendalin.model.AsyncTaskParamsModel;
import com.zendalin.model.Department;
import com.zendalin.model.DepartmentMember;
import com.zendalin.model.NetWorkModel;
import com.zendalin.model.UserInfoModel;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeptAddressBookAsyncTask extends AsyncTask<AsyncTaskParamsModel, Integer, NetWorkModel> implements HttpInterface2 { // 查看联系人
	
	private AsyncTaskParamsModel.UpdateUICallback updateUICallback = null;

	public GetDeptAddressBookAsyncTask(AsyncTaskParamsModel.UpdateUICallback updateUICallback) {
		this.updateUICallback = updateUICallback;
	}

	@Override
	public ArrayList<NameValuePair> toNameValuePair(Context context,
			Object objModel) {

		return null;
	}

	/**
	 * Returns null for empty input, unparseable JSON or any missing field, so the caller must
	 * handle a null Department. When errorCode is not "0" only the code and errorMessge are set;
	 * otherwise the dept_info fields and each entry of user_info are copied.
	 */
	@Override
	public Object toObject(String result, Context context) {
		if (TextUtils.isEmpty(result))
			return null;// 数据为空
		JSONObject demoJson;
		try {
			demoJson = new JSONObject(result);
		} catch (JSONException e1) {
			return null;// json解析错误
		}
		Department department = new Department();
		try {
			department.setErrorCode(demoJson.getString("errorCode"));
			if (!department.getErrorCode().equals("0")) {
				// 出错
				department.setErrorMessge(demoJson.getString("errorMessge"));
			} else {
				// 正常情况
				JSONObject deptInfo =  demoJson.getJSONObject("data").getJSONObject("dept_info");
				department.setAddress(deptInfo.getString("address"));
				department.setName(deptInfo.getString("dept_name"));
				department.setId(deptInfo.getLong("dept_id"));
				department.setTelephone(deptInfo.getString("telephone"));
				
				ArrayList<DepartmentMember> deptMemberList = new ArrayList<DepartmentMember>();
				// A missing user_info throws JSONException, which makes toObject return null; an
				// empty array yields an empty member list.
				JSONArray jsArray = deptInfo.getJSONArray("user_info");
				if (jsArray != null) {
					for (int i = 0, count = jsArray.length(); i < count; i++) {
						JSONObject mem = jsArray.getJSONObject(i);
						DepartmentMember member = new DepartmentMember();
						member.setUserAccount(mem.getString("username"));
						member.setUserName(mem.getString("real_name"));
						member.setRoleId(mem.getInt("role_id"));
						member.setTelephone(mem.getString("telephone"));
						member.setMobile(mem.getString("mobile"));
						member.setAddress(mem.getString("address"));
						member.setEmail(mem.getString("email"));
						member.setRoleName(mem.getString("role_name"));
						deptMemberList.add(member);
					}
					department.setDeptMemberList(deptMemberList);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;// json解析错误
		}
		return department;
	}

	@Override
	public Object addNewRequest(Object objModel, Context context) {
		return null;
	}

	@Override
	public Object updateOldRequest(Object orderModel, Context context) {

		return null;
	}

	@Override
	public Object searchCarInfoRequest(UserInfoModel userInfo, String keyWord,
			Activity context, int refresh, int count,
			Map<String, String> advanceConditionmap) {

		return null;
	}

	@Override
	public String refreshCarSource(Object object) {
		return null;
	}
	
	// 运行在线程里面
	@Override
	protected NetWorkModel doInBackground(AsyncTaskParamsModel... params) {
		// Only the first parameter model is read; its upload data, turned into a string, becomes
		// the dept_id.
		AsyncTaskParamsModel param = params[0];
		// 请求任务完成后将以下参数封装为对象，以便于初始化任务
		// 将关键参数封装为对象，返回

		// 封装基本参数
		Department errorDepartment = new Department();
		ArrayList<NameValuePair> postParam = new ArrayList<NameValuePair>();
		postParam.add(new BasicNameValuePair("dept_id",param.getUploadData().toString()));

		String httpResult = null;
		try {
			// A Car273Exception's message takes the place of the reply. The literal message
			// "timeout" becomes an error Department with code "1" below, while any other message
			// is handed to toObject like a normal reply.
			httpResult = ApiRequest.getDeptAddressBook(param.getContext(), postParam);
		} catch (Car273Exception e) {
			e.printStackTrace();
			httpResult = e.getMessage();
		}
		NetWorkModel netWorkModel = new NetWorkModel();
		if (httpResult != null && httpResult.equals("timeout")) {
			errorDepartment.setErrorCode("1");
			errorDepartment.setErrorMessge("timeout");
			netWorkModel.setAsyncTaskParams(param);
			netWorkModel.setAsyncTaskReturnList(errorDepartment);
		} else {
			// 解析json
			Department dataListDepartment = (Department) toObject(
					httpResult, param.getContext());
			netWorkModel.setAsyncTaskParams(param);
			netWorkModel.setAsyncTaskReturnList(dataListDepartment);
		}
		return netWorkModel;
	}

	// 运行在UI线程里面
	@Override
	protected void onPostExecute(NetWorkModel netWorkModel) {
		// 在主界面的接口
		if (updateUICallback != null) {
			// A null callback just skips the notification; the superclass hook runs either way.
			updateUICallback.doAfterNetWorkRun(netWorkModel);
		}
		super.onPostExecute(netWorkModel);
	}

	@Override
	protected void onPreExecute() {
		if (updateUICallback != null) {
			updateUICallback.doBeforeNetWorkRun();
		}
		super.onPreExecute();
	}

}
