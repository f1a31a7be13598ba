/*
 * A white status overlay that shows a progress bar while loading or refreshing, shows a failure
 * layout on a connection error, and hides itself on a good response. The child views are resolved
 * lazily in initView, both on attachment and before each visible state, so updateView does not
 * depend on the view having been attached first.
 */
package com.zendalin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn._273.framework.widget.DataStatus;
import cn._273.framework.widget.DataStatusView;

import com.zendalin.activity.R;

public class WebLoadingView2 extends DataStatusView {

	private ProgressBar progressBar;
	private RelativeLayout statusFailLayout;

	public WebLoadingView2(Context context) {
		super(context);
	}

	public WebLoadingView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setBackgroundColor(Color.WHITE);
		
		initView();
	}

	private void initView() {
		// progressBar doubles as the marker that both lookups have run, since the two fields are
		// always set together.
		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.scaning_progress_bar);
			statusFailLayout = (RelativeLayout) findViewById(R.id.status_fail_layout);
		}
	}

	@Override
	public void updateView(DataStatus dataStatus, DataStatus lastStatus,
			int respCode, String respMsg) {
		switch (dataStatus) {
		case LOADING:
		// A refresh shows the same spinner as a first load and hides any earlier failure layout.
		case LOADING_FRESH:
			initView();
			setVisibility(VISIBLE);
			progressBar.setVisibility(VISIBLE);
			statusFailLayout.setVisibility(GONE);
			break;
		case RESP_OK:
			setVisibility(GONE);
			break;
		case CONN_ERROR:
			initView();
			setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			statusFailLayout.setVisibility(VISIBLE);
			break;
		// Other statuses leave the overlay and its children unchanged.
		default:
			break;

		}
	}
	
}
