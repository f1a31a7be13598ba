/*
 * Supplies the pages of a tabbed car screen to a ViewPager. Position 0 is car info, 1 is publish
 * info, 2 is intention clients and 3 is callback info. Both the page count and the titles come
 * from barTitle. Each fragment is created on first request, given an arguments Bundle at creation
 * and cached in a field, so later calls return the same instance. The car page receives the draft
 * flag, its origin and the Business record; the other three pages receive only the car ID.
 */
package com.zendalin.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.zendalin.fragment.CallbackInfoFragment;
import com.zendalin.fragment.CarInfoFragment;
import com.zendalin.fragment.IntentionClientFragment;
import com.zendalin.fragment.PublishInfoFragment;
import com.zendalin.model.Business;

public class MySellCarIndicatorAdapter extends FragmentPagerAdapter {

	private FragmentManager manager = null;
	private String[] barTitle = null;
	private IntentionClientFragment intentionClientFragment = null;
	private PublishInfoFragment publishInfoFragment = null;
	private CarInfoFragment carInfoFragment = null;
	private CallbackInfoFragment callbackInfoFragment = null;
	private Business business = null;
	private String carID = null;
	private int is_darft = 0;
	private int fromWhere;

	/**
	 * The length of barTitle decides how many pages exist. Any position other than 0–3 makes
	 * getItem return null.
	 */
	public MySellCarIndicatorAdapter(int is_darft, String carID, int fromWhere, Business business,FragmentManager fm,
			String[] barTitle) {
		super(fm);
		this.is_darft = is_darft;
		this.carID = carID;
		this.fromWhere = fromWhere;
		this.business = business;
		this.manager = fm;
		this.barTitle = barTitle;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls getItem only when its FragmentManager holds no fragment for
		// that position, so the field caches matter mainly within this adapter instance.
		Fragment fragment = null;
		switch (position) {
		case 0:
			if(carInfoFragment==null) {
				carInfoFragment = new CarInfoFragment();
				Bundle bundle = new Bundle();
				// Arguments are attached right after construction, because setArguments must
				// happen before the fragment is added to a FragmentManager.
				bundle.putInt("extra_is_draft", is_darft);
				bundle.putInt("From_Where", fromWhere);
				bundle.putSerializable("DataDetail", business);
				carInfoFragment.setArguments(bundle);
			}
			fragment = carInfoFragment;
			break;
		case 1:
			if(publishInfoFragment==null) {
				publishInfoFragment = new PublishInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("extra_car_id", carID);
				publishInfoFragment.setArguments(bundle);
			}
			fragment = publishInfoFragment;
			break;
		case 2:
			if(intentionClientFragment==null) {
				intentionClientFragment = new IntentionClientFragment();
				Bundle bundle = new Bundle();
				bundle.putString("extra_car_id", carID);
				intentionClientFragment.setArguments(bundle);
			}
			fragment = intentionClientFragment;
			break;
		case 3:
			if(callbackInfoFragment==null) {
				callbackInfoFragment = new CallbackInfoFragment();
				Bundle bundle = new Bundle();
				bundle.putString("extra_car_id", carID);
				callbackInfoFragment.setArguments(bundle);
			}
			fragment = callbackInfoFragment;
		// Case 3 falls into default, which only breaks, so the fragment just chosen is still
		// returned.
		default:
			break;
		}
		return fragment;
	}

	
	@Override
	public int getCount() {
		return barTitle.length;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		return barTitle[position];
	}
}
