/*
 * One entry of the car type library sync, used for a brand, series or model. Its string fields
 * start as empty strings, so getters return "" until a setter stores another value.
 */
package com.zendalin.sync.model;

import java.io.Serializable;

/**
 * 车型库同步的一项: 品牌、车系或车型, 按首字母 initial 分组
 */
public class CarSync implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name = "";
	/**
	 * Kept besides name, so an entry can carry a model's own name as well.
	 */
	private String model_name = "";
	private String initial = "";

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getModel_name() {
		return model_name;
	}

	public void setModel_name(String model_name) {
		this.model_name = model_name;
	}

	public String getInitial() {
		return initial;
	}

	public void setInitial(String initial) {
		this.initial = initial;
	}
}
