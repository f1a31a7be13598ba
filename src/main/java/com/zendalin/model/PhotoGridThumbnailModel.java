package com.zendalin.model;

import android.net.Uri;

/**
 * A picture of an album in the photo grid: its media store id, file path, and the album's uri.
 */
public class PhotoGridThumbnailModel {
	private long imageId;
	private String imagePath;
	private Uri pathUri;

	public long getImageId() {
		return imageId;
	}

	public void setImageId(long imageId) {
		this.imageId = imageId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setPathUri(Uri pathUri) {
		this.pathUri = pathUri;
	}
}
