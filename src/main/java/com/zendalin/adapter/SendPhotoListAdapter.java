/*
 * Shows a list of pending message uploads. Each row has a thumbnail of the image now being sent,
 * the message text, a status line, a progress bar and a badge counting the images still to send.
 * getView binds rows as the list scrolls. UploadMessage objects posted to the Handler from
 * getmHandler either redraw just their visible row through updateView or, in the
 * UPLOAD_STATE_FINISHED state, are removed from the list. The list is shared with the caller by
 * reference, and setListView must be called before any message arrives because both handler paths
 * use listView.
 */
package com.zendalin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendalin.activity.R;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.UploadMessage;
import com.zendalin.thread.UploadMessageManager;
import com.zendalin.util.ImageUtil;
import com.zendalin.widget.BadgeView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * 上传列表数据适配器类
 *
 */
public class SendPhotoListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    // 数据源
    private List<UploadMessage> uploadMessageList;
    // 显示图片的配置类
    private DisplayImageOptions mOptions = null;
    // listview
    private ListView listView;

    private Context context;

    /**
     * 实例化
     *
     * @param context
     * @param uploadMessageList
     */
    public SendPhotoListAdapter(Context context,
                                List<UploadMessage> uploadMessageList) {
        this.context = context;
        this.uploadMessageList = uploadMessageList;
        inflater = LayoutInflater.from(context);
        // The options are built once here and reused for every displayImage call in getView and
        // updateView.
        initOptions();
    }

    /**
     * 设置listView
     *
     * @param listView
     */
    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * 获取图片上的角标效果
     *
     * @return
     */
    @SuppressWarnings("deprecation")
    private BadgeView getBadgeView() {
        // A new badge is built for each inflated row and kept in that row's holder, so recycled
        // rows reuse their badge instead of creating another.
        BadgeView badgeView = new BadgeView(context);
        badgeView.setBackgroundResource(R.drawable.notice_bg);
        badgeView.setIncludeFontPadding(false);
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextSize(8);
        badgeView.setTextColor(Color.WHITE);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.BOTTOM);
        return badgeView;
    }

    /**
     * 初始化显示的配置
     */
    private void initOptions() {

        // A failed load shows the downloadpicfail drawable. Images are cached in memory and on
        // disk, scaled exactly to the view, and decoded as RGB_565, which uses two bytes per pixel
        // and has no alpha.
        mOptions = new DisplayImageOptions.Builder()
                .showImageOnFail(R.drawable.downloadpicfail).cacheInMemory(true)
                .cacheOnDisc(true).imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * 获取条数
     */
    @Override
    public int getCount() {
        return uploadMessageList.size();
    }

    /**
     * 返回item对象
     */
    @Override
    public UploadMessage getItem(int position) {
        return uploadMessageList.get(position);
    }

    /**
     * 获取item id
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift whenever a finished message is removed from
        // the list.
        return position;
    }

    /**
     * 获取view对象
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.send_photos_list_item,
                    null);
            viewHolder.photoImg = (ImageView) convertView
                    .findViewById(R.id.send_photo__item_pic);
            viewHolder.titleText = (TextView) convertView
                    .findViewById(R.id.send_photo_item_title);
            viewHolder.pBar = (ProgressBar) convertView
                    .findViewById(R.id.send_photo_item_progress);
            viewHolder.statusText = (TextView) convertView
                    .findViewById(R.id.send_photo_item_status);
            // The badge is attached over the photo view only at inflation, because the holder
            // keeps the same badge for the life of the row view.
            viewHolder.badgeView = getBadgeView();
            viewHolder.badgeView.setTargetView(viewHolder.photoImg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 获取对应的item
        UploadMessage uploadMessage = uploadMessageList.get(position);
        // 获取图片路径地址
        ImagePathModel imagePathModel = uploadMessage.getImagePathModels().get(
                uploadMessage.getSendIndex());
        // 显示图片
        ImageLoader.getInstance().displayImage(
                ImageUtil.getSmallImageLoaderPath(imagePathModel),
                viewHolder.photoImg, mOptions);
        // 设置状态
        String statesText = null;
        // Any state other than the five listed leaves the text null, which clears the status line.
        // In the uploading state the text comes from the message's own progress text.
        switch (uploadMessage.getUploadState()) {

            case UploadMessageManager.UPLOAD_STATE_UPLOADING:
                statesText = uploadMessage.getProgressText();
                break;
            case UploadMessageManager.UPLOAD_STATE_WAITING:
                statesText = "等待发送";
                break;
            case UploadMessageManager.UPLOAD_STATE_FAILURE:
                statesText = "发送失败";
                break;
            case UploadMessageManager.UPLOAD_STATE_FINISH:
                statesText = "发送成功";
                break;
            case UploadMessageManager.UPLOAD_STATE_NETEXCEPTION:
                statesText = "网络异常";
                break;
            default:
                break;
        }
        viewHolder.statusText.setText(statesText);
        viewHolder.pBar.setProgress(uploadMessage.getProgress());
        // The badge counts the images not yet sent: with 5 images and sendIndex 2 it shows 3.
        // sendIndex must be below the image count, because the thumbnail above is read at that
        // index.
        viewHolder.badgeView.setBadgeCount(uploadMessage.getImagePathModels()
                .size() - uploadMessage.getSendIndex());
        viewHolder.titleText.setText(uploadMessage.getMessageContent());
        return convertView;
    }

    /**
     * 单个条目刷新
     *
     * @param uploadMessage
     */
    private void updateView(UploadMessage uploadMessage) {
        // indexOf matches by equals, so the message must be an entry of this list. If it is
        // absent, index is -1, k comes out negative and nothing is redrawn.
        int index = uploadMessageList.indexOf(uploadMessage);
        int count = listView.getFirstVisiblePosition();
        // 只更新当前可见范围内的条目
        int k = index - count;
        int visibleCount = listView.getChildCount();
        // Only rows on screen exist as children. With first visible position 4 and 6 children,
        // message index 7 gives k = 3 and child 3 is updated. Index 2 (k = -2) or index 11 (k = 7)
        // returns without doing anything.
        if ((k >= 0)) {
            if (k >= visibleCount) {
                return;
            }
        } else {
            return;
        }

        // The child's tag is the ViewHolder set in getView, so this rebinds the one row in place
        // instead of notifying the whole adapter.
        View convertView = listView.getChildAt(k);
        ViewHolder viewHolder = (ViewHolder) convertView.getTag();
        // 重新设置数据
        // 获取图片路径地址
        ImagePathModel imagePathModel = uploadMessage.getImagePathModels().get(
                uploadMessage.getSendIndex());
        // 显示图片
        ImageLoader.getInstance().displayImage(
                ImageUtil.getSmallImageLoaderPath(imagePathModel),
                viewHolder.photoImg, mOptions);
        // 设置状态
        String statesText = null;
        // This is the same state mapping as in getView, and the two must change together so a row
        // looks the same whether scrolling or a handler update bound it.
        switch (uploadMessage.getUploadState()) {

            case UploadMessageManager.UPLOAD_STATE_UPLOADING:
                statesText = uploadMessage.getProgressText();
                break;
            case UploadMessageManager.UPLOAD_STATE_WAITING:
                statesText = "等待发送";
                break;
            case UploadMessageManager.UPLOAD_STATE_FAILURE:
                statesText = "发送失败";
                break;
            case UploadMessageManager.UPLOAD_STATE_FINISH:
                statesText = "发送成功";
                break;
            case UploadMessageManager.UPLOAD_STATE_NETEXCEPTION:
                statesText = "网络异常";
                break;
            default:
                break;
        }
        viewHolder.statusText.setText(statesText);
        viewHolder.pBar.setProgress(uploadMessage.getProgress());
        viewHolder.badgeView.setBadgeCount(uploadMessage.getImagePathModels()
                .size() - uploadMessage.getSendIndex());
        viewHolder.titleText.setText(uploadMessage.getMessageContent());
    }

    /**
     * 操作handler更新
     */
    private Handler mHandler = new Handler() {

        // msg.obj must be an UploadMessage. A Handler built with no arguments is bound to the
        // Looper of the thread that created it, so creating the adapter on the UI thread makes
        // these view changes run there.
        public void handleMessage(Message msg) {
            UploadMessage uploadMessage = (UploadMessage) msg.obj;
            switch (uploadMessage.getUploadState()) {
                // Only this state removes the entry; every other state redraws the row in place.
                case UploadMessageManager.UPLOAD_STATE_FINISHED:
                    // 删除对象
                    uploadMessageList.remove(uploadMessage);
                    // 更新适配器
                    notifyDataSetInvalidated();
                    // When the last entry is removed, the list view itself is hidden.
                    if (uploadMessageList.isEmpty()) {
                        listView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    updateView(uploadMessage);
                    break;
            }
        }

    };

    /**
     * Callers post UploadMessage objects in msg.obj to this Handler to drive row refreshes and
     * removals.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * viewholder 内部类
     *
     */
    static class ViewHolder {
        public ImageView photoImg;
        public TextView titleText;
        public TextView statusText;
        public BadgeView badgeView;
        public ProgressBar pBar;
    }
}
