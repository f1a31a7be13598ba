/*
 * Holds one vehicle picture's local paths, server identity, order, and its upload, download and
 * review state, and can delete the compressed files behind a list of pictures. Each constructor
 * fills a different subset of fields for local-car, server-car or typed pictures, and the rest
 * keep their field defaults. The copy constructor duplicates an existing entry. The class is
 * Serializable, so its field set is part of the serialized form pinned by serialVersionUID.
 */
package com.zendalin.model;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * 车辆图片相关数据
 * 
 */
public class ImagePathModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Upload progress codes; UPLOADIND is the default of upLoadState and WAITUPLOAD the default of
	 * status.
	 */
	public static final int UPLOADIND = 0;// 正在上传
	public static final int WAITUPLOAD = 1;// 等待上传
	public static final int UPLOADED = 2;// 已上传
	
	/**
	 * Picture category; a new instance is NORMAL unless the constructor taking a PICTYPE is used.
	 */
	public static enum PICTYPE {
		NORMAL, PEOCAR, LISEN, BEFORE
	};// 图片类型
	
	public static enum PIC_FROM {
		ALBUM, CAMERA
	};
	
    /**
     * These defaults matter because constructors skip fields: a picture built from a server ID
     * keeps localCarID -1, and one built with a PICTYPE keeps index -1.
     */
    public int localCarID = -1;              // 本地车辆ID
    public String serverCarID ="";            //服务器车辆ID
    public String url= "";                 //URL
    public String imagePath= "";			//存放压缩以后的图片路径
    public String originalPath= "";		//原图
    public int index = -1;//图片顺序
   
     /**
      * Stays 0 unless a constructor taking id, or the copy constructor, sets it.
      */
     public int id;// 服务器图片唯一ID（识别来源于服务器还是本地）
     public String file_path;//记录后台保存的图片路径，有图片路径就沿用原图片，如果这个路径为空就存入新图片
     public boolean isCover;//是否封面
     public String cover;//是否封面
     public String  type;//图片类型
     public boolean isChange;//图片是否发生变化
     public String isPlate = "";//是否为车牌
	 public boolean downLoadState = true;//是否下载成功
	 public boolean downBigLoadFail = false;//是否下载大图失败
	 public PICTYPE typePic = PICTYPE.NORMAL;
	 public String image_status_name = "";//图片审核状态状态文字
	 public String remark = "";//图片审核失败原因
	 public String check_time = "";//图片审核时间
     public int upLoadState = UPLOADIND;//上传状态
     public int uploadEndCode = 0;//上传结束返回信息
     public int status = WAITUPLOAD;//上传状态
     public PIC_FROM from = PIC_FROM.ALBUM;
     public int state;
     
	public ImagePathModel(int localCarID, String url, String imagePath, int index) {
		super();
		this.localCarID = localCarID;
		this.url = url;
		this.imagePath = imagePath;
		this.index = index;
	}
	
	public ImagePathModel(String serverCarID, String url, String imagePath, int index) {
		super();
		this.serverCarID = serverCarID;
		this.url = url;
		this.imagePath = imagePath;
		this.index = index;
	}
	
	public ImagePathModel(String serverCarID, int id, String url, String imagePath, int index) {
		super();
		this.serverCarID = serverCarID;
		this.id = id;
		this.url = url;
		this.imagePath = imagePath;
		this.index = index;
	}
	
	public ImagePathModel(String serverCarID, int id, String url, String imagePath, PICTYPE typePic) {
		super();
		this.serverCarID = serverCarID;
		this.id = id;
		this.url = url;
		this.imagePath = imagePath;
		this.typePic = typePic;
	}
	
	
	public ImagePathModel(int index, String imagePath) {
		super();
		this.imagePath = imagePath;
		this.index = index;
	}

	public ImagePathModel() {
		super();
	}
	
    /**
     * Copies field by field from image, which must not be null; a field not listed here keeps its
     * default in the copy.
     */
    public ImagePathModel(ImagePathModel image) {
    	super();
    	this.check_time = image.check_time;
    	this.cover = image.cover;
    	this.downBigLoadFail = image.downBigLoadFail;
    	this.downLoadState = image.downLoadState;
    	this.file_path = image.file_path;
    	this.from = image.from;
    	this.id = image.id;
    	this.image_status_name = image.image_status_name;
    	this.imagePath = image.imagePath;
    	this.index = image.index;
    	this.isChange = image.isChange;
    	this.isCover = image.isCover;
    	this.isPlate = image.isPlate;
    	this.localCarID = image.localCarID;
    	this.serverCarID = image.serverCarID;
    	this.state = image.state;
        this.status = image.status;
        this.type = image.type;
        this.typePic = image.typePic;
        this.url = image.url;
    	this.uploadEndCode = image.uploadEndCode;
        this.upLoadState = image.upLoadState;
    }
	
	/**
	 * Deletes from disk the compressed file named by each entry's imagePath and skips null or
	 * empty paths; a null or empty list does nothing. Entries stay in the list, originalPath files
	 * are left alone, and the result of delete is ignored.
	 */
	public static void removeImages(ArrayList<ImagePathModel> images) {
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                ImagePathModel image = images.get(i);
                if (image.imagePath == null || image.imagePath.equals("")) {
                    continue;
                }
                File file = new File(images.get(i).imagePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

	@Override
	public String toString() {
		// Debug text; state, status, upLoadState and uploadEndCode are not included.
		return "ImagePathModel [localCarID=" + localCarID + ", serverCarID=" + serverCarID + ", url=" + url
				+ ", imagePath=" + imagePath + ", originalPath=" + originalPath + ", index=" + index + ", id=" + id
				+ ", file_path=" + file_path + ", isCover=" + isCover + ", isChange=" + isChange + ", isPlate="
				+ isPlate + ", downLoadState=" + downLoadState + ", downBigLoadFail=" + downBigLoadFail + ", typePic="
				+ typePic + ", image_status_name=" + image_status_name + ", remark=" + remark + ", check_time="
				+ check_time + ", cover=" + cover + ", type=" + type + ", from=" + from + "]";
	}
	
	
}
