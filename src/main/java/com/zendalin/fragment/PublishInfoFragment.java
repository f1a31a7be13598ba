/*
 * Lists, for one car, each partner site's name and publish message. onCreateView starts
 * GetSellCarInfoDetailsThread with the "extra_car_id" argument and mHandler. The thread's result
 * comes back as a Message, and the handler turns the SellCarModel's sites into rows for a
 * SimpleAdapter. Until then, or when loading fails, the list shows its empty view.
 */
package com.zendalin.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zendalin.activity.R;
import com.zendalin.model.PartnerPublishModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.thread.GetSellCarInfoDetailsThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布信息fragment：车源在各合作网站的发布情况
 */
public class PublishInfoFragment extends BaseFragment {
	private ListView mSitesLv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_publishinfo, null);
		mSitesLv = (ListView) rootView.findViewById(R.id.publish_info_list);
		mSitesLv.setEmptyView(rootView.findViewById(R.id.publish_info_empty));
		// The arguments must be present here, or getArguments() returns null and this line throws.
		// The thread's reply reaches mHandler.
		new GetSellCarInfoDetailsThread(mHandler, getArguments().getString("extra_car_id"), null, null).start();
		return rootView;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops the reply when the fragment is no longer attached (getActivity() is null) or
			// when arg1 is not GET_SUCCESS, which leaves the empty view showing.
			if (getActivity() == null || msg.arg1 != GetSellCarInfoDetailsThread.GET_SUCCESS) {
				return;
			}
			ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
			for (PartnerPublishModel site : ((SellCarModel) msg.obj).sites) {
				Map<String, String> row = new HashMap<String, String>();
				row.put("name", site.getPartnerName());
				row.put("msg", site.getPublishMsg());
				rows.add(row);
			}
			// The keys "name" and "msg" map, in order, onto partner_name and publish_msg in
			// item_partner.
			mSitesLv.setAdapter(new SimpleAdapter(getActivity(), rows, R.layout.item_partner,
					new String[] { "name", "msg" }, new int[] { R.id.partner_name, R.id.publish_msg }));
		}
	};
}
