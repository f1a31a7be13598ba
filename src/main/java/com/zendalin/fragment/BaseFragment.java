package com.zendalin.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments: {@code context} is the hosting activity from the moment
 * the fragment is attached to it.
 */
public class BaseFragment extends Fragment {

	protected Context context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}
}
