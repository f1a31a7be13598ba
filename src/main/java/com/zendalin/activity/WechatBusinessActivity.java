/*
 * Loads a page bundled in the app's assets when opened through a yg273 link, and acts as the
 * page's bridge to the server. Requests whose path is api/<method> are intercepted and forwarded
 * as HTTPS POSTs that carry app credentials, and the JSON reply is streamed back to the page. A
 * share button is added to the navigation bar once the page is parsed; an onRightItem call that
 * comes earlier is remembered through a flag, and tapping the button calls the page's JavaScript.
 * An inner chrome client sets the window title from the page and shows JavaScript alerts and
 * confirms as native dialogs.
 */
package com.zendalin.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;

import cn._273.framework.Framework;
import cn._273.framework.app.ActivityUtils;
import cn._273.framework.webkit.WebActivity;
import cn._273.framework.webkit.WebView;
import cn._273.framework.widget.BarButtonItem;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.RequestUrl;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.util.Car273Util;
import com.zendalin.util.ConfigHelper;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

public class WechatBusinessActivity extends WebActivity {
	private WebView mWebView;
	/**
	 * Set by the first onPageParsed and never reset.
	 */
	private boolean mParsedPage;
	/**
	 * Records an onRightItem call that came before parsing, so onPageParsed can add the button
	 * later.
	 */
	private boolean mNeedsAddShareItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWebView = getWebView();
		
