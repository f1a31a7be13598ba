/*
 * Shows a review web page for one car. The car id and check id come from intent extras, the title
 * reads "审核 (id)", and the page URL is built from the stored passport plus both ids. Two back
 * controls close the screen and the again button reloads the page.
 */
package com.zendalin.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import cn._273.framework.app.Activity;
import cn._273.framework.widget.PullWebView;

import com.zendalin.util.ConfigHelper;

public class BusinessVerifyActivity extends Activity
{
	
	public static final String EXTRA_CHECK_ID = "check_id";
	private PullWebView pullWebView;
	private TextView titleTV;
	private Button backBtn;
	private Button againBtn;
	private ImageButton backIB;
	private String sellCarID;
	private String checkID;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishsellcar_info);
		// doIntent must run before initData, which puts sellCarID and checkID into the title and
		// URL.
		doIntent();
		initView();
		initData();
        setLinstener();
	}
	
	private void doIntent(){
		sellCarID=getIntent().getStringExtra("extra_car_id");
		checkID = getIntent().getStringExtra(EXTRA_CHECK_ID);
	}
	
	private void initView(){
		backIB = (ImageButton) findViewById(R.id.publish_sell_return);
		titleTV = (TextView)findViewById(R.id.title_bar_user);
		pullWebView = (PullWebView) findViewById(R.id.myWebView);
		// Pull-to-refresh is off, so reloading is left to the again button.
		pullWebView.setRefreshEnabled(false);
		pullWebView.setLoadingView(R.layout.web_loading_view2);
		backBtn = (Button) findViewById(R.id.goback);
		againBtn = (Button) findViewById(R.id.again);
		
	}
	
	private void initData(){
		titleTV.setText("审核 ("+sellCarID+")");
		
		// A missing extra or passport is concatenated as the text "null" rather than failing.
		String url = "https://app.carsite.example/CheckPost?_api_app=bc&_api_passport="+ 
				ConfigHelper.getInstance(getBaseContext()).loadKey("passport") +  
				"&car_id="+ sellCarID + 
				"&check_id="+ checkID;
		// Caching is disabled so each load, including a reload, fetches the review page again.
		pullWebView.getContentView().getSettings().setCacheMode (WebSettings.LOAD_NO_CACHE);
		pullWebView.loadUrl(url.toString());
	}
    
    private void setLinstener(){
    	backIB.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	againBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pullWebView.reload();
			}
		});
    }
    
}
