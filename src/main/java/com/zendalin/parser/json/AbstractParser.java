package com.zendalin.parser.json;

import com.zendalin.model.BaseType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the parsers that read one JSON object into one model; the array forms are left to
 * GroupParser.
 */
public abstract class AbstractParser<T extends BaseType> implements Parser<T> {

	@Override
	public T parse(JSONArray jsonArray) throws JSONException {
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}

	@Override
	public JSONArray toJSONArray(T t) throws JSONException {
		throw new JSONException("Unexpected JSONArray parse type encountered.");
	}

	@Override
	public abstract T parse(JSONObject jsonObject) throws JSONException;

	@Override
	public abstract JSONObject toJSONObject(T t) throws JSONException;
}
