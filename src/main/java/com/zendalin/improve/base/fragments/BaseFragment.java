/*
 * Base fragment that inflates its layout once and keeps it in mRoot. On first creation it binds
 * ButterKnife views and calls initWidget(root), then initData(). Later view requests, such as
 * after a detach and attach, return the same root without re-running that setup. onDestroy unbinds
 * and clears mRoot.
 */
package com.zendalin.improve.base.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * 页签基类：填充 getLayoutId() 的布局并绑定视图，然后依次 initWidget(root)、initData()
 */
public abstract class BaseFragment extends Fragment {
    protected Context mContext;
    protected View mRoot;

    protected abstract int getLayoutId();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRoot != null) {
            // 再次 attach 时沿用已有的视图
            ViewGroup parent = (ViewGroup) mRoot.getParent();
            // A view can have only one parent, so the cached root is taken off its old parent
            // before it is returned again.
            if (parent != null) parent.removeView(mRoot);
        } else {
            // Passing the container with attachToRoot false gives the root the container's layout
            // params, but leaves adding it to the framework.
            mRoot = inflater.inflate(getLayoutId(), container, false);
            ButterKnife.bind(this, mRoot);
            initWidget(mRoot);
            initData();
        }
        return mRoot;
    }

    protected void initWidget(View root) {
    }

    protected void initData() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
        mRoot = null;
    }
}
