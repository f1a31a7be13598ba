/*
 * A white loading overlay driven by data status updates. While loading it shows a progress bar; on
 * a connection error it hides the bar and shows a fixed network-error tip; on a fresh load or a
 * good response it hides itself entirely. The children are looked up lazily in initView, both on
 * attachment and before each visible state, so updateView works even if it runs before the view is
 * attached.
 */
package com.zendalin.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn._273.framework.widget.DataStatus;
import cn._273.framework.widget.DataStatusView;

import com.zendalin.activity.R;

public class WebLoadingView extends DataStatusView {

	private ProgressBar progressBar;
	private TextView tipsTextview;

	public WebLoadingView(Context context) {
		super(context);
	}

	public WebLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		setBackgroundColor(Color.WHITE);
	
		initView();
	}

	private void initView() {
		// progressBar marks whether the lookups have run; both fields are set together, so one
		// null check covers both.
		if (progressBar == null) {
			progressBar = (ProgressBar) findViewById(R.id.scaning_progress_bar);
			tipsTextview = (TextView) findViewById(R.id.waiting_tv);
		}
	}

	@Override
	public void updateView(DataStatus dataStatus, DataStatus lastStatus,
			int respCode, String respMsg) {
		switch (dataStatus) {
		case LOADING:
			initView();
			setVisibility(VISIBLE);
			progressBar.setVisibility(VISIBLE);
			tipsTextview.setVisibility(GONE);
			break;
		// A refresh is hidden just like a success, so only the first load shows the progress bar.
		case LOADING_FRESH:
		case RESP_OK:
			setVisibility(GONE);
			break;
		case CONN_ERROR:
			initView();
			setVisibility(VISIBLE);
			progressBar.setVisibility(GONE);
			tipsTextview.setVisibility(VISIBLE);
			tipsTextview.setText("网络状态异常，请稍后重试");
			break;
		// Any other status leaves the overlay exactly as it was.
		default:
			break;

		}
	}

}
