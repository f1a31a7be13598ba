/*
 * Hosts a web page as the friends feed and adds a right-hand navigation button with an animated
 * background and a badge counting queued photo uploads. Button and badge visibility lives in a
 * static field. It is recomputed from GlobalData.uploadMessageList on create, on resume and
 * whenever the registered receiver gets its broadcast. On destroy the receiver is unregistered,
 * and the formatted image folder is removed if the queue is empty.
 */
package com.zendalin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import cn._273.framework.webkit.WebActivity;
import cn._273.framework.webkit.WebView;
import cn._273.framework.widget.BarButtonItem;

import com.zendalin.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.thread.UploadMessageManager;
import com.zendalin.util.SDcardUtil;
import com.zendalin.widget.BadgeView;

public class FriendsHomeActivity extends WebActivity {

	BarButtonItem item;
	/**
	 * Static, so it outlives one instance: when the list is already loaded, onCreate leaves the
	 * previous value in place.
	 */
	private static int isVisible = View.GONE;
	public static final String ImplPhotoStatusReceiverAction = "com.zendalin.friendHome";
	private ImplPhotoStatusReceiver implPhotoStatusReceiver;
	private BadgeView badgeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("车友圈");
		Intent intent_count = new Intent(getResources().getString(R.string.action_friends_message_count));
		sendBroadcast(intent_count);

		implPhotoStatusReceiver = new ImplPhotoStatusReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ImplPhotoStatusReceiverAction);
		registerReceiver(implPhotoStatusReceiver, filter);

		// The list is loaded and uploads are started only while it is still null, so a later
		// instance of this screen does not restart the queue.
		if (GlobalData.uploadMessageList == null) {
			GlobalData.initWaitSendMessagePhoto(getApplicationContext());
			if (GlobalData.uploadMessageList.isEmpty()) {
				isVisible = View.GONE;
			} else {
				UploadMessageManager.getInstance().startDownloadList(GlobalData.uploadMessageList);
				isVisible = View.VISIBLE;
			}
		}

		badgeView = new BadgeView(this);
		badgeView.setBackgroundResource(R.drawable.notice_bg);
		badgeView.setIncludeFontPadding(false);
		badgeView.setGravity(Gravity.CENTER);
		badgeView.setTextSize(8);
		badgeView.setTextColor(Color.WHITE);

		}

	@Override
	public void onPageParsed(WebView webView, String url) {
		super.onPageParsed(webView, url);
		// The bar item is created only here, so item stays null until the page is parsed; onResume
		// and the receiver check for that.
		item = addRightBarItem();
		item.setVisibility(isVisible);
		item.setBackgroundResource(R.drawable.send_anim);
		// The cast assumes send_anim is an animation-list drawable.
		AnimationDrawable animationDrawable = (AnimationDrawable) item.getBackground();
		animationDrawable.start();
		relayoutNavigationBar();
		// The count is the list size: three queued entries give a badge of 3.
		badgeView.setBadgeCount(GlobalData.uploadMessageList.size());
		badgeView.setTargetView(item);
		badgeView.setVisibility(isVisible);
	}

	@Override
	protected void onRightItemClick(View v, int position) {
		// Position 1 opens the upload queue screen; any other position keeps the base class
		// behavior.
		if (position == 1) {
			// 发送照片按钮跳转
			Intent intent = new Intent(v.getContext(), SendPhotosQueueActivity.class);
			startActivity(intent);
		} else {
			super.onRightItemClick(v, position);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (item != null) {
			if (GlobalData.uploadMessageList.isEmpty()) {
				isVisible = View.GONE;
			} else {
				badgeView.setBadgeCount(GlobalData.uploadMessageList.size());
				isVisible = View.VISIBLE;
			}
			badgeView.setVisibility(isVisible);
			item.setVisibility(isVisible);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(implPhotoStatusReceiver);
		// The image folder is deleted only when nothing is pending, so queued entries keep their
		// files.
		if (GlobalData.uploadMessageList.isEmpty()) {
			SDcardUtil.deleteDir(GlobalData.formatsImagePath);
		}
	}

	public class ImplPhotoStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context mContext, Intent intent) {
			if (GlobalData.uploadMessageList.isEmpty()) {
				isVisible = View.GONE;
			} else {
				badgeView.setBadgeCount(GlobalData.uploadMessageList.size());
				isVisible = View.VISIBLE;
			}
			badgeView.setVisibility(isVisible);
			if (item != null) {
				item.setVisibility(isVisible);
			}
		}

	}

}
