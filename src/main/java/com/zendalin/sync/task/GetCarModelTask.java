/*
 * Loads the models of one car series for one type, from a cached JSON file under three days old or
 * else through ApiRequest.syncGetCarModel. The base doInBackground calls readCache, then doPost
 * and saveCache when needed, and onPostExecute passes the sorted list and error text to the
 * listener unless the task was cancelled. Series id and type id name both the file
 * car_model/car_series_<series>_<type> and the timestamp key car_model_<series>_<type>, so each
 * pair is cached separately. An empty type id is not replaced by a default here.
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
public class GetCarModelTask extends GetCarDBTask {
    private IResultListener mResultListener     = null;
    /**
     * Sent as series_id and used first in the cache key and file name.
     */
    private String          mSeriesId           = "";

    public GetCarModelTask(Context context, String typeId, String seriesId, IResultListener resultListener) {
        super(context);
        mResultListener = resultListener;
        mTypeId = typeId;
        mSeriesId = seriesId;
        mDataList = new ArrayList<CarSync>();
    }

    @Override
    protected String doPost() throws Exception {
        String ret = "";
        ArrayList<NameValuePair> post = new ArrayList<NameValuePair>();
        post.add(new BasicNameValuePair("type", mTypeId));
        post.add(new BasicNameValuePair("series_id", mSeriesId));
        // Rethrown so doInBackground turns any request failure into the network error text.
        try {
            ret = ApiRequest.syncGetCarModel(mContext, post);
        } catch (Exception e) {
            throw e;
        }
        return ret;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Returns before the listener so no result arrives after cancel().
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
        long saveTime = ConfigCarDB.getInstance(context)
                .loadLongKey("car_model_" + mSeriesId + "_" + mTypeId, 0);
        if (currTime - saveTime < CACHE_CONFIG_TIME) {
            try {
                String path = getCachePath(context, Cache.CAR_MODEL, mSeriesId, mTypeId);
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
            // This key must match the one readCache loads; it moves only when writeCache reported
            // success.
            if (writeCache(context, result, Cache.CAR_MODEL, mSeriesId, mTypeId)) {
                ConfigCarDB.getInstance(context)
                        .saveLongKey("car_model_" + mSeriesId + "_" + mTypeId, System.currentTimeMillis());
            }
        } catch (Exception e) {
            System.out.println("write model cache file failed");
            e.printStackTrace();
            ret = false;
        }
        return ret;
    }

    public interface IResultListener {
        public void onResult(boolean ret, String error, ArrayList<CarSync> data);
    }
}
