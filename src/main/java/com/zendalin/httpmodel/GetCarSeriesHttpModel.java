/*
 * Requests var.getCarSeriesOption and, on success, converts the JSON array into records. With who
 * true the result is a flat list, optionally headed by a 不限 row with id 0 and a text field. With
 * who false it becomes a DataSection titled by the upper-cased first letter of each name,
 * optionally with a 不限 row under # that uses a name field instead of text.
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

public class GetCarSeriesHttpModel extends HttpModel {
	boolean hasAll = false;
	boolean who = true;

	public void setHasAll(boolean hasAll) {
		this.hasAll = hasAll;
	}

	public void setWho(boolean who) {
		this.who = who;
	}

	@Override
	public void initModel() {
		mAction = "var.getCarSeriesOption";
	}

	@Override
	public void willCacheData(DataResponse response) {

	}

	@Override
	public void willSendData(DataResponse src) {
		if (who) {
			if (src.errorCode == 0) {
				ArrayList<Object> list = ObjectConvertor
						.listFromJsonArray((JSONArray) src.data);
				if (hasAll) {
					// Index 0 puts the 不限 row ahead of every server record.
					list.add(0, Obj.r("id", "0", "text", "不限"));
				}
				src.data = list;
			}
		} else {
			if (src.errorCode == 0) {
				ArrayList<Object> list = ObjectConvertor
						.listFromJsonArray((JSONArray) src.data);
				DataSection section = new DataSection(list, "name",
						new DataSection.CreateTitleListener() {
							@Override
							public String getTitleFromRecord(Object record) {
								String title = (String) ((RecordMap) record)
										.get("name");
								return title.substring(0, 1).toUpperCase(
										Locale.US);
							}
						}, true);
				if(hasAll){
					section.insertSection("#", Obj.r("id","0","name","不限"), 0);
				}
				src.data = section;
			}
		}
	}

	@Override
	public DataResponse debugResponse() {
		return null;
	}

}
