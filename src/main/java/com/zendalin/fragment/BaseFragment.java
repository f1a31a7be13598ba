package com.zendalin.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the app's support fragments: {@code context} is the hosting activity, set by each
 * fragment once it is created.
 */
public class BaseFragment extends Fragment {

	protected Context context;
}
