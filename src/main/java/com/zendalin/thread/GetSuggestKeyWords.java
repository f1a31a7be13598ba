/*
 * Requests keyword suggestions for text typed in a search box and shows at most ten of them in a
 * SearchHistoryAdapter. doInBackground posts the keyword and an optional city domain, then reads
 * each entry's "title" into a LimitLengthList. onPostExecute applies the list only when the
 * EditText still holds the same trimmed keyword, so a reply to an older request cannot replace
 * suggestions for newer input.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.EditText;

import com.zendalin.adapter.SearchHistoryAdapter;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.util.JsonUtil;
import com.zendalin.util.LimitLengthList;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSuggestKeyWords extends
		AsyncTask<Void, Void, LimitLengthList<String>> {

	private Context mContext = null;
	private String mKeyword = null;
	private String mCityDomain = null;
	private SearchHistoryAdapter mSearchHistoryAdapter = null;
	private EditText mEditText = null;

	public GetSuggestKeyWords(Context context, String keyword,
			String cityDomain, SearchHistoryAdapter adapter, EditText editText) {
		mContext = context;
		mCityDomain = cityDomain;
		mKeyword = keyword;
		mSearchHistoryAdapter = adapter;
		mEditText = editText;
	}

	@Override
	protected LimitLengthList<String> doInBackground(Void... params) {
		ArrayList<NameValuePair> postParam = new ArrayList<NameValuePair>();
		postParam.add(new BasicNameValuePair("keyword", mKeyword));
		// city_domain is posted only when it is non-empty; a null or "" value leaves it out.
		if (!TextUtils.isEmpty(mCityDomain)) {
			postParam.add(new BasicNameValuePair("city_domain", mCityDomain));
		}
		try {
			String responseStr = ApiRequest
					.getSuggestKeyword(mContext, postParam);
			JSONArray array = new JSONArray(responseStr);
			int length = 10;
			LimitLengthList<String> list = new LimitLengthList<String>(length);// 最多显示条数
			int arrayLength = array.length();
			// Only the first ten entries are read: a 15-entry array gives arrayLength 10. Entries
			// with an empty title are skipped, so the list may hold fewer than ten words.
			arrayLength = arrayLength > length ? length : arrayLength;
			for (int i = 0; i < arrayLength; i++) {
				JSONObject object = array.getJSONObject(i);
				String word = JsonUtil.getString(object, "title");
				if (!TextUtils.isEmpty(word)) {
					list.pushLast(word);
				}
			}
			return list;
		} catch (Car273Exception e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached on an API or JSON failure; onPostExecute then leaves the adapter as it was.
		return null;
	}

	@Override
	protected void onPostExecute(LimitLengthList<String> result) {
		if (result != null) {
			// Drops stale replies, e.g. results for "ab" that arrive after the user has typed
			// "abc".
			if (mKeyword.equals(mEditText.getText().toString().trim())) {
				mSearchHistoryAdapter.setDatas(result);
				mSearchHistoryAdapter.notifyDataSetChanged();
			}
		}
	}
}
