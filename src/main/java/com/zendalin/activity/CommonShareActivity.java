/*
 * Lists the share targets from the launching intent and, on a tap, shares that entry's title,
 * image link and target link through the ShareSDK platform named by its share-app field. The
 * activity itself takes the platform's callbacks. Success shows a toast and closes the screen,
 * while an error or a cancel only shows a toast and leaves the list open for another try.
 */
package com.zendalin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.zendalin.model.PlatformShareInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the platforms handed in as EXTRA_PLATFORM_DATA and shares the chosen one's page card
 * (title, cover picture, link) through ShareSDK.
 */
public class CommonShareActivity extends CoreActivity implements PlatformActionListener {

	public static final String EXTRA_PLATFORM_DATA = "EXTRA_PLATFORM_DATA";

	private ArrayList<PlatformShareInfo> mPlatforms;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_share);
		// A missing extra becomes an empty list so the adapter and click handler still work. List
		// positions match mPlatforms indices because the names are built in the same order.
		mPlatforms = getIntent().getParcelableArrayListExtra(EXTRA_PLATFORM_DATA);
		if (mPlatforms == null) {
			mPlatforms = new ArrayList<PlatformShareInfo>();
		}
		ArrayList<String> names = new ArrayList<String>();
		for (PlatformShareInfo info : mPlatforms) {
			names.add(info.getShareApp());
		}
		ListView list = (ListView) findViewById(R.id.share_platform_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				share(mPlatforms.get(position));
			}
		});
		findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void share(PlatformShareInfo info) {
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		Platform platform = ShareSDK.getPlatform(this, info.getShareApp());
		// If the platform cannot be found or its client app is not usable, this stops with a toast
		// before any listener is attached.
		if (platform == null || !platform.isClientValid()) {
			Toast.makeText(this, R.string.share_client_missing, Toast.LENGTH_SHORT).show();
			return;
		}
		Platform.ShareParams params = new Platform.ShareParams();
		params.setShareType(4);
		params.setTitle(info.getTitle());
		params.setImageUrl(info.getImageUrl());
		params.setUrl(info.getTargetUrl());
		platform.setPlatformActionListener(this);
		platform.share(params);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		showResult(R.string.share_succeed);
		finish();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		showResult(R.string.share_failed);
	}

	@Override
	public void onCancel(Platform platform, int action) {
		showResult(R.string.share_cancelled);
	}

	private void showResult(final int text) {
		// The toast is posted through runOnUiThread, so the callbacks can report from whatever
		// thread ShareSDK calls them on.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(CommonShareActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
