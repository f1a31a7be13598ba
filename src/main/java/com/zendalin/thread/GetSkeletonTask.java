/*
 * Loads the list of name/code pairs served by ApiRequest.getSkeleton, preferring a cached copy
 * less than three days old. doInBackground first parses the cached text. Only when that yields no
 * entries does it check the network, fetch fresh JSON, parse it into mDataList and rewrite the
 * cache. The timestamp lives in ConfigHelper under skeleton_json_cache and the text in a file
 * named skeleton, so readCache, saveCache, writeCache and getCachePath must agree on both.
 * onPostExecute reports to the listener unless the task was cancelled.
 */
package com.zendalin.thread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendalin.activity.R;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.api.http.HttpToolkit;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.model.KeyValuePairs;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ConfigHelper;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSkeletonTask extends AsyncTask<Void, Void, Boolean> {

	public static final String SKELETON_FILE_NAME = "skeleton";

	protected Context mContext = null;
	protected String mError = "";
	protected boolean mInterrupt = false;
	protected ArrayList<KeyValuePairs> mDataList = new ArrayList<KeyValuePairs>();
	private IResultListener mResultListener = null;

	public interface IResultListener {
		public void onResult(boolean sucess, String error,
				ArrayList<KeyValuePairs> list);
	}

	public GetSkeletonTask(Context context, IResultListener l) {
		mContext = context;
		mInterrupt = false;
		mResultListener = l;
	}

	@Override
	protected Boolean doInBackground(Void... param) {
		String jsonCache = readCache(mContext);
		if (!TextUtils.isEmpty(jsonCache)) {
			try {
				parseResultJson(mDataList, jsonCache);
				// A cache that parses to no entries is not used; the task falls through to the
				// network.
				if (null != mDataList && mDataList.size() != 0) {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!Utils.CheckNetworkConnection(mContext)) {
			mError = mContext.getString(R.string.networkerror);
			return false;
		} else {
			mError = "";
		}

		String retJson;
		try {
			ArrayList<NameValuePair> getParams = new ArrayList<NameValuePair>();
			retJson = ApiRequest.getSkeleton(mContext,getParams);
		} catch (Exception e) {
			e.printStackTrace();
			mError = mContext.getString(R.string.networkerror);
			return false;
		}

		// An empty reply is not an error: the task returns true with whatever mDataList holds and
		// leaves the cache as it was.
		if (!TextUtils.isEmpty(retJson)) {
			if (!parseResultJson(mDataList, retJson)) {
				mError = mContext.getString(R.string.parse_json_error);
				// On a failed parse, the list is replaced by an empty one before failure is
				// reported, and the cache is not rewritten.
				mDataList = new ArrayList<KeyValuePairs>();
				return false;
			}
			// 更新缓存
			saveCache(mContext, retJson);
		}
		return true;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (!mInterrupt && mResultListener != null) {
			mResultListener.onResult(result, mError, mDataList);
		}
	}

	@Override
	protected void onCancelled() {
		mInterrupt = true;
		super.onCancelled();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onCancelled(Boolean result) {
		mInterrupt = true;
		// The one-argument onCancelled exists from API level 11, so older systems call the
		// no-argument form.
		if (Car273Util.hasHoneycomb()) {
			super.onCancelled(result);
		} else {
			super.onCancelled();
		}
	}

	public void cancel() {
		mInterrupt = true;
		cancel(true);
	}

	/**
	 * 
	 * @param data
	 * @param retJson
	 * @return
	 */
	protected boolean parseResultJson(ArrayList<KeyValuePairs> data,
			String retJson) {

		// Appends to data without clearing it. Each array element becomes an entry whose key is
		// its 1-based position, whose strKey is its name and whose value is its code. For example,
		// [{"name":"A","code":"x"},{"name":"B"}] gives ("1","A","x") and ("2","B", value unset).
		// An empty array returns true with nothing added.
		String dataStr ;
		try {
			dataStr = HttpToolkit.parseResponoseData(mContext, retJson);
		} catch (Car273Exception e) {
			e.printStackTrace();
			return false;
		}
		

		try {
			JSONArray jsonArr = new JSONArray(dataStr);
			if (jsonArr != null && jsonArr.length() > 0) {
				for (int i = 0; i < jsonArr.length(); i++) {
					JSONObject json = jsonArr.getJSONObject(i);
					KeyValuePairs item = new KeyValuePairs();
					item.setKey("" + (i + 1));

					if (json.has("name")) {
						item.setStrKey(json.getString("name"));
					}
					if (json.has("code")) {
						item.setValue(json.getString("code"));
					}

					data.add(item);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 写缓存
	 * 
	 * @param context
	 * @param cache
	 * @return
	 */
	protected boolean writeCache(Context context, String cache) {
		boolean ret = false;
		String path = getCachePath(context);
		if (!TextUtils.isEmpty(path)) {
			try {
				File cacheDir = new File(path.toString());
				// mkdirs ensures the parent directories exist and also creates the leaf as a
				// directory. The delete then removes whatever sits at the path, that directory or
				// an old cache file, before writeFileData writes to it.
				cacheDir.mkdirs();
				if (cacheDir.exists()) {
					cacheDir.delete();
				}

				Car273Util.writeFileData(context, cacheDir, cache);
				ret = true;
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}
		return ret;
	}

	protected String getCachePath(Context context) {
		String path = "";
		StringBuilder builder = new StringBuilder();
		File cacheDir = Car273Util.getCacheDir(context);
		// An empty path means Car273Util.getCacheDir gave no usable directory; readCache and
		// writeCache then skip the file.
		if (cacheDir != null && cacheDir.isDirectory()) {
			builder.append(cacheDir.getAbsolutePath());
			builder.append(File.separator).append(SKELETON_FILE_NAME);
			path = builder.toString();
		}
		return path;
	}

	/**
	 * 获取缓存，默认缓存失效时间三天
	 * 
	 * @param context
	 * @return
	 */
	protected String readCache(Context context) {
		String json = "";
		// 检查缓存时间
		long curTime = System.currentTimeMillis();
		long lastTime = ConfigHelper.getInstance(context).loadLongKey(
				"skeleton_json_cache", 0L);

		// 259200000 ms is three days. A missing timestamp defaults to 0, so the cache counts as
		// expired. A cache saved two days earlier (172800000 ms) is read.
		if (curTime - lastTime < 259200000L) {
			// 缓存没有过期
			try {
				String path = getCachePath(context);
				if (!TextUtils.isEmpty(path)) {
					json = Car273Util.readFile(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
				json = "";
			}
		}
		return json;
	}

	/**
	 * 保存缓存
	 * 
	 * @param context
	 * @param cacheData
	 * @return
	 */
	protected boolean saveCache(Context context, String cacheData) {
		boolean result = false;
		try {
			boolean reslut = writeCache(context, cacheData);
			// Only a successful write refreshes the timestamp. The method returns true whenever no
			// exception escapes, even if the write reported false.
			if (reslut) {
				ConfigHelper.getInstance(context).saveLongKey(
						"skeleton_json_cache",
						System.currentTimeMillis());
			}
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}
}
