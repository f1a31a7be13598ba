/*
 * Lets page scripts call native methods through prompt(). The constructor keeps each public method
 * of the bridge object that carries @JavascriptInterface and takes a WebView first. It builds a
 * script defining window.<name> with one stub per kept method. Each stub sends its method name,
 * argument types and values as JSON to prompt, then parses prompt's return and returns its result
 * field, the shape call() produces. call() converts the arguments and invokes the method. Page
 * functions passed as arguments are queued by index and reach Java as JsCallback.
 */
package com.zendalin.improve.webkit;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * 网页调用本地方法的桥：把 bridge 对象中标了 @JavascriptInterface、第一个参数为 WebView 的公开方法，以
 * window.&lt;injectedName&gt;.方法名(..) 的形式注入网页。网页的调用经 prompt() 以 JSON
 * {method, types, args} 传来，由 call() 找到方法并调用；网页传入的函数参数成为 JsCallback，
 * 本地以 apply() 回调它。
 */
public class JsBridge {
    private final String mInjectedName;
    private final Object mBridge;
    /**
     * Keyed by name alone: of several kept methods sharing a name, only the last one getMethods
     * returns is kept.
     */
    private final Map<String, Method> mMethods = new HashMap<>();
    private final String mPreloadJs;

    public JsBridge(String injectedName, Object bridge) {
        mInjectedName = injectedName;
        mBridge = bridge;
        // The script returns early when window.<name> already exists, so injecting it twice keeps
        // the first object and its callback queue. A function argument is pushed onto the queue,
        // and its index is sent in its place.
        StringBuilder js = new StringBuilder("(function(){if(window.").append(injectedName)
                .append(")return;var b={queue:[],callback:function(i,a){var f=b.queue[i];")
                .append("if(f){delete b.queue[i];f.apply(b,a);}},_call:function(m,a){var t=[],v=[];")
                .append("for(var i=0;i<a.length;i++){var x=a[i];if(typeof x=='function'){b.queue.push(x);")
                .append("t.push('function');v.push(b.queue.length-1);}else{t.push(typeof x);v.push(x);}}")
                .append("var r=prompt(JSON.stringify({method:m,types:t,args:v}));return r?JSON.parse(r).result:null;}};");
        for (Method m : bridge.getClass().getMethods()) {
            Class<?>[] p = m.getParameterTypes();
            // Methods without the annotation, without parameters, or whose first parameter is not
            // a WebView type get no stub, and call() cannot reach them.
            if (m.getAnnotation(JavascriptInterface.class) == null || p.length == 0
                    || !WebView.class.isAssignableFrom(p[0])) {
                continue;
            }
            mMethods.put(m.getName(), m);
            js.append("b.").append(m.getName()).append("=function(){return b._call('")
                    .append(m.getName()).append("',arguments);};");
        }
        // window.<name> is assigned only after every stub is on the object.
        mPreloadJs = js.append("window.").append(injectedName).append("=b;})()").toString();
    }

    /** 注入网页的脚本 */
    public String getPreloadInterfaceJS() {
        return mPreloadJs;
    }

    /** 执行网页经 prompt 传来的调用，返回 JSON {code, result}：200 成功，500 无此方法或调用出错 */
    public String call(WebView webView, String jsonStr) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject call = new JSONObject(jsonStr);
            Method method = mMethods.get(call.getString("method"));
            if (method == null) {
                // An unknown method name gets a reply naming it, rather than an exception.
                return reply.put("code", 500).put("result", "no method " + call.getString("method")).toString();
            }
            JSONArray types = call.optJSONArray("types");
            JSONArray args = call.optJSONArray("args");
            Class<?>[] p = method.getParameterTypes();
            Object[] values = new Object[p.length];
            // The first parameter always receives the calling WebView. Page argument k fills
            // parameter k+1.
            values[0] = webView;
            for (int i = 1; i < p.length; i++) {
                int k = i - 1;
                if (args == null || k >= args.length() || args.isNull(k)) {
                    // A missing or JSON-null argument becomes false for a boolean parameter, 0 for
                    // other primitives, and null for reference types.
                    values[i] = p[i] == boolean.class ? Boolean.FALSE : p[i].isPrimitive() ? 0 : null;
                } else if ("function".equals(types.optString(k))) {
                    // The value sent for a function is its queue index, which JsCallback later
                    // names when calling back.
                    values[i] = new JsCallback(webView, mInjectedName, args.getInt(k));
                } else if (p[i] == String.class) {
                    // A String parameter takes the value's text form, so a page number 3 arrives
                    // as "3".
                    values[i] = args.get(k).toString();
                } else if (p[i] == int.class || p[i] == Integer.class) {
                    // getInt, getBoolean and getDouble throw JSONException when a value cannot be
                    // converted, and that ends in a 500 reply.
                    values[i] = args.getInt(k);
                } else if (p[i] == boolean.class || p[i] == Boolean.class) {
                    values[i] = args.getBoolean(k);
                } else if (p[i] == double.class || p[i] == Double.class) {
                    values[i] = args.getDouble(k);
                } else {
                    // Other parameter types receive the raw org.json value, such as a JSONObject
                    // or JSONArray. If it does not fit the parameter, invoke throws
                    // IllegalArgumentException.
                    values[i] = args.get(k);
                }
            }
            Object result = method.invoke(mBridge, values);
            // A null return is sent as JSON null, so the page stub returns null.
            return reply.put("code", 200).put("result", result == null ? JSONObject.NULL : result).toString();
        } catch (JSONException | IllegalAccessException | InvocationTargetException | IllegalArgumentException e) {
            e.printStackTrace();
            // Exceptions thrown inside the bridge method arrive wrapped in
            // InvocationTargetException. They are answered like the other failures, with the
            // exception's text quoted as a JSON string.
            return "{\"code\":500,\"result\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
    }

    /**
     * 网页传入的函数；apply 的参数以 JSON 传给它，每个函数只能回调一次
     */
    public static class JsCallback {
        /**
         * Held weakly so a pending callback does not keep its WebView alive. Once the WebView is
         * collected, apply throws instead.
         */
        private final WeakReference<WebView> mWebView;
        private final String mInjectedName;
        private final int mIndex;

        public JsCallback(WebView webView, String injectedName, int index) {
            mWebView = new WeakReference<>(webView);
            mInjectedName = injectedName;
            mIndex = index;
        }

        public void apply(Object... args) throws JsCallbackException {
            final WebView webView = mWebView.get();
            if (webView == null) {
                throw new JsCallbackException("the WebView of the JsCallback has been recycled");
            }
            // Example: with injected name app and index 2, apply("ok", 5) loads
            // javascript:app.callback(2,["ok",5]);
            StringBuilder sb = new StringBuilder("javascript:").append(mInjectedName)
                    .append(".callback(").append(mIndex).append(",[");
            for (int i = 0; i < args.length; i++) {
                if (i > 0) sb.append(',');
                Object a = args[i];
                // Numbers and booleans are written as literals and null as null. Anything else
                // goes through toString and is quoted, so an object argument reaches the page as a
                // string.
                sb.append(a instanceof Number || a instanceof Boolean ? String.valueOf(a)
                        : a == null ? "null" : JSONObject.quote(a.toString()));
            }
            final String js = sb.append("]);").toString();
            // loadUrl is posted to the WebView's thread, so apply may be called from the thread
            // that ran the bridge method. The page deletes the queue entry on its first callback,
            // so a second apply with the same index does nothing.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl(js);
                }
            });
        }

        public static class JsCallbackException extends Exception {
            public JsCallbackException(String msg) {
                super(msg);
            }
        }
    }
}
