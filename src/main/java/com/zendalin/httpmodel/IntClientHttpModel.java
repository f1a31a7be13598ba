/*
 * Requests the potential-user list and turns a JSONArray response into a list of IntentionClient
 * objects with Gson; data of any other type passes through unchanged. Paging sends the offset
 * unchanged under "offset" with a limit of 999.
 */
package com.zendalin.httpmodel;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.model.Pageable;

import com.zendalin.model.IntentionClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

/**车源-意向客户*/
public class IntClientHttpModel extends HttpModel implements Pageable {

    @Override
    public void initModel() {
        mAction = "sale.potentialUserList";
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
        if (response.data == null || !(response.data instanceof JSONArray)) {
            return;
        }
        JSONArray info = (JSONArray) response.data;
        Type collectionType = new TypeToken<List<IntentionClient>>() {
        }.getType();
        // Gson maps each array element onto IntentionClient by field name.
        List<IntentionClient> list = new Gson().fromJson(info.toString(), collectionType);
        response.data = list;
    }

    @Override
    public int getLimit() {
        // 999 rows per request, so one request usually returns the whole list.
        return 999;
    }

    @Override
    public String getLimitKey() {
        return "limit";
    }

    @Override
    public int getOffset(int offset) {
        // Offset is an item count and is passed through as is.
        return offset;
    }

    @Override
    public String getOffsetKey() {
        return "offset";
    }
}
