/*
 * Shows a share screen titled by the "share_title" extra; tapping the moments button passes the
 * "share_text" and "share_image" extras to the share helper, and either button then closes the
 * screen.
 */
package com.zendalin.activity;

import android.os.Bundle;
import android.view.View;

import com.zendalin.util.WechatShareUtil;

/**
 * 分享车源：把分享文字和首图分享到微信朋友圈（通过 ShareSDK）
 */
public class SharedActivity extends CoreActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shared);
		setTitle(getIntent().getStringExtra("share_title"));
		findViewById(R.id.share_wechat_moments).setOnClickListener(this);
		findViewById(R.id.share_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_wechat_moments) {
			String image = getIntent().getStringExtra("share_image");
			// An image extra of "noimage" is passed as null, so only the text is shared.
			WechatShareUtil.getInstance().getWechatShare().shareCircleFriend(
					getIntent().getStringExtra("share_text"), "noimage".equals(image) ? null : image);
		}
		// Runs for every click, so the cancel button needs no branch of its own.
		finish();
	}
}
