/*
 * Requests the car brand options with mCacheCount set to -1. On success it groups the records into
 * a DataSection, with each title being the upper-cased first letter of the record's initial field.
 * size holds the record count before any extra entry is added, and setHasAll adds a 不限 entry with
 * id 0 at the front under the # title.
 */
package com.zendalin.httpmodel;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.DataSection;
import cn._273.framework.model.HttpModel;
import cn._273.framework.util.Obj;
import cn._273.framework.util.ObjectConvertor;
import cn._273.framework.util.RecordMap;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class GetCarBrandHttpModel extends HttpModel {
	
	private boolean hasAll = false;
	public int size = 0;

	public void setHasAll(boolean hasAll) {
		this.hasAll = hasAll;
	}

	@Override
	public void initModel() {
		mAction = "var.getCarBrandOption";
		mCacheCount = -1;
	}

	@Override
	public void willCacheData(DataResponse response) {

	}

	@Override
	public void willSendData(DataResponse src) {
		if (src.errorCode == 0) {
			ArrayList<Object> list = ObjectConvertor
					.listFromJsonArray((JSONArray) src.data);
			size = list.size();
			DataSection section = new DataSection(list, "initial",
					new DataSection.CreateTitleListener() {
						@Override
						public String getTitleFromRecord(Object record) {
							String title = (String) ((RecordMap) record)
									.get("initial");
							// An initial of vw yields the title V.
							return title.substring(0, 1).toUpperCase(
									Locale.US);
						}
					}, true);
			if(hasAll){
				section.insertSection("#", Obj.r("id","0","text","不限"), 0);
			}
			src.data = section;
		}
	}

	@Override
	public DataResponse debugResponse() {
		return null;
	}

}
