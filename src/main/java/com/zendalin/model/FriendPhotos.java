/*
 * Represents one queued post of photos and text, with its upload progress and send status, and is
 * Serializable so the queue can be stored. Fields marked transient are not saved. After a reload,
 * progress, sendStatus and errorCode read 0, while statusText and sendIndex keep their saved
 * values.
 */
package com.zendalin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendPhotos implements Serializable {
	/**
	 * This fixed id is checked on deserialization; changing it makes stored copies fail to load.
	 */
	private static final long serialVersionUID = -5164186229562391506L;
	private int serverId;
	/**
	 * Null until setCacheKey is called, because the constructor does not set it.
	 */
	private String CacheKey;
	private ArrayList<ImagePathModel> imagePathModels;
	private String textContent;
	private int sendIndex;
	private transient int progress; // 已上传进度
	/**
	 * Default text meaning waiting to upload, which a new object shows before any send.
	 */
	private String statusText = "等待上传"; // 发送状态信息
	private transient int sendStatus; // 发送状态
	private transient int errorCode; // 发送失败原因code

	/**
	 * progress, sendStatus, errorCode and sendIndex all start at 0.
	 */
	public FriendPhotos(int serverId, ArrayList<ImagePathModel> imagePathModels,
			String textContent) {
		this.serverId = serverId;
		this.imagePathModels = imagePathModels;
		this.textContent = textContent;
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
	/**
	 * Returns the list itself, so changes made through it alter this post.
	 */
	public ArrayList<ImagePathModel> getImagePathModels() {
		return imagePathModels;
	}

	public void setImagePathModels(ArrayList<ImagePathModel> imagePathModels) {
		this.imagePathModels = imagePathModels;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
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

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
