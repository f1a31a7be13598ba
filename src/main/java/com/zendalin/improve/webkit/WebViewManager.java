/*
 * Keeps a process-wide registry of web views keyed by string tag, so one page can find another,
 * e.g. to reload it. The single instance is created lazily by getInstance or replaced by init,
 * which starts with an empty map. add keeps each view under at most one key, and remove tries the
 * view's tag first and then its creation-time key.
 */
package com.zendalin.improve.webkit;

import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class WebViewManager {

    private static final String TAG = "WebViewManager";
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile WebViewManager instance = null;

    private Map<String, WebView> webViewMap = new HashMap<>();

    private WebViewManager() {
    }

    public static void init() {
        // Replaces any existing instance, dropping every registered view.
        instance = new WebViewManager();
    }

    public static WebViewManager getInstance() {
        if (instance == null) {
            synchronized (WebViewManager.class) {
                if (instance == null) {
                    instance = new WebViewManager();
                }
            }
        }
        return instance;
    }

    public void add(String name, OWebView webView) {
        // A view already stored under another key is first removed from that key, found by
        // reference. For example, a view stored under '100' and then added as 'home' ends up only
        // under 'home'. A name already taken by another view is overwritten by put.
        if (webViewMap.containsValue(webView)) {
            String t = null;
            for (String tag : webViewMap.keySet()) {
                WebView w = webViewMap.get(tag);
                if (w == webView) {
                    t = tag;
                    break;
                }
            }
            if (t != null) {
                webViewMap.remove(t);
            }
        }
        webViewMap.put(name, webView);
    }

    public void add(OWebView webView) {
        // The creation time, as text, is the default key.
        add(String.valueOf(webView.getCreateTime()), webView);
    }

    public void remove(OWebView webView) {
        // getTag returns the View tag Object. The lookup succeeds only when that object matches a
        // stored key; otherwise the creation-time key is tried.
        if (webViewMap.remove(webView.getTag()) == null) {
            if (webViewMap.remove(String.valueOf(webView.getCreateTime())) == null) {
                Log.d(TAG, "no exist");
            }
        }
    }

    public WebView getWebView(String tag) {
        return webViewMap.get(tag);
    }


}
