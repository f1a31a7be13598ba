/*
 * Shows one web page, whose title and address arrive as the intent extras "title" and "url",
 * inside a progress-reporting web view with back, forward, refresh and open-elsewhere buttons.
 * initData must run before initView, because initView loads the stored url and shows the stored
 * title. The nested web client shows a loading dialog while each page loads. Like every button
 * click, it re-runs refreshBtnUi so the back and forward images match the web view's history.
 */
package com.zendalin.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.widget.ProgressWebView;

public class LinksBrowserActivity extends Activity implements View.OnClickListener {

	private ImageButton imageBt_back;
	private ImageButton button_back;
	private ImageButton button_goForward;
	private ImageButton button_other;
	private ImageButton button_refresh;
	private TextView tv_title;
	private String title;
	private String url; 

	private ProgressWebView webView;
	private ProgressDialog mProgressDialog = null;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_browser);
		// Must come before initView, which passes url to loadUrl and title to the title bar; in
		// the other order both would still be null.
		initData();
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// 初始化ProgressDialog
		mProgressDialog = new ProgressDialog(LinksBrowserActivity.this);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(true);
		mProgressDialog.setMessage(getString(R.string.loading));
			
		
		imageBt_back = (ImageButton) findViewById(R.id.publish_sell_return);
		tv_title = (TextView) findViewById(R.id.title_bar_user);
		
		button_back = (ImageButton) findViewById(R.id.button_back);
		button_goForward = (ImageButton) findViewById(R.id.button_goforward);
		button_other = (ImageButton) findViewById(R.id.button_otherBrowser);
		button_refresh = (ImageButton) findViewById(R.id.button_refresh);
		webView = (ProgressWebView) findViewById(R.id.webView_links);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(true);
		webView.requestFocus();
		// With a client installed, link taps load inside this web view instead of going to another
		// app; the client also drives the loading dialog.
		webView.setWebViewClient(new MyWebViewClient());
		webView.loadUrl(url);
		tv_title.setText(title);
		
		imageBt_back.setOnClickListener(this);
		button_back.setOnClickListener(this);
		button_goForward.setOnClickListener(this);
		button_other.setOnClickListener(this);
		button_refresh.setOnClickListener(this);
	}
	
	private void initData() {
		this.title = getIntent().getStringExtra("title");
		this.url = getIntent().getStringExtra("url");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一页和快进快退
		case R.id.button_back:
			if (webView.canGoBack())
				webView.goBack(); // 返回前一个页面
			else
				Toast.makeText(LinksBrowserActivity.this, "已经到初始页",
						Toast.LENGTH_SHORT).show();
			;
			break;
		case R.id.button_goforward:
			if (webView.canGoForward())
				webView.goForward();
			else
				Toast.makeText(LinksBrowserActivity.this, "已经到最后一页",
						Toast.LENGTH_SHORT).show();
			break;

		// 调用浏览器打开
		case R.id.button_otherBrowser:
			Intent it = new Intent();
			// Hands the page now shown, not the starting url, to whatever app handles ACTION_VIEW
			// for it.
			Uri u = Uri.parse(webView.getUrl());
			it.setData(u);
			it.setAction(Intent.ACTION_VIEW);
			startActivity(it);
			break;
			// 刷新
		case R.id.button_refresh:
			webView.reload();
			break;

			// 返回
		case R.id.publish_sell_return:
			finish();
			break;
		}
		// Runs after every click, finish included; the page-start and page-finish callbacks repeat
		// it, so the images also follow the navigation the clicks start.
		refreshBtnUi();
	}

	/**
	 * Each button gets its press image when that direction has history and its normar image
	 * otherwise, so on the first page both buttons show normar.
	 */
	private void refreshBtnUi() {

		if (webView.canGoForward())
			button_goForward.setImageResource(R.drawable.links_advance_press);
		else
			button_goForward.setImageResource(R.drawable.links_advance_normar);

		if (webView.canGoBack())
			button_back.setImageResource(R.drawable.links_back_press);
		else
			button_back.setImageResource(R.drawable.links_back_normar);
	}

	@Override
	public void onBackPressed() {
		// The hardware back key walks back through the web history first and closes the screen
		// only when no earlier page remains.
		if (webView.canGoBack())
			webView.goBack(); // goBack()表示返回WebView的上一页面
		else
			finish();
	}

	
	public class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Keeps the default answer, so the web view loads the link itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if(mProgressDialog!=null)
				mProgressDialog.show();
			
			super.onPageStarted(view, url, favicon);
			refreshBtnUi();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if(mProgressDialog!=null)
				mProgressDialog.dismiss();
			
			super.onPageFinished(view, url);
			refreshBtnUi();
		}
	}

}
