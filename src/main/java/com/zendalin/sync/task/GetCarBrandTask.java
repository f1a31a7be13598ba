/*
 * Loads the brand list for one vehicle type, from a cached JSON file under three days old or else
 * from the server through ApiRequest.syncGetCarBrand. The base doInBackground calls readCache,
 * then doPost and saveCache when needed, and onPostExecute hands the sorted list and error text to
 * the listener unless the task was cancelled. readCache replaces an empty type id with
 * DEFAULT_TYPE before doPost runs, so the request, file and timestamp key share one type.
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
public class GetCarBrandTask extends GetCarDBTask {
    private IResultListener mResultListener = null;

    public GetCarBrandTask(Context context, String typeId, IResultListener resultListener) {
        super(context);
        mTypeId = typeId;
        mResultListener = resultListener;
        mDataList = new ArrayList<CarSync>();
    }

    /**
     * Exceptions are rethrown so doInBackground reports them as a network error.
     */
    @Override
    protected String doPost() throws Exception {
        String ret = "";
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("type", mTypeId));
        try {
            ret = ApiRequest.syncGetCarBrand(mContext, post);
        } catch (Exception e) {
            throw e;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Set by cancel() or onCancelled, so a cancelled task never calls back.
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
        if (TextUtils.isEmpty(mTypeId)) {
            mTypeId = DEFAULT_TYPE;
        }
        // A key never saved reads as 0, far past the limit, so the file is skipped; one saved two
        // days ago gives 172,800,000 ms, under 259,200,000, and is read.
        long saveTime = ConfigCarDB.getInstance(context).loadLongKey("car_brand_" + mTypeId, 0);
        if (currTime - saveTime < CACHE_CONFIG_TIME) {
            try {
                String path = getCachePath(context, Cache.CAR_BRAND, mTypeId);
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
            if (TextUtils.isEmpty(mTypeId)) {
                mTypeId = DEFAULT_TYPE;
            }
            // The timestamp advances only when the file was written, so a failed write keeps the
            // old expiry.
            if (writeCache(context, result, Cache.CAR_BRAND, mTypeId)) {
                String saveKey = "car_brand_";
                saveKey += mTypeId;
                ConfigCarDB.getInstance(context)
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
