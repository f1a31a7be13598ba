/*
 * Unwraps the server's JSON envelope: a nonzero errorCode becomes a Car273Exception carrying the
 * server message, otherwise the data field comes back as text.
 */
package com.zendalin.api.http;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.zendalin.api.exception.Car273Exception;

/**
 * 接口返回数据的解析：{"errorCode":0,"errorMessage":"...","errorMessge":"...","data":...}
 */
public class HttpToolkit {

	/**
	 * 解析接口返回的信封，成功时返回 data 的内容（字符串原样返回，对象和数组返回其 JSON 文本，没有 data 时返回 ""）
	 * 
	 * @throws Car273Exception
	 *             errorCode 不为 0（带服务端的错误信息）或返回内容不是 JSON
	 */
	public static String parseResponoseData(Context context, String response)
			throws Car273Exception {
		JSONObject json;
		try {
			json = new JSONObject(response);
		} catch (JSONException e) {
			throw new Car273Exception(e);
		} catch (NullPointerException e) {
			throw new Car273Exception(e);
		}
		// A missing or non-numeric errorCode reads as 0 and is treated as success.
		int errorCode = json.optInt("errorCode", 0);
		if (errorCode != 0) {
			// Falls back to the errorMessge key; with neither key present the message is empty.
			String msg = json.optString("errorMessage", json.optString("errorMessge"));
			throw new Car273Exception(errorCode, msg);
		}
		Object data = json.opt("data");
		// JSON null data also yields an empty string rather than the text null.
		if (data == null || data == JSONObject.NULL) {
			return "";
		}
		return data.toString();
	}
}
