/*
 * Success is judged by the car id: the id captured in the constructor must differ from a non-empty
 * id after the save. upLoadImages retries each pending image and collects the ones that still fail
 * in imageList, and those images are removed before the image list goes into the success
 * broadcast. upLoadDate also clears the local edit cache through PublishSellCarActivity's static
 * state when a save succeeds.
 */
package com.zendalin.thread;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zendalin.activity.PublishSellCarActivity;
import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.dao.SellCarDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.http.PublishSellCarHttp;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Saves a draft car: uploads images first, then the draft record with limited retries, then
 * broadcasts the result on "com.zendalin.cardetails".
 */
public class SaveDraftCarThread extends Thread {
	/**
	 * The id before saving, as a string. For example, a null id becomes "null", so a returned id
	 * such as "123" differs from it and counts as a new record.
	 */
	private String oldId = "";
	private Context context;
	private ArrayList<ImagePathModel> imageList = new ArrayList<>();
	private SellCarModel sellCarModel;

	public SaveDraftCarThread(Context context, SellCarModel sellCarModel) {
		super();
		this.context = context;
		this.sellCarModel = new SellCarModel(sellCarModel);
		oldId = sellCarModel.id + "";
	}

	@Override
	public void run() {
		super.run();
		// 先把图片全部上传过去
		upLoadImages(sellCarModel);

		upLoadDate();
		// Each failed upLoadDate raises requestNumber. Starting from 0, the counts go 1, 2, 3, so
		// the save is tried at most three times before the loop stops.
		while ((sellCarModel.statusNum != 0) && (sellCarModel.requestNumber < 3)) {
			// 说明没有保存成功，再去保存
			upLoadDate();

		}

		if (!TextUtils.isEmpty(sellCarModel.id) && (!TextUtils.isEmpty(sellCarModel.id)) && (!sellCarModel.id.equals(oldId))) {
			// 添加成功，发广播
			Intent intent_count = new Intent("com.zendalin.cardetails");
			intent_count.putExtra("extra_car_id", sellCarModel.id);
			intent_count.putExtra("extra_local_id", sellCarModel.localId + "");

			// Drops the images whose upload failed, so the broadcast lists only uploaded ones.
			sellCarModel.image.removeAll(imageList);
			ArrayList<ImagePathModel> imageArrayList = new ArrayList<>();
			for (int i = 0; i < sellCarModel.image.size(); i++) {
				ImagePathModel imagePathModel = new ImagePathModel(sellCarModel.image.get(i));
				imageArrayList.add(imagePathModel);
			}
			intent_count.putExtra("extra_success_image", sellCarModel.image);
			context.sendBroadcast(intent_count);

		} else {
			// 发广播，告知失败结果,有一个特殊情况，因为oldid可能为空，所以刷新列表的时候就要确定这个车是草稿
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			Intent intent_count = new Intent("com.zendalin.cardetails");
			intent_count.putExtra("extra_local_id", sellCarModel.localId + "");
			context.sendBroadcast(intent_count);
		}
	}

	private void upLoadDate() {
		PublishSellCarHttp sellhandler = new PublishSellCarHttp(context);
		SellCarModel reSell = null;
		// 上传草稿
		sellCarModel.state = "10";
		sellCarModel.saleId = GlobalData.getUserInfo(context).userID;
		sellCarModel.is_draft = 1;
		// Without a network, no request is made, reSell stays null, and the attempt counts as
		// failed below.
		if (GlobalData.isNetConnect) {
			reSell = (SellCarModel) sellhandler.addNewRequest(sellCarModel, context);
			// Only success copies the id and status back. On failure statusNum keeps its old
			// value, so the loop in run continues.
			if (reSell.statusNum == 0) {
				sellCarModel.id = reSell.id;
				sellCarModel.statusNum = reSell.statusNum;
			}
		}

		if ((reSell != null) && (reSell.statusNum == 0)) {
			// 成功，把原来的上传缓存删掉
			SellCarDao dao = new SellCarDao(context);
			// On success the cached local row is deleted and the activity's static ids are reset
			// to -1.
			dao.deleteById(PublishSellCarActivity.getEditCacahe().localId);
			PublishSellCarActivity.NowDataId = -1;
			PublishSellCarActivity.getEditCacahe().localId = -1;
		} else {
			// 说明这次不成功，下一次尝试，这样设置肯定或导致两次发车，因为一次失败不一定是服务器没有接收到
			sellCarModel.requestNumber++;
		}

	}

	// 专门上传图片的函数，有尝试次数重传，如果最终上传失败，就放到列表里面，其他的都算成功
	private SellCarModel upLoadImages(SellCarModel sellCarModel) {
		SellCarModel returnSellCarModel = null;
		if (sellCarModel == null) {
			returnSellCarModel = null;
		} else if ((sellCarModel.image == null) || (sellCarModel.image.size() == 0)) {
		} else {
			imageList.clear();
			for (int i = 0; i < sellCarModel.image.size(); i++) {
				ImagePathModel imagePathModel = sellCarModel.image.get(i);
				// Only images with no file_path and a status other than 2 are uploaded; all others
				// already count as done.
				if (TextUtils.isEmpty(imagePathModel.file_path) && (imagePathModel.status != 2)) {// 说明还没上传服务器，上
					String path = imagePathModel.imagePath;
					// count starts at 1 and rises on each failure, and the loop ends at 3, so an
					// image gets at most two tries: fail makes 2, a second fail makes 3 and adds
					// the image to imageList.
					int count = 1;
					if (TextUtils.isEmpty(path)) {
						path = imagePathModel.originalPath;
					}
					do {
						try {
							String temp = ApiRequest.upLoadImage(context, path);
							HashMap<String, Object> imageResult = getImagePath(temp);
							// A null or empty file_path counts as a failed try, the same as a
							// Car273Exception.
							String id = imageResult == null ? null : (String) imageResult.get("file_path");
							if (!TextUtils.isEmpty(id)) {
								imagePathModel.file_path = id;
								break;
							} else {
								count++;
								if (count >= 3) {// 重传之后还不成功的话就放入没有传成功的数组里面
									if (count == 3) {
										imageList.add(imagePathModel);
									}
								}
							}
						} catch (Car273Exception ex) {
							count++;
							if (count >= 3) {
								if (count == 3) {// 重传之后还不成功的话就放入没有传成功的数组里面
									imageList.add(imagePathModel);
								}
							}
						}
					} while (count < 3);
				}
			}
		}
		returnSellCarModel = sellCarModel;
		return returnSellCarModel;
	}

	// 解析好返回的上传图片的串
	private HashMap<String, Object> getImagePath(final String json) {
		HashMap<String, Object> map = new HashMap<>();
		if (TextUtils.isEmpty(json)) {
			map = null;
		} else {
			String imId;
			int imCode = 0;
			try {
				JSONObject jsObt = new JSONObject(json);
				imId = jsObt.getString("file_path");
				if (jsObt.has("code")) {
					try {
						// For example, "200" gives 200 and "abc" gives 0.
						imCode = Integer.parseInt(jsObt.getString("code"));
					} catch (Exception ex) {
						imCode = 0;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			map.put("file_path", imId);
			map.put("code", imCode);
		}
		return map;
	}
}
