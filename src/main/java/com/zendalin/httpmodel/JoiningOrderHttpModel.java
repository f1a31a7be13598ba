/*
 * Fetches the order list for RequestUrl.JOIN_ORDER_ORDERLIST in pages of ten. A JSONObject
 * response with a "list" array is replaced by a list of JoinOrder objects built with Gson. A
 * response that is not a JSONObject, has no "list", or fails to parse keeps its original data.
 */
package com.zendalin.httpmodel;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.model.Pageable;

import com.zendalin.api.RequestUrl;
import com.zendalin.model.JoinOrder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的加单
 *
 */
public class JoiningOrderHttpModel extends HttpModel implements Pageable {

    @Override
    public void initModel() {
        mAction = RequestUrl.JOIN_ORDER_ORDERLIST;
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
            // Without "list" the raw JSONObject stays as response.data.
            if(info.has("list")){
                JSONArray array = info.getJSONArray("list");
                Type collectionType = new TypeToken<List<JoinOrder>>() {
                }.getType();
                // Gson maps each element onto JoinOrder by field name.
                List<JoinOrder> list = new Gson().fromJson(array.toString(), collectionType);
                response.data = list;
            }

        } catch (JSONException e) {
            // On failure the exception is only printed and response.data keeps the raw object.
            e.printStackTrace();
        }
    }

    @Override
    public String getOffsetKey() {
        return "page";
    }

    @Override
    public int getOffset(int offset) {
        // Turns an item offset into a 1-based page number by integer division: 0 gives 1, 10 gives
        // 2, 25 gives 3.
        return offset / 10 + 1;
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
