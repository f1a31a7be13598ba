/*
 * Turns a sell-car listing into form parameters for the server and turns the server's JSON replies
 * back into SellCarModel results; flag 10 means publish and flag 11 means update. Publish and
 * update both build their parameters with toNameValuePair, which first uploads any local images
 * through upLoadImages and writes the returned server paths into the caller's model; the reply
 * then goes through toObject. Outcomes are reported in statusNum: the server's errorCode (0 is
 * success), 1 for an unparseable reply, 2 for a missing field and 3 for a timeout.
 * refreshCarSource is separate: it sends only the listing id and reads result_code and
 * result_message through getReturns.
 */
package com.zendalin.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.zendalin.api.ApiRequest;
import com.zendalin.api.exception.Car273Exception;
import com.zendalin.model.ImagePathModel;
import com.zendalin.model.SellCarModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.thread.ConfigAchiveTask;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PublishSellCarHttp implements com.zendalin.http.HttpInterface {
    /**
     * Kept from the constructor and used for image uploads, the rank refresh and the config task.
     * addNewRequest and updateOldRequest make their main request with their own context argument
     * instead.
     */
    private Context context;

    public PublishSellCarHttp(Context mContext) {
        this.context = mContext;
    }

    @Override
    public Object toObject(String jsonStr, int flag) {
        // A null jsonStr, or a flag other than 10 or 11, returns this model with none of its
        // fields set.
        com.zendalin.model.SellCarModel sellCarModel = new com.zendalin.model.SellCarModel();
        JSONObject demoJson = null;
        if (jsonStr != null) {
            try {
                demoJson = new JSONObject(jsonStr);
            } catch (JSONException e) {
                // statusNum 1 marks a reply that is not valid JSON.
                sellCarModel.statusNum = 1;
                return sellCarModel;
            }
            switch (flag) {
                case 10:
                case 11:
                    try {
                        // Both flags read the same reply shape: errorCode, errorMessge and, on
                        // success, a data object.
                        sellCarModel.statusNum = demoJson.getInt("errorCode");
                        sellCarModel.errorMessge = demoJson.getString("errorMessge");
                        if (sellCarModel.statusNum == 0) {
                            JSONObject retJson = demoJson.getJSONObject("data");
                            if (retJson.has("car_id")) {
                                sellCarModel.id = retJson.getString("car_id");
                            }

                            // Only the exact string "1" counts as outdated. The task gets the
                            // stored context and true and is started without waiting for it, so
                            // the result is returned straight away.
                            if (retJson.has("config_outdated")
                                    && "1".equals(retJson.getString("config_outdated"))) {
                                ConfigAchiveTask configTask = new ConfigAchiveTask(context, true);
                                configTask.execute();
                            }

                            // This check runs after car_id, so when data holds both keys the
                            // result value is the one kept in id.
                            if (retJson.has("result")) {
                                sellCarModel.id = retJson.getString("result");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // statusNum 2 marks a missing or mistyped field and overwrites any
                        // errorCode already read. For example, errorCode 0 followed by a missing
                        // errorMessge still ends as 2.
                        sellCarModel.statusNum = 2;
                    }
                    break;
                default:
                    break;
            }
        }
        return sellCarModel;
    }

    @Override
    public ArrayList<NameValuePair> toNameValuePair(Object obj, int flag) {
        ArrayList<NameValuePair> arrayList = new ArrayList<NameValuePair>();
        switch (flag) {
            case 10:
            case 11:
                // Flags 10 and 11 share the common listing fields and differ only in the image and
                // id parameters below.
                com.zendalin.model.SellCarModel sellCarModel = (com.zendalin.model.SellCarModel) obj;

                // This runs before anything is read, because the image loops below send only
                // entries whose file_path was filled, either earlier or by this upload.
                sellCarModel = upLoadImages(sellCarModel);

                // 出售车源参数的封装
                arrayList.add(new BasicNameValuePair("car_type", sellCarModel.car_type));
                arrayList.add(new BasicNameValuePair("brand_id", sellCarModel.brand_id));
                arrayList.add(new BasicNameValuePair("series_id", sellCarModel.series_id));
                arrayList.add(new BasicNameValuePair("province", sellCarModel.province));
                arrayList.add(new BasicNameValuePair("city", sellCarModel.city));
                arrayList.add(new BasicNameValuePair("district", sellCarModel.district));
                arrayList.add(new BasicNameValuePair("plate_province",
                        sellCarModel.plate_province));
                arrayList.add(new BasicNameValuePair("plate_city", sellCarModel.plate_city));
                arrayList.add(new BasicNameValuePair("car_color", sellCarModel.car_color));
                arrayList.add(new BasicNameValuePair("price", sellCarModel.price));
                arrayList.add(new BasicNameValuePair("kilometer", sellCarModel.kilometer));
                arrayList.add(new BasicNameValuePair("car_number", sellCarModel.car_number));
                arrayList.add(new BasicNameValuePair("card_time", sellCarModel.card_time));
                arrayList.add(new BasicNameValuePair("description", sellCarModel.description));
                arrayList.add(new BasicNameValuePair("contact_user", sellCarModel.contact_user));
                arrayList.add(new BasicNameValuePair("telephone",
                        sellCarModel.contact_telephone));
                arrayList.add(new BasicNameValuePair("safe_time", sellCarModel.safe_time));
                arrayList.add(new BasicNameValuePair("year_check_time",
                        sellCarModel.year_check_time));
                arrayList.add(new BasicNameValuePair("busi_insur_time",
                        sellCarModel.busi_insur_time));
                // info_type is sent with the sale_quality value, the same value that goes out
                // again as sale_quality below.
                arrayList.add(new BasicNameValuePair("info_type", sellCarModel.sale_quality));

                arrayList.add(new BasicNameValuePair("customer_id", sellCarModel.customer_id));
                arrayList.add(new BasicNameValuePair("transfer_num", sellCarModel.transfer_num));
                arrayList.add(new BasicNameValuePair("dept_id", sellCarModel.dept_id));
                arrayList.add(new BasicNameValuePair("maintain_address",
                        sellCarModel.maintain_address));
                arrayList.add(new BasicNameValuePair("use_quality", sellCarModel.use_quality));
                arrayList.add(new BasicNameValuePair("sale_quality", sellCarModel.sale_quality));
                arrayList.add(new BasicNameValuePair("telephone2",
                        sellCarModel.contact_telephone2));
                arrayList.add(new BasicNameValuePair("ad_note", sellCarModel.ad_note));
                // Appending "" turns is_draft into its string form for the form value.
                arrayList.add(new BasicNameValuePair("is_draft", sellCarModel.is_draft + ""));

                // 选车型
                if (!TextUtils.isEmpty(sellCarModel.vinCode)) {
                    arrayList.add(new BasicNameValuePair("vin_code", sellCarModel.vinCode));
                }
                // 车型编号为 -1 时改传车型名称
                if (!TextUtils.isEmpty(sellCarModel.model_id)
                        && -1 == Integer.parseInt(sellCarModel.model_id.trim())) {
                    arrayList.add(new BasicNameValuePair("model_name", sellCarModel.modelName));
                } else {
                    arrayList.add(new BasicNameValuePair("model_id", sellCarModel.model_id));
                }

                arrayList.add(new BasicNameValuePair("busi_insur_checked",
                        sellCarModel.busi_insur_checked + ""));
                arrayList.add(new BasicNameValuePair("busi_insur_price",
                        sellCarModel.busi_insur_price));

                // 上传车辆图片
                int len = 0;
                // licenLength and len stay 0 when the matching list is null, so the loops below
                // are skipped.
                int licenLength = 0;
                if (flag == 10) {
                    if (sellCarModel.image != null) {
                        len = sellCarModel.image.size();
                    }
                    // Scans every photo for a cover flag; a single flagged photo is enough.
                    boolean findCover = false;
                    for (int i = 0; i < len; i++) {
                        if (sellCarModel.image.get(i).isCover) {
                            findCover = true;
                        }
                    }
                    // This writes the flag into the caller's model. For example, three photos with
                    // none flagged send image[0][cover]=1 and 0 for the other two.
                    if (!findCover && len > 0) {
                        // 默认第一张为封面
                        sellCarModel.image.get(0).isCover = true;
                    }
                    // 车辆照片
                    for (int i = 0; i < len; i++) {
                        // Photos whose upload failed have no file_path and are skipped, but the
                        // index i is kept. So if photo 1 failed, the keys are image[0] and
                        // image[2].
                        if (!TextUtils.isEmpty(sellCarModel.image.get(i).file_path)) {
                            arrayList.add(new BasicNameValuePair("image[" + i + "][file_path]",
                                    sellCarModel.image.get(i).file_path));
                            // 判断是否为封面
                            if (sellCarModel.image.get(i).isCover) {
                                arrayList.add(new BasicNameValuePair("image[" + i + "][cover]", "1"));
                            } else {
                                arrayList.add(new BasicNameValuePair("image[" + i + "][cover]", "0"));
                            }
                            arrayList.add(new BasicNameValuePair("image[" + i + "][is_plate]", "0"));

                        }
                    }

                    // 车辆证件照
                    if (sellCarModel.image_plate != null) {
                        licenLength = sellCarModel.image_plate.size();
                    }
                    for (int i = 0; i < licenLength; i++) {
                        ImagePathModel model = sellCarModel.image_plate.get(i);
                        if (!TextUtils.isEmpty(model.file_path)) {
                            int type = 0;
                            // Plate photos are keyed by their type code rather than by position:
                            // BEFORE gives 99, LISEN gives 98, PEOCAR gives 97, and any other type
                            // gives 0.
                            if (model.typePic == ImagePathModel.PICTYPE.BEFORE) {
                                type = 99;
                            } else if (model.typePic == ImagePathModel.PICTYPE.LISEN) {
                                type = 98;
                            } else if (model.typePic == ImagePathModel.PICTYPE.PEOCAR) {
                                type = 97;
                            }
                            arrayList.add(new BasicNameValuePair("image[" + type + "][file_path]",
                                    model.file_path));
                            arrayList.add(new BasicNameValuePair("image[" + type + "][is_plate]",
                                    "1"));
                            arrayList.add(new BasicNameValuePair("image[" + type + "][type]", type
                                    + ""));
                        }
                    }
                } else if (flag == 11) {
                    // 车源编号
                    arrayList.add(new BasicNameValuePair("id", sellCarModel.id));
                    // 车辆照片
                    if (sellCarModel.image != null) {
                        len = sellCarModel.image.size();
                        boolean findCover = false;
                        // Uses the same cover default as publish: if no photo is flagged, the
                        // first photo becomes the cover.
                        for (int i = 0; i < len; i++) {
                            if (sellCarModel.image.get(i).isCover) {
                                findCover = true;
                            }
                        }
                        if (!findCover && len > 0) {
                            // 默认第一张为封面
                            sellCarModel.image.get(0).isCover = true;
                        }
                        for (int i = 0; i < len; i++) {
                            ImagePathModel model = sellCarModel.image.get(i);
                            if (!TextUtils.isEmpty(model.file_path)) {
                                arrayList.add(new BasicNameValuePair("image[" + i + "][file_path]",
                                        model.file_path));
                                // 判断是否为封面
                                if (model.isCover) {
                                    arrayList.add(new BasicNameValuePair(
                                            "image[" + i + "][cover]", "1"));
                                } else {
                                    arrayList.add(new BasicNameValuePair(
                                            "image[" + i + "][cover]", "0"));
                                }
                            }
                        }
                    }

                    // 车辆证件照
                    if (sellCarModel.image_plate != null) {
                        licenLength = sellCarModel.image_plate.size();
                    }
                    for (int i = 0; i < licenLength; i++) {
                        ImagePathModel model = sellCarModel.image_plate.get(i);
                        // Unlike the publish branch, this loop has no file_path check, so every
                        // plate entry is sent, including one with an empty path.
                        int type = 0;
                        if (model.typePic == ImagePathModel.PICTYPE.BEFORE) {
                            type = 99;
                        } else if (model.typePic == ImagePathModel.PICTYPE.LISEN) {
                            type = 98;
                        } else if (model.typePic == ImagePathModel.PICTYPE.PEOCAR) {
                            type = 97;
                        }
                        arrayList.add(new BasicNameValuePair("image[" + type + "][type]", type
                                + ""));
                        arrayList.add(new BasicNameValuePair("image[" + type + "][file_path]",
                                model.file_path));
                        arrayList.add(new BasicNameValuePair("image[" + type + "][is_plate]", "1"));
                    }

                }

                break;

            default:
                break;
        }
        return arrayList;
    }

    /**
     * 发布出售车源
     */
    @Override
    public Object addNewRequest(Object obj, Context context) {
        // Building the parameters also uploads any pending images, so this call makes network
        // requests of its own and changes obj.
        ArrayList<NameValuePair> array = toNameValuePair(obj, 10);
        String reStr = null;
        com.zendalin.model.SellCarModel sellCarModel = new com.zendalin.model.SellCarModel();
        try {
            reStr = ApiRequest.publishSale(context, array);
        } catch (Car273Exception e) {
            e.printStackTrace();
            // The exception message stands in for the reply, so a failure message of "timeout" is
            // recognised by the check below.
            reStr = e.getMessage();
        }
        Object result = null;
        if (reStr.equals("timeout")) {
            // statusNum 3 marks a timeout; any other text, including an error message, is handed
            // to toObject, which turns text that is not JSON into statusNum 1.
            sellCarModel.statusNum = 3;
            result = sellCarModel;
        } else {
            result = toObject(reStr, 10);
        }
        return result;
    }

    private com.zendalin.model.SellCarModel upLoadImages(
            com.zendalin.model.SellCarModel sellCarModel) {
        // Returns null as is; for any other model the same instance is changed and returned.
        if (sellCarModel == null) {
            return null;
        }
        String jsonStr = null;
        String filePath = null;

        // 首先上传证件照
        if (sellCarModel.image_plate != null && sellCarModel.image_plate.size() != 0) {
            for (int i = 0; i < sellCarModel.image_plate.size(); i++) {
                if (TextUtils.isEmpty(sellCarModel.image_plate.get(i).file_path)) {
                    filePath = sellCarModel.image_plate.get(i).imagePath;
                    if (TextUtils.isEmpty(filePath)) {
                        filePath = sellCarModel.image_plate.get(i).originalPath;
                    }
                    // A plate photo is uploaded only when isChange is set; otherwise it keeps its
                    // empty file_path and is skipped later by publish.
                    if (sellCarModel.image_plate.get(i).isChange) {
                        jsonStr = null;
                        try {
                            jsonStr = ApiRequest.upLoadImage_zhijian(context, filePath);
                        } catch (Car273Exception e) {
                            e.printStackTrace();
                        }
                        // Cleared so that a failed upload leaves file_path empty instead of
                        // storing the local path.
                        filePath = null;
                        if (!TextUtils.isEmpty(jsonStr)) {
                            filePath = getImagePath(jsonStr);
                        }
                        if (!TextUtils.isEmpty(filePath)) {
                            sellCarModel.image_plate.get(i).file_path = filePath;
                        }
                    }
                }
            }
        }

        // 然后上传车辆图片
        if (sellCarModel.image != null && sellCarModel.image.size() != 0) {
            for (int i = 0; i < sellCarModel.image.size(); i++) {
                // Car photos without a file_path are always uploaded, whatever isChange says. A
                // failed upload is only logged, and the photo stays unsent.
                if (TextUtils.isEmpty(sellCarModel.image.get(i).file_path)) {
                    filePath = sellCarModel.image.get(i).imagePath;
                    if (TextUtils.isEmpty(filePath)) {
                        filePath = sellCarModel.image.get(i).originalPath;
                    }
                    jsonStr = null;
                    try {
                        jsonStr = ApiRequest.upLoadImage(context, filePath);
                    } catch (Car273Exception e) {
                        e.printStackTrace();
                    }
                    filePath = null;
                    if (!TextUtils.isEmpty(jsonStr)) {
                        filePath = getImagePath(jsonStr);
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        sellCarModel.image.get(i).file_path = filePath;
                    }
                }
            }
        }
        return sellCarModel;
    }

    /**
     * Returns null for empty input and "" when the reply is not JSON or has no file_path; callers
     * treat both as a failed upload through TextUtils.isEmpty.
     */
    private String getImagePath(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }
        JSONObject demoJson = null;
        String path = "";
        try {
            demoJson = new JSONObject(jsonStr);
            path = demoJson.getString("file_path");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return path;
    }

    @Override
    public Object updateOldRequest(Object obj, Context context) {
        // Same flow as addNewRequest, except that it builds the update parameters, including id,
        // and calls updateSale.
        ArrayList<NameValuePair> array = toNameValuePair(obj, 11);
        String reStr = null;
        try {
            reStr = ApiRequest.updateSale(context, array);
        } catch (Car273Exception e) {
            e.printStackTrace();
            reStr = e.getMessage();
        }

        com.zendalin.model.SellCarModel sellCarModel = new com.zendalin.model.SellCarModel();
        Object result = null;
        if (reStr.equals("timeout")) {
            sellCarModel.statusNum = 3;
            result = sellCarModel;
        } else {
            result = toObject(reStr, 11);
        }
        return result;
    }

    @Override
    public Object searchCarInfoRequest(UserInfoModel userInfoModel, String key, Activity context,
            int pageRange, int page, Map<String, String> map) {
        // Always returns null; this class does not run searches.
        return null;
    }

    /**
     * 刷新出售的车
     */
    @Override
    public com.zendalin.model.SellCarModel refreshCarSource(Object obj) {
        // The refresh sends only the listing id and type "2", so no images are uploaded here.
        com.zendalin.model.SellCarModel sellCarModel = (com.zendalin.model.SellCarModel) obj;
        ArrayList<NameValuePair> array = new ArrayList<NameValuePair>();
        array.add(new BasicNameValuePair("id", sellCarModel.id));
        array.add(new BasicNameValuePair("type", "2"));
        // Starts as "" so that the equals check below works when the request throws. In that case
        // getReturns("") fails to parse and returns a fresh model with no fields set.
        String returns = "";
        try {
            returns = ApiRequest.refreshSellRank(context, array);
        } catch (Car273Exception e) {
            e.printStackTrace();
        }

        if (returns.equals("timeout")) {
            // On timeout the caller's own model is returned with errorCode 1. Otherwise a new
            // model is returned, which does not carry over the input's id.
            sellCarModel.errorCode = 1;
            sellCarModel.errorMessge = "timeout";
        } else {
            sellCarModel = getReturns(returns);
        }
        return sellCarModel;
    }

    /**
     * A null string gives null, and any other string gives a new model. Parse errors are ignored,
     * so the model keeps whatever fields were read before the failure, or none.
     */
    private com.zendalin.model.SellCarModel getReturns(String returns) {
        com.zendalin.model.SellCarModel sellCarModel = new com.zendalin.model.SellCarModel();
        if (returns == null) {
            return null;
        } else {
            JSONObject demoJson = null;
            try {
                demoJson = new JSONObject(returns);
                sellCarModel.errorCode = demoJson.getJSONObject("data").getInt("result_code");
                sellCarModel.errorMessge = demoJson.getJSONObject("data").getString("result_message");
                // An empty result_message inside data falls back to the top-level errorMessge.
                if (TextUtils.isEmpty(sellCarModel.errorMessge)) {
                    sellCarModel.errorMessge = demoJson.getString("errorMessge");
                }
            } catch (JSONException e) {
            }
            return sellCarModel;
        }
    }

}
