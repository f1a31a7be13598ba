/*
 * Runs one queued post job: uploads its images in order from the saved send index, then sends the
 * post's id together with the comma-joined file paths. State and progress are written to the
 * shared UploadMessage, and each change is reported through updateUI to the optional handler. On
 * success the cached copy is removed and a broadcast is sent. On failure the job is saved to the
 * cache with its send index, so a later task can start again from the image that failed.
 */
package com.zendalin.thread;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import cn._273.framework.app.ActivityUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.globleData.GlobalData;
import com.zendalin.http.CustomMultipartEntity;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.UploadMessage;
import com.zendalin.util.NotificationUtil;
import com.zendalin.util.ObjectCacheUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask implements Runnable
{

    /** 上传的图片 */
    private List<ImagePathModel> listPathModels;
    /** 上传的服务器id */
    private int serverId;
    /** 上一次发送到的角标 */
    private int startIndex;

    /** 发送消息的对象 */
    private UploadMessage uploadMessage;
    /** 发送进度的监听器 */
    private PhotoListener listener;
    /** handler */
    private Handler mHandler;
    /** 结束了发送动态的广播 */
    private Intent pgyHomeIntent;
    /** 缓存工具类 */
    private ObjectCacheUtils objectCacheUtils;

    public UploadTask(UploadMessage uploadMessage)
    {
        this.uploadMessage = uploadMessage;
        this.listPathModels = uploadMessage.getImagePathModels();
        this.serverId = uploadMessage.getServerId();
        this.startIndex = uploadMessage.getSendIndex();
        this.listener = new PhotoListener();
        // Both the cache and the API calls use the current top activity as their context.
        this.objectCacheUtils = ObjectCacheUtils.getInstance(ActivityUtils.topActivity());
        this.pgyHomeIntent = new Intent("com.zendalin.friendHome");
    }

    public void setmHandler(Handler mHandler)
    {
        this.mHandler = mHandler;
    }

    private void updateUI()
    {
        // With no handler attached, a job in state FINISHED is dropped from the global list,
        // because no screen will clear it.
        if (mHandler == null)
        {
            if (uploadMessage.getUploadState() == UploadMessageManager.UPLOAD_STATE_FINISHED)
            {
                GlobalData.uploadMessageList.remove(uploadMessage);
            }
            
            return;
        }
        Message msg = mHandler.obtainMessage();
        msg.obj = uploadMessage;
        msg.sendToTarget();
    }

    private String getImagesUrl(List<ImagePathModel> listPathModels)
    {
        // Example: file paths a and b give "a,b". The last character, the trailing comma, is cut
        // off.
        StringBuilder builder = new StringBuilder(0);
        for (ImagePathModel pathModel : listPathModels)
        {
            builder.append(pathModel.file_path).append(",");
        }
        return builder.substring(0, builder.length() - 1);
    }

    @Override
    public void run()
    {
        try
        {
            uploadMessage.setUploadState(UploadMessageManager.UPLOAD_STATE_UPLOADING);
            updateUI();
            // Images below startIndex are not sent again, and their file_path must already be set
            // from an earlier run.
            if (listPathModels != null && !listPathModels.isEmpty())
            {
                for (int i = startIndex; i < listPathModels.size(); i++)
                {
                    uploadMessage.setUploadState(UploadMessageManager.UPLOAD_STATE_UPLOADING);
                    String path = listPathModels.get(i).imagePath;
                    if (TextUtils.isEmpty(path))
                    {
                        path = listPathModels.get(i).originalPath;
                    }
                    // The index is saved before the upload, so if this image fails the cached job
                    // resumes at this same image.
                    uploadMessage.setSendIndex(i);
                    updateUI();
                    String result = ApiRequest.upLoadImage_BikersCircle(ActivityUtils.topActivity(), path, listener);
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws a JSONException when the reply has no file_path, which ends
                    // the job as a failure.
                    listPathModels.get(i).file_path = jsonObject.getString("file_path");
                    uploadMessage.setUploadState(UploadMessageManager.UPLOAD_STATE_FINISH);
                    updateUI();
                }
            }
            ArrayList<NameValuePair> postParams = new ArrayList<NameValuePair>();
            postParams.add(new BasicNameValuePair("id", String.valueOf(serverId)));
            // The list is used even when the image loop was skipped, so a null list reaches
            // getImagesUrl here.
            postParams.add(new BasicNameValuePair("images", getImagesUrl(listPathModels)));
            String sendResult = ApiRequest.publishFriendsAddimage(ActivityUtils.topActivity(), postParams);
            // The publish call counts as successful only when it returns exactly "1".
            if (!"1".equals(sendResult))
            {
                uploadMessage.setUploadState(UploadMessageManager.UPLOAD_STATE_FAILURE);
                uploadMessage.setProgress(0);
                updateUI();
                handlerFailure();
            }
            else
            {
                uploadMessage.setUploadState(UploadMessageManager.UPLOAD_STATE_FINISHED);
                updateUI();
                handlerSuccess();
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            uploadMessage.setUploadState(UploadMessageManager.UPLOAD_STATE_FAILURE);
            uploadMessage.setProgress(0);
            updateUI();
            handlerFailure();
        }
        catch (Car273Exception e)
        {
            e.printStackTrace();
            // An error code of 0 is reported as a network failure, and any other code as a general
            // failure.
            if (e.getErrorCode() == 0)
            {
                uploadMessage.setUploadState(UploadMessageManager.UPLOAD_STATE_NETEXCEPTION);
            }
            else
            {
                uploadMessage.setUploadState(UploadMessageManager.UPLOAD_STATE_FAILURE);
            }
            uploadMessage.setProgress(0);
            updateUI();
            handlerFailure();
        }
    }

    /** 发送成功的处理 */
    private void handlerSuccess()
    {

        // Removes the cached copy and the queued entry, then broadcasts com.zendalin.friendHome.
        NotificationUtil.notificationSendMessage(1, "消息发送成功", ActivityUtils.topActivity());
        objectCacheUtils.deleteObjectFile(uploadMessage.getCacheKey());
        UploadMessageManager.getInstance().uploadMessages.remove(uploadMessage);
        ActivityUtils.topActivity().sendBroadcast(pgyHomeIntent);
    }

    /** 发送失败的处理 */
    private void handlerFailure()
    {
        UploadMessageManager.getInstance().uploadMessages.remove(uploadMessage);
        // The job is removed from the active set before saving, so a retry through
        // startDownloadList is not skipped as a duplicate.
        objectCacheUtils.saveObject(uploadMessage, uploadMessage.getCacheKey());
    }

    /** 发送数据监听器 */
    public class PhotoListener implements CustomMultipartEntity.ProgressListener {
        private long totalSize;

        public void setTotalSize(long totalSize)
        {
            this.totalSize = totalSize;
        }

        @Override
        public void transferred(long num)
        {
            StringBuilder builder = new StringBuilder(0);
            builder.append(num / 1024).append("KB/").append(totalSize / 1024).append("KB");
            // Example: num 512000 with totalSize 1024000 gives 50 percent and "500KB/1000KB". KB
            // values are rounded down by integer division.
            uploadMessage.setProgress((int)((float)num / totalSize * 100));
            uploadMessage.setProgressText(builder.toString());
            updateUI();
        }

    }

}
