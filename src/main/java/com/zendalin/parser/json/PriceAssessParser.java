/*
 * Builds a PriceAssessModel from one price-assessment JSON object. Scalar fields are copied as
 * strings. Three optional arrays become lists: two lists of title/url maps and one list of
 * SellCarModel entries. Each list is set on the model only when its key holds a JSON array, so
 * otherwise the model's existing value stays.
 */
package com.zendalin.parser.json;

import com.zendalin.model.PriceAssessModel;
import com.zendalin.model.SellCarModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceAssessParser extends AbstractParser<PriceAssessModel> {

	private final String type = "type";
	private final String head = "head";
	private final String price = "price";
	private final String price_c = "price_c";
	/**
	 * These keys are public so code that reads the link maps can use the same keys the parser
	 * writes.
	 */
	public final static String TITLE = "title";
	public final static String URL = "url";
	private final String key = "key";

	private final String kilometer = "kilometer";

	private final String price_range = "price_range";
	private final String price_c_range = "price_c_range";

	private final String new_price_links = "new_price_links";
	private final String other_price_links = "other_price_links";

	private final String evaluate_suggest_car = "evaluate_suggest_car";

	@Override
	public PriceAssessModel parse(JSONObject json) throws JSONException {
		PriceAssessModel m = new PriceAssessModel();

		// optString returns an empty string for a missing key, so every scalar field set here is
		// non-null after parsing.
		m.setPrice(json.optString(price));
		m.setHead(json.optString(head));
		m.setTransPrice(json.optString(price_c));
		m.setType(json.optString(type));
		m.setKilometer(json.optString(kilometer));
		m.setPrice_range(json.optString(price_range));
		m.setPrice_c_range(json.optString(price_c_range));

		JSONArray tempArray;

		tempArray = json.optJSONArray(new_price_links);
		if (tempArray != null) {

			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < tempArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				// Elements that are not JSON objects are skipped, so the list can be shorter than
				// the array. A missing title or url becomes an empty string.
				JSONObject o = tempArray.optJSONObject(i);
				if (o == null) continue;
				map.put(TITLE, o.optString("title"));
				map.put(URL, o.optString("url"));
				list.add(map);
			}
			m.setNew_price_links(list);
		}

		// Same shape as new_price_links. The model's list is replaced only when the key holds an
		// array.
		tempArray = json.optJSONArray(other_price_links);
		if (tempArray != null) {

			ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < tempArray.length(); i++) {
				HashMap<String, String> map = new HashMap<String, String>();
				JSONObject o = tempArray.optJSONObject(i);
				if (o == null) continue;
				map.put(TITLE, o.optString("title"));
				map.put(URL, o.optString("url"));
				list.add(map);
			}
			m.setOther_price_links(list);
		}

		tempArray = json.optJSONArray(evaluate_suggest_car);
		if (tempArray != null) {

			ArrayList<SellCarModel> list = new ArrayList<SellCarModel>();
			for (int i = 0; i < tempArray.length(); i++) {
				SellCarModel cm = new SellCarModel();
				
				// getJSONObject throws JSONException when an element is not an object, so one such
				// entry ends the whole parse. The link loops above skip such elements instead.
				if (tempArray.getJSONObject(i).has("id")) {
					cm.id = tempArray.getJSONObject(i).getString("id");	
				}

				// create_time is stored in insert_time and title in brand_caption. Absent keys
				// leave those fields at their defaults.
				if (tempArray.getJSONObject(i).has("create_time")) {
					cm.insert_time = tempArray.getJSONObject(i).getString("create_time");
				}
				if (tempArray.getJSONObject(i).has("update_time")) {
					cm.update_time = tempArray.getJSONObject(i).getString("update_time");
				}
				// replace swaps every occurrence of the size token, and a URL without the token is
				// kept unchanged.
				if (tempArray.getJSONObject(i).has("cover_photo")) {
					// switch the cover photo to the smaller thumbnail size
					cm.photo = tempArray.getJSONObject(i).getString("cover_photo").replace("_120-90_6_0_0", "_96-73c_6_0_0");
				}
				if(tempArray.getJSONObject(i).has("title")) {
					cm.brand_caption = tempArray.getJSONObject(i).getString("title");
				}
				if(tempArray.getJSONObject(i).has("description")) {
					cm.description = tempArray.getJSONObject(i).getString("description");
				}
				if (tempArray.getJSONObject(i).has("kilometer")) {
					cm.kilometer = tempArray.getJSONObject(i).getString("kilometer");
				}
				if (tempArray.getJSONObject(i).has("card_time")) {
					cm.card_time = tempArray.getJSONObject(i).getString("card_time"); 
				}
				if (tempArray.getJSONObject(i).has("price")) {
					cm.price = tempArray.getJSONObject(i).getString("price"); 
				}

				// Every object element adds one entry, even when none of the checked keys are
				// present.
				list.add(cm);
			}
			m.setEvaluate_suggest_car(list);
		}
		return m;
	}

	@Override
	public JSONObject toJSONObject(PriceAssessModel t) throws JSONException {
		return null;
	}

}
