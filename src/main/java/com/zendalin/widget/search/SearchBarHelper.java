/*
 * Builds the filter definitions for the search bars of several list screens, as lists of
 * KeyValuePairs and as ordered maps from a filter header to its selectable options. Each
 * basic-filter list is cut from one master list, which initSearchSellCarData fills from parallel
 * string arrays and presets with the user's province and city from GlobalData. The "more" filter
 * maps pair a value array with a label array through Car273Util.toKeyValuePairs, and LinkedHashMap
 * keeps the groups in the order they are put. Each call rebuilds its data from resources and user
 * info, so callers get fresh lists every time.
 */
package com.zendalin.widget.search;

import android.content.Context;
import android.content.res.Resources;

import com.zendalin.activity.R;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.CityModel;
import com.zendalin.model.KeyValuePairs;
import com.zendalin.model.ProvinceModel;
import com.zendalin.model.UserInfoModel;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SearchBarHelper {

    /**
     * Builds one entry per item of the string-key array, taking key, label and default display
     * text from the same position in three resource arrays. Every entry starts with an empty
     * value; only slots 3 and 4 may carry a preset selection.
     */
    public static ArrayList<KeyValuePairs> initSearchSellCarData(Context context) {

        ArrayList<KeyValuePairs> datas = new ArrayList<KeyValuePairs>();
        // 初始化基本条件的条目
        String[] searchStrKeys = context.getResources().getStringArray(R.array.search_list_strKey_entries);
        String[] searchKeys = context.getResources().getStringArray(R.array.search_list_key_entries);
        String[] searchStrValues = context.getResources().getStringArray(R.array.search_list_strValue_entries);
        

        // Integer.parseInt throws NumberFormatException if the stored province or city id is not a
        // plain integer, so user info must hold numeric ids before this runs.
        UserInfoModel userInfo = GlobalData.getUserInfo(context);
        ProvinceModel selectedProvince = new ProvinceModel(Integer.parseInt(userInfo.provinceId), userInfo.provinceName, "#");
        CityModel selectedCity = new CityModel(Integer.parseInt(userInfo.cityId), userInfo.cityName, selectedProvince.id, "#");
        // The loop bound comes from the label-key array alone, so the key and default-text arrays
        // must be at least as long or indexing throws.
        for (int i = 0; i < searchStrKeys.length; i++) {
            KeyValuePairs item = new KeyValuePairs();
            item.setKey(searchKeys[i]);
            item.setStrKey(searchStrKeys[i]);
            // Both models were just constructed, so the null checks always pass. An id of 0 means
            // no choice: cityId "0" gives value "" and the "all" label, while cityId "12" gives
            // value "12" and the city name.
            if (i == 4 && selectedCity != null) {
                if (selectedCity.id == 0) {
                    item.setValue("");
                    item.setStrValue(context.getString(R.string.search_all));
                } else {
                    item.setValue(selectedCity.id + "");
                    item.setStrValue(selectedCity.name);
                }
            } else if (i == 3 && selectedProvince != null) {
                if (selectedProvince.id == 0) {
                    item.setValue("");
                    item.setStrValue(context.getString(R.string.search_all));
                } else {
                    item.setValue(selectedProvince.id + "");
                    item.setStrValue(selectedProvince.name);
                }
            } else {
                // Slots other than province and city get no selection, only the resource default
                // text.
                item.setValue("");
                item.setStrValue(searchStrValues[i]);
            }

            datas.add(item);
        }

        return datas;
    }
    
    /**
     * Drops the slots at positions 3, 4, 6, 7 and 8 of the sell list, keeping 0, 1, 2 and 5 plus
     * anything past 8. Removing from the highest index down keeps the lower positions from
     * shifting, and the list must hold at least nine entries or remove throws.
     */
    public static ArrayList<KeyValuePairs> initSearchBuyCarData(Context context) {
        ArrayList<KeyValuePairs> datas = initSearchSellCarData(context);
        datas.remove(8);
        datas.remove(7);
        datas.remove(6);
        // index 3 twice: province, then city
        datas.remove(3);
        datas.remove(3);
        
        return datas;
    }
    
    /**
     * Returns the first index entries of a freshly built sell list; an index larger than that list
     * throws IndexOutOfBoundsException. With 3 the result is the three leading entries, before the
     * province slot.
     */
    private static ArrayList<KeyValuePairs> initSomeBasicParams(Context ctx, int index) {
        ArrayList<KeyValuePairs> datas = new ArrayList<KeyValuePairs>();

        // 初始化基本条件的条目
        ArrayList<KeyValuePairs> sourceData = initSearchSellCarData(ctx);
        for (int j = 0; j < index; j++) {
            datas.add(sourceData.get(j));
        }

        return datas;
    }

    // 收藏卖车
    public static ArrayList<KeyValuePairs> initStoreSellBasicParams(Context ctx) {

        return initSomeBasicParams(ctx, 3);
    }

    /**
     * Resulting groups, in order: status, year (key "time"), published, then the follow-up owner
     * group.
     */
    public static LinkedHashMap<KeyValuePairs, ArrayList<Object>> initStoreSellMoreParams(Context ctx) {
        Resources resources = ctx.getResources();
        LinkedHashMap<KeyValuePairs, ArrayList<Object>> moreDatas = new LinkedHashMap<KeyValuePairs, ArrayList<Object>>();

        initSellMoreSampleParams(ctx, resources, moreDatas);

        ArrayList<KeyValuePairs> owners = new ArrayList<KeyValuePairs>();
        ArrayList<String> saleIds = GlobalData.getUserInfo(ctx).salersIDList;
        ArrayList<String> saleNames = GlobalData.getUserInfo(ctx).salersNameList;
        // The leading option has empty value fields and the "all" label, so choosing it clears the
        // owner filter.
        owners.add(new KeyValuePairs("", "", "", ctx.getString(R.string.search_all)));
        // Owners are added only when both id and name lists are non-empty; ids and names are
        // paired by position.
        if (saleIds != null && saleIds.size() > 0 && saleNames != null && saleNames.size() > 0) {
            owners.addAll(Car273Util.toKeyValuePairs(saleIds.toArray(new String[saleIds.size()]), saleNames.toArray(new String[saleIds.size()])));
        }
        // Entries are copied one by one because the map's values are typed ArrayList<Object>.
        ArrayList<Object> own = new ArrayList<Object>();
        for (KeyValuePairs item : owners) {
            own.add(item);
        }
        moreDatas.put(new KeyValuePairs("follow_user", ctx.getString(R.string.search_tool_bar_ownerSearch), "", ctx.getString(R.string.search_all)), own);

        return moreDatas;
    }

    // 我的卖车
    public static ArrayList<KeyValuePairs> initMySellBasicParams(Context ctx) {
        return initSomeBasicParams(ctx, 3);
    }

    /**
     * Same shared groups as the collected-sell screen, followed by a source group instead of an
     * owner group.
     */
    public static LinkedHashMap<KeyValuePairs, ArrayList<Object>> initMySellMoreParams(Context ctx) {
        Resources resources = ctx.getResources();
        LinkedHashMap<KeyValuePairs, ArrayList<Object>> moreDatas = new LinkedHashMap<KeyValuePairs, ArrayList<Object>>();

        initSellMoreSampleParams(ctx, resources, moreDatas);

        ArrayList<Object> source = new ArrayList<Object>();
        String[] sources = resources.getStringArray(R.array.search_source_value_entries);
        String[] sourceStr = resources.getStringArray(R.array.search_source_strValue_entries);
        source.addAll(Car273Util.toKeyValuePairs(sources, sourceStr));
        moreDatas.put(new KeyValuePairs("source", ctx.getString(R.string.search_tool_bar_sourceSearch), "", ctx.getString(R.string.search_all)), source);

        return moreDatas;
    }

    /**
     * Adds status, year and published groups to the given map in that order; callers rely on it
     * running before they add their own group so those come last.
     */
    private static void initSellMoreSampleParams(Context ctx, Resources resources, LinkedHashMap<KeyValuePairs, ArrayList<Object>> moreDatas) {// "status"
        ArrayList<Object> statu = new ArrayList<Object>();
        String[] status = resources.getStringArray(R.array.search_sell_status_value_entries);
        String[] statusStr = resources.getStringArray(R.array.search_sell_status_strValue_entries);
        statu.addAll(Car273Util.toKeyValuePairs(status, statusStr));
        moreDatas.put(new KeyValuePairs("status", ctx.getString(R.string.search_tool_bar_statueSearch), "", ctx.getString(R.string.search_all)), statu);

        // "year"
        ArrayList<Object> year = new ArrayList<Object>();
        String[] years = resources.getStringArray(R.array.search_year_value_entries);
        String[] yearStr = resources.getStringArray(R.array.search_year_strValue_entries);
        year.addAll(Car273Util.toKeyValuePairs(years, yearStr));
        moreDatas.put(new KeyValuePairs("time", ctx.getString(R.string.search_tool_bar_yearSearch), "", ctx.getString(R.string.search_all)), year);

        // "published"
        ArrayList<Object> time = new ArrayList<Object>();
        String[] times = resources.getStringArray(R.array.search_time_value_entries);
        String[] timeStr = resources.getStringArray(R.array.search_time_strValue_entries);
        time.addAll(Car273Util.toKeyValuePairs(times, timeStr));
        moreDatas.put(new KeyValuePairs("published", ctx.getString(R.string.search_tool_bar_timeSearch), "", ctx.getString(R.string.search_all)), time);
    }

    // 收藏买车
    public static ArrayList<KeyValuePairs> initBuyCarBasicParams(Context ctx) {
        return initSomeBasicParams(ctx, 3);

    }

    /**
     * Holds a single year group, again under the key "time".
     */
    public static LinkedHashMap<KeyValuePairs, ArrayList<Object>> initStoreBuyCarMoreParams(Context ctx) {
        Resources resources = ctx.getResources();
        LinkedHashMap<KeyValuePairs, ArrayList<Object>> moreDatas = new LinkedHashMap<KeyValuePairs, ArrayList<Object>>();

        // year
        ArrayList<Object> year = new ArrayList<Object>();
        String[] years = resources.getStringArray(R.array.search_year_value_entries);
        String[] yearStr = resources.getStringArray(R.array.search_year_strValue_entries);
        year.addAll(Car273Util.toKeyValuePairs(years, yearStr));
        moreDatas.put(new KeyValuePairs("time", ctx.getString(R.string.search_tool_bar_yearSearch), "", ctx.getString(R.string.search_all)), year);

        return moreDatas;

    }

    // 我的买车
    public static LinkedHashMap<KeyValuePairs, ArrayList<Object>> initMyBuyCarMoreParams(Context ctx) {

        Resources resources = ctx.getResources();
        LinkedHashMap<KeyValuePairs, ArrayList<Object>> moreDatas = new LinkedHashMap<KeyValuePairs, ArrayList<Object>>();
        
        ArrayList<Object> statu = new ArrayList<Object>();
        String[] status = resources.getStringArray(R.array.search_status_value_entries);
        String[] statuStr = resources.getStringArray(R.array.search_status_strValue_entries);
        statu.addAll(Car273Util.toKeyValuePairs(status, statuStr));
        moreDatas.put(new KeyValuePairs("status", ctx.getString(R.string.search_tool_bar_statueSearch), "", ctx.getString(R.string.search_all)), statu);
        
        return moreDatas;
    }

    // 电话列表
    public static ArrayList<KeyValuePairs> initPhoneListBasicParams(Context ctx) {
        return initSomeBasicParams(ctx, 2);
    }
    
    public static LinkedHashMap<KeyValuePairs, ArrayList<Object>> initPhoneListMoreParams(Context ctx) {
        Resources resources = ctx.getResources();
        LinkedHashMap<KeyValuePairs, ArrayList<Object>> moreDatas = new LinkedHashMap<KeyValuePairs, ArrayList<Object>>();

        ArrayList<Object> timeCall = new ArrayList<Object>();

        String[] timeCalls = resources.getStringArray(R.array.search_time_call_value_entries);
        String[] timeCallStr = resources.getStringArray(R.array.search_time_call_strValue_entries);

        // Only the values pass through formatCallTime; the labels stay as in resources and are
        // still paired by position.
        timeCalls = Car273Util.formatCallTime(timeCalls);

        timeCall.addAll(Car273Util.toKeyValuePairs(timeCalls, timeCallStr));
        moreDatas.put(new KeyValuePairs("time", ctx.getString(R.string.search_tool_bar_timeCallSearch), "", ctx.getString(R.string.search_all)), timeCall);

        ArrayList<Object> timeLength = new ArrayList<Object>();
        String[] timeLengths = resources.getStringArray(R.array.search_time_length_value_entries);
        String[] timeLengthStr = resources.getStringArray(R.array.search_time_length_strValue_entries);
        timeLength.addAll(Car273Util.toKeyValuePairs(timeLengths, timeLengthStr));
        // Call duration is keyed "lasting", so on this screen "time" refers to the call time.
        moreDatas.put(new KeyValuePairs("lasting", ctx.getString(R.string.search_tool_bar_timeLengthSearch), "", ctx.getString(R.string.search_all)), timeLength);
        
        return moreDatas;
    }
}
