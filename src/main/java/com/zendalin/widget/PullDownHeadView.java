/*
 * Pull-to-refresh header that sets its arrow, tip text, loading animation and last-refresh line
 * from the DataStatus passed to updateView. ENTER_HEADER and RELEASE_HEADER show the arrow and
 * flip it with 180-degree rotations. LOADING_FRESH swaps the arrow for an animated drawable on the
 * button and records the time in mLastDate. Later pulls show that time as elapsed text from
 * getLastUpdatedText; before any load, the line is hidden. Child views are bound in
 * onFinishInflate, which runs when the view is inflated from XML containing the head_ ids.
 */
package com.zendalin.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn._273.framework.widget.DataStatus;
import cn._273.framework.widget.DataStatusView;

import com.zendalin.activity.R;

import java.util.Date;

public class PullDownHeadView extends DataStatusView {

	/**
	 * Milliseconds per minute, hour and day, used as the elapsed-time buckets.
	 */
	private static final long aMinute = 60 * 1000;
	private static final long anHour = 60 * aMinute;
	private static final long aDay = 24 * anHour;

	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private Button tipsButton;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * animation turns the arrow from 0 to -180 degrees in 250 ms on reaching RELEASE_HEADER;
	 * reverseAnimation turns it back in 200 ms when the status returns to ENTER_HEADER.
	 */
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;
	private Date mLastDate;//刷新的当前时间

	public PullDownHeadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullDownHeadView(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views are looked up once inflated, so a list that is still hidden (never attached)
		// can update its header.
		initView();
	}

	private void initView() {

		arrowImageView = (ImageView) findViewById(R.id.head_arrowImageView);
		arrowImageView.setMinimumWidth(70);
		arrowImageView.setMinimumHeight(50);

		progressBar = (ProgressBar) findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) findViewById(R.id.head_tipsTextView);
		tipsButton = (Button) findViewById(R.id.head_tipsButton);
		lastUpdatedTextView = (TextView) findViewById(R.id.head_lastUpdatedTextView);

		// The pivot is the view center, and fill-after keeps the arrow turned once the rotation
		// ends.
		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

	}

	/**
	 * 当状态改变的时候的回调。
	 * @param status
	 * @param lastStatus
	 * @param code
	 * @param message
	 */
	@Override
	public void updateView(DataStatus status, DataStatus lastStatus, int code, String message) {

		Log.d("PullDownHeadView", status.toString());
		
		switch (status) {
		case ENTER_HEADER:

			progressBar.setVisibility(View.GONE);
			tipsButton.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			// Null until the first LOADING_FRESH, so there is no time to show yet.
			if (mLastDate != null) {
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setText(getLastUpdatedText(mLastDate));
			} else {
				lastUpdatedTextView.setVisibility(View.GONE);
			}
			tipsTextview.setText("下拉获取最新");

			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);

			// Reverses only when coming back from RELEASE_HEADER; from any other state the arrow
			// stays unrotated, since clearAnimation above reset it.
			if (lastStatus == DataStatus.RELEASE_HEADER) {
				arrowImageView.clearAnimation();
				arrowImageView.startAnimation(reverseAnimation);
			}
			break;

		case RELEASE_HEADER:

			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsButton.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			if (mLastDate != null) {
				lastUpdatedTextView.setVisibility(View.VISIBLE);
				lastUpdatedTextView.setText(getLastUpdatedText(mLastDate));
			} else {
				lastUpdatedTextView.setVisibility(View.GONE);
			}

			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);

			tipsTextview.setText("松开获取");

			break;

		case LOADING_FRESH:

			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.GONE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			tipsButton.setVisibility(View.VISIBLE);
			// Each LOADING_FRESH fetches the drawable from resources again and sets it as the
			// button background.
			final AnimationDrawable ad = (AnimationDrawable) getContext().getResources().getDrawable(R.drawable.animation_loading);
			tipsButton.setBackgroundDrawable(ad);
			// Starting is posted to the button's queue so it runs after the current update has
			// finished.
			tipsButton.post(new Runnable() {
				@Override
				public void run() {
					ad.start();
				}
			});

			// Recorded when loading starts, not when it ends, so later texts count from the start
			// of the last refresh.
			mLastDate = new Date();
			lastUpdatedTextView.setText("获取中...");
			
			break;
		}

	}

	private String getLastUpdatedText(Date date) {
		// Picks a unit by size: under an hour gives whole minutes, with 刚刚 under one minute; under
		// a day gives whole hours; otherwise whole days. For example, 5,400,000 ms is 90 minutes,
		// not under an hour, so 5,400,000 / 3,600,000 truncates to 1 hour.
		long diff = new Date().getTime() - date.getTime();
		Log.d("RefreshView__", "" + diff);

		StringBuffer sb = new StringBuffer("上次刷新: ");
		if (diff < anHour) {
			int time = (int) (diff / aMinute);
			if (time == 0) {
				sb.append("刚刚");
			} else {
				sb.append(time).append("分钟前");
			}
		} else if (diff < aDay) {
			int time = (int) (diff / anHour);
			sb.append(time).append("小时前");
		} else {
			int time = (int) (diff / aDay);
			sb.append(time).append("天前");
		}
		return sb.toString();
	}

}
