/*
 * Loads the order list for RequestUrl.GET_DEPT_ORDER_LIST ten at a time, replacing a JSONObject
 * response's "list" array with Order objects built with Gson. Data that is not a JSONObject, lacks
 * "list" or fails to parse is left as it came.
 */
package com.zendalin.httpmodel;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.model.Pageable;

import com.zendalin.api.RequestUrl;
import com.zendalin.model.Order;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**店间交易*/
public class OrderHttpModel extends HttpModel implements Pageable {

    @Override
    public void initModel() {
        mAction = RequestUrl.GET_DEPT_ORDER_LIST;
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
        if (response.data == null || !(response.data instanceof JSONObject)) {
            return;
        }
        JSONObject info = (JSONObject) response.data;
        try {
            // A response without "list" keeps the raw JSONObject as its data.
            if(info.has("list")){
                JSONArray array = info.getJSONArray("list");
                Type collectionType = new TypeToken<List<Order>>() {
                }.getType();
                // Each array element becomes one Order, matched by field name.
                List<Order> list = new Gson().fromJson(array.toString(), collectionType);
                response.data = list;
            }

        } catch (JSONException e) {
            // A parse failure is only printed, and the raw data stays in place.
            e.printStackTrace();
        }
    }

    @Override
    public String getOffsetKey() {
        return "page";
    }

    @Override
    public int getOffset(int offset) {
        // Page numbers start at 1: item offsets 0 to 9 map to page 1, 10 to 19 to page 2.
        return offset/10+1;
    }

    @Override
    public String getLimitKey() {
        return "pagesize";
    }

    @Override
    public int getLimit() {
        return 10;
    }
}
