/*
 * Hosts the SDK's payment screens in a single activity. onCreate reads a platformId property, and
 * when it is missing it shows a dialog and returns before any layout is set. Otherwise it starts
 * UmsAgent, sets a layout looked up by name, and places a fragment built from the class name in
 * the "fragmentBody" extra, passing all intent extras to it as arguments. The back icon and the
 * back key both go to a cancel method on that fragment when it is one of three known types, and
 * otherwise fall back. On SPOS devices a receiver registered in onResume and removed in onPause
 * finishes the activity when system dialogs close for home, recent apps, lock or assist.
 */
package com.landania.pay.sdks.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.landania.pay.sdks.invoke.SDKTrade;
import com.landania.pay.sdks.log.LogUtil;
import com.landania.pay.sdks.mpos.ui.conn.MposConnFragment;
import com.landania.pay.sdks.mpos.ui.consume.MposConsumeFragment;
import com.landania.pay.sdks.utils.CommonUtils;
import com.landania.pay.sdks.utils.CustomDialog;
import com.landania.pay.sdks.utils.LoadingDialog;
import com.landania.pay.sdks.utils.PropertiesUtil;
import com.landania.pay.sdks.wechat.SCErWeiFragment;
import com.tesla.tmd.UmsAgent;

public class SDKMainLayoutActivity extends FragmentActivity implements View.OnClickListener{
	
	private Activity mActivity;
	/**
	 * Set only by getFragmentByName; the type checks in onClick and onKeyDown use it, and it stays
	 * null when no fragment was named or the class could not be built.
	 */
	private Fragment fragmentBase;
	private boolean isSpos;
	
	
	FragmentTransaction trans = null;
	private ImageView back = null;
	RelativeLayout header = null;
	RelativeLayout footer = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		// Decides whether onResume and onPause register and unregister the home-key receiver.
		isSpos = SDKTrade.getInstance().isSPOS(mActivity);
		Boolean hideWindowTitle = getIntent().getBooleanExtra("hideWindowTitle", false);
		if (hideWindowTitle) {
			// The window feature has to be requested before setContentView, which comes later in
			// this method.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		String platformId = PropertiesUtil.getInstance(this.getApplicationContext()).getProValue("platformId", "");
		if (CommonUtils.isEmpty(platformId)) {
			CustomDialog.createDialog(this, "请开发者在assets目录下加入platformId", true);
			// This early exit skips setContentView and initView, so back, header and footer stay
			// null.
			return;
		}
		// 统计集成
		UmsAgent.updateOnlineConfig(this);
		UmsAgent.bindUserIdentifier(this, platformId);
		UmsAgent.init(this);	
		
		setContentView(getResources().getIdentifier("cmbc_sdk_main_layout_activity", "layout", mActivity.getPackageName()));
		this.initView();
		
		String fragmentBodyName = getIntent().getStringExtra("fragmentBody");
		String showModel = getIntent().getStringExtra("showModel");
		Boolean hideHeader = getIntent().getBooleanExtra("hideHeader", false);
		Boolean hideBottom = getIntent().getBooleanExtra("hideBottom", false);

		Fragment fragmentBody = this.getFragmentByName(fragmentBodyName);
		if (fragmentBody != null) {
			trans = getSupportFragmentManager().beginTransaction();
			// The fragment goes into the container whose id is named "fragmentBody"; if no
			// fragment was built, the container stays empty.
			trans.replace(getResources().getIdentifier("fragmentBody", "id", mActivity.getPackageName()), fragmentBody);
			trans.commit();
		}
		if ("landscape".equals(showModel)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		if (hideHeader) {
			header.setVisibility(View.GONE);
		}
		if (hideBottom) {
			footer.setVisibility(View.GONE);
		}
		LogUtil.e("", "taskId:"+this.getTaskId()+" ,"+fragmentBodyName);
	}
	
	private void initView() {
		back = (ImageView) findViewById(getResources().getIdentifier("back", "id", mActivity.getPackageName()));
		back.setOnClickListener(this);
		header = (RelativeLayout) findViewById(getResources().getIdentifier("header", "id", mActivity.getPackageName()));
		footer = (RelativeLayout) findViewById(getResources().getIdentifier("footer", "id", mActivity.getPackageName()));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isSpos) {
			this.registerHomeKeyReceiver(this);
		}
		// 统计集成
		UmsAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
		if (isSpos) {
			this.unregisterHomeKeyReceiver(this);
		}
		// 统计集成
		UmsAgent.onPause(this);
	}
	
