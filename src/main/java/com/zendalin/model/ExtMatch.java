/*
 * Carries the matched brand and series, each as an id string and a name string, with a getter and
 * a setter for each, and is Serializable.
 */
package com.zendalin.model;

import java.io.Serializable;

/**
 * The brand and series that a search keyword matched, sent back beside the list.
 */
public class ExtMatch implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * The underscored names are kept as they stand; each field starts as "", so an unset field
	 * reads empty, not null.
	 */
	private String brand_id = "";
	private String brand_name = "";
	private String series_id = "";
	private String series_name = "";

	public String getBrand_id() {
		return brand_id;
	}

	public void setBrand_id(String brand_id) {
		this.brand_id = brand_id;
	}

	public String getBrand_name() {
		return brand_name;
	}

	public void setBrand_name(String brand_name) {
		this.brand_name = brand_name;
	}

	public String getSeries_id() {
		return series_id;
	}

	public void setSeries_id(String series_id) {
		this.series_id = series_id;
	}

	public String getSeries_name() {
		return series_name;
	}

	public void setSeries_name(String series_name) {
		this.series_name = series_name;
	}

}
