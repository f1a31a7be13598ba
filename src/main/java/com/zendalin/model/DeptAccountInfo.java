/*
 * Holds a department account's name, payee name, payee bank and balance. Gson fills it from JSON
 * keys, and it is passed between components as a Parcelable.
 */
package com.zendalin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeptAccountInfo implements Parcelable {
    /**
     * Gson maps these snake_case JSON keys to the fields; balance uses its own field name.
     */
    @SerializedName("account_name")
    private String accountName;
    @SerializedName("receive_name")
    private String receiveName;
    @SerializedName("receive_bank")
    private String receiveBank;
    private float balance;

    public String getAccountName() {
        return accountName;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public String getReceiveBank() {
        return receiveBank;
    }

    public float getBalance() {
        return balance;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in CREATOR exactly, because a Parcel stores
        // values by position, not by name.
        dest.writeString(accountName);
        dest.writeString(receiveName);
        dest.writeString(receiveBank);
        dest.writeFloat(balance);
    }

    public static final Parcelable.Creator<DeptAccountInfo> CREATOR = new Parcelable.Creator<DeptAccountInfo>() {
        public DeptAccountInfo createFromParcel(Parcel in) {
            // With no setters, fields are assigned directly, in the same order they were written.
            DeptAccountInfo box = new DeptAccountInfo();
            box.accountName = in.readString();
            box.receiveName = in.readString();
            box.receiveBank = in.readString();
            box.balance = in.readFloat();
            return box;
        }

        public DeptAccountInfo[] newArray(int size) {
            return new DeptAccountInfo[size];
        }
    };
}
