/*
 * Pager adapter for two tabs, the unverified and verified business lists, each a BusinessFragment.
 * It also forwards list operations to one or both fragments, so the caller can move an item from
 * the first tab to the second or refresh both lists.
 */
package com.zendalin.custom.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zendalin.activity.R;
import com.zendalin.fragment.BusinessFragment;
import com.zendalin.model.Business;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换tab的adpter
 */
public class BusinessTabListAdapter extends FragmentPagerAdapter{
	private List<String> mTabList = new ArrayList<String>();
	private Context mContext = null;
	
	private BusinessFragment mUnverifiedFragment = null;
	private BusinessFragment mVerifiedFragment = null;
	
	
	public BusinessTabListAdapter(FragmentManager fm,Context context) {
		super(fm);
		mContext = context;
		mTabList.clear();
		mTabList.add(mContext.getString(R.string.unverified));
		mTabList.add(mContext.getString(R.string.verified));
		
		// Created up front so getItem has a fragment to return and the forwarding methods have
		// targets before the pager runs.
		mUnverifiedFragment = BusinessFragment.newInstance("unverified_business");
		mVerifiedFragment = BusinessFragment.newInstance("verified_business");
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The FragmentManager may return a fragment it already holds, such as one restored after
		// recreation, instead of calling getItem; storing that instance keeps the forwarding
		// methods talking to the fragment on screen.
		Object item = super.instantiateItem(container, position);
		switch(position){
		case 0:
			mUnverifiedFragment = (BusinessFragment) item;
			break;
		case 1:
			mVerifiedFragment = (BusinessFragment) item;
			break;
		}
		return item;
	}
	
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch(position){
		case 0:
			fragment = mUnverifiedFragment;
			break;
		case 1:
			fragment = mVerifiedFragment;
			break;
		}
		
		return fragment;
	}

	
	@Override
	public CharSequence getPageTitle(int position) {
		// Tab titles come from the list built in the constructor, so position 0 is unverified and
		// 1 is verified.
		return mTabList.get(position);
	}

	@Override
	public int getCount() {
		return mTabList.size();
	}
	
	/**
	 * 切换未审核和已审核两个列表的状态
	 * @param status
	 */
	public void switchStatus(int status) {
		mUnverifiedFragment.switchStatus(status);
		mVerifiedFragment.switchStatus(status);
	}
	
	/**
	 * 重新拉取两个listView的数据
	 */
	public void reInitPullDownView(){
		// Reads each fragment's mListView directly, so both fragments must have created their
		// views first.
		mUnverifiedFragment.mListView.repullData();
		mVerifiedFragment.mListView.repullData();
	}
	
	/**
	 * @Description: 从未审核列表中移除商机
	 * @param bussId
	 * @return
	 */
	public Business removeUnverfiedBuss(long bussId) {
		return mUnverifiedFragment.removeBusiness(bussId);
		
	}
	
	/**
	 * @Description: 向已审核列表添加该商机
	 * @param buss
	 */
	public void addVerfiedBuss(Business buss) {
		mVerifiedFragment.addBusiness(buss);
	}
	
	public void resetBussHaveRead(long bussId){
		mUnverifiedFragment.resetBussHaveRead(bussId);
		mVerifiedFragment.resetBussHaveRead(bussId);
	}
}