	@Override
	public void onClick(View v) {
		// The clicked view's id is matched against the "back" id resolved by name, the same one
		// initView registered.
		if (v.getId() == getResources().getIdentifier("back", "id", mActivity.getPackageName())) {
			if(fragmentBase instanceof MposConsumeFragment){
				((MposConsumeFragment)fragmentBase).btCancle();
			}else if(fragmentBase instanceof MposConnFragment){
				((MposConnFragment)fragmentBase).btCancle();
			}else if(fragmentBase instanceof SCErWeiFragment){
				((SCErWeiFragment)fragmentBase).cacelQurey();
			}else{
				// Used when the current fragment has no cancel method of its own.
				CommonUtils.goBack();
			}
		}
	}
	
	@SuppressLint("NewApi")
	private Fragment getFragmentByName(String fragmentName){
		Class<?> fragmentClass = null;
		// Resetting first means a failed lookup returns null rather than an earlier fragment.
		this.fragmentBase = null;
		Bundle bundle = getIntent().getExtras();
		if (fragmentName == null || "".equals(fragmentName)) {
			return this.fragmentBase;
		}
		try {
			// A class that cannot be found is only logged; fragmentClass stays null and the method
			// returns null.
			fragmentClass = Class.forName(fragmentName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (fragmentClass != null) {
				// newInstance needs an accessible no-arg constructor, and a class that is not a
				// Fragment throws an uncaught ClassCastException here.
				this.fragmentBase = (Fragment) fragmentClass.newInstance();
			}
			if (this.fragmentBase != null && bundle != null) {
				// The fragment receives the entire intent extras bundle, including the keys this
				// activity itself reads.
				this.fragmentBase.setArguments(bundle);
			}
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return this.fragmentBase;
	}
	
	@Override
	protected void onDestroy() {
		// Closes the shared static loading dialog if one is still open before the activity is
		// destroyed.
		if (LoadingDialog.dialog != null) {
			LoadingDialog.closeDialog(mActivity);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true for the back key consumes it, so the default handling that finishes the
		// activity is skipped and the fragment's cancel method decides what happens.
		boolean isContinue = false;
		if(keyCode != KeyEvent.KEYCODE_BACK){
			isContinue = super.onKeyDown(keyCode, event);
		}else if(fragmentBase instanceof MposConsumeFragment){
			((MposConsumeFragment)fragmentBase).btCancle();
			isContinue = true;
		}else if(fragmentBase instanceof MposConnFragment){
			((MposConnFragment)fragmentBase).btCancle();
			isContinue = true;
		}else if(fragmentBase instanceof SCErWeiFragment){
			((SCErWeiFragment)fragmentBase).cacelQurey();
			isContinue = true;
		}else{
			isContinue = super.onKeyDown(keyCode, event);
		}
		
		return isContinue;
	}
	
	//home键处理
	private HomeWatcherReceiver mHomeKeyReceiver;
	
	private void registerHomeKeyReceiver(Context context) {
	    // A new receiver is created on each resume, matching the unregister in onPause.
	    mHomeKeyReceiver = new HomeWatcherReceiver();
	    final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    context.registerReceiver(mHomeKeyReceiver, homeFilter);
	}
	
	private void unregisterHomeKeyReceiver(Context context) {
	    // Guards the case where onPause runs without a prior registration, as when isSpos was
	    // false.
	    if (null != mHomeKeyReceiver) {
	        context.unregisterReceiver(mHomeKeyReceiver);
	    }
	}
	
	public class HomeWatcherReceiver extends BroadcastReceiver {
	    private static final String LOG_TAG = "HomeReceiver";
	    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	    private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
	    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	    private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";

	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        // Only ACTION_CLOSE_SYSTEM_DIALOGS is filtered for, and the "reason" extra says why
	        // the dialogs closed.
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
	            // Each of the four listed reasons finishes the activity, and any other reason, or
	            // none, is ignored.
	            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
	                 // 处理短按home键操作
	                 SDKMainLayoutActivity.this.finish();
	            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
	                 // 处理长按home键操作
	                 SDKMainLayoutActivity.this.finish();
	            } else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
	                    // 锁屏
	                    SDKMainLayoutActivity.this.finish();
	            } else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
	                    SDKMainLayoutActivity.this.finish();
	            }
	        }
	    }
	}
	
}
