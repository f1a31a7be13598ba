/*
 * Shows a page about a posted sell-car listing in a PullWebView. The page URL is built from the
 * car id and edit flag in the launching intent, plus a passport value loaded through ConfigHelper.
 * onCreate reads the intent before initData, because the URL needs sellCarID and is_edit. Both
 * back controls finish the screen, and the again button reloads the page.
 */
package com.zendalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn._273.framework.app.Activity;
import cn._273.framework.widget.PullWebView;

import com.zendalin.util.ConfigHelper;

public class PublishSellCarInfoActivity extends Activity {

	private ImageButton backIB;
	private TextView titleTV;
	private PullWebView pullWebView;
	private Button backBtn, againBtn;
	private String sellCarID;
	/**
	 * Stays IS_NOT_EIDT (0) when the launching intent has no EXTRA_IS_EIDT extra.
	 */
	private int is_edit = IS_NOT_EIDT;
	public static final int IS_EIDT = 1;
	public static final int IS_NOT_EIDT = 0;
	public static final String EXTRA_IS_EIDT = "is_eidt";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishsellcar_info);
		doIntent();
		initView();
		initData();
		setLinstener();
	}

	private void doIntent() {
		// If the extra is absent this is null, and the URL then carries the text "null" as the car
		// id.
		sellCarID = getIntent().getStringExtra("extra_car_id");
		is_edit = getIntent().getIntExtra(EXTRA_IS_EIDT, IS_NOT_EIDT);
	}

	private void initView() {
		backIB = (ImageButton) findViewById(R.id.publish_sell_return);
		titleTV = (TextView) findViewById(R.id.title_bar_user);
		pullWebView = (PullWebView) findViewById(R.id.myWebView);
		// Pull-to-refresh is off, so the again button is the only way to reload.
		pullWebView.setRefreshEnabled(false);
		pullWebView.setLoadingView(R.layout.web_loading_view2);
		backBtn = (Button) findViewById(R.id.goback);
		againBtn = (Button) findViewById(R.id.again);
	}

	private void initData() {
		titleTV.setText("发布信息");

		// For car id 42 in edit mode, the query ends with "&car_id=42&is_eidt=1", after the app
		// tag and passport.
		StringBuilder url = new StringBuilder();
		url.append("https://app.mbs.example/PubPostSucess");
		url.append("?_api_app=bc").append("&_api_passport=");
		url.append(ConfigHelper.getInstance(getBaseContext()).loadKey(
				"passport")).append("&car_id=" + sellCarID).append(
				"&is_eidt=" + is_edit);

		// Caching is off, so every load and reload fetches the page fresh.
		pullWebView.getContentView().getSettings().setCacheMode(
				 android.webkit.WebSettings.LOAD_NO_CACHE);
		pullWebView.loadUrl(url.toString());
	}

	private void setLinstener() {
		backIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		againBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				pullWebView.reload();
			}
		});
	}

}
