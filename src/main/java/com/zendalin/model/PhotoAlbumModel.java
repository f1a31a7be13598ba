/*
 * Describes one album folder in the device media store: folder ID, name and path, one image's ID
 * and path, and an image count. It records as an int code whether the folder came from internal or
 * external storage. The code is chosen from a Uri at construction, and getUri rebuilds the
 * matching MediaStore content Uri from it.
 */
package com.zendalin.model;

import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

public class PhotoAlbumModel implements Serializable{
	private static final long serialVersionUID = 1L;
	public final static int FROM_UNKNOWN = -1;
	public final static int URI_FROM_INTERNAL = 0; // MediaStore.Images.Media.INTERNAL_CONTENT_URI
	public final static int URI_FROM_EXTERNAL = 1; // MediaStore.Images.Media.EXTERNAL_CONTENT_URI
	private String folderId = null;
	private String folderName = null;
	private long imageId = 0;
	private String folderPath = null;
	private int imageCount = 0;
	private String imagePath = null;
	public int from = FROM_UNKNOWN;
	
	public PhotoAlbumModel(Uri uri, String folderId, String folderName, long imageId, String imagePath, int imageCount){
		this.folderId = folderId;
		this.folderName = folderName;
		try {
			// folderPath is the canonical path of the image's parent folder; on IOException it
			// stays null and construction still completes.
			this.folderPath = new File(imagePath).getParentFile().getCanonicalPath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.imageId = imageId;
		this.imagePath = imagePath;
		this.imageCount = imageCount;
		this.setFrom(uri);
	}
	public String getFolderId() {
		return folderId;
	}
	public void setFolderId(String folderId) {
		this.folderId = folderId;
	}
	public String getFolderName() {
		return folderName;
	}
	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}
	public long getImageId() {
		return imageId;
	}
	public void setImageId(long imageId) {
		this.imageId = imageId;
	}
	public String getFolderPath() {
		return folderPath;
	}
	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public int getImageCount() {
		return imageCount;
	}
	public void setImageCount(int imageCount) {
		this.imageCount = imageCount;
	}
	
	/**
	 * Returns null while from is FROM_UNKNOWN or any value other than the two storage codes.
	 */
	public Uri getUri(){
		Uri uri = null;
		if(from == URI_FROM_INTERNAL){
			uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		} else if(from == URI_FROM_EXTERNAL){
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		return uri;
	}
	public int getFrom() {
		return from;
	}
	public void setFrom(Uri uri) {
		// Compares with ==, so only the MediaStore constant objects themselves match; any other
		// Uri, null included, leaves from unchanged, which is FROM_UNKNOWN on a new model.
		if(uri == MediaStore.Images.Media.INTERNAL_CONTENT_URI){
			this.from = URI_FROM_INTERNAL;
		} else if(uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI){
			this.from = URI_FROM_EXTERNAL;
		}
	}
	
	
}
