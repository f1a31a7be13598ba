/*
 * A web-page screen whose navigation bar shows an exit button on the right in place of a left
 * view. Tapping the button opens an exit dialog, and its confirm listener stops ShareSDK and runs
 * logout. Logout clears the in-memory car lists and the stored session keys, broadcasts a destroy
 * message and updates the push device token. It then opens the login screen with CLEAR_TOP and
 * finishes. Back has to be pressed twice within three seconds to close the screen.
 */
package com.zendalin.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import cn._273.framework.webkit.WebActivity;
import cn._273.framework.widget.BarButtonItem;
import cn.sharesdk.framework.ShareSDK;

import com.zendalin.globleData.GlobalData;
import com.zendalin.thread.PushNetActionAyncTask;
import com.zendalin.util.ConfigHelper;
import com.zendalin.util.DialogUtil;

import java.util.ArrayList;

public class SimpleWebActivity extends WebActivity {

    /**
     * Uptime in milliseconds of the back press that last showed the exit prompt; it stays 0 until
     * the first press, so the first press always prompts.
     */
    protected long mBackPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BarButtonItem mBarItem = addRightBarItem();
        mBarItem.setBackgroundResource(R.drawable.selector_exit);
        mBarItem.setVisibility(View.VISIBLE);
        // The bar is laid out again once the new right item is visible.
        relayoutNavigationBar();
    }

    @Override
    protected void onRightItemClick(View v, int position) {
        // Logout does not run on the tap itself, only in the listener passed to the exit dialog.
        DialogUtil.showDialog_exit(SimpleWebActivity.this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ShareSDK.stopSDK(SimpleWebActivity.this);
                logout();
            }
        });
    }

    @Override
    protected boolean hiddenLeftView() {
        return true;
    }

    @Override
    protected boolean needResetNav() {
        return false;
    }

    protected void logout() {
        GlobalData.NewBuyCarData = new ArrayList<>();
        GlobalData.NewSellCarData = new ArrayList<>();

        // Session and user keys are removed, but client_id is kept because it is read below to
        // update the push device token.
        ConfigHelper.getInstance(this).removeKey("api_token");
        ConfigHelper.getInstance(this).removeKey("api_token_time");
        ConfigHelper.getInstance(this).removeKey("business_unread_count");
        ConfigHelper.getInstance(this).removeKey("message_unread_count");
        ConfigHelper.getInstance(this).removeKey("passport");
        ConfigHelper.getInstance(this).removeKey("user_id");
        ConfigHelper.getInstance(this).removeKey("real_name");
        GlobalData.initGlobleData();

        // 发送退出广播
        Intent intent = new Intent(getString(R.string.com_zendalin_message_destroy));
        sendBroadcast(intent);
        PushNetActionAyncTask ayncTask = new PushNetActionAyncTask();
        ayncTask.updateDeviceToken(this, ConfigHelper.getInstance(this).loadKey("client_id"));

        Intent mIntent = new Intent();
        // With CLEAR_TOP, if LoginActivity is already in the task, the activities above it are
        // finished rather than a second login screen being stacked.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("From", true);
        mIntent.setClass(this, LoginActivity.class);
        startActivity(mIntent);
        finish();
        System.gc();
    }
    
    @Override
    public void onBackPressed() {
        long curTime = SystemClock.uptimeMillis();
        // For example, a press at 10000 ms stores the time and shows the toast; a press at 12500
        // gives 2500 < 3000 and finishes; a press at 13500 gives 3500, so it prompts again and
        // stores 13500. super.onBackPressed is never called.
        if (curTime - mBackPressedTime < 3000) {
            finish();
        } else {
            mBackPressedTime = curTime;
            Toast.makeText(this, "再次点击退出业管", Toast.LENGTH_LONG).show();
        }
    }
}
