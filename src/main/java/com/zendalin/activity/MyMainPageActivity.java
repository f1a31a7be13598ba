/*
 * Shows a web page whose navigation title comes from the launching intent, while share info is
 * fetched in the background. initData starts GetShareInfoTask, and its callback stores the list
 * only on success. onClickView opens the share screen only once that list is non-empty, and
 * onDestroy interrupts and cancels the task if it has not been cancelled yet.
 */
package com.zendalin.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.zendalin.improve.webkit.OWebActivity;
import com.zendalin.model.PlatformShareInfo;
import com.zendalin.thread.GetShareInfoTask;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;

public class MyMainPageActivity extends OWebActivity {

    /**
     * Intent extra key for the navigation title; if the extra is missing, the title is set to
     * null.
     */
    public static final String EXTRA_TITLE = "EXTRA_TITLE";

    @Bind(R.id.nav_title)
    TextView mNavTitleTV;

    private GetShareInfoTask getShareInfoTask;
    private ArrayList<PlatformShareInfo> platformShareInfoList;

    @Override
    protected void initData() {
        super.initData();
        mNavTitleTV.setText(getIntent().getStringExtra(EXTRA_TITLE));

        getShareInfoTask = new GetShareInfoTask(this,
                new GetShareInfoTask.OnResultCallBack() {

                    @Override
                    public void onCallBack(boolean result,
                                           ArrayList<PlatformShareInfo> info) {
                        // A failed fetch leaves the list null, which keeps the share button
                        // inactive.
                        if (result) {
                            MyMainPageActivity.this.platformShareInfoList = info;
                        }
                    }
                });
        // From Honeycomb on, THREAD_POOL_EXECUTOR lets this task run in parallel instead of
        // queuing behind other AsyncTasks.
        if (Car273Util.hasHoneycomb()) {
            getShareInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            getShareInfoTask.execute();
        }
    }

    @OnClick({R.id.nav_return, R.id.nav_right})
    public void onClickView(View v) {
        if (v.getId() == R.id.nav_return) {
            finish();
        } else if (v.getId() == R.id.nav_right && platformShareInfoList != null && !platformShareInfoList.isEmpty()) {
            Intent shareIntent = new Intent(this, CommonShareActivity.class);
            // The list is handed to CommonShareActivity under the "EXTRA_PLATFORM_DATA" key as a
            // parcelable list.
            shareIntent.putParcelableArrayListExtra("EXTRA_PLATFORM_DATA", platformShareInfoList);
            startActivity(shareIntent);
        }
    }

    @Override
    protected void onDestroy() {
        // Relies on initData having created the task. The interrupt flag is set before cancel so
        // the task can also stop on its own check.
        if (!getShareInfoTask.isCancel()) {
            getShareInfoTask.setInterrupt(true);
            getShareInfoTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_my_mainpage;
    }

}
