/*
 * Adds a navigation bar to the web page screen, with a title taken from the EXTRA_TITLE intent
 * extra and a return button that finishes the activity.
 */
package com.zendalin.improve.webkit;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zendalin.activity.R;

public class NavOWebActivity extends OWebActivity {

    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    @Bind(R.id.nav_title)
    TextView mNavTitleTV;

    private String mTitle;

    @Override
    protected void initData() {
        // The title is shown before super.initData starts loading the page.
        mTitle = getIntent().getStringExtra(EXTRA_TITLE);
        mNavTitleTV.setText(mTitle);
        super.initData();
    }

    @Override
    protected void onReceivedTitle(String title) {
        super.onReceivedTitle(title);
        // A non-empty extra title wins over the page title. For example, with no extra and a page
        // title of 'Help', the bar shows 'Help'.
        mNavTitleTV.setText(TextUtils.isEmpty(mTitle) ? title : mTitle);
    }

    @OnClick(R.id.nav_return)
    public void onClickBack(View v) {
        finish();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_nav_oweb;
    }
}
