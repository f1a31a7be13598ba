/*
 * A custom Android WebView that runs a two-way bridge between page JavaScript and native code, and
 * tracks each page load as a DataStatus. loadUrl and the client's finish callback keep a list of
 * started URLs and move the status from LOADING to RESP_OK, or to CONN_ERROR on errors or
 * timeouts, telling the OnStatusChangeListener each time. At each page start and finish a script
 * is injected that exposes a window.car273 object. Its calls arrive through the "androidNative"
 * interface at NativeBridge.invoke, which shows toasts, dialogs, progress HUDs and input, pushes
 * or pops screens, or forwards the call. Results go back to the page through invokeJs, which calls
 * a named function on __WEB__.
 */
package cn._273.framework.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Toast;

import cn._273.framework.Framework;
import cn._273.framework.app.ActivityUtils;
import cn._273.framework.input.InputData;
import cn._273.framework.input.InputManager;
import cn._273.framework.util.Log;
import cn._273.framework.util.Obj;
import cn._273.framework.util.RecordMap;
import cn._273.framework.util.UrlUtils;
import cn._273.framework.widget.DataStatus;
import cn._273.framework.widget.OnStatusChangeListener;

import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * WebView公共类，封装了Native与Web交互的逻辑
 *
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebView extends android.webkit.WebView {
    /**
     * Timeout window, in milliseconds, that the timeout thread waits before it checks whether the
     * page finished.
     */
    private static final int TIMEOUT = 10000;
    /**
     * With a limit of 1, the first timeout raises mRetryCount to 1, and 1 < 1 is false, so the
     * view reports the error at once and never retries.
     */
    private static final int RETRY_COUNT = 1;
    private static final String SCHEME_JS = "javascript:";
    /**
     * Page-side half of the bridge. __APP__.invoke joins all arguments after the method name with
     * '|', URI-encodes them and passes them to androidNative.invoke. A '|' inside an argument
     * therefore splits it into two native parameters. Functions that take a callback store it on
     * __WEB__ under a fixed name (onconfirm, oninput, onpush, onright, oninvoke) and send that
     * name, so native code can call it later through invokeJs.
     */
    private static final String INTERNAL_JS = "__WEB__={};" +
        "__APP__={invoke:function(m){var a=[].slice.call(arguments,1);var p=encodeURI(a.join('|'));androidNative.invoke(m,p);}};" +
        "HUD={Loading:0,Succeed:1,Failed:2,Hide:3};" +
        "__CY_native={" +
            "toast:function(){[].unshift.call(arguments,'toast');__APP__.invoke.apply(null,arguments);}," +
            "confirm:function(t,s,b,c) {__WEB__.onconfirm=c;__APP__.invoke('confirm',t,s,b.join('#'),'onconfirm');}," +
            "hud:function() {[].unshift.call(arguments,'hud');__APP__.invoke.apply(null,arguments);}," +
            "input:function(t,s,v,c) {__WEB__.oninput=c;__APP__.invoke('input',t,s?s:'',v?v:'','oninput');}," +
            "navigation:{push:function(u,p,c){__WEB__.onpush=c;__APP__.invoke('push',u,p);},pop:function(){[].unshift.call(arguments,'pop');__APP__.invoke.apply(null,arguments);}" +
                ",addRightItem:function(t,s,c){__WEB__.onright=c;__APP__.invoke('addRightItem',t,s);}},invoke:function(m,p,c){__WEB__.oninvoke=c;__APP__.invoke('invoke',m,p);}" +
        "};" +
        "__CY_initNative=function(name){window[name]=window.__CY_native;window.__CY_native=null;}";
    /**
     * Moves __CY_native to window[name] and nulls __CY_native, so each call needs INTERNAL_JS to
     * run again just before it. That is why both scripts are always injected as a pair.
     */
    private static final String INTERNAL_JS_METHOD = "__CY_initNative";
    private WebViewListener mListener = null;
    /**
     * Name of the one pending __WEB__ callback, shared by the confirm and input flows. A newer
     * request overwrites it, and it is cleared after its first use.
     */
    private String mCallback = null;
    /**
     * Maps DialogInterface button constants to 1-based indexes in the order the page listed the
     * buttons.
     */
    private SparseIntArray mConfirmButtonIndexes = null;
    /**
     * URLs whose load has started but not yet finished. Each web page start adds one entry, and
     * each matching finish removes one.
     */
    private List<String> mConnectedUrls = new ArrayList<String>();
    private DataStatus mDataStatus = DataStatus.READY;
    private OnStatusChangeListener<WebView> mOnStatusChangeListener = null;
    private ProgressDialog mProgressDlg = null;
    private String mOwnerActivity = null;
    private String mUrl;
    private int mErrorCode;
    private String mErrorMessage;
    /**
     * When false, the finish-time injection is skipped and only the start-time injection runs.
     */
    private boolean finishedInitNative = true;
    /**
     * Delivers the input result to the stored callback as (event, text, info). Example: a tag
     * whose toString() is "OK" reaches the page as __WEB__.oninput('ok', text, info).
     */
    private InputManager.OnInputListener mInputListener = new InputManager.OnInputListener() {
        @Override
        public void onInput(InputManager.InputEvent tag, CharSequence text, Object info) {
            String es = tag.toString().toLowerCase(Locale.getDefault());
            if (mCallback != null) {
                invokeJs(mCallback, es, text, info);
                mCallback = null;
            }
        }
    };

    /**
     * mFinished and mCurrentThreadHash are written on the UI side and read by the timeout thread.
     */
    private int mRetryCount = 0;
    private boolean mFinished = false;
    private int mCurrentThreadHash = 0;
    /**
     * Runs on its own thread. It waits on the Runnable's own monitor for up to TIMEOUT, then acts
     * only if the page has not finished.
     */
    private final Runnable mTimeoutRunnable = new Runnable() {
        public void run() {
            try {
                synchronized (this) {
                    wait(TIMEOUT);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // The hash check lets only the most recently started timeout thread act.
            // recheckTimeout replaces the hash, so older threads that wake later do nothing.
            if (!mFinished && mCurrentThreadHash == Thread.currentThread().hashCode()) {
                mRetryCount++;
                if (mRetryCount < RETRY_COUNT) {
                    Log.d("WebView", "Retry " + mRetryCount);
                    WebView.this.retry();
                } else {
                    Log.d("WebView", "Timeout " + mRetryCount);
                    WebView.this.setErrorCode(-101);
                    WebView.this.setErrorMessage("连接超时");
                    WebView.this.setDataStatus(DataStatus.CONN_ERROR);
                }
            }
        }
    };

    /**
     * Set to false by showAsset so that the next page finish is not treated as a tracked load.
     * onPageFinished sets it back to true.
     */
    private boolean mDetectLoading = true;
    /**
     * Set by refresh and consumed by the next web page start, which reports LOADING_FRESH instead
     * of LOADING.
     */
    private boolean mIsRefreshing = false;

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WebView(Context context) {
        super(context);
        initView(context);
    }

    /**
     * 初始化控件
     * @param context 上下文对象
     */
    public void initView(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        setWebViewClient(new NativeWebClient());
        // Page JavaScript reaches NativeBridge through the global name "androidNative", the name
        // INTERNAL_JS calls.
        addJavascriptInterface(new NativeBridge(), "androidNative");
        // Appends " Native" to the default user agent.
        StringBuffer agent = new StringBuffer(settings.getUserAgentString());
        agent.append(" Native");
        settings.setUserAgentString(agent.toString());
    }

    /**
     * 获取当前的数据状态
     * @return 该WebView对应数据的状态
     */
    public DataStatus getDataStatus() {
        return mDataStatus;
    }

    /**
     * 设置当前的数据状态
     * @param status 数据状态
     */
    public void setDataStatus(DataStatus status) {
        // The listener is called on the caller's thread. When the timeout thread sets the status,
        // that is a background thread.
        mDataStatus = status;
        // 当网络错误时，清空页面内容
        if (status == DataStatus.CONN_ERROR) {
            // The blank page is loaded on the UI thread. Its data URL does not pass isWebUrl, so
            // it does not disturb the load tracking.
            post(new Runnable() {
                @Override
                public void run() {
                    loadData("", "text/html", "utf-8");
                }
            });
        }
        if (mOnStatusChangeListener != null) {
            mOnStatusChangeListener.onStatusChange(this, status);
        }
    }

    /**
     * 获取当前数据状态的监听对象
     * @return 数据状态监听对象
     */
    public OnStatusChangeListener<WebView> getOnStatusChangeListener() {
        return mOnStatusChangeListener;
    }

    /**
     * 设置数据状态的监听对象
     * @param listener 状态监听对象
     */
    public void setOnStatusChangeListener(OnStatusChangeListener<WebView> listener) {
        this.mOnStatusChangeListener = listener;
    }


    /**
     * 开始检测连接超时
     */
    private void startCheckTimeout() {
        mRetryCount = 0;
        mFinished = false;
        // Resets the counters before the first timeout thread, so that retry() can reuse
        // recheckTimeout without clearing them.
        recheckTimeout();
    }

    /**
     * 重新检测连接超时，用于重试逻辑
     */
    private void recheckTimeout() {
        Thread t = new Thread(mTimeoutRunnable);
        // Records this thread as the current one before it starts, so the runnable's hash check
        // can tell it apart from older threads.
        mCurrentThreadHash = t.hashCode();
        t.start();
    }

    /**
     * 页面开始加载，设置数据状态为加载中，并在页面开始加载的html中注入JS逻辑
     * @param url 页面url字符串
     */
    private void _onPageStarted(String url) {
        // javascript: URLs from loadJs also pass through loadUrl and end here. This check keeps
        // them from counting as page starts.
        if (isWebUrl(url)) {
            if (mIsRefreshing) {
                setDataStatus(DataStatus.LOADING_FRESH);
            } else {
                setDataStatus(DataStatus.LOADING);
            }
            mIsRefreshing = false;
            // Appended before injection so that _onPageFinished finds at least one entry for this
            // load.
            mConnectedUrls.add(url);
            // The injected object is always installed as window.car273, so the isEmpty check
            // always passes.
            String injectJs = "car273";
            if (!TextUtils.isEmpty(injectJs)) {
                loadJs(INTERNAL_JS);
                loadJs(INTERNAL_JS_METHOD + "('" + injectJs + "')");
            }
            if (mListener != null) {
                mListener.onPageStarted(this, url);
            }
        }
    }

    /**
     * 判断是否为可加载内容的url
     * @param url 被判断url字符串
     * @return 是url返回true，不是url返回false
     */
    private boolean isWebUrl(String url) {
        // Only http, https and file URLs count as pages. javascript:, data:, tel: and similar
        // schemes are ignored by the tracking.
        return url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file://");
    }

    /**
     * 页面加载完成，判断数据状态
     * @param url 页面url字符串
     */
    private void _onPageFinished(String url) {
        Log.d("WebView", "onPageFinished: " + url + " (" + getProgress() + "%)");
        if (isWebUrl(url)) {
            // Keeps mUrl in step with the page that actually finished, which may be a redirect
            // target, so reload uses that URL.
            mUrl = url;
            // 标记超时线程为已加载完毕，停止超时检测
            mFinished = true;
            // Without a recorded start (for example a page loaded straight through super.loadUrl),
            // the status becomes UNKNOWN and no listener is told.
            int count = mConnectedUrls.size();
            if (count == 0) {
                setDataStatus(DataStatus.UNKNOWN);
                Log.d("WebView", "Missing start url");
            } else {
                String startUrl = mConnectedUrls.get(count - 1);
                // Removes one entry equal to the last URL, so the count drops by one even when the
                // list holds duplicates.
                mConnectedUrls.remove(startUrl);
                // Only a load still marked LOADING or LOADING_FRESH is completed. A page that
                // already went to CONN_ERROR keeps its error status.
                if (getDataStatus().isLoading()) {
                    String injectJs = "car273";
                    // The script is injected again after the finish because the document may have
                    // changed since the start-time injection.
                    if (finishedInitNative && !TextUtils.isEmpty(injectJs)) {
                        loadJs(INTERNAL_JS);
                        loadJs(INTERNAL_JS_METHOD + "('" + injectJs + "')");
                    }
                    if (mListener != null) {
                        mListener.onPageFinished(this, url);
                    }
                    setDataStatus(DataStatus.RESP_OK);
                }
            }
        }
    }

    @Override
    public void loadUrl(String url) {
        // Every navigation, including link clicks passed on by shouldOverrideUrlLoading, goes
        // through this override, so each one is tracked.
        if (isWebUrl(url)) {
            // 此处记录url的原因: 通过其他页面调用JS传递参数后，
            // 需要把更新后的url记录在mUrl中，否则在调用reload时
            // 仍旧为之前记录的url。
            mUrl = url;
        }
        // Status change and injection happen before the engine starts loading, so LOADING is
        // already set when the engine's finish callback fires.
        _onPageStarted(url);
        super.loadUrl(url);
    }

    public void setFinishedInitNative(boolean v) {
        finishedInitNative = v;
    }

    /**
     * 显示assets目录下的页面
     * @param url 页面路径，不以“/”开头。
     */
    public void showAsset(String url) {
        // 通过assets加载，不执行状态回调
        mDetectLoading = false;
        super.loadUrl("file:///android_asset/" + url);
    }

    /**
     * 获取正在连接的url
     * @return 返回当前正在连接的url
     */
    public String getUrl() {
        // Returns the last web URL recorded by loadUrl or _onPageFinished, not the engine's own
        // current URL. It is null before any web page loads.
        return mUrl;
    }

    /**
     * 重新加载当前url
     */
    public void reload() {
        String url = getUrl();
        if (url != null) {
            // Goes through the overriding loadUrl, so a reload is tracked like a new load.
            loadUrl(getUrl());
        }
    }

    /**
     * 更新当前连接
     */
    public void refresh() {
        mIsRefreshing = true;
        reload();
    }

    /**
     * 重试加载，并重启新的超时检测
     */
    private void retry() {
        // Starts a fresh timeout thread first, which makes any older timeout thread ignore its own
        // wake-up.
        recheckTimeout();
        reload();
    }

    /**
     * 在web页面中执行js，开头可省略“javascript:”关键字
     * @param js js执行方法体
    */
    public void loadJs(String js) {
        // Runs script by loading a javascript: URL. Example: "f()" becomes "javascript:f()".
        if (js == null || TextUtils.isEmpty(js)) return;
        if (!js.startsWith(SCHEME_JS)) {
            js = SCHEME_JS + js;
        }
        final String url = js;
        // Posted because callers include the bridge methods, and WebView methods must be called on
        // the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    /**
     * 在Web页面中调用JS方法
     * @param method js执行方法
     * @param params 方法参数，可为空参数
     */
    public void invokeJs(String method, Object... params) {
        if (method == null || TextUtils.isEmpty(method)) return;
        // Builds a call on __WEB__. Integers are written bare and every other value is quoted and
        // escaped. Example: invokeJs("onconfirm", 2) gives __WEB__.onconfirm(2), and
        // invokeJs("oninput", "ok", "a'b") gives __WEB__.oninput('ok','a\'b'). A null argument
        // becomes the string 'null'.
        StringBuffer js = new StringBuffer("__WEB__.");
        js.append(method).append("(");
        int size = params.length;
        for (int i = 0; i < size; i++) {
            Object p = params[i];
            if (p instanceof Integer) {
                js.append(p.toString());
            } else {
                js.append("'").append(escapeJsString(String.valueOf(p))).append("'");
            }
            if (i < size - 1) {
                js.append(",");
            }
        }
        js.append(")");
        // Escapes any newline left outside the quoted values, such as one in the method name, so
        // the javascript: URL stays on a single line.
        String aJs = js.toString().replace("\n", "\\n");
        loadJs(aJs);
    }

    /**
     * 转义字符串，使其可作为JS单引号字符串字面量的内容
     * @param s 原始字符串
     * @return 转义后的字符串
     */
    private static String escapeJsString(String s) {
        // Makes a value safe inside a single-quoted JS literal. Backslash is handled first per
        // character, so added escapes are not doubled. '%' is written as \x25 so the javascript:
        // URL holds no raw percent sign that could be read as a percent escape.
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                case '%': sb.append("\\x25"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 设置WebView监听器
     * @param listener WebView监听对象
     */
    public void setWebViewListener(WebViewListener listener) {
        this.mListener = listener;
    }

    /**
     * 根据相对地址转换为绝对地址。
     */
    public String getAbsoluteUrl(String url) {
        if (url.startsWith("./") || url.startsWith("../") || url.startsWith("/")) {
            try {
                // 通过相对路径得到目标url
                URL u = new URL(new URL(getUrl()), url);
                url = u.toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    public String getOwnerActivity() {
        return mOwnerActivity;
    }

    public void setOwnerActivity(String ownerActivity) {
        this.mOwnerActivity = ownerActivity;
    }

    /**
     * Web页面监控回调接口声明，可监视的内容包括页面state、Native方法调用、右上角按钮点击等
     */
    public interface WebViewListener {
        /**
         * 当页面开始时调用
         * @param view web容器
         * @param url 当前加载的url
         */
        void onPageStarted(WebView view, String url);

        /**
         * 当页面结束加载时调用
         * @param view web容器
         * @param url 当前加载的url
         */
        void onPageFinished(WebView view, String url);

        /**
         * 当Js中调用native方法时调用
         * @param method js调用的native方法
         * @param data 传递的相关数据
         */
        void onJsInvoked(String method, String data);

        /**
         * 当右上角按钮被点击时调用
         */
        void onRightItem();

        /**
         * Called for requests whose URL contains "/api/". A null return lets the WebView load the
         * request itself.
         */
        WebResourceResponse shouldInterceptRequest(String url);
    }

    /**
     * 自定义WebView监听类，继承于android.webkit.WebViewClient，
     * 已经实现了{@link android.webkit.WebViewClient#onPageStarted}、
     * {@link android.webkit.WebViewClient#onPageFinished} 回调
     */
    private final class NativeWebClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
            // Hands only URLs containing "/api/" to the listener, and only when a listener is set.
            // All other requests use the default behaviour.
            return (!url.contains("/api/") || WebView.this.mListener == null) ? super.shouldInterceptRequest(view, url) : WebView.this.mListener.shouldInterceptRequest(url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();

            return (!url.contains("/api/") || WebView.this.mListener == null) ? super.shouldInterceptRequest(view, request) : WebView.this.mListener.shouldInterceptRequest(url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // During an asset load, returning false lets the WebView handle the link itself,
            // without tracking or scheme handling.
            if (!mDetectLoading) {
                return false;
            }
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                Activity activity = ActivityUtils.topActivity();
                activity.startActivity(intent);
            } else if (url.startsWith("sms:")) {
                // Every "sms:" in the string is replaced, so that ACTION_SENDTO receives the
                // smsto: scheme.
                url = url.replace("sms:", "smsto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                Activity activity = ActivityUtils.topActivity();
                activity.startActivity(intent);
            } else if (isWebUrl(url) && mUrl != null
                    && !TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(mUrl).getHost())) {
                // A link to another site opens in the browser, so only the site that this view
                // was opened on reaches the androidNative bridge.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Activity activity = ActivityUtils.topActivity();
                activity.startActivity(intent);
            } else {
                // Same-site links, and all links before mUrl is known, are loaded through the
                // tracked loadUrl.
                loadUrl(url);
            }
            // Returning true stops the WebView from also loading the URL, since each branch above
            // has already handled it.
            return true;
        }
        @Override
        public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            long t = System.currentTimeMillis();
            Log.d("NativeWebClient onPageStarted", t);
        }

        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            // Finish callbacks reported below 50% progress are ignored. Example: a finish at 30%
            // leaves the status at LOADING and does not reset mDetectLoading.
            if (getProgress() >= 50) {
                // WebView存在非手动的loadUrl
                if (mDetectLoading) {
                    _onPageFinished(url);
                }
                mDetectLoading = true;
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            setErrorCode(errorCode);
            setErrorMessage(description);
            // Error details are always stored, but an asset load leaves the status unchanged.
            if (mDetectLoading) {
                setDataStatus(DataStatus.CONN_ERROR);
            }
        }

        @Override
        public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
            // 证书校验失败时拒绝加载
            handler.cancel();
        };
    }

    /**
     * 互操作引擎，在Web页面js可直接通过“androidNative”来调用本类中被@JavascriptInterface限定的方法
     */
    public final class NativeBridge {
        // 确认框监听
        private DialogInterface.OnClickListener mOnConfirm = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                // Only a confirm started by showConfirm has both fields set. After the first click
                // both are cleared, so a late or repeated click does nothing.
                if (mCallback != null) {
                    if (mConfirmButtonIndexes != null) {
                        // Converts the button constant to the page's 1-based order. Example: with
                        // three buttons, the neutral button sends __WEB__.onconfirm(2).
                        int index = mConfirmButtonIndexes.get(arg1);
                        invokeJs(mCallback, index);
                        mCallback = null;
                        mConfirmButtonIndexes = null;
                    }
                }
            }
        };

        // 供JS调用的native方法
        @JavascriptInterface
        public void invoke(String method, String params) {
            // Runs on a WebView background thread, not the UI thread, so handlers that touch views
            // or dialogs post their work. Parameters are decoded, then split on '|'. Example:
            // toast('hi', 5) arrives as method "toast" with "hi|5", giving ["hi","5"].
            String dp = UrlUtils.decodeURI(params);
            Log.d(method + ":" + dp);
            // An empty parameter string splits into one empty element, so a handler always
            // receives at least one element.
            String[] aParams = dp.split("\\|");
            if ("toast".equals(method)) {
                // 显示提示
                showToast(aParams);
            } else if ("confirm".equals(method)) {
                // 显示确认框
                showConfirm(aParams);
            } else if ("hud".equals(method)) {
                // 显示加载框
                showHud(aParams);
            } else if ("push".equals(method)) {
                // 页面入栈
                pushPage(aParams);
            } else if ("pop".equals(method)) {
                // 页面出栈
                popPage(aParams);
            } else if ("input".equals(method)) {
                // 弹出框
             showInput(aParams);
            } else if ("invoke".equals(method)) {
                // 其他互操作
                Framework.getAdapter().invokeJs(aParams[0], aParams.length > 1 ? aParams[1] : "");
            } else if ("addRightItem".equals(method)) {
                // 右上角按钮
                if (mListener != null) {
                    mListener.onRightItem();
                }
            } else {
                // 异步回调互操作
                if (mListener != null) {
                    // Any other method name goes to the listener with the whole decoded string,
                    // not the split array.
                    mListener.onJsInvoked(method, dp);
                }
            }
        }

        // 弹出上一页，如果当前页面是push到栈顶的则直接弹出，否则启动上个界面的类型。
        private void popPage(String[] aParams) {
            // 获取接收字段，如果多个用&分割
            String params = null;
            // pop() with no arguments gives [""], so params is "". Two or more arguments leave
            // params null.
            if (aParams.length == 1) {
                params = aParams[0];
            }
            // 检测上一个页面是否为Web页面
            WebView prev = sWeakPrevWebView != null ? sWeakPrevWebView.get() : null;
            // The static reference holds the view that pushed this page. When another view is
            // found, its __WEB__.onpush callback receives the parameters. Example: pop('a=1')
            // calls prev's __WEB__.onpush('a=1').
            if (prev != null && prev != WebView.this) {
                // 将上一个页面的回调方法执行，并传递相关的参数
                prev.invokeJs("onpush",  params);
                sWeakPrevWebView = null;
                // 直接弹出页面
                ActivityUtils.pop();
            } else {
                // 上一个页面不是Web页面，则启动上一个页面的类
                sWeakPrevWebView = null;
                // Parameters in the form "k=v&k2=v2" are parsed into a map and passed to the
                // screen popped back to.
                RecordMap map = new RecordMap(params, "&", "=");
                ActivityUtils.pop(map);
            }
        }

        // 显示加载框，显示样式为圆型进度条
        private void showHud(String[] aParams) {
            Activity activity = ActivityUtils.topActivity();
            if (activity != null) {
                int size = aParams.length;
                // Accepts only hud(mode) or hud(mode, message). The mode number follows the page's
                // HUD table, where Loading is 0 and Hide is 3.
                if (size < 1 || size > 2) {
                    return;
                }
                String mode = aParams[0];
                int m = Integer.parseInt(mode);
                if (size == 1) {
                    // A single argument can only hide the dialog. Other modes need a message.
                    if (m == HUDMode.Hide.ordinal()) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (mProgressDlg != null) {
                                    mProgressDlg.dismiss();
                                    mProgressDlg = null;
                                }
                            }
                        });
                    }
                } else {
                    // A mode of 3 given together with a message matches no branch below and does
                    // nothing.
                    final String msg = aParams[1];
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (m == HUDMode.Loading.ordinal()) {
                                if (mProgressDlg != null) {
                                    mProgressDlg.dismiss();
                                }
                                // Any dialog already showing is dismissed first, so at most one
                                // progress dialog is held in mProgressDlg.
                                mProgressDlg = ProgressDialog.show(activity, "", msg, true);
                            } else if (m == HUDMode.Succeed.ordinal()) {
                                if (mProgressDlg != null) {
                                    mProgressDlg.dismiss();
                                }
                                mProgressDlg = ProgressDialog.show(activity, "", msg, false);
                            } else if (m == HUDMode.Failed.ordinal()) {
                                if (mProgressDlg != null) {
                                    mProgressDlg.dismiss();
                                }
                                mProgressDlg = ProgressDialog.show(activity, "", msg, false);
                            }
                        }
                    });
                }
            }
        }

        // 输入控件
        private void showInput(String[] aParams){
            Activity activity = ActivityUtils.topActivity();
            if (activity != null) {
                // Requires all four parts: type, text, value and callback name. The page script
                // sends '' for a missing text or value, which keeps this count at four.
                if (aParams.length == 4) {
                    String callback = aParams[3];
                    if (callback != null) {
                        // Stored before the input is shown. mInputListener later reads it and
                        // clears it.
                        mCallback = callback;
                        String type = aParams[0];
                        String text = aParams[1];
                        String value = aParams[2];
                        Log.d(type + "," + text + "," + value);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                InputManager.sharedManager().showInput(type, new InputData(text, value), mInputListener);
                            }
                        });
                    }
                }
            }
        }

        // 弹出信息
        private void showToast(String[] aParams) {
            int size = aParams.length;
            // Accepts a message with an optional duration in seconds. A duration of 3 or more
            // gives LENGTH_LONG, and a missing or non-numeric duration stays 0 and gives
            // LENGTH_SHORT.
            if (size <= 2) {
                String msg = aParams[0];
                float duration = 0;
                if (size == 2) {
                    try {
                        duration = Float.parseFloat(aParams[1]);
                    } catch (NumberFormatException e) {}
                }
                int len = Toast.LENGTH_SHORT;
                if (duration >= 3f) {
                    len = Toast.LENGTH_LONG;
                }
                Toast.makeText(getContext(), msg, len).show();
            }
        }

        // 弹出确认框，最多为三个按钮且从左到右依次为正次要负
        private void showConfirm(String[] aParams) {
            Context activity = ActivityUtils.topActivity();
            if (activity != null) {
                if (aParams.length == 4) {
                    // The page joins button titles with '#', so a title cannot contain '#'.
                    // Example: ['OK','Later','No'] arrives as "OK#Later#No".
                    String[] buttons = aParams[2].split("#");
                    int size = buttons.length;
                    if (size < 1 || size > 3) {
                        return;
                    }
                    String title = aParams[0];
                    String message = aParams[1];
                    // The callback is stored before the dialog is built. If the page sends a
                    // button count out of range, the method returns first and the previous
                    // callback is kept.
                    mCallback = aParams[3];
                    // The map is reused if an earlier confirm was never answered, and the put
                    // calls below overwrite its entries.
                    if (mConfirmButtonIndexes == null) {
                        mConfirmButtonIndexes = new SparseIntArray();
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setMessage(message);
                    builder.setCancelable(false);
                    // Buttons are placed left to right as positive, neutral and negative. Two
                    // buttons use positive and negative and skip the neutral one.
                    switch (size) {
                        case 1: {
                            builder.setPositiveButton(buttons[0], mOnConfirm);
                            mConfirmButtonIndexes.put(DialogInterface.BUTTON_POSITIVE, 1);
                            break;
                        }
                        case 2: {
                            builder.setPositiveButton(buttons[0], mOnConfirm);
                            builder.setNegativeButton(buttons[1], mOnConfirm);
                            mConfirmButtonIndexes.put(DialogInterface.BUTTON_POSITIVE, 1);
                            mConfirmButtonIndexes.put(DialogInterface.BUTTON_NEGATIVE, 2);
                            break;
                        }
                        case 3: {
                            builder.setPositiveButton(buttons[0], mOnConfirm);
                            builder.setNeutralButton(buttons[1], mOnConfirm);
                            builder.setNegativeButton(buttons[2], mOnConfirm);
                            mConfirmButtonIndexes.put(DialogInterface.BUTTON_POSITIVE, 1);
                            mConfirmButtonIndexes.put(DialogInterface.BUTTON_NEUTRAL, 2);
                            mConfirmButtonIndexes.put(DialogInterface.BUTTON_NEGATIVE, 3);
                            break;
                        }
                        default:
                            return;
                    }
                    final AlertDialog.Builder fBuilder = builder;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            fBuilder.create().show();
                        }
                    });
                }
            }
        }

        // 页面入栈
        private void pushPage(String[] aParams) {
            Context activity = ActivityUtils.topActivity();
            if (activity != null) {
                final Context fActivity = activity;
                int size = aParams.length;
                if (size <= 2) {
                    // 将自身作为入栈页面的上个页面
                    sWeakPrevWebView = new WeakReference<WebView>(WebView.this);
                    String url = aParams[0];
                    String params = null;
                    if (size == 2) {
                        params = aParams[1];
                    }
                    // The encoded URL decides the branch: http(s) gives a web screen, a relative
                    // path gives a resolved web screen, and anything else is looked up as a screen
                    // name.
                    url = UrlUtils.encodeURI(url);
                    final cn._273.framework.content.Intent fIntent;
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        // Opens the web page in this view's owner screen type when one is set,
                        // otherwise in WebActivity.
                        String className = sWeakPrevWebView.get().mOwnerActivity;
                        if (className == null) {
                            className = WebActivity.class.getSimpleName();
                        }
                        fIntent = new cn._273.framework.content.Intent(className, Obj.r("url", url));
                    } else if (url.startsWith("/") || url.startsWith("./") || url.startsWith("../")) {// 本地地址
                        RecordMap p = null;
                        try {
                            // 通过相对路径得到目标url
                            URL u = new URL(new URL(getUrl()), url);
                            p = new RecordMap();
                            p.put("url", u.toString());
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            return;
                        }
                        // 默认启动WebActivity
                        String className = sWeakPrevWebView.get().mOwnerActivity;
                        if (className == null) {
                            className = WebActivity.class.getSimpleName();
                        }
                        fIntent = new cn._273.framework.content.Intent(className, p);
                    } else {
                        // 按名称查找对应的界面并附加参数
                        fIntent = ActivityUtils.getIntent(url);
                        if (fIntent != null) {
                            if (params != null) {
                                RecordMap p = new RecordMap(params, "&", "=");
                                fIntent.addParams(p);
                            }
                        }
                    }
                    if (fIntent != null) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                ActivityUtils.push(fActivity, fIntent);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Static, so it is shared by all instances and holds only the most recent pusher. It is weak,
     * so that view can still be garbage-collected.
     */
    private static WeakReference<WebView> sWeakPrevWebView;

    // 加载框枚举表
    private enum HUDMode {
        /**
         * showHud compares ordinal(), so the constant order must stay the same as the page's HUD
         * table (Loading 0 through Hide 3).
         */
        Loading(0),
        Succeed(1),
        Failed(2),
        Hide(3);
        private final int value;
        HUDMode(int value) {
            this.value = value;
        }
        public int getValue() {
            return this.value;
        }
    }
}
