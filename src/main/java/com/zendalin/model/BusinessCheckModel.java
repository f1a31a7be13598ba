/*
 * Holds the data for an audit check on a published item: ids, a rejection flag with reason text, a
 * price, the chosen brand, series and model ids, and a list of PartnerPublishModel entries.
 * getModelListToJsonString merges all of these into one JSON object, first the four id fields and
 * then whatever each list entry adds, and returns it as a string.
 */
package com.zendalin.model;

import com.zendalin.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 认证审核
 *
 */
public class BusinessCheckModel {

    /**
     * Starts as null; setPartnerList and setModelList both replace it.
     */
    private List<PartnerPublishModel> modelList = null;

    /**被拒绝原因*/
    private String reason = "";
    /**查询的创建人人id*/
    private String createId = "";
    /**消息id*/
    private String msgId = "";
    /**信息id*/
    private String infoId = "";
    /**是否被拒絕*/
    private boolean isReject = false;
    /**被拒绝 原因标记*/
    private String resonContent = "";
    /**成交价格*/
    private String appraisedPrice = "";

    /** 车型选定的品牌ID */
    private String brandId = "";
    /** 车型选定的车系ID */
    private String seriesId = "";
    //车型选定的车型ID
    private String modelId = "";

    public String getReason() {
        return reason;
    }
    public void setReason(String thereason) {
        this.reason = thereason;
    }

    /**
     * Backed by the resonContent field.
     */
    public String getReasonContent() {
        return resonContent;
    }
    public void setReasonContent(String reasonStr) {
        this.resonContent = reasonStr;
    }

    public String getCreateId() {
        return createId;
    }
    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public String getMsgId() {
        return msgId;
    }
    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getInfoId() {
        return infoId;
    }
    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public boolean isReject() {
        return isReject;
    }
    public void setReject(boolean isReject) {
        this.isReject = isReject;
    }

    public String getAppraisedPrice() {
        return appraisedPrice;
    }
    public void setAppraisedPrice(String appraisedPrice) {
        this.appraisedPrice = appraisedPrice;
    }

    /**
     * Has the same effect as setModelList.
     */
    public void setPartnerList(List<PartnerPublishModel> modelList) {
        this.modelList = modelList;
    }

    public List<PartnerPublishModel> getModelList() {
        return modelList;
    }

    public void setModelList(List<PartnerPublishModel> modelList) {
        this.modelList = modelList;
    }

    public String getModelListToJsonString() {
        // A null or empty list gives an empty string and skips every field, so the ids are never
        // sent on their own.
        if (modelList != null && modelList.size() > 0) {
            JSONObject json=new JSONObject();
            JsonUtil.put(json,"series_id",seriesId);
            // Drops the first character of infoId, e.g. 'x42' becomes '42'. infoId must have at
            // least one character here, or substring throws.
            JsonUtil.put(json,"car_id",infoId.substring(1));
            JsonUtil.put(json,"brand_id",brandId);
            JsonUtil.put(json,"model_id",modelId);
            // Each entry adds its own keys to the same object, in list order.
            for (int i = 0; i < modelList.size(); i++) {
                PartnerPublishModel model = modelList.get(i);
                model.combineToJsonObject(json);
            }
            return json.toString();
        }

        return "";
    }

    public String getBrandId() {
        return brandId;
    }
    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }


    public String getSeriesId() {
        return seriesId;
    }
    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }
    public String getModelId() {
        return modelId;
    }
    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

}
