/*
 * Sets up an app WebView with scripts and DOM storage on, sends each link a page opens through
 * RouteHelper, and answers the page's prompt() calls through one JsBridge that all instances
 * share. After each page finishes, the bridge's preload script is injected and the callback from
 * loadUrlAsync runs. The constructor adds each instance to WebViewManager, and destroy removes it.
 */
package com.zendalin.improve.webkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zendalin.improve.route.RouteHelper;

/**
 * 应用内网页：开启脚本并注入 BaseBridge（网页中为 window.jsBridge）；每个网页以创建时间、
 * addTag 后以标签登记在 WebViewManager 中，供网页按标签刷新另一网页。
 */
public class OWebView extends WebView {
    public static final String BRIDGE_NAME = "jsBridge";

    /**
     * Static, so every OWebView sends its prompt calls to the same bridge and the same BaseBridge.
     */
    private static final JsBridge sBridge = new JsBridge(BRIDGE_NAME, new BaseBridge());

    private final long mCreateTime = System.nanoTime();
    private Activity mOwnerActivity;
    private Runnable mOnLoaded;

    public OWebView(Context context) {
        this(context, null);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public OWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The owner is set here only for an Activity context; otherwise setOwnerActivity must be
        // called, or shouldOverrideUrlLoading returns false and the WebView loads links itself.
        if (context instanceof Activity) mOwnerActivity = (Activity) context;
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // a page's link goes through the app's routes (car273:// opens a screen)
                if (mOwnerActivity == null) return false;
                RouteHelper.parseUrl(mOwnerActivity, view, url);
                // True tells the WebView not to load the url itself, leaving it to the route.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs on each finish, as a new page does not keep script injected into the
                // page before it.
                view.loadUrl("javascript:" + sBridge.getPreloadInterfaceJS());
                // mOnLoaded is not cleared, so it runs again on each later page finish until
                // loadUrlAsync replaces it.
                if (mOnLoaded != null) mOnLoaded.run();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                    JsPromptResult result) {
                // The prompt's message is the bridge call, and its return value goes back to the
                // page as prompt()'s result; returning true keeps the default dialog from showing.
                result.confirm(sBridge.call(view, message));
                return true;
            }
        });
        WebViewManager.getInstance().add(this);
    }

    public void setOwnerActivity(Activity activity) {
        mOwnerActivity = activity;
    }

    public Activity getOwnerActivity() {
        return mOwnerActivity;
    }

    /** 以标签登记，网页可用 refresh(标签) 刷新本网页 */
    public void addTag(String tag) {
        setTag(tag);
        WebViewManager.getInstance().add(tag, this);
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    /** 在主线程的下一轮加载 url，页面加载完成后执行 onLoaded（可为 null） */
    public void loadUrlAsync(final String url, Runnable onLoaded) {
        mOnLoaded = onLoaded;
        // Posting to the main looper runs loadUrl on the main thread on a later turn, whichever
        // thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loadUrl(url);
            }
        });
    }

    @Override
    public void destroy() {
        WebViewManager.getInstance().remove(this);
        super.destroy();
    }
}
