/*
 * Base for background tasks that fetch a list of car entries, trying a cached JSON file first and
 * the server second, then sorting the result for display. doInBackground drives the order: the
 * subclass's readCache, then parseResultJson into mDataList. Only when that yields nothing does it
 * run a network check, then doPost, parsing and the subclass's saveCache. Subclasses supply the
 * request and cache arguments and place files with getCachePath and writeCache. Results reach the
 * caller through mDataList and mError, which subclasses pass on in onPostExecute unless mInterrupt
 * marks the task cancelled.
 */
package com.zendalin.sync.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zendalin.activity.R;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.api.http.HttpToolkit;
import com.zendalin.huishoukuan.util.Utils;
import com.zendalin.sync.model.CarSync;
import com.zendalin.sync.util.Cache;
import com.zendalin.util.Car273Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务基类
 */
public abstract class GetCarDBTask extends AsyncTask<Void, Void, Boolean> {
    protected Context             mContext     = null;
    /**
     * Empty while no error; otherwise a localized message chosen in doInBackground.
     */
    protected String              mError       = "";
    protected boolean             mInterrupt   = false;
    protected String              mTypeId      = DEFAULT_TYPE;
    /**
     * Null here; subclass constructors allocate it, and parseResultJson appends into it.
     */
    protected ArrayList<CarSync> mDataList    = null;
    /**
     * 3 days in milliseconds: 3 × 24 × 3600 × 1000 = 259,200,000.
     */
    protected static final long   CACHE_CONFIG_TIME = 259_200_000L;       // 3天
    public static final String DEFAULT_TYPE    = "58";
    /**
     * Orders by initial, then name, then model name, then the id difference cast to int; two "A"
     * entries "Audi" and "Alfa" sort Alfa first.
     */
    protected Comparator<CarSync> comparator     = new Comparator<CarSync>() {
                                                      @Override
                                                      public int compare(CarSync lhs, CarSync rhs) {
                                                          // 优先级：首字母 > 其次是名称
                                                          if (!lhs.getInitial().equals(rhs.getInitial())) {
                                                              return lhs.getInitial().compareTo(rhs.getInitial());
                                                          } else if(!lhs.getName().equals(rhs.getName())) {
                                                              return lhs.getName().compareTo(rhs.getName());
                                                          } else if (!lhs.getModel_name().equals(rhs.getModel_name())) {
                                                              return lhs.getModel_name().compareTo(rhs.getModel_name());
                                                          }
                                                          return (int) (lhs.getId()-rhs.getId());
                                                      }
                                                  };

    public GetCarDBTask(Context context) {
        mContext = context;
        mInterrupt = false;
    }

