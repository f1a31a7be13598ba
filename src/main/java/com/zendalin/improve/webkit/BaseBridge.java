/*
 * Handles calls from page JavaScript into native code; each public method carries
 * @JavascriptInterface and takes the calling WebView first. Toasts and closing act at once, and
 * refresh reloads another registered page by its tag. Payment and image picking first register a
 * static callback listener on another activity and then start the work, so the result flows back
 * into the page or its JsCallback.
 */
package com.zendalin.improve.webkit;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.zendalin.activity.wxapi.WXPayEntryActivity;
import com.zendalin.improve.intef.OnCallBackListener;
import com.zendalin.improve.main.TranslucentActivity;
import com.zendalin.improve.webkit.JsBridge.JsCallback;
import com.zendalin.model.WXPlayReq;
import com.zendalin.util.PayUtil;
import com.google.gson.Gson;

public class BaseBridge {
    @JavascriptInterface
    public void showToast(WebView webView, String text) {
        Toast.makeText(webView.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void close(WebView webView) {
        // Only an OWebView knows its owner activity, so for any other WebView the call does
        // nothing.
        if (webView instanceof OWebView) {
            ((OWebView) webView).getOwnerActivity().finish();
        }
    }

    @JavascriptInterface
    public void invoke(final WebView webView, String methodName, String json) {
        // Only the wx_pay method name is handled; any other name is ignored and gets no reply.
        if("wx_pay".equals(methodName)){
            // The listener is set before the payment starts so it is in place when the result
            // comes back. The data must be a non-null Boolean because it is cast and unboxed.
            WXPayEntryActivity.setOnCallBackListener(new OnCallBackListener() {
                @Override
                public void onCallBackData(Object data) {
                    // Steps back in history first, then loads the success or failure page held in
                    // PayUtil. Both URLs are cleared afterwards so a later payment cannot reuse
                    // them.
                    webView.goBack();
                    if ((Boolean) data) {
                        webView.loadUrl(PayUtil.successUrl);
                    } else {
                        webView.loadUrl(PayUtil.failUrl);
                    }
                    PayUtil.successUrl = null;
                    PayUtil.failUrl = null;
                }
            });
            Gson gson = new Gson();
            // Gson maps the JSON argument onto the WXPlayReq fields; malformed JSON throws before
            // the payment starts.
            WXPlayReq wxPlayReq = gson.fromJson(json, WXPlayReq.class);
            PayUtil.useWXPay(wxPlayReq);
        }
    }

    @JavascriptInterface
    public void refresh(WebView webView, final String tag) {
        // Looks up the target by tag in WebViewManager. The cast assumes the view was stored as an
        // OWebView, and an unknown tag leaves nothing to do.
        final OWebView w = (OWebView) WebViewManager.getInstance().getWebView(tag);
        if (w != null) {
            // JavascriptInterface methods run off the UI thread, so the reload is posted to the
            // owner activity's UI thread.
            w.getOwnerActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    w.reload();
                }
            });
        }
    }

    @JavascriptInterface
    public void selectPicture(WebView webView, String selected, final JsCallback jsCallback) {
        TranslucentActivity.setOnCallBackListener(new OnCallBackListener() {
            @Override
            public void onCallBackData(Object obj) {
                if (obj != null) {
                    try {
                        jsCallback.apply("file://" + obj.toString());
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The request code extra asks for the system album, and the result arrives through the
        // listener set above.
        Intent intent = new Intent(webView.getContext(), TranslucentActivity.class);
        intent.putExtra("EXTRA_REQUEST_CODE", TranslucentActivity.REQUEST_CODE_GETIMAGE_SYSALBUM);
        webView.getContext().startActivity(intent);
    }

    @JavascriptInterface
    public void takePhoto(WebView webView, String selected, final JsCallback jsCallback) {
        TranslucentActivity.setOnCallBackListener(new OnCallBackListener() {
            @Override
            public void onCallBackData(Object obj) {
                if (obj != null) {
                    try {
                        jsCallback.apply("file://" + obj.toString());
                    } catch (JsCallback.JsCallbackException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        Intent intent = new Intent(webView.getContext(), TranslucentActivity.class);
        // This request code selects the camera instead of the album.
        intent.putExtra("EXTRA_REQUEST_CODE", TranslucentActivity.REQUEST_CODE_GETIMAGE_SYSCREAM);
        webView.getContext().startActivity(intent);
    }

}
