/*
 * Shows the message upload queue from GlobalData.uploadMessageList and lets the user retry or
 * delete an entry from a bottom popup. onCreate builds the list adapter and then gives that
 * adapter's handler to the UploadMessageManager singleton, so upload progress reaches the list;
 * onDestroy sets it back to null. Tapping an entry in state 2 or 3 does nothing; any other entry
 * opens the popup, which offers retry only when the network is up and the entry is in state 1.
 * Retry hands the entry to the manager, and delete runs a DeleteFriendsMessageThread that reports
 * back through this activity's own handler.
 */
package com.zendalin.activity;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.zendalin.adapter.SendPhotoListAdapter;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.UploadMessage;
import com.zendalin.thread.DeleteFriendsMessageThread;
import com.zendalin.thread.UploadMessageManager;
import com.zendalin.util.NetUtil;
import com.zendalin.widget.TitleBarLayout;

/**
 * 消息发送队列
 */
public class SendPhotosQueueActivity extends CoreActivity implements android.view.View.OnClickListener {
    /** 标题栏 */
    private TitleBarLayout mTitle;
    /**
     * Receives results from DeleteFriendsMessageThread, so it must exist before any delete is
     * started.
     */
    private Handler handler;
    private SendPhotoListAdapter sendPhotoListAdapter;
    /**
     * Entry whose popup is open; onClick reads it when retry or delete is tapped.
     */
    private UploadMessage selectItem;

    /**
     * Rebuilt on every item tap; the button handlers close the current one.
     */
    private BottomMenuView bottomMenuView;

    private ListView sendPhotoList;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        super.setContentView(R.layout.activity_send_photos_queue);
        initView();
        initData();
        initListener();
        initHandler();
        // Needs initData to have run first, because the adapter, and so its handler, is created
        // there.
        UploadMessageManager.getInstance().setmHandler(this.sendPhotoListAdapter.getmHandler());
    }

    @Override
    protected void onDestroy() {
        // Detaches the adapter's handler so the manager stops sending updates to this closed
        // screen.
        UploadMessageManager.getInstance().setmHandler(null);
        super.onDestroy();
    }

    private void initView() {
        this.mTitle = ((TitleBarLayout)findViewById(R.id.title_layout));
        mTitle.setTitle("发送队列");
        findViewById(R.id.option_btn).setVisibility(View.INVISIBLE);
        this.sendPhotoList = ((ListView)findViewById(R.id.sendPhotos_list));
    }

    private void initData() {
        this.sendPhotoListAdapter = new SendPhotoListAdapter(this.context, GlobalData.uploadMessageList);
        this.sendPhotoList.setAdapter(this.sendPhotoListAdapter);
        // Tells the list its data is invalid so the rows are drawn again from the shared upload
        // list.
        this.sendPhotoListAdapter.notifyDataSetInvalidated();
        this.sendPhotoListAdapter.setListView(this.sendPhotoList);
    }

    private void initListener() {
        this.mTitle.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                SendPhotosQueueActivity.this.finish();
            }
        });
        this.sendPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SendPhotosQueueActivity.this.selectItem = SendPhotosQueueActivity.this.sendPhotoListAdapter.getItem(position);
                // States 2 and 3 give no popup at all, so a tap on those entries is ignored.
                if ((2 == SendPhotosQueueActivity.this.selectItem.getUploadState()) || (3 == SendPhotosQueueActivity.this.selectItem.getUploadState())) {
                    return;
                }
                View v = View.inflate(SendPhotosQueueActivity.this.context, R.layout.item_popupwindows, null);
                // hasReset is false only when the network is up and the entry is in state 1, and
                // that is the only case where the retry button stays visible.
                if ((NetUtil.CheckNetworkConnection(SendPhotosQueueActivity.this.context)) && (1 == SendPhotosQueueActivity.this.selectItem.getUploadState())) {
                    SendPhotosQueueActivity.this.bottomMenuView = new BottomMenuView(SendPhotosQueueActivity.this.context, v, false);
                    SendPhotosQueueActivity.this.bottomMenuView.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                } else {
                    SendPhotosQueueActivity.this.bottomMenuView = new BottomMenuView(SendPhotosQueueActivity.this.context, v, true);
                    SendPhotosQueueActivity.this.bottomMenuView.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
                }
            }
        });
    }

    private void initHandler() {
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 is treated as a finished delete: the list is redrawn and hidden once
                // empty. what 0 carries the message text in obj.
                if (msg.what == 1) {
                    SendPhotosQueueActivity.this.sendPhotoListAdapter.notifyDataSetInvalidated();
                    Toast.makeText(SendPhotosQueueActivity.this.context, "删除成功", Toast.LENGTH_SHORT).show();
                    if (GlobalData.uploadMessageList.isEmpty()) {
                        SendPhotosQueueActivity.this.sendPhotoList.setVisibility(View.GONE);
                    }
                } else if (msg.what == 0)
                    Toast.makeText(SendPhotosQueueActivity.this.context, (String)msg.obj, Toast.LENGTH_SHORT).show();
            }
        };
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.popup_btn1: {
                // Passes the selected entry back to the upload manager, then closes the popup.
                UploadMessageManager.getInstance().startDownload(this.selectItem);
                this.bottomMenuView.dismiss();
                break;
            }
            case R.id.popup_btn2: {
                // The state is read again at the time of the tap rather than taken from the check
                // made when the popup opened; any state other than 2, 3 or 6 starts a delete.
                switch (this.selectItem.getUploadState()) {
                    case 2:
                    case 3:
                        Toast.makeText(this, "该消息正在上传中，无法删除！", Toast.LENGTH_LONG).show();
                        break;
                    case 6:
                        Toast.makeText(this, "删除无效！", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        // Runs the delete off the UI thread; the result comes back to handler as
                        // what 1 or what 0.
                        new DeleteFriendsMessageThread(this.handler, this.selectItem, this.context).start();
                        break;
                }
                this.bottomMenuView.dismiss();
            }
        }
    }

    private class BottomMenuView extends PopupWindow {

        /**
         * Builds the retry/delete/cancel menu from the inflated view and plays its fade-in and
         * slide-up animations; hasReset true hides retry.
         */
        public BottomMenuView(Context mContext, View view, boolean hasReset) {
            super(view);
            Animation fadeIn = AnimationUtils.loadAnimation(mContext, R.anim.fade_ins);
            view.startAnimation(fadeIn);
            LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in));

            // MATCH_PARENT makes the popup cover the whole window. The background drawable and
            // outside touchable let taps outside the menu, and the back key, dismiss it.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            update();

            TextView title = (TextView)view.findViewById(R.id.popup_title);
            title.setText("请选择");
            Button retryBtn = (Button)view.findViewById(R.id.popup_btn1);
            retryBtn.setText("重试");
            Button deleteBtn = (Button)view.findViewById(R.id.popup_btn2);
            deleteBtn.setText("删除");
            Button cancelBtn = (Button)view.findViewById(R.id.popup_btn3);
            // Retry and delete go to the activity's onClick, which reads selectItem; cancel only
            // closes the popup.
            retryBtn.setOnClickListener(SendPhotosQueueActivity.this);
            deleteBtn.setOnClickListener(SendPhotosQueueActivity.this);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SendPhotosQueueActivity.BottomMenuView.this.dismiss();
                }
            });
            if (hasReset)
                retryBtn.setVisibility(View.GONE);
        }
    }
}
