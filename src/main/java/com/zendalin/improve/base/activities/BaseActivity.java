package com.zendalin.improve.base.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import butterknife.ButterKnife;

import cn._273.framework.app.ActivityUtils;

/**
 * 界面基类：设置 getContentView() 的布局并绑定视图，然后依次 initWidget()、initData()
 */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract int getContentView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.onCreate(this);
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
        ActivityUtils.onDestroy(this);
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
