/*
 * Holds a key with its label and a value with its label, all strings, and parcels them as four
 * strings in field order, rebuilt through the four-argument constructor.
 */
package com.zendalin.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A search condition: its key and the key's label (strKey), its value and the value's label
 * (strValue), e.g. "status" / "状态" / "1" / "在售".
 */
public class KeyValuePairs implements Parcelable {
	private String key = "";
	private String strKey = "";
	private String value = "";
	private String strValue = "";

	/**
	 * Leaves all four fields as "".
	 */
	public KeyValuePairs() {
	}

	public KeyValuePairs(String key, String strKey, String value, String strValue) {
		this.key = key;
		this.strKey = strKey;
		this.value = value;
		this.strValue = strValue;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getStrKey() {
		return strKey;
	}

	public void setStrKey(String strKey) {
		this.strKey = strKey;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getStrValue() {
		return strValue;
	}

	public void setStrValue(String strValue) {
		this.strValue = strValue;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order key, strKey, value, strValue must match the read order in CREATOR, or
		// the fields come back swapped.
		dest.writeString(key);
		dest.writeString(strKey);
		dest.writeString(value);
		dest.writeString(strValue);
	}

	public static final Parcelable.Creator<KeyValuePairs> CREATOR = new Parcelable.Creator<KeyValuePairs>() {
		@Override
		public KeyValuePairs createFromParcel(Parcel source) {
			// The four readString calls run left to right, so they fill key, strKey, value,
			// strValue in write order; a null that was written comes back as null, not "".
			return new KeyValuePairs(source.readString(), source.readString(), source.readString(),
					source.readString());
		}

		@Override
		public KeyValuePairs[] newArray(int size) {
			return new KeyValuePairs[size];
		}
	};
}
