/*
 * Lists business items on two pager pages, unverified at index 0 and verified at index 1, and
 * keeps the title bar and a two-item popup in step with the page. Page changes come from swiping,
 * the title bar's option button or a popup choice, and each change reaches onPageSelected. That
 * method sets the adapter's status, the title and the option text. A receiver registered in
 * onCreate and unregistered in onDestroy moves a handled item from the unverified to the verified
 * list, or marks one as read, identified by the business_id extra.
 */
package com.zendalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.zendalin.custom.adapter.BusinessTabListAdapter;
import com.zendalin.model.Business;
import com.zendalin.widget.TitleBarLayout;
import com.zendalin.widget.popup.ActionItem;
import com.zendalin.widget.popup.TitlePopup;

public class BusinessActivity extends FragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener
{
	
	public static final String ACTION_BUSINESS_DEAL = "action_business_deal";
	public static final String ACTION_BUSINESS_READ = "action_business_read";

	public static final String EXTRA_BUSINESS_ID = "business_id";
	private TitleBarLayout mTitleBar = null;
	private TitlePopup mTitlePopup = null;

	
	private ViewPager mPager = null;
	private BusinessTabListAdapter mAdapter = null;
	
    
    private int currentPosition = 0;
    
    /**
     * Flips the pager to the other page; the page listener then updates status and title.
     */
    private void changeVerifiedState(){
    	currentPosition = currentPosition==0?1:0;
    	if (mPager.getCurrentItem()==0) {
    		mPager.setCurrentItem(1);
		}else {
			mPager.setCurrentItem(0);
		}
    	
    	StatService.onEvent(this, "BusinessChangeState", "pass",1);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business);
		initIncludeView();
		

		mAdapter = new BusinessTabListAdapter(getSupportFragmentManager(), this);

		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(0);
		mPager.setOnPageChangeListener(this);

		// Item 0 is the verified label and item 1 the unverified one, so at page 0 the option
		// button shows "verified", the page it switches to.
		mTitlePopup = new TitlePopup(BusinessActivity.this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mTitlePopup.addAction(new ActionItem(getString(R.string.verified)));
		mTitlePopup
				.addAction(new ActionItem(getString(R.string.unverified)));

		mTitlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

			@Override
			public void onItemClick(ActionItem item, int position) {
				switch (position) {
				case 0:
					mTitleBar.setTitle(getResources().getString(
							R.string.unverified_affair));
					break;
				case 1:
					mTitleBar.setTitle(getResources().getString(
							R.string.verified_affair));
					break;
				}

				// Status is 2 minus the index: position 0 gives 2, position 1 gives 1.
				int staus = 2 - position;
				mAdapter.switchStatus(staus);
				mTitleBar.setOptionBtnText(mTitlePopup.getAction(position).mTitle);
				if (mPager.getCurrentItem()==0){
					mPager.setCurrentItem(1);
				}else {
					mPager.setCurrentItem(0);
				}
				StatService.onEvent(BusinessActivity.this, "BusinessChangeState", "pass",1);

			}
		});
		// Marks the first popup item active and shows its label on the option button to match the
		// starting page 0.
		mTitlePopup.resetActivated(0);
		mTitleBar.setOptionBtnText(mTitlePopup.getAction(0).mTitle);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_BUSINESS_DEAL);
		filter.addAction(ACTION_BUSINESS_READ);
		registerReceiver(mNoticeReceiver, filter);
	}
	
	private void initIncludeView(){
		
		mTitleBar = (TitleBarLayout) findViewById(R.id.title_bar);
		mTitleBar.setTitle(getString(R.string.unverified_affair));
		mTitleBar.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mTitleBar.setOptionClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeVerifiedState();
			}
		});
	}


	@Override
	public void onClick(View v) {
		v.getId();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) { //按索引显示 
		int staus = 2-position;
		mAdapter.switchStatus(staus);
		mTitleBar.setOptionBtnText(mTitlePopup.getAction(position).mTitle);
		
		switch (position) {
		case 0:
			mTitleBar.setTitle(getResources().getString(
					R.string.unverified_affair));
			break;
		case 1:
			mTitleBar.setTitle(getResources().getString(
					R.string.verified_affair));
			break;
		}
		if (position==1) {
			StatService.onEvent(this, "BusinessChoseAudited", "pass", 1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private final BroadcastReceiver mNoticeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts without an action, or with a business id below 1, are ignored; a missing
			// extra leaves the id at 0.
			if(TextUtils.isEmpty(action)){
				return;
			}
			
			long bussId = 0;
			
			if (intent != null && intent.hasExtra(EXTRA_BUSINESS_ID)) {
				bussId = intent.getLongExtra(EXTRA_BUSINESS_ID, 0);
			}
			
			if (bussId < 1) {
				return;
			}
			
			if (ACTION_BUSINESS_DEAL.equals(action)){				
				//更新列表状态
				Business buss = mAdapter.removeUnverfiedBuss(bussId); 
				if (buss != null) {
					buss.setRead(false);
					mAdapter.addVerfiedBuss(buss);
				}
			} else if (ACTION_BUSINESS_READ.equals(action)) {
				mAdapter.resetBussHaveRead(bussId);
			}
		}
	};
	
	@Override
	protected void onDestroy()
	{
		// 发出更新消亡消息消息
		sendBroadcast(new Intent(
				getString(R.string.com_zendalin_message_update_msg_unread_count)));
		
		// unregisterReceiver throws if the receiver is not registered, so the error is caught and
		// logged instead of stopping onDestroy.
		try {
			unregisterReceiver(mNoticeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}
}
