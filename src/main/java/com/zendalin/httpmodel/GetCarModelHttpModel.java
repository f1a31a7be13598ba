/*
 * Requests var.getCarModelOption with mCacheCount set to -1 and, on success, regroups the JSON
 * array into a DataSection keyed by model_year. The who flag picks where the year comes from. When
 * true, the server's model_year is used, and setHasAll can insert a 不限 row under *. When false,
 * the year is cut from the first four characters of model_name.
 */
package com.zendalin.httpmodel;

import android.text.TextUtils;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.DataSection;
import cn._273.framework.model.HttpModel;
import cn._273.framework.util.Obj;
import cn._273.framework.util.ObjectConvertor;
import cn._273.framework.util.RecordMap;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;

public class GetCarModelHttpModel extends HttpModel {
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
		mAction = "var.getCarModelOption";
		mCacheCount = -1;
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
				DataSection section = new DataSection(list, "model_year",
						new DataSection.CreateTitleListener() {
							@Override
							public String getTitleFromRecord(Object record) {
								String title = (String) ((RecordMap) record)
										.get("model_year");
								// A year of 2015 becomes the title 2015款; an empty or missing year
								// is grouped under #.
								if (TextUtils.isEmpty(title)) {
									title = "#";
								} else {
									title += "款";
								}
								return title;
							}
						}, false);
				if (hasAll) {
					section.insertSection("*",
							Obj.r("id", "0", "text", "不限"), 0);
				}
				src.data = section;
			}
		} else {
			if (src.errorCode == 0) {
				String jsonStr = src.data.toString();
				// If the string form of the data is empty, regrouping is skipped and src.data is
				// left as it was.
				if (!TextUtils.isEmpty(jsonStr)) {
					ArrayList<Object> list = ObjectConvertor
							.listFromJsonArray((JSONArray) src.data);
					for (int i = 0; i < list.size(); i++) {
						RecordMap map = (RecordMap) list.get(i);
						String id = String.valueOf(map.get("id"));
						String s = (String) map.get("model_name");
						if (TextUtils.isEmpty(s) || id.equals("0")) {
							// 不限无款
							map.put("model_year", "*");
						} else {
							// A model_name such as 2016款 1.6L gives model_year 2016.
							map.put("model_year",
									s.substring(0, 4).toUpperCase(Locale.US));
						}
					}

					DataSection section = new DataSection(list, "model_year",
							new DataSection.CreateTitleListener() {
								@Override
								public String getTitleFromRecord(Object record) {
									String title = (String) ((RecordMap) record)
											.get("model_year");
									// Rows marked * by the loop above keep * as their title; every
									// other year gets 款 appended.
									if (!title.equals("#") && !title.equals("*")) {
										title += "款";
									}
									return title;
								}
							}, false);

					src.data = section;
				}
			}
		}
	}

	@Override
	public DataResponse debugResponse() {
		return null;
	}

}
