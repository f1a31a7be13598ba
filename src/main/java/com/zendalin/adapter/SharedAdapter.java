/*
 * Sets up the ShareSDK authorization page with its pop-up animation turned off.
 */
package com.zendalin.adapter;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class SharedAdapter extends AuthorizeAdapter {

    @Override
    public void onCreate() {
        super.onCreate();
        //禁用弹出动画
        disablePopUpAnimation();
    }
}
