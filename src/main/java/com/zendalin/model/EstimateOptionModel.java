package com.zendalin.model;

/**
 * A choice in a reason dialog: its name, the id the server knows it by, and whether it is chosen.
 */
public class EstimateOptionModel {
	private String name;
	private String serverId;
	private boolean selected = false;

	public EstimateOptionModel(String name, String serverId) {
		this.name = name;
		this.serverId = serverId;
	}

	public String getName() {
		return name;
	}

	public String getServerId() {
		return serverId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void reverstSelected() {
		selected = !selected;
	}
}
