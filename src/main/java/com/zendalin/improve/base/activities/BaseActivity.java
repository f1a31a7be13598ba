/*
 * Base activity that sets the layout from getContentView() and binds ButterKnife views. It then
 * calls initWidget() before initData(), so data setup can use widgets already prepared. onDestroy
 * unbinds the views after the superclass teardown.
 */
package com.zendalin.improve.base.activities;

import android.os.Bundle;

import butterknife.ButterKnife;

import com.zendalin.activity.BaseFragmentActivity;

/**
 * 界面基类（在框架的界面栈上，见 BaseFragmentActivity）：设置 getContentView() 的布局并绑定视图，然后依次 initWidget()、initData()
 */
public abstract class BaseActivity extends BaseFragmentActivity {

    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        ButterKnife.bind(this);
        initWidget();
        initData();
    }

    protected void initWidget() {
    }

    protected void initData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
