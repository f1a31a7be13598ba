/*
 * Builds car color id and label pairs from two parallel string-array resources, and looks up a
 * label by id.
 */
package com.zendalin.model;

import android.content.Context;

import com.zendalin.activity.R;

import java.util.ArrayList;

public class ColorModel {
    public String colorId;
    public String colorText;

    public ColorModel(String colorId, String colorText) {
        this.colorId = colorId;
        this.colorText = colorText;
    }

    /**
     * Pairs entries by index, so car_color must have at least as many entries as car_color_id or
     * the loop throws ArrayIndexOutOfBoundsException. It reads the resources again on each call.
     */
    public static ArrayList<ColorModel> getColorData(Context context) {
        String[] colorId = context.getResources().getStringArray(R.array.car_color_id);
        String[] colortext = context.getResources().getStringArray(R.array.car_color);
        ArrayList<ColorModel> Data = new ArrayList<ColorModel>();
        for (int i = 0; i < colorId.length; i++) {
            ColorModel item = new ColorModel(colorId[i], colortext[i]);
            Data.add(item);
        }
        return Data;
    }

    /**
     * Starts from "" and scans the ids in order, returning the label at the first matching index.
     * If "3" sits at index 2, car_color[2] is returned. A null, empty or unmatched id returns "".
     */
    public static String getColorName(Context context, String colorId) {
        String name = colorId == null ? ""
                : colorId.equals("") ? ""
                        : "";
        if (colorId != null && !colorId.equals("")) {
            String[] ID = context.getResources().getStringArray(R.array.car_color_id);
            String[] colortext = context.getResources().getStringArray(R.array.car_color);
            for (int i = 0; i < ID.length; i++) {
                if (ID[i].equals(colorId)) {
                    name = colortext[i];
                    break;
                }
            }
        }
        return name;
    }
}
