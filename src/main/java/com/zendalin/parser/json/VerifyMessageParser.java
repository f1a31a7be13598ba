/*
 * Builds a VerifyMessage from one JSON object by copying the known keys through setters. Guarded
 * keys keep the model's defaults when absent. Numeric keys read with opt calls fall back to 0.
 */
package com.zendalin.parser.json;

import com.zendalin.model.VerifyMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMessageParser extends AbstractParser<VerifyMessage> {

	private static final String ID = "id";
	private static final String TITLE = "title";	
	private static final String CREATE_TIME = "create_time";
	private static final String BRAND = "brand";
	private static final String CARID = "car_id";
	private static final String APPRAISED_PRICE = "appraised_price";
	private static final String INFOID = "info_id";
	private static final String READ = "is_read";
	private static final String REASON = "reason";
	private static final String MESSAGE_TYPE = "message_type";
	private static final String TYPE = "type";
	private static final String SELF = "is_self";
	
		
	@Override
	public VerifyMessage parse(JSONObject json) throws JSONException {
		VerifyMessage message = new VerifyMessage();
		

		message.setId(json.optLong(ID));
		
		if (json.has(TITLE)) {
			message.setTitle(json.getString(TITLE));
		}
		
		message.setCreateTime(json.optLong(CREATE_TIME));
		
		if (json.has(BRAND)) {
			message.setBrand(json.getString(BRAND));
		}
		
		if (json.has(CARID)) {
			message.setCarId(json.getString(CARID));
		}
		
		if (json.has(INFOID)) {
			message.setInfoId(json.getString(INFOID));
		}
		
		// appraised_price is stored through setPrice. A value that is present but not numeric
		// becomes NaN through optDouble.
		if (json.has(APPRAISED_PRICE)) {
			message.setPrice((float) json.optDouble(APPRAISED_PRICE));
		}

		// Only is_read equal to 1 counts as read. A missing key gives 0 and therefore false.
		int read = json.optInt(READ);
		message.setRead(read == 1 ? true : false);
		
		if (json.has(REASON)) {
			message.setReason(json.getString(REASON));
		}
		message.setMessageType(json.optInt(MESSAGE_TYPE));
		// Unlike AnswerMessageParser, type is read with optInt here, so a missing type gives 0
		// instead of an exception.
		message.setType(json.optInt(TYPE));
		
		if (json.has(SELF)) {
			message.setIsSelf(json.optInt(SELF));
		}

		return message;
	}

	@Override
	public JSONObject toJSONObject(VerifyMessage t) throws JSONException {
		return null;
	}

}
