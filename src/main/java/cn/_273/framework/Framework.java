/*
 * Holds the process-wide Context and the Adapter that the framework calls for settings, view
 * binding, request URLs, cache keys, reply parsing, input screens and stats. getAdapter installs
 * DefaultAdapter when none was set. Config and Appearance call the adapter's init hooks only on
 * their first getInstance, so setAdapter must come before those are first read to take effect
 * there. DefaultAdapter puts values into TextViews, loads URL images off the main thread, formats
 * with String.format and reads replies shaped as errorCode, errorMessage and data.
 */
package cn._273.framework;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn._273.framework.content.Intent;
import cn._273.framework.input.InputData;
import cn._273.framework.input.InputManager;
import cn._273.framework.model.DataRequest;
import cn._273.framework.model.DataResponse;
import cn._273.framework.util.Log;
import cn._273.framework.util.Obj;
import cn._273.framework.widget.DataStatusView;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.TreeMap;

/**
 * 框架入口：全局上下文与应用适配器。应用未设置适配器时使用通用的默认实现。
 */
public class Framework {
    private static Context sContext = null;
    private static Adapter sAdapter = null;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    /**
     * Lazily installs the default; a later setAdapter affects only calls made after it.
     */
    public static synchronized Adapter getAdapter() {
        if (sAdapter == null) {
            sAdapter = new DefaultAdapter();
        }
        return sAdapter;
    }

    public static synchronized void setAdapter(Adapter adapter) {
        sAdapter = adapter;
    }

    /**
     * 通用适配：后台应答为 {errorCode, errorMessage, data} 的 JSON，地址为 服务器/接口名
     */
    public static class DefaultAdapter implements Adapter {
        public void initConfig(Config config) {
        }

        public void initAppearance(Appearance appearance) {
        }

        public boolean updateView(View view, String key, Object value) {
            // Null shows as an empty string; returning true tells the caller the value was
            // applied.
            if (view instanceof TextView) {
                ((TextView) view).setText(value == null ? "" : String.valueOf(value));
                return true;
            }
            // Only a String containing "://" is treated as an image URL; any other case returns
            // false and is left to the caller.
            if (view instanceof ImageView && value instanceof String && ((String) value).contains("://")) {
                loadImage((ImageView) view, (String) value);
                return true;
            }
            return false;
        }

        /** 后台读取图片，行视图被复用时只显示最后要求的图片 */
        private static void loadImage(final ImageView view, final String url) {
            // The tag keeps the latest URL asked for this view. If a reused row asks for A and
            // then B, A's bitmap arriving later fails the equals check below and is dropped.
            view.setTag(R.id.framework_image_url, url);
            // Clears the previous picture so a reused view shows nothing while loading.
            view.setImageDrawable(null);
            // Each call starts its own thread with no caching, so the same URL is downloaded again
            // on every bind.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        InputStream in = new URL(url).openStream();
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // The bitmap is set through post because views may only be touched on the
                        // UI thread; an undecodable stream gives a null bitmap.
                        view.post(new Runnable() {
                            public void run() {
                                if (url.equals(view.getTag(R.id.framework_image_url))) view.setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception e) {
                        // Failures are only logged and the view stays empty.
                        Log.e("Framework", url + ": " + e);
                    }
                }
            }).start();
        }

        public Object formatValue(String format, String key, Object value) {
            // Empty format or null value returns the value unchanged.
            if (TextUtils.isEmpty(format) || value == null) return value;
            try {
                return String.format(format, value);
            } catch (java.util.IllegalFormatException e) {
                // A mismatch such as "%d" with the String "5" throws a subclass of
                // IllegalFormatException, and the raw value is returned.
                return value;
            }
        }

        public void initHttpResponse(DataResponse response, Object data) {
            // The caller must pass a JSONObject; HttpModel.fetch does.
            JSONObject json = (JSONObject) data;
            // A missing errorCode gives -1, which is neither success nor one of DataResponse's
            // failure codes.
            response.errorCode = json.optInt("errorCode", -1);
            // When errorMessage is absent, the key errorMessge is read, and optString gives "" if
            // neither is present.
            response.errorMessage = json.has("errorMessage") ? json.optString("errorMessage") : json.optString("errorMessge");
            // isNull is true for a missing key as well as JSON null, so both give null data.
            response.data = json.isNull("data") ? null : json.opt("data");
        }

        public void invokeJs(String method, String params) {
            Log.d("invokeJs", method + ":" + params);
        }

        public String getHttpUrl(String path) {
            return Config.getInstance().getServerUrl() + "/" + path;
        }

        public String getCacheKey(DataRequest request) {
            // TreeMap sorts params by key, so the same params in any order give one key: action
            // "a" with b=2, a=1 gives "a?{a=1, b=2}".
            return request.getAction() + "?" + new TreeMap<String, Object>(request.getParams());
        }

        @Deprecated
        public Class<? extends Activity> getInputPickerClass(String type) {
            return null;
        }

        /** 输入界面按名称查找；只有网页经 JS 桥请求输入，故标记 from_html */
        public Intent getInputIntent(String type) {
            // The intent names its screen by type; ActivityUtils.push resolves that name through
            // findClass later.
            return new Intent(type, Obj.r("from_html", true));
        }

        public void showInput(String type, CharSequence title, Object value, InputManager.OnInputListener listener) {
            // Title and value travel as one InputData to the shared InputManager.
            InputManager.sharedManager().showInput(type, new InputData(title, value), listener);
        }

        public Intent getPushIntent(String message) {
            return null;
        }

        public Class<? extends DataStatusView> getStatusViewClass() {
            return DataStatusView.class;
        }

        public void postStats(String event) {
            // ActivityUtils.onStartIntent sends each started screen's short class name here.
            Log.d("stats", event);
        }
    }
}
