/*
 * Holds a chosen province, city and department by name and id, all strings that start as ""; it is
 * Serializable through Java serialization.
 */
package com.zendalin.model;

import java.io.Serializable;

/**
 * 城市、门店的选择: province, city and department, each with its id.
 */
public class DepartmentModel implements Serializable {
	/**
	 * Fixed version id for Java serialization.
	 */
	private static final long serialVersionUID = 1L;

	private String province = "";
	private String provinceId = "";
	private String city = "";
	private String cityId = "";
	private String department = "";
	private String departmentId = "";

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	/**
	 * Department and its id have only setters here; nothing in this class reads them back.
	 */
	public void setDepartment(String department) {
		this.department = department;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

}
