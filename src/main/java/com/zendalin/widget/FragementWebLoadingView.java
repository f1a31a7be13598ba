/*
 * Overlay that follows the status of a load: a progress bar while loading, a failure layout on
 * connection error, and hidden once the response succeeds; any other status leaves it unchanged.
 * The child views are looked up lazily.
 */
package com.zendalin.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn._273.framework.widget.DataStatus;
import cn._273.framework.widget.DataStatusView;

import com.zendalin.activity.R;

public class FragementWebLoadingView extends DataStatusView {

	private ProgressBar progressBar;
	private LinearLayout statusFailLayout;

	public FragementWebLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FragementWebLoadingView(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setBackgroundColor(0xffffffff);
		initView();
	}

	/**
	 * Looks the children up once; while progressBar is still null the next call tries again.
	 * updateView calls this first so the children are found even when a status arrives before
	 * onAttachedToWindow.
	 */
	private void initView() {
		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.scaning_progress_bar);
			statusFailLayout = (LinearLayout) findViewById(R.id.status_fail_layout);
		}
	}

	@Override
	public void updateView(DataStatus cur, DataStatus last, int reqId, String reqTag) {
		switch (cur) {
		case LOADING:
		case LOADING_FRESH:
			initView();
			setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			statusFailLayout.setVisibility(View.GONE);
			break;

		case CONN_ERROR:
			initView();
			setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			statusFailLayout.setVisibility(View.VISIBLE);
			break;

		case RESP_OK:
			// Only this view is hidden, so no child lookup is needed here.
			setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
}
