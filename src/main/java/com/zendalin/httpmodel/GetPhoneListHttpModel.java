/*
 * Requests the "sale.phoneList" action and turns its response into a list of SellCarModel call
 * records. initData stores the context, query type, range and extra key/value filters, and
 * addParams then adds query_type, start and end to those filters and returns the map, so initData
 * should run first. willSendData packs the response's errorCode, errorMessage and data into one
 * JSON object and parses it with toObject. It then replaces response.data with a map holding the
 * raw JSON under JSON, the parsed list under LIST and a success flag under ISSUCCESS.
 */
package com.zendalin.httpmodel;

import android.content.Context;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.util.ObjectConvertor;
import cn._273.framework.util.RecordMap;

import com.zendalin.model.KeyValuePairs;
import com.zendalin.model.SellCarModel;
import com.zendalin.util.Car273Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPhoneListHttpModel  extends HttpModel {

    public static final String ISSUCCESS = "isSuccess";
    public static final String ERRORMSG = "errorMsg";
    public static final String JSON = "json";
    public static final String LIST = "list";
    private RecordMap mOhterParams = new RecordMap();
    private Context mContext = null;
    /**
     * addParams maps 0 to query_type "user" and 1 to "store"; any other value sends no query_type.
     */
    private int searchType = 0; //0,个人 1,公司
    private int start = 0;
    /**
     * initData overwrites this with its length argument, and addParams sends it under the "end"
     * key.
     */
    private int end = 20;

    private boolean result = false;
    private boolean isRefresh = false;
    /**
     * Set only by addParams, when the filters were empty before the fixed keys were added; nothing
     * here resets it to false.
     */
    private boolean isOtherNull = false;////是否是没有查询条件

    @Override
    public void initModel() {
        mAction = "sale.phoneList";
    }

    @Override
    public DataResponse debugResponse() {
        return null;
    }

    @Override
    public void willCacheData(DataResponse response) {
    }

    @Override
    public void willSendData(DataResponse response) {
        String json;
        ArrayList<SellCarModel> list;

        // The keys written here must match the ones toObject reads back, including "errorMessge";
        // a JSONException from put is only printed, leaving a partial object.
        JSONObject jsonObjectTemp = new JSONObject();
        HashMap<String, Object> map = new HashMap<String, Object>();
        try {
            jsonObjectTemp.put("errorCode", response.errorCode);
            jsonObjectTemp.put("errorMessge", response.errorMessage);
            jsonObjectTemp.put("data", response.data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        list = (ArrayList<SellCarModel>) toObject(jsonObjectTemp.toString());
        json = jsonObjectTemp.toString();
        map.put(JSON, json);
        map.put(LIST, list);
        // Success needs a non-empty list whose first entry has errorCode 0 and whose last entry
        // does not have statusNum 2, so a server error entry or a parse-failure entry both give
        // false.
        result = list != null && !list.isEmpty() && list.get(0).errorCode == 0 && list.get(list.size() - 1).statusNum != 2;
        map.put(ISSUCCESS, result);

        response.data = map;
    }

    /**
     * The pairs go through Car273Util and ObjectConvertor into a new RecordMap, replacing any
     * earlier filters.
     */
    public  void initData(Context context,int start, int length, int type,ArrayList<KeyValuePairs> keyValuePairs) {
        mContext = context;
        searchType = type;
        this.start = start;
        this.end = length;
        mOhterParams = ObjectConvertor.mapFromPairs(Car273Util.toNameValuePair(keyValuePairs));
    }

    public RecordMap addParams() {
        // Emptiness is checked before query_type, start and end are added, because after that the
        // map is never empty.
        if(mOhterParams!=null&&mOhterParams.size()==0){
            isOtherNull = true;
        }

        if (searchType == 0)
            mOhterParams.put("query_type","user");
        else if (searchType == 1)
            mOhterParams.put("query_type", "store");

        // Both values are sent as strings; calling addParams again overwrites these keys in the
        // same map.
        mOhterParams.put("start", "" + start);
        mOhterParams.put("end", "" + end);
        return  mOhterParams;
    }

    /**
     * Returns null for null or invalid JSON; otherwise it returns a list with at least one entry:
     * an error entry, a "no more" entry, the parsed records, or records plus a failure entry.
     */
    public Object toObject(String json) {
        JSONObject demoJson;
        ArrayList<SellCarModel> list = null;
        SellCarModel sellCar = new SellCarModel();
        if (json != null) {
            try {
                demoJson = new JSONObject(json);
            } catch (JSONException e1) {
                return list;
            }
            list = new ArrayList<SellCarModel>();
            try {
                sellCar.errorCode = demoJson.getInt("errorCode");
                sellCar.errorMessge = demoJson.getString("errorMessge");
                // A nonzero errorCode returns one entry carrying only the code and message,
                // without reading "data".
                if (sellCar.errorCode != 0) {
                    list.add(sellCar);
                    return list;
                }

                JSONArray array = demoJson.getJSONArray("data");
                // An empty data array yields one entry with errorCode 0 and the message "no more".
                if (array.length() == 0) {
                    sellCar.errorMessge = "no more";
                    list.add(sellCar);
                    return list;
                }

                if (array != null) {
                    int len = array.length();
                    for (int i = 0; i < len; i++) {
                        // With one record the model already holding errorCode and errorMessge is
                        // reused; with more, each record gets a fresh model without those fields
                        // set.
                        if (len > 1) {
                            sellCar = new SellCarModel();
                        }
                        JSONObject obj = array.getJSONObject(i);
                        sellCar.id = obj.optString("sale_id");
                        sellCar.photo = obj.optString("photo");
                        sellCar.brand_caption = obj.optString("title");
                        sellCar.audioURL = obj.optString("audio_URL");
                        sellCar.callInPhoneAddr = obj.optString("call_phoneAddr");
                        sellCar.callInPhone = obj.optString("call_phone");
                        sellCar.followUserName = obj.optString("follow_user_name");
                        sellCar.callInLasting = obj.optString("calledtotallen");
                        sellCar.callInTime = obj.optString("calling_time");

                        sellCar.info_id = obj.optString("autoid");// 通话记录 id
                        sellCar.is_self = obj.optInt("is_self");
                        // car_status is assigned only when the key exists, otherwise the model
                        // keeps its default.
                        if (obj.has("car_status")) sellCar.car_status = obj.optString("car_status");//车辆状态
                        list.add(sellCar);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // The model being filled is appended with statusNum 2, which willSendData reads as
                // failure; records added before the exception stay in the list.
                sellCar.statusNum = 2;//status = 2 解析出错
                list.add(sellCar);
            }
        }
        return list;
    }
}
