/*
 * Holds the brand, series and model ids and names picked in the car brand picker. It has only
 * setters, so the picker fills it level by level, and as a Serializable it can be passed on whole.
 */
package com.zendalin.model;

import java.io.Serializable;

/**
 * The brand, series and model picked in the car brand picker.
 */
public class SelectParamCar implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Names start as empty strings and ids as 0, so a pick that stops at the brand leaves the
	 * series and model parts empty rather than null.
	 */
	private int brand_id;
	private String brand_name = "";
	private int series_id;
	private String series_name = "";
	private int model_id;
	private String model_name = "";

	public void setBrand_id(int brand_id) {
		this.brand_id = brand_id;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public void setSeries_id(int series_id) {
		this.series_id = series_id;
	}

	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

	public void setModel_id(int model_id) {
		this.model_id = model_id;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

}
