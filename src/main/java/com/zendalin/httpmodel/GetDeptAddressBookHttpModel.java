/*
 * Requests sale.addressBook for one department and replaces the data with a map that holds the raw
 * response JSON under Json and a Department built from it under dept. The response fields are
 * rewrapped into a JSON object, serialized, and parsed again by toObject, which fills in the
 * department and its member list. addParams puts the dept_id given to the constructor into a
 * reused params map.
 */
package com.zendalin.httpmodel;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.util.RecordMap;

import com.zendalin.model.Department;
import com.zendalin.model.DepartmentMember;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeptAddressBookHttpModel extends HttpModel {

	private RecordMap params =new RecordMap();
	public String dept_id = "";
	private Context mContext;
	
	public GetDeptAddressBookHttpModel(String dept_id, Context mContext){
		super();
		this.dept_id = dept_id;
		this.mContext = mContext;
	}
	
	
	@Override
	public void initModel() {
		mAction = "sale.addressBook";
	}

	@Override
	public void willCacheData(DataResponse response) {
		
	}

	@Override
	public void willSendData(DataResponse res) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject joJsonObject = new JSONObject();
		try {
			joJsonObject.put("errorCode", res.errorCode);
			joJsonObject.put("errorMessge", res.errorMessage);
			joJsonObject.put("data", res.data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Logs the request parameters of mPullRequest together with the rewrapped response at
		// error level.
		Log.e(mPullRequest.getParams().toString() + "数据是", joJsonObject.toString());
		// dept is null when toObject fails, and it is still stored in the map.
		Department dept = (Department) toObject(joJsonObject.toString(), mContext);

		map.put("Json", joJsonObject.toString());
		map.put("dept", dept);
		
		res.data = map;
	}
	
	public RecordMap addParams() {
		params.put("dept_id", dept_id);
		return params;
	}

	@Override
	public DataResponse debugResponse() {
		return null;
	}

	public Object toObject(String json,Context context){
		Department dept=null;
		JSONObject demoJson=null;
		// Empty or malformed text returns null before any Department is created.
		if(TextUtils.isEmpty(json)){
			return dept;
		}
		try {
			demoJson = new JSONObject(json);
		} catch (JSONException e1) {
			return dept;
		}
		dept=new Department();
		try {
			dept.setErrorCode(demoJson.getString("errorCode"));
			// The error code is compared as a string, so a nonzero code returns a Department with
			// only the code and message set.
			if(!dept.getErrorCode().equals("0")){
				dept.setErrorMessge(demoJson.getString("errorMessge"));
				return dept;
			}else{
				JSONObject deptInfo = demoJson.getJSONObject("data").getJSONObject("dept_info");
				dept.setAddress(deptInfo.getString("address"));
				dept.setName(deptInfo.getString("dept_name"));
				dept.setId(deptInfo.getLong("dept_id"));
				dept.setTelephone(deptInfo.getString("telephone"));
				ArrayList<DepartmentMember> deptMemberList = new ArrayList<DepartmentMember>();
				JSONArray jsArray = deptInfo.getJSONArray("user_info");
				// getJSONArray throws rather than returning null when user_info is missing, so
				// that case ends in the catch below and returns null.
				if(jsArray!=null){
					int length = jsArray.length();
					for(int i = 0; i < length; i++){
						JSONObject mem = jsArray.getJSONObject(i);
						DepartmentMember member = new DepartmentMember();
						
						member.setUserName(mem.getString("real_name"));
						member.setRoleId(mem.getInt("role_id"));
						member.setTelephone(mem.getString("telephone"));
						member.setMobile(mem.getString("mobile"));
						member.setAddress(mem.getString("address"));
						member.setEmail(mem.getString("email"));
						member.setRoleName(mem.getString("role_name"));
						deptMemberList.add(member);
					}
					dept.setDeptMemberList(deptMemberList);
				}
				
				return dept;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing or mistyped field in a successful response discards the partly filled
			// department.
			return null;
		}
		
	}
}
