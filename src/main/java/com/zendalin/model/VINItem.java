/*
 * Models VIN details as a three-level tree: a VINItem holds VINItemModel groups, and each group
 * has a title, an open flag and a list of VINItemCell key/value pairs. addCell and addVINModel
 * append in call order, so the stored order follows insertion order. Every level is Serializable
 * with its own fixed serialVersionUID, so saved instances stay readable only while those ids and
 * field layouts match.
 */
package com.zendalin.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VINItem implements BaseType,Serializable {

	private static final long serialVersionUID = -2131369470969647286L;
	
	public static class VINItemModel implements Serializable {
		private static final long serialVersionUID = -2954059052700347277L;
		private String title = "";
		/**
		 * Starts closed; the flag is only stored here and is read and flipped by callers.
		 */
		private boolean openState = false;
		private ArrayList<VINItemCell> VINItems = new ArrayList<VINItem.VINItemCell>();

		public boolean isOpenState() {
			return openState;
		}

		public void setOpenState(boolean openState) {
			this.openState = openState;
		}

		public ArrayList<VINItemCell> getVINItems() {
			return VINItems;
		}

		public void setVINItems(ArrayList<VINItemCell> VINItems) {
			this.VINItems = VINItems;
		}

		public String getTitle() {
			return title;
		}
		public void setTitle(String title) {
			this.title = title;
		}
		/**
		 * Wraps the pair in a new cell and appends it; duplicate keys are kept as separate cells.
		 */
		public void addCell(String key,String value) {
			VINItemCell vc = new VINItemCell();
			vc.setKey(key);
			vc.setValue(value);
			VINItems.add(vc);;
		}
	}
	
	public static class VINItemCell implements Serializable {
		private static final long serialVersionUID = 3542790022536946020L;
		private String key = "";
		private String value = "";

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

	/**
	 * Starts as an empty list rather than null; passing null to setVINModels makes a later
	 * addVINModel throw.
	 */
	private ArrayList<VINItemModel> VINModels = new ArrayList<VINItem.VINItemModel>();
	

	public ArrayList<VINItemModel> getVINModels() {
		return VINModels;
	}

	public void setVINModels(ArrayList<VINItemModel> vINModels) {
		VINModels = vINModels;
	}

	public void addVINModel(VINItemModel vinItemModel) {
		this.VINModels.add(vinItemModel);
		
	}
}