		 final WechatWebChromeClient wwcc = new WechatWebChromeClient();
		 mWebView.setOwnerActivity(getClass().getSimpleName());
		// The KITKAT and JELLY_BEAN branches apply the same settings; older versions set only file
		// and content access, since the two FromFileURLs setters first appeared in API 16.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setAllowContentAccess(true);
			mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setAllowContentAccess(true);
			mWebView.getSettings().setAllowFileAccessFromFileURLs(true);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
		} else {
			mWebView.getSettings().setAllowFileAccess(true);
			mWebView.getSettings().setAllowContentAccess(true);
		}
		mWebView.getSettings().setDomStorageEnabled(true);
		// 1024 * 1024 * 8 = 8388608 bytes of app cache, stored in the app's cache directory.
		mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
		String appCachePath = getApplicationContext().getCacheDir()
				.getAbsolutePath();
		mWebView.getSettings().setAppCachePath(appCachePath);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setSupportZoom(false);
		
		mWebView.setWebChromeClient(wwcc);
		
		doIntent();
	}
	
	private void doIntent() {
		Intent intent = getIntent();
		String scheme = intent.getScheme();
		
		if(scheme != null && "yg273".equalsIgnoreCase(scheme)) {
			String url = intent.getDataString();
			url = url.replace("yg273://wechat", "file:///android_asset/wesell/app/index.html#");
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onPageStarted(WebView view, String url) {
		super.onPageStarted(view, url);
	}
	
	@Override
	public void onPageParsed(WebView view, String url) {
		super.onPageParsed(view, url);
		mParsedPage = true;
		
		if (mNeedsAddShareItem) {
			addShareItem();
		}
	}
	
	@Override
	public void onRightItem() {
		// Once the page is parsed, the button is added on the UI thread; otherwise the request
		// waits in mNeedsAddShareItem.
		if (mParsedPage) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					addShareItem();
				}
			});
		} else {
			mNeedsAddShareItem = true;
		}
	}
	
	private void addShareItem() {
		BarButtonItem mBarItem = addRightBarItem();
		mBarItem.setBackgroundResource(R.drawable.share_selector);
		mBarItem.setVisibility(View.VISIBLE);
		
		relayoutNavigationBar();
		
		// Clears the pending request, so onPageParsed does not add a second button.
		mNeedsAddShareItem = false;
	}
	
	@Override
	protected void onRightItemClick(View v, int position) {
		// The tap is handled by the page's own __WEB__.onright function.
		getWebView().loadJs("__WEB__.onright()");
	}
	
    @Override
    public WebResourceResponse shouldInterceptRequest(String url) {
        WebResourceResponse response;
        try {
            Uri uri = Uri.parse(url);
            List<String> paths = uri.getPathSegments();
            // Only paths with exactly two segments, the first being "api", are forwarded; for
            // example /api/list gives method "list". Every other request returns null, which lets
            // the WebView load it normally.
            if (paths.size() != 2) {
                response = null;
            } else if (!paths.get(0).equals("api")) {
                response = null;
            } else {
                String method = paths.get(1);
                // The query is kept still encoded and appended to the POST body after the
                // credential fields.
                String query = uri.getEncodedQuery();
                
                // getHttpUrl returns null on Car273Exception; new URL(null) then throws, and the
                // outer catch returns null.
                String httpUrl = getHttpUrl(method);
                URL realUri = new URL(httpUrl);
                
                HttpsURLConnection urlConnection = (HttpsURLConnection) realUri.openConnection();
                // Enabling output makes the request a POST, so the body built below holds the
                // parameters.
                urlConnection.setDoOutput(true);
                
                StringBuilder sb = new StringBuilder();
                // For a page query of page=2, the body becomes &_api_app=bc&_api_passport=<encoded
                // passport>&page=2.
                sb.append("&_api_app=bc")
                		.append("&_api_passport=").append(URLEncoder.encode(GlobalData.getUserInfo(this).passport));
                if (query != null) {
                	sb.append("&").append(query);
                }
                
                OutputStreamWriter writer = null;
                InputStream inputStream;
                try {
                    writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(sb.toString());
                    writer.flush();
                    
                    inputStream = urlConnection.getInputStream();
                } catch (Exception e) {
                    // On failure the connection is released and the error rethrown to the outer
                    // catch; on success the connection stays open for the WebView to read from.
                    urlConnection.disconnect();
                    throw e;
                } finally {
                    IoUtils.closeSilently(writer);
                }
                
                // The reply is labelled as UTF-8 JSON and streamed straight from the connection
                // without buffering.
                response = new WebResourceResponse("application/json", "utf-8", inputStream);
            }
        } catch (Exception e) {
            e.printStackTrace();
            
            response = null;
        }
        return response;
    }
    
	/**
	 * Builds the endpoint URL: base plus action, then query fields for the time in seconds, key,
	 * token, app id, source, type, version and passport. The passport therefore appears both here
	 * and in the POST body; a Car273Exception yields null.
	 */
	private String getHttpUrl(String action) {
		StringBuffer sb = new StringBuffer();
		try {
			// 请求地址
			sb.append(RequestUrl.URL_API).append(action).append("?");
			sb.append("_api_time=").append(System.currentTimeMillis() / 1000);
			sb.append("&_api_key=").append("YOUR_API_KEY");
			sb.append("&_api_token=").append(ApiRequest.getApiToken(Framework.getContext()));
			sb.append("&_api_app=").append("bc");
			sb.append("&_app_source=").append(3);
			sb.append("&_app_type=").append(1);
			sb.append("&_app_version=").append(
					Car273Util.getCurrentVersionName(ActivityUtils.topActivity()));
			// A passport stored in the config takes priority; an empty one falls back to the user
			// info passport.
			String passport = ConfigHelper.getInstance(ActivityUtils.topActivity()).loadKey("passport");
			if(!TextUtils.isEmpty(passport)) {
				sb.append("&_api_passport=").append(passport);
			} else {
				sb.append("&_api_passport=").append(GlobalData.getUserInfo(ActivityUtils.topActivity()).passport);
			}
		} catch (Car273Exception e) {
			e.printStackTrace();
			return null;
		}
		return sb.toString();
	}
	
    private class WechatWebChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(android.webkit.WebView view, String title) {
			super.onReceivedTitle(view, title);
			
	        setTitle(title);
		}
    	
    	@Override
		public boolean onJsConfirm(android.webkit.WebView view, String url, String message, final JsResult result) {
			// The result is resolved exactly once: mConfirmed is reset before showing, either
			// button sets it and answers, and a dismissal without a button press (back key or
			// outside tap) cancels, so the page is never left waiting.
			Context context = view.getContext();
			final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			dlg.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	mConfirmed = true;
	                result.confirm();
	            }
	        });
	        dlg.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	mConfirmed = true;
	                result.cancel();					
	            }
	        });
	        dlg.setMessage(message);
	        final AlertDialog alert = dlg.create();
	        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {		
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (!mConfirmed) {
						result.cancel();
					}
				}
			});
	        mConfirmed = false;
	        alert.show();
	        return true;
		}
		
		@Override
		public boolean onJsAlert(android.webkit.WebView view, String url, String message, final JsResult result) {
			// With no context, false is returned so the WebView handles the alert itself.
			boolean handled = false;
			Context context = view.getContext();
			if (null != context) {
				final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
				dlg.setPositiveButton("关闭", new android.content.DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	mConfirmed = true;
		                result.confirm();
		            }
				});
		        dlg.setMessage(message);
		        final AlertDialog alert = dlg.create();
		        alert.setOnDismissListener(new DialogInterface.OnDismissListener() {		
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (!mConfirmed) {
							result.cancel();
						}
					}
				});
		        mConfirmed = false;
		        alert.show();
				handled = true;
			}
			
	        return handled;
		}
    }
    
    /**
     * Shared by both dialogs in WechatWebChromeClient to tell a button press apart from a plain
     * dismissal.
     */
    private Boolean mConfirmed = false;
}
