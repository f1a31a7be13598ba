/*
 * Builds a centred vertical stack holding a spinner and a message, and switches between three
 * looks. showLoading(true) shows the spinner, showLoadFailed shows the error text, and
 * showLoading(false) hides the whole layout. Taps on the message reach the retry listener when one
 * is set.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers the content while it loads: a spinner while loading, the error text after a failure
 * (a tap on it retries), nothing once loaded.
 */
public class LoadingLayout extends LinearLayout {

	private ProgressBar mProgress;
	private TextView mMessage;
	private IRetryListener mRetryListener;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		mProgress = new ProgressBar(context);
		addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mMessage = new TextView(context);
		mMessage.setGravity(Gravity.CENTER);
		mMessage.setVisibility(View.GONE);
		addView(mMessage, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// With no retry listener set, a tap on the message does nothing.
		mMessage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRetryListener != null) {
					mRetryListener.onRetry();
				}
			}
		});
	}

	public void setRetryListener(IRetryListener listener) {
		this.mRetryListener = listener;
	}

	public void showLoading(boolean show) {
		// Hides any earlier error, so a retry shows only the spinner.
		mMessage.setVisibility(View.GONE);
		mProgress.setVisibility(show ? View.VISIBLE : View.GONE);
		setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void showLoadFailed(String error) {
		// The layout itself is made visible as well, because an earlier showLoading(false) may
		// have hidden it.
		mProgress.setVisibility(View.GONE);
		mMessage.setText(error);
		mMessage.setVisibility(View.VISIBLE);
		setVisibility(View.VISIBLE);
	}

	public interface IRetryListener {
		public void onRetry();
	}
}
