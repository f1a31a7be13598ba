package com.zendalin.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 合作网站发布: a partner site a car can be published to when its audit passes (gson reads the
 * car detail's "sites"). The partner may need its own car type (brand, series, model); a selected
 * enabled partner goes into the audit's JSON under its type.
 */
public class PartnerPublishModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String partner_type = "";
	private String partner_name = "";
	private String publish_msg = "";
	private boolean enabled = true;
	private boolean selected = false;
	private String car_type = "";
	private int brand_id;
	private int series_id;
	private int model_id;
	private String brand_name = "";
	private String series_name = "";
	private String model_name = "";

	public String getPartnerType() {
		return partner_type;
	}

	public String getPartnerName() {
		return partner_name;
	}

	public String getPublishMsg() {
		return publish_msg;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void reverstSelected() {
		selected = !selected;
	}

	/** 没有选车型: the partner has no model chosen yet */
	public boolean isNoCarType() {
		return model_id <= 0;
	}

	public String getCarType() {
		return car_type;
	}

	public void setCarType(String carType) {
		this.car_type = carType;
	}

	public void setBrandId(int brandId) {
		this.brand_id = brandId;
	}

	public void setSeriesId(int seriesId) {
		this.series_id = seriesId;
	}

	public void setModelId(int modelId) {
		this.model_id = modelId;
	}

	public void setBrandName(String brandName) {
		this.brand_name = brandName;
	}

	public void setSeriesName(String seriesName) {
		this.series_name = seriesName;
	}

	public void setModelName(String modelName) {
		this.model_name = modelName;
	}

	/**
	 * Puts {brand_id, series_id, model_id} under the partner type when the partner is enabled and
	 * selected; otherwise leaves json as it is.
	 */
	public void combineToJsonObject(JSONObject json) {
		if (!enabled || !selected) {
			return;
		}
		try {
			JSONObject car = new JSONObject();
			car.put("brand_id", brand_id);
			car.put("series_id", series_id);
			car.put("model_id", model_id);
			json.put(partner_type, car);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
