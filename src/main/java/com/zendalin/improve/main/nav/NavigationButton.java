/*
 * One tab of the bottom navigation. It inflates layout_nav_item into itself and holds the icon,
 * title and count badge views. It also holds its content fragment's class and tag, plus the
 * fragment instance once NavFragment creates and stores it. init must run before the class or tag
 * is read.
 */
package com.zendalin.improve.main.nav;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendalin.activity.R;

/**
 * 底部导航的一个页签按钮：图标、名称、未读数红点，及它对应的页签 Fragment（类与标签）
 */
public class NavigationButton extends FrameLayout {
    private Fragment mFragment = null;
    private Class<?> mClx;
    private String mTag;
    private ImageView mIconView;
    private TextView mTitleView;
    private TextView mDot;

    public NavigationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_nav_item, this, true);
        mIconView = (ImageView) findViewById(R.id.nav_iv_icon);
        mTitleView = (TextView) findViewById(R.id.nav_tv_title);
        mDot = (TextView) findViewById(R.id.nav_tv_dot);
    }

    /** 设置图标、名称与页签；tag 为 null 时用类名作标签 */
    public void init(int resId, int strId, Class<?> clx, String tag) {
        mIconView.setImageResource(resId);
        mTitleView.setText(strId);
        mClx = clx;
        // Example: init(icon, title, MineFragment.class, null) sets the tag to MineFragment's
        // fully qualified class name.
        mTag = tag == null ? clx.getName() : tag;
    }

    @Override
    public void setSelected(boolean selected) {
        // The selected state is passed on to the icon and title, so their state-dependent
        // drawables and colors follow the tab.
        super.setSelected(selected);
        mIconView.setSelected(selected);
        mTitleView.setSelected(selected);
    }

    /** 未读数红点，0 时隐藏，超过 99 显示 99+ */
    public void showRedDot(int count) {
        mDot.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Negative counts hide the dot as well. The text is set even while the dot is hidden, so
        // it is current when the dot shows again.
        mDot.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    public Class<?> getClx() {
        return mClx;
    }

    public String getTabTag() {
        return mTag;
    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment fragment) {
        mFragment = fragment;
    }
}
