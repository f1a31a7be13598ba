/*
 * Uploads a list of images one after another, tracking each ImagePathModel through status: 0 while
 * uploading and 2 when finished, whether or not the upload worked. Each image needing upload is
 * compressed, marked 0 and announced to the Handler with what = 2 and its typePic. If it is marked
 * changed, it is uploaded with up to two attempts, its file_path and url are stored, it is marked
 * 2 and announced again. setShutDown can stop the loop from another thread.
 */
package com.zendalin.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.ImagePathModel;
import com.zendalin.util.ImageUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishSellImgThread extends Thread {

	private Context context;
	/**
	 * volatile so a setShutDown call from another thread is seen. It is checked only between
	 * images, never during an upload.
	 */
	private volatile boolean shutDown = false;
	private Handler handler;
	private ArrayList<ImagePathModel> licenImage;

	public PublishSellImgThread(Context context,
			ArrayList<ImagePathModel> licenImage, Handler handler) {
		super();
		this.licenImage = licenImage;
		this.context = context;
		this.handler = handler;
	}

	public void setShutDown(boolean shutDown) {
		this.shutDown = shutDown;
	}

	@Override
	public void run() {

		if (licenImage == null || licenImage.isEmpty()) {
			return;
		}

		for (int i = 0; i < licenImage.size() && !shutDown; i++) {
			ImagePathModel imagePathModel = licenImage.get(i);
			// 跳过正在上传的图片(状态为0)
			if (imagePathModel.status != 0) {
				// file_path 和 url 都为空且未上传完成时才上传
				if (TextUtils.isEmpty(imagePathModel.file_path)
						&& imagePathModel.status != 2
						&& TextUtils.isEmpty(imagePathModel.url)) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					String path = imagePathModel.imagePath;
					if (TextUtils.isEmpty(path)) {
						path = imagePathModel.originalPath;
					}
					// 保存压缩文件路径
					path = ImageUtil.compressImage(context, path, false);
					imagePathModel.imagePath = path;
					imagePathModel.status = 0;
					msg.obj = imagePathModel.typePic;
					msg.sendToTarget();
					if (imagePathModel.isChange) {
						// 上传文件,最多尝试两次
						String result = null;
						String file = null;
						String url = null;
						// Counts attempts, starting at 1 and adding 1 per failure; the loop gives
						// up at 3. Example: the first failure makes it 2 and retries, and the
						// second failure makes it 3 and stops, so at most two uploads run.
						int flag = 1;
						while (true) {
							Message msgDo = handler.obtainMessage();
							msgDo.what = 2;
							try {
								result = ApiRequest.upLoadImage(context, path);
								if (!TextUtils.isEmpty(result)) {
									JSONObject json = new JSONObject(result);
									file = json.getString("file_path");
									url = json.getString("url");
								}
								// An empty reply leaves file null, which counts as a failed
								// attempt.
								if (!TextUtils.isEmpty(file)) {
									imagePathModel.status = 2;
									msgDo.obj = imagePathModel.typePic;
									imagePathModel.file_path = file;
									imagePathModel.url = url;
									msgDo.what = 2;
									msgDo.sendToTarget();
									break;
								} else {
									flag++;
									if (flag >= 3) {
										// After two failed attempts the image is still marked 2,
										// with file_path holding the empty or null value just
										// read. Callers must check file_path to tell failure from
										// success.
										imagePathModel.file_path = file;
										imagePathModel.status = 2;
										msgDo.obj = imagePathModel.typePic;
										msgDo.what = 2;
										msgDo.sendToTarget();

										break;
									}
								}
							} catch (Car273Exception e) {
								flag++;
								if (flag >= 3) {
									imagePathModel.file_path = "";
									imagePathModel.status = 2;
									msgDo.obj = imagePathModel.typePic;
									msgDo.what = 2;
									msgDo.sendToTarget();
									break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
								flag++;
								if (flag >= 3) {
									imagePathModel.file_path = "";
									imagePathModel.status = 2;
									msgDo.obj = imagePathModel.typePic;
									msgDo.what = 2;
									msgDo.sendToTarget();
									break;
								}
							}
						}
					} else {
						// An unchanged image is marked done without uploading.
						imagePathModel.status = 2;
						Message msgDone = handler.obtainMessage();
						msgDone.what = 2;
						msgDone.obj = imagePathModel.typePic;
						msgDone.sendToTarget();
					}
				} else {
					imagePathModel.status = 2;
				}
			}
		}
	}

}
