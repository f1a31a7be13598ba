/*
 * Carries a message made of text plus a list of images for one server id, along with a send index
 * that tracks how far sending has got. The class is Serializable, so the cache key, server id,
 * image list, text and send index persist. The transient progress, upload state and progress text
 * come back as 0, 0 and null after deserialization and must be set again during a transfer.
 */
package com.zendalin.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 带图片的消息封装数据
 */
public class UploadMessage implements Serializable  {

    // cache key
    private String CacheKey;

    private int serverId;

    private ArrayList<ImagePathModel> imagePathModels;

    private String messageContent;
    /**
     * 正在发送的index
     */
    private int sendIndex;

    /**
     * Transient, so it is not written when the object is serialized and reads back as 0.
     */
    private transient int progress;

    private transient int uploadState; // 只是在传输过程中有效

    private transient String progressText;

    public UploadMessage(int serverId, ArrayList<ImagePathModel> imagePathModels, String messageContent) {
        this.serverId = serverId;
        this.imagePathModels = imagePathModels;
        this.messageContent  = messageContent;
        // The key is built once here, so serverId 42 gives "friend_message_42". setServerId does
        // not rebuild it, so setCacheKey must be called to move the message to another key.
        CacheKey             = "friend_message_" + serverId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }


    public String getCacheKey() {
        return CacheKey;
    }


    public void setCacheKey(String cacheKey) {
        CacheKey = cacheKey;
    }

    public ArrayList<ImagePathModel> getImagePathModels() {
        return imagePathModels;
    }

    public void setImagePathModels(ArrayList<ImagePathModel> imagePathModels) {
        this.imagePathModels = imagePathModels;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public int getSendIndex() {
        return sendIndex;
    }

    public void setSendIndex(int sendIndex) {
        this.sendIndex = sendIndex;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getUploadState() {
        return uploadState;
    }

    public void setUploadState(int uploadState) {
        this.uploadState = uploadState;
    }

    public String getProgressText() {
        return progressText;
    }

    public void setProgressText(String progressText) {
        this.progressText = progressText;
    }


}
