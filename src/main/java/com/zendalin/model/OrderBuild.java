/*
 * Holds the data for creating an order: the car number, the fee as a long, and the brand, series
 * and model, each as an int id and a name. It is parceled field by field and rebuilt by CREATOR
 * through the no-argument constructor.
 */
package com.zendalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单生成: the car, its brand, series and model, and the fee.
 */
public class OrderBuild implements Parcelable {
	private String carNumber = "";
	/**
	 * The fee and the ids default to 0 and the names to "" until set.
	 */
	private long fee;
	private int brandId;
	private String brandName = "";
	private int seriesId;
	private String seriesName = "";
	private int modelId;
	private String modelName = "";

	public String getCarNumber() {
		return carNumber;
	}

	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public long getFee() {
		return fee;
	}

	public void setFee(long fee) {
		this.fee = fee;
	}

	public int getBrandId() {
		return brandId;
	}

	public void setBrandId(int brandId) {
		this.brandId = brandId;
	}

	public String getBrandName() {
		return brandName;
	}

	public void setBrandName(String brandName) {
		this.brandName = brandName;
	}

	public int getSeriesId() {
		return seriesId;
	}

	public void setSeriesId(int seriesId) {
		this.seriesId = seriesId;
	}

	public String getSeriesName() {
		return seriesName;
	}

	public void setSeriesName(String seriesName) {
		this.seriesName = seriesName;
	}

	public int getModelId() {
		return modelId;
	}

	public void setModelId(int modelId) {
		this.modelId = modelId;
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	/**
	 * CREATOR builds on this constructor and then overwrites every field from the parcel.
	 */
	public OrderBuild() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order carNumber, fee, brandId, brandName, seriesId, seriesName, modelId, modelName
		// must stay the same as in createFromParcel; a mismatch reads a long or an int out of
		// string data.
		dest.writeString(carNumber);
		dest.writeLong(fee);
		dest.writeInt(brandId);
		dest.writeString(brandName);
		dest.writeInt(seriesId);
		dest.writeString(seriesName);
		dest.writeInt(modelId);
		dest.writeString(modelName);
	}

	public static final Parcelable.Creator<OrderBuild> CREATOR = new Parcelable.Creator<OrderBuild>() {
		@Override
		public OrderBuild createFromParcel(Parcel source) {
			OrderBuild build = new OrderBuild();
			// Fields are assigned directly in write order; a string written as null replaces the
			// "" default with null.
			build.carNumber = source.readString();
			build.fee = source.readLong();
			build.brandId = source.readInt();
			build.brandName = source.readString();
			build.seriesId = source.readInt();
			build.seriesName = source.readString();
			build.modelId = source.readInt();
			build.modelName = source.readString();
			return build;
		}

		@Override
		public OrderBuild[] newArray(int size) {
			return new OrderBuild[size];
		}
	};
}