    @Override
    protected Boolean doInBackground(Void... v) {
        // 尝试从缓存读取
        boolean ret = true;
        // A cache hit returns early, so the network is used only when the cache is missing, stale,
        // unparsable or holds an empty array.
        String result = readCache(mContext);
        if (!TextUtils.isEmpty(result)) {
            // 汇总品牌的信息
            try {
                result = parseResultJson(mDataList, result);
                if (mDataList != null && mDataList.size() != 0) {
                    Collections.sort(mDataList, comparator);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // 检查网络
        if (!Utils.CheckNetworkConnection(mContext)) {
            ret = false;
            mError = mContext.getString(R.string.networkerror);
        } else {
            mError = "";
            try {
                result = doPost();
            } catch (Exception e) {
                e.printStackTrace();
                ret = false;
                mError = mContext.getString(R.string.networkerror);
                // Returns at once so nothing is parsed or cached after a failed request.
                return ret;
            }
            // An empty response skips parsing and caching yet still returns true, with no entries
            // and no error text.
            if (!TextUtils.isEmpty(result)) {
                // 汇总品牌的信息
                result = parseResultJson(mDataList, result);
                // An empty return from parseResultJson marks a parse failure; the list is replaced
                // so the listener gets no partial entries.
                if (TextUtils.isEmpty(result)) {
                    ret = false;
                    mError = mContext.getString(R.string.parse_json_error);
                    mDataList = new ArrayList<CarSync>();
                } else {
                    if (mDataList != null && mDataList.size() != 0) {
                        Collections.sort(mDataList, comparator);
                    }

                    // json缓存
                    saveCache(mContext, result);
                }
            }
        }
        return ret;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        mInterrupt = true;
        super.onCancelled();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCancelled(Boolean result) {
        mInterrupt = true;
        // The one-argument super method is used only from Honeycomb on; older platforms get the
        // no-argument form.
        if (Car273Util.hasHoneycomb())
            super.onCancelled(result);
        else
            super.onCancelled();
    }

    public void cancel() {
        mInterrupt = true;
        // Passing true also interrupts a running doInBackground, while the flag stops
        // onPostExecute from calling back.
        cancel(true);
    }

    /**
     * 解析网络返回json数据
     * 
     * @param brandList
     * @param content
     * @return 成功时返回原始内容，失败时返回空串
     */
    protected String parseResultJson(ArrayList<CarSync> brandList, String content) {
        if (brandList == null) {
            brandList = new ArrayList<CarSync>();
        }
        try {
            JSONArray ar = null;
            // The response payload is unwrapped first; a Car273Exception or JSONException makes
            // the method return an empty string, and fields missing from an element keep CarSync's
            // defaults.
            String data = HttpToolkit.parseResponoseData(mContext, content);
            ar = new JSONArray(data);
            if (null != ar && ar.length() > 0) {
                for (int i = 0; i < ar.length(); i++) {
                    JSONObject json = ar.getJSONObject(i);
                    // 具体的json解析
                    CarSync carItem = new CarSync();
                    if (json.has("name"))
                        carItem.setName(json.getString("name"));
                    if (json.has("id"))
                        carItem.setId(json.getInt("id"));
                    if (json.has("model_name"))
                        carItem.setModel_name(json.getString("model_name"));
                    if (json.has("initial"))
                        carItem.setInitial(json.getString("initial"));
                    brandList.add(carItem);
                }
            }
        } catch (Car273Exception e) {
            e.printStackTrace();
            content = "";
        } catch (JSONException e) {
            e.printStackTrace();
            content = "";
        }
        return content;
    }

    /**
     * Returns "" when the cache directory is missing, so callers skip the file; CAR_SERIES with
     * "12", "3" gives <cache>/car_series/carBrand_12_3, and CAR_BRAND leaves out an empty type id.
     */
    protected String getCachePath(Context context, Cache type, String... args) {
        String ret = "";
        StringBuilder path = new StringBuilder();
        File cacheFile = Car273Util.getCacheDir(context);
        if (null != cacheFile && cacheFile.isDirectory()) {
            path.append(cacheFile.getAbsolutePath());
            path.append(File.separator);
            switch (type) {
            case CAR_BRAND:
                path.append("car_brand").append(File.separator);
                path.append("carType_");
                if (null != args && args.length > 0) {
                    if (!TextUtils.isEmpty(args[0])) {
                        path.append(args[0]);
                    }
                }
                break;
            case CAR_SERIES:
                path.append("car_series").append(File.separator);
                path.append("carBrand_");
                if (null != args && args.length > 0) {
                    path.append(args[0]);
                    if (args.length > 1) {
                        path.append("_").append(args[1]);
                    }
                }
                break;
            case CAR_MODEL:
                path.append("car_model").append(File.separator);
                path.append("car_series_");
                if (null != args && args.length > 0) {
                    path.append(args[0]);
                    if (args.length > 1) {
                        path.append("_" + args[1]);
                    }
                }
                break;
            default:
                break;
            }
            ret = path.toString();
        }
        return ret;
    }

    /**
     * 读缓存
     * 
     * @param context
     */
    protected abstract String readCache(Context context);

    /**
     * 写缓存
     * 
     * @param context
     * @param result
     * @param type
     * @param args
     *            子目录规则
     * @return
     */
    protected boolean writeCache(Context context, String result, Cache type, String... args) {
        boolean ret = false;
        String path = getCachePath(context, type, args);
        if (!TextUtils.isEmpty(path)) {
            try {
                // mkdirs on the full path creates every parent directory, and the delete then
                // removes the leaf, the empty directory just made or an older cache file, so
                // writeFileData can create the file fresh.
                File filePath = new File(path.toString());
                filePath.mkdirs();
                if (filePath.exists()) {
                    filePath.delete();
                }
                Car273Util.writeFileData(context, filePath, result);
                // Success means only that writeFileData returned without throwing.
                ret = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 写缓存
     * 
     * @param context
     * @param result
     * @return
     */
    protected abstract boolean saveCache(Context context, String result);

    /**
     * 后台请求网络数据
     * 
     * @return
     */
    protected abstract String doPost() throws Exception;

}
