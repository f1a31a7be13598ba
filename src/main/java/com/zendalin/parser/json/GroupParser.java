/*
 * Converts between a JSON array and a Group by handing each element to the item parser given to
 * the constructor, in both directions. Only the array forms work; the single-object forms always
 * throw.
 */
package com.zendalin.parser.json;

import com.zendalin.model.BaseType;
import com.zendalin.model.Group;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON array into a Group, each element through the item parser.
 */
public class GroupParser<T extends BaseType> extends AbstractParser<Group<T>> {

	private final Parser<T> mSubParser;

	public GroupParser(Parser<T> subParser) {
		this.mSubParser = subParser;
	}

	@Override
	public Group<T> parse(JSONArray array) throws JSONException {
		Group<T> group = new Group<T>();
		for (int i = 0, count = array.length(); i < count; i++) {
			// Each element must be a JSON object; anything else makes getJSONObject throw, and the
			// whole parse fails.
			group.add(mSubParser.parse(array.getJSONObject(i)));
		}
		return group;
	}

	@Override
	public JSONArray toJSONArray(Group<T> group) throws JSONException {
		JSONArray array = new JSONArray();
		for (T t : group) {
			array.put(mSubParser.toJSONObject(t));
		}
		return array;
	}

	@Override
	public Group<T> parse(JSONObject jsonObject) throws JSONException {
		throw new JSONException("Unexpected JSONObject parse type encountered.");
	}

	@Override
	public JSONObject toJSONObject(Group<T> group) throws JSONException {
		throw new JSONException("Unexpected JSONObject parse type encountered.");
	}
}
