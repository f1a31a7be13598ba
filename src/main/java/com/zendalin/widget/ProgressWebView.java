/*
 * WebView that overlays a loading layout while pages load and shows a bundled error page when a
 * load fails. WebChromeClient hides the overlay at 100 percent progress and shows it again when a
 * new load begins. WebViewClient records the last requested or failing URL in mUrl and sets
 * mError. retry() reads both to choose between loading that URL and a plain reload.
 */
package com.zendalin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.zendalin.activity.R;

public class ProgressWebView extends WebView {

	private static final String EROOR_PAGER = "file:///android_asset/404.html";
	private Context mContext = null;
	private LoadingLayout loadingLayout = null;

	private boolean mError = false;
	private String mUrl = "";

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initLoading();
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// The overlay is added as a child filling the whole view.
		addView(loadingLayout, lp);
		setWebViewClient(new WebViewClient());
		// Pages that declare no charset decode as UTF-8.
		getSettings().setDefaultTextEncodingName("UTF-8");
		setWebChromeClient(new WebChromeClient());
	}

	private void initLoading() {
		loadingLayout = (LoadingLayout) LayoutInflater.from(mContext).inflate(R.layout.index_select_loading, null)
				.findViewById(R.id.index_select_loading_layout);
		loadingLayout.setBackgroundColor(Color.TRANSPARENT);
	}
	
	/**
	 * After an error the view shows the local 404 page, so reload() would only reload that page.
	 * Instead, the last URL caught in shouldOverrideUrlLoading or onReceivedError is loaded again.
	 */
	public void retry() {
		if (mError || mUrl.equals(EROOR_PAGER)) {
			loadUrl(mUrl);
		} else {
			this.reload();
		}
	}

	public void onGoBack() {
		this.goBack();
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (newProgress == 100) {
				loadingLayout.showLoading(false);
			} else {
				// Shown again only when gone, so repeated progress ticks don't call
				// showLoading(true) each time.
				if (loadingLayout.getVisibility() == View.GONE) {
					loadingLayout.showLoading(true);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	public class WebViewClient extends android.webkit.WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A new navigation clears the error flag so retry() falls back to reload().
			mError = false;
			mUrl = url;
			view.loadUrl(url);
			return false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			mError = true;
			// The failing URL, not the error page, is kept so retry() can load the page that
			// failed.
			mUrl = failingUrl;
			loadUrl(EROOR_PAGER);
		}
	}
}
