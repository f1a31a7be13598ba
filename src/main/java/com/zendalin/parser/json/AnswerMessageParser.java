/*
 * Builds an AnswerMessage from one JSON object by copying each known key through the model's
 * setters. Numeric keys read with opt calls fall back to 0 when absent. Text and decimal keys are
 * copied only when present. The one unguarded read of "type" makes that key required.
 */
package com.zendalin.parser.json;

import com.zendalin.model.AnswerMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class AnswerMessageParser extends AbstractParser<AnswerMessage> {

	private static final String ID = "id";
	private static final String TITLE = "title";	
	private static final String CREATE_TIME = "create_time";
	private static final String BRAND = "brand";
	private static final String CARID = "car_id";
	private static final String PRICE = "price";
	private static final String INFOID = "info_id";
	private static final String READ = "is_read";
	private static final String KILOMETER = "kilometer";
	private static final String CARD_TIME = "card_time";
	private static final String MESSAGE_TYPE = "message_type";
	private static final String TYPE = "type";
	private static final String SELF = "is_self";
	private static final String STATUS = "status";
	


	@Override
	public AnswerMessage parse(JSONObject json) throws JSONException {
		AnswerMessage message = new AnswerMessage(); 
		

		// optLong yields 0 when the key is absent or not a number, so an empty object gives id 0
		// and create time 0.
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
		
		// The has() check guards the decimal reads. A price that is present but not numeric makes
		// optDouble return NaN, and the cast keeps it as Float.NaN.
		if (json.has(PRICE))
			message.setPrice((float) json.optDouble(PRICE));

		if (json.has(INFOID))
			message.setInfoId(json.getString(INFOID));
		
		// Only the value 1 marks the message as read. A missing is_read, 0 or 2 all give false.
		int read = json.optInt(READ);
		message.setRead(read == 1 ? true : false);
		
		if (json.has(KILOMETER)) {
			message.setKilometer((float) json.optDouble(KILOMETER));
		}
		
		if (json.has(CARD_TIME)) {
			message.setCardTime(json.getString(CARD_TIME));
		}
		
		message.setStatus(json.optInt(STATUS));
		
		message.setMessageType(json.optInt(MESSAGE_TYPE));
		
		// getInt throws JSONException when type is absent or not numeric, so the whole parse fails
		// here instead of defaulting the way message_type does.
		message.setBusinessType(json.getInt(TYPE));		
		
		// When is_self is absent, isSelf keeps the model's default. A non-numeric value gives 0
		// from optInt.
		if (json.has(SELF)){
			message.setIsSelf(json.optInt(SELF));	
		}

		return message;
	}

	@Override
	public JSONObject toJSONObject(AnswerMessage t) throws JSONException {
		return null;
	}

}
