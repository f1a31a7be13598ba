/*
 * Loads the series of one brand, optionally narrowed by type, from a cached JSON file under three
 * days old or else through ApiRequest.syncGetCarSeries. The base doInBackground runs readCache,
 * then doPost and saveCache when needed. onPostExecute hands the sorted list and error text to the
 * listener unless the task was cancelled. The timestamp key is car_series_<brand> when the type id
 * is empty or "0" and car_series_<brand>_<type> otherwise, while the file path from getCachePath
 * always appends the type id after the brand. readCache and saveCache build the key by the same
 * rule so the expiry check finds what was saved.
 */
package com.zendalin.sync.task;

import android.content.Context;
import android.text.TextUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.sync.model.CarSync;
import com.zendalin.sync.util.Cache;
import com.zendalin.sync.util.ConfigCarDB;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 浏览本地缓存车系品牌，并实时同步服务器数据的后台处理task
 */
public class GetCarSeriesTask extends GetCarDBTask {
    private IResultListener mResultListener     = null;
    /**
     * Sent as brand_id and placed first in the cache key and file name.
     */
    private String          mBrandId            = "";

    public GetCarSeriesTask(Context context, String typeId, String brandId, IResultListener resultListener) {
        super(context);
        mResultListener = resultListener;
        mTypeId = typeId;
        mBrandId = brandId;
        mDataList = new ArrayList<CarSync>();
    }

    @Override
    protected String doPost() throws Exception {
        String ret = "";
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("type", mTypeId));
        post.add(new BasicNameValuePair("brand_id", mBrandId));
        try {
            ret = ApiRequest.syncGetCarSeries(mContext, post);
        } catch (Exception e) {
            throw e;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Cancelled tasks return before the listener, so no result arrives after cancel().
        if (mInterrupt) {
            return;
        }
        if (null != mResultListener) {
            mResultListener.onResult(result, mError, mDataList);
        }
    }

    @Override
    protected String readCache(Context context) {
        String ret = "";
        // 缓存3天
        long currTime = System.currentTimeMillis();
        long saveTime;
        // An empty or "0" type id drops the type from the key; brand "12" with type "0" reads
        // car_series_12, with type "3" car_series_12_3.
        if(TextUtils.isEmpty(mTypeId) || "0".equals(mTypeId))
        {
            saveTime = ConfigCarDB.getInstance(mContext).loadLongKey("car_series_" + mBrandId, 0);
        }
        else
        {
            saveTime = ConfigCarDB.getInstance(mContext).loadLongKey("car_series_" + mBrandId + "_" + mTypeId, 0);
        }        
        if (currTime - saveTime < CACHE_CONFIG_TIME) {
            try {
                // The path always carries the type id, so types "0" and "3" use different files
                // even though type "0" shares the brand-only timestamp key.
                String path = getCachePath(mContext, Cache.CAR_SERIES, mBrandId, mTypeId);
                if (!TextUtils.isEmpty(path)) {
                    ret = Car273Util.readFile(path);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ret = "";
            }
        }
        return ret;
    }

    @Override
    protected boolean saveCache(Context context, String result) {
        boolean ret = true;
        try {
            if (writeCache(mContext, result, Cache.CAR_SERIES, mBrandId, mTypeId)) {
                String saveKey = "car_series_";
                saveKey += mBrandId;
                // Mirrors the rule in readCache so both sides use the same key.
                if(!TextUtils.isEmpty(mTypeId) && !"0".equals(mTypeId))
                {
                    saveKey += "_" + mTypeId;
                }
                ConfigCarDB.getInstance(mContext)
                        .saveLongKey(saveKey, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public interface IResultListener {
        public void onResult(boolean ret, String error, ArrayList<CarSync> data);
    }
}
