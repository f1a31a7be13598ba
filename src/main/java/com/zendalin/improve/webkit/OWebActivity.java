/*
 * Shows one OWebView and loads the URL given in the EXTRA_URL intent extra. Setup marks this
 * activity as the view's owner. Loading reports the page title to the onReceivedTitle hook for
 * subclasses. Back presses walk the page history before leaving, and destruction tears the view
 * down.
 */
package com.zendalin.improve.webkit;

import android.view.View;

import butterknife.Bind;

import com.zendalin.activity.R;
import com.zendalin.improve.base.activities.BaseActivity;

public class OWebActivity extends BaseActivity {

    public static final String EXTRA_URL = "extra_url";

    @Bind(R.id.oweb_view)
    OWebView mOWebView;

    protected String baseUrl;

    @Override
    protected int getContentView() {
        return R.layout.activity_oweb;
    }

    @Override
    protected void initWidget() {
        // Lets bridge calls such as close and refresh reach this activity through the view.
        mOWebView.setOwnerActivity(this);
    }

    @Override
    protected void initData() {
        baseUrl = getIntent().getStringExtra(EXTRA_URL);
        // The Runnable hands the view's current title to onReceivedTitle; a missing extra passes a
        // null URL.
        mOWebView.loadUrlAsync(baseUrl, new Runnable() {
            @Override
            public void run() {
                onReceivedTitle(mOWebView.getTitle());
            }
        });
    }

    /**
     * An empty hook; subclasses override it to show the page title.
     */
    protected void onReceivedTitle(String title) {

    }


    @Override
    public void onBackPressed() {
        // Back steps through the page history first and only leaves the screen when there is none.
        if (mOWebView.canGoBack()) {
            mOWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The view is torn down before super.onDestroy. Setting the field to null makes a repeated
        // call do nothing.
        recycleWebView();
        super.onDestroy();
    }

    private void recycleWebView() {
        if (mOWebView != null) {
            mOWebView.setVisibility(View.GONE);
            mOWebView.removeAllViews();
            mOWebView.destroy();
            mOWebView = null;
        }
    }
}
