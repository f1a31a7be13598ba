/*
 * Base for backend calls. pullData runs on a new thread and posts the reply to the main looper,
 * while pullDataSync blocks the caller. Both build a DataRequest and go through pullRequestSync.
 * There a non-null debugResponse replaces the call. Otherwise fetch tries the shared static cache,
 * POSTs form-encoded params, parses the JSON through the adapter and stores successful raw text
 * with a use count. willSendData runs on every response, including errors and debug ones.
 * Subclasses set mAction in initModel, which the constructor calls.
 */
package cn._273.framework.model;

import android.os.Handler;
import android.os.Looper;

import cn._273.framework.Adapter;
import cn._273.framework.Config;
import cn._273.framework.Framework;
import cn._273.framework.util.Log;
import cn._273.framework.util.RecordMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 后台接口模型：以表单 POST 到 服务器/mAction，把 JSON 应答解析为 DataResponse，
 * 经 willCacheData / willSendData 交给子类处理后返回（异步时在主线程交付）。
 */
public abstract class HttpModel {

    public interface OnDataListener {
        void onData(HttpModel model, DataRequest request, DataResponse response);
    }

    /** 应答缓存：缓存键 -> [应答文本, 剩余可用次数（负数为不限）] */
    private static final Map<String, Object[]> sCache = new HashMap<String, Object[]>();

    /** 接口名，如 "sale.saleList" */
    protected String mAction = "";
    /** 成功应答的缓存次数：0 不缓存，负数一直可用 */
    protected int mCacheCount = 0;
    /** 最近一次请求 */
    protected DataRequest mPullRequest = null;

    public HttpModel() {
        // Runs before subclass field initializers, so a subclass field with an initializer
        // overwrites what initModel stored in it; mAction and mCacheCount are already set by then.
        initModel();
    }

    /** 设置接口名等 */
    public abstract void initModel();

    /** 成功应答放入缓存之前调用 */
    public abstract void willCacheData(DataResponse response);

    /** 应答交给调用者之前调用，可替换 response.data */
    public abstract void willSendData(DataResponse response);

    /** 不为 null 时代替后台应答 */
    public abstract DataResponse debugResponse();

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public int getCacheCount() {
        return mCacheCount;
    }

    public void setCacheCount(int cacheCount) {
        mCacheCount = cacheCount;
    }

    /**
     * 由参数构造请求，子类可补充参数
     */
    public DataRequest getRequestByParams(RecordMap params) {
        // Copies so that additions made by the model do not alter the caller's map.
        RecordMap p = new RecordMap();
        if (params != null) p.putAll(params);
        return new DataRequest(getAction(), p);
    }

    /**
     * 在后台线程请求，应答在主线程交给 listener
     */
    public void pullData(final RecordMap params, final OnDataListener listener) {
        new Thread(new Runnable() {
            public void run() {
                final DataRequest request = getRequestByParams(params);
                // Holds whichever request was built most recently, also across concurrent pulls.
                mPullRequest = request;
                final DataResponse response = pullRequestSync(request);
                // The listener runs on the UI thread and gets the request too, so it can tell
                // which call this reply belongs to.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        if (listener != null) listener.onData(HttpModel.this, request, response);
                    }
                });
            }
        }, "HttpModel " + getAction()).start();
    }

    /**
     * 在当前线程请求并返回处理后的应答
     */
    public DataResponse pullDataSync(RecordMap params) {
        DataRequest request = getRequestByParams(params);
        mPullRequest = request;
        return pullRequestSync(request);
    }

    private DataResponse pullRequestSync(DataRequest request) {
        // A debug response skips the cache, the network and willCacheData.
        DataResponse response = debugResponse();
        if (response == null) {
            response = fetch(request);
        }
        // Also runs for connection and format errors, so subclasses get null data with negative
        // codes here.
        willSendData(response);
        return response;
    }

    private DataResponse fetch(DataRequest request) {
        Adapter adapter = Framework.getAdapter();
        // With caching off the key is null, so nothing is looked up or stored.
        String cacheKey = mCacheCount != 0 ? adapter.getCacheKey(request) : null;
        String text = cacheKey != null ? takeCache(cacheKey) : null;
        // Cache hits reparse the stored raw text, so changes willCacheData makes to the response
        // reach only the call that stored it.
        boolean cached = text != null;
        if (!cached) {
            try {
                // With the default adapter this posts to the server URL followed by "/" and the
                // action.
                text = post(adapter.getHttpUrl(request.getAction()), request.getParams());
            } catch (IOException e) {
                Log.e("HttpModel", request.getAction() + ": " + e);
                // post also throws IOException for non-200 status, so such replies end up here
                // too.
                return new DataResponse(DataResponse.ERROR_CONNECTION, "网络连接失败", null);
            }
        }
        DataResponse response = new DataResponse();
        try {
            // Text that is not a JSON object, such as an HTML error page or a top-level array,
            // throws JSONException.
            adapter.initHttpResponse(response, new JSONObject(text));
        } catch (JSONException e) {
            Log.e("HttpModel", request.getAction() + ": " + e);
            return new DataResponse(DataResponse.ERROR_RESPONSE, "数据格式错误", null);
        }
        // Only fresh network replies with errorCode 0 are stored; error replies are never cached.
        if (!cached && cacheKey != null && response.errorCode == 0) {
            willCacheData(response);
            synchronized (sCache) {
                // Replaces any entry for the key. With a count of 3 the next three calls hit the
                // cache and the fourth goes to the network; a negative count always hits, so the
                // entry is never refreshed.
                sCache.put(cacheKey, new Object[]{text, mCacheCount});
            }
        }
        return response;
    }

    private static String takeCache(String key) {
        synchronized (sCache) {
            // Locked because pulls from any model, on any thread, share this static map.
            Object[] entry = sCache.get(key);
            if (entry == null) return null;
            int left = (Integer) entry[1];
            // Counts drop by one per hit and the entry is removed on its last use; negative counts
            // are returned without change.
            if (left > 0) {
                if (left == 1) sCache.remove(key);
                else entry[1] = left - 1;
            }
            return (String) entry[0];
        }
    }

    private static String post(String url, RecordMap params) throws IOException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, Object> e : params.entrySet()) {
            // Null values are left out of the body entirely rather than sent empty.
            if (e.getValue() == null) continue;
            if (body.length() > 0) body.append('&');
            // Form encoding in map iteration order, with spaces as "+": q="a b" and page=2 give
            // "q=a+b&page=2".
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // The same value, 15000 ms by default, bounds the connect and the read separately.
            int timeout = Config.getInstance().httpTimeout;
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 is reported with its code, and the body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) buf.write(b, 0, n);
            in.close();
            // Decoded as UTF-8 whatever charset the reply declares.
            return buf.toString("UTF-8");
        } finally {
            // Runs on success and on any exception.
            conn.disconnect();
        }
    }
}
