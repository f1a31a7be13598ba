/*
 * Lists seven ownership-transfer counts as id and label pairs with ids "1" to "7", and maps an id
 * back to its label.
 */
package com.zendalin.model;

import java.util.ArrayList;

public class CarTransferModel {
    public String id;
    public String name;

    public CarTransferModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Builds a new list on each call, ordered from first owner up to six or more transfers.
     */
    public static ArrayList<CarTransferModel> getData() {
        ArrayList<CarTransferModel> Data = new ArrayList<>();
        CarTransferModel item = new CarTransferModel("1", "一手车");
        Data.add(item);
        item = new CarTransferModel("2", "变更过1次");
        Data.add(item);
        item = new CarTransferModel("3", "变更过2次");
        Data.add(item);
        item = new CarTransferModel("4", "变更过3次");
        Data.add(item);
        item = new CarTransferModel("5", "变更过4次");
        Data.add(item);
        item = new CarTransferModel("6", "变更过5次");
        Data.add(item);
        item = new CarTransferModel("7", "变更过6次以上");
        Data.add(item);
        return Data;
    }

    /**
     * Turns the 1-based id into a 0-based key before matching, so "1" becomes "0" (the first-owner
     * label) and "7" becomes "6" (the six-or-more label).
     */
    public static String getName(String id) {
        String ids = "";
        if (id != null && !id.equals("")) {
            // A non-numeric id throws NumberFormatException here. Leading zeros are lost, so "01"
            // also maps to "0".
            int i = Integer.parseInt(id);
            i--;
            ids = i + "";
        }
        // Null or empty input leaves ids as "", which yields "". Keys outside "0" to "6", such as
        // those from id "0" or "8", also yield "".
        String name = ids == null ? ""
                : ids.equals("") ? ""
                : ids.equals("0") ? "一手车"
                : ids.equals("1") ? "变更过1次"
                : ids.equals("2") ? "变更过2次"
                : ids.equals("3") ? "变更过3次"
                : ids.equals("4") ? "变更过4次"
                : ids.equals("5") ? "变更过5次"
                : ids.equals("6") ? "变更过6次以上" : "";
        return name;
    }
}
