/*
 * Builds a Business record from one JSON object, copying each known key through its setter. Keys
 * behind has() checks leave the model's defaults in place when they are missing. The id,
 * create_time, is_read and status keys fall back to 0 or false instead.
 */
package com.zendalin.parser.json;

import com.zendalin.model.Business;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessParser extends AbstractParser<Business> {

	private static final String ID = "id";

	private static final String TITLE = "title";
	private static final String MESSAGETYPE = "message_type";
	private static final String CREATE_TIME = "create_time";
	private static final String BRAND = "brand";
	private static final String CARID = "car_id";

	private static final String OLDVALUE = "old_value";
	private static final String UPDATEVALUE = "update_value";
	private static final String INFOID = "info_id";
	private static final String PRICE = "price";

	private static final String TYPE = "type";
	private static final String READ = "is_read";
	private static final String STATUS = "status";
	private static final String SELF = "is_self";

	@Override
	public Business parse(JSONObject json) throws JSONException {
		Business buss = new Business();

		// optLong returns 0 for an id that is missing or not a number.
		buss.setId(json.optLong(ID));

		if (json.has(TITLE)) {
			buss.setTitle(json.getString(TITLE));
		}

		buss.setCreateTime(json.optLong(CREATE_TIME));

		if (json.has(BRAND)) {
			buss.setBrand(json.getString(BRAND));
		}

		if (json.has(CARID))
			buss.setCarId(json.getString(CARID));

		if (json.has(OLDVALUE))
			buss.setOldValue(json.getString(OLDVALUE));

		// The has() check only covers absence. getInt still throws if message_type is present but
		// not numeric.
		if (json.has(MESSAGETYPE))
			buss.setMessageType(json.getInt(MESSAGETYPE));

		if (json.has(UPDATEVALUE))
			buss.setUpdateValue(json.getString(UPDATEVALUE));

		if (json.has(INFOID))
			buss.setInfoId(json.getString(INFOID));

		if (json.has(PRICE)) {
			buss.setPrice((float) json.optDouble(PRICE));
		}

		// Unlike AnswerMessageParser, this parser tolerates a missing type, and the business type
		// keeps its default.
		if (json.has(TYPE)) {
			buss.setBusinessType(json.getInt(TYPE));
		}

		// The read state is true only when is_read equals 1. A missing key or any other number
		// gives false.
		int read = json.optInt(READ);
		buss.setRead(read == 1 ? true : false);

		buss.setStatus((json.optInt(STATUS)));

		if (json.has(SELF)) {
			buss.setIsSelf(json.optInt(SELF));
		}

		return buss;
	}

	@Override
	public JSONObject toJSONObject(Business t) throws JSONException {
		return null;
	}

}
