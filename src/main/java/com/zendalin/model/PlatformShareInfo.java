/*
 * Share content (title, text, image link, target link and target app) is filled from JSON through
 * @SerializedName and passed between Android components as a Parcelable; the class exposes getters
 * only.
 */
package com.zendalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class PlatformShareInfo implements Parcelable{
	private String title;
	private String content;
	@SerializedName("cover_url")
	private String imageUrl;
	@SerializedName("link_url")
	private String targetUrl;
	@SerializedName("share_app")
	private String shareApp;
	public String getTitle() {
		return title;
	}
	public String getContent() {
		return content;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getShareApp() {
		return shareApp;
	}
	public String getTargetUrl() {
		return targetUrl;
	}
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in createFromParcel: title, content, imageUrl,
		// targetUrl, shareApp. A mismatch would put values into the wrong fields.
		dest.writeString(title);
		dest.writeString(content);
		dest.writeString(imageUrl);
		dest.writeString(targetUrl);
		dest.writeString(shareApp);
	}
	
	public static final Parcelable.Creator<PlatformShareInfo> CREATOR = new Parcelable.Creator<PlatformShareInfo>() {
		@Override
		public PlatformShareInfo createFromParcel(Parcel source) {
			PlatformShareInfo shareInfo = new PlatformShareInfo();
			shareInfo.title = source.readString();
			shareInfo.content = source.readString();
			shareInfo.imageUrl = source.readString();
			shareInfo.targetUrl = source.readString();
			shareInfo.shareApp = source.readString();
			return shareInfo;
		}

		@Override
		public PlatformShareInfo[] newArray(int size) {
			// Array for the Parcelable framework; its slots start null.
			return new PlatformShareInfo[size];
		}
	};
}
