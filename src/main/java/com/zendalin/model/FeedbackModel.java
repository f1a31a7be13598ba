/*
 * Collects a feedback message at construction, along with the user's id and phone and the device
 * details. It then renders the same ten fields either as a JSONObject or as form name-value pairs.
 * The constructor reads GlobalData and MobileUtil once, so later changes to the user or device are
 * not reflected. Both output methods use the same key constants in the same order.
 */
package com.zendalin.model;

import android.content.Context;

import com.zendalin.globleData.GlobalData;
import com.zendalin.util.MobileUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackModel {
	/**
	 * A fixed source code sent with every feedback; phone_type is likewise fixed to android.
	 */
	private final int source = 4;
	
	private String content = "";
	private String insert_user = "";
	private String contract = "";
	private String imei = "";
	private final String phone_type = "android";
	private String firmware = "";
	private String resolution = "";
	private String client_version = "";
	private int type = 0;

	/**
	 * The key names are instance fields, not static, so they are only reachable through an object.
	 */
	public final String SOURCE = "source";
	public final String CONTENT = "content";
	public final String INSERT_USER = "insert_user";
	public final String CONTRACT = "contract";
	public final String IMEI = "imei";
	public final String PHONE_TYPE = "phone_type";
	public final String FIRMWARE = "firmware";
	public final String RESOLUTION = "resolution";
	public final String CLIENT_VERSION = "client_version";
	public final String TYPE = "type";
	
	/**
	 * Values for type; the constructor stores whatever int it is given without checking it against
	 * these.
	 */
	public static final int TYPE_COMMENT = 0;
	public static final int TYPE_PRICEASSESSMENT = 1;
	
	public FeedbackModel(Context context, String content,int type) {
		this.content = content;
		// Takes the id and phone from the user info returned at construction time, with one
		// getUserInfo call for each.
		insert_user = GlobalData.getUserInfo(context).userID;
		contract = GlobalData.getUserInfo(context).userPhone;
		imei = MobileUtil.getImei(context);
		firmware = MobileUtil.getRelease();
		resolution = MobileUtil.getResolution(context);
		client_version = MobileUtil.getClientVersion(context);
		this.type=type;
	}

	/**
	 * put may throw JSONException, which passes to the caller. A string field that the constructor
	 * set to null ends up absent, since JSONObject.put removes a key when given null.
	 */
	public JSONObject toJsonObject() throws JSONException {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put(SOURCE, source);
		jsonObject.put(CONTENT, content);
		jsonObject.put(INSERT_USER, insert_user);
		jsonObject.put(IMEI, imei);
		jsonObject.put(PHONE_TYPE, phone_type);
		jsonObject.put(FIRMWARE, firmware);
		jsonObject.put(RESOLUTION, resolution);
		jsonObject.put(CLIENT_VERSION, client_version);
		jsonObject.put(CONTRACT, contract);
		jsonObject.put(TYPE, type);
		return jsonObject;
	}

	/**
	 * Each value passes through String.valueOf, so source becomes "4", type becomes e.g. "1", and
	 * a null string becomes the text "null".
	 */
	public ArrayList<NameValuePair> toNameValuePairs() {
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		addNameValuePair(nameValuePairs, SOURCE, source);
		addNameValuePair(nameValuePairs, CONTENT, content);
		addNameValuePair(nameValuePairs, INSERT_USER, insert_user);
		addNameValuePair(nameValuePairs, IMEI, imei);
		addNameValuePair(nameValuePairs, PHONE_TYPE, phone_type);
		addNameValuePair(nameValuePairs, FIRMWARE, firmware);
		addNameValuePair(nameValuePairs, RESOLUTION, resolution);
		addNameValuePair(nameValuePairs, CLIENT_VERSION, client_version);
		addNameValuePair(nameValuePairs, CONTRACT, contract);
		addNameValuePair(nameValuePairs, TYPE, type);
		return nameValuePairs;
	}

	/**
	 * Public, so callers can append further pairs to the list that toNameValuePairs returns.
	 */
	public void addNameValuePair(List<NameValuePair> nameValuePair,
			String name, Object value) {
		nameValuePair.add(new BasicNameValuePair(name, String.valueOf(value)));
	}
}
