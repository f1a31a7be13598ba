/*
 * Maps one JSON object onto a Department. Each field is taken only when its key exists, so absent
 * keys leave the model's defaults.
 */
package com.zendalin.parser.json;

import android.content.Context;

import com.zendalin.model.Department;

import org.json.JSONException;
import org.json.JSONObject;

public class DepartmentParser extends AbstractParser<Department> {
    private static final String ID = "id";
	private static final String DEPT_ID = "dept_id";
	private static final String DEPT_NAME = "dept_name";
	private static final String ADDRESS = "address";
	private static final String TELEPHONE = "telephone";
	
	public DepartmentParser(Context context) {		
	}

	@Override
	public Department parse(JSONObject json) throws JSONException {
		Department dept = new Department();
		
		// Either key can carry the id, and "id" wins when both exist: {id:5, dept_id:9} gives 5.
		// With neither key, the id stays unset.
		if( json.has(ID) )
			dept.setId(json.getLong(ID));
		else if( json.has(DEPT_ID) )
			dept.setId(json.getLong(DEPT_ID));
		
		if( json.has(DEPT_NAME) )
			dept.setName(json.getString(DEPT_NAME));
		
		if( json.has(ADDRESS) )
			dept.setAddress(json.getString(ADDRESS));
		
		if( json.has(TELEPHONE) ){
			String telephone = json.getString(TELEPHONE);
			dept.setTelephone(telephone);
		}
		
		return dept;
	}

	@Override
	public JSONObject toJSONObject(Department t) throws JSONException {
		return null;
	}

}
