/*
 * Requests the sale.callbackList action and, when the response data is a JSON array, replaces it
 * with a list of Callback objects parsed by Gson. Paging uses a limit of 999 under the key limit
 * and passes the start index through unchanged under offset.
 */
package com.zendalin.httpmodel;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.model.Pageable;

import com.zendalin.model.Callback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

public class CallbackHttpModel extends HttpModel implements Pageable{

    @Override
    public void initModel() {
        mAction = "sale.callbackList";
    }

    @Override
    public void willCacheData(DataResponse response) {

    }

    @Override
    public void willSendData(DataResponse response) {
        if (response.data != null && response.data instanceof JSONArray) {
            JSONArray info = (JSONArray) response.data;
            // The anonymous TypeToken subclass keeps the generic List<Callback> type at runtime,
            // so Gson builds Callback elements rather than plain maps; data that is not an array
            // is left untouched.
            Type listType = new TypeToken<List<Callback>>() {
            }.getType();
            List<Callback> temp = new Gson().fromJson(info.toString(), listType);
            response.data = temp;
        }
    }

    @Override
    public DataResponse debugResponse() {
        return null;
    }

    @Override
    public int getLimit() {
        return 999;
    }

    @Override
    public String getLimitKey() {
        return "limit";
    }

    @Override
    public int getOffset(int start) {
        return start;
    }

    @Override
    public String getOffsetKey() {
        return "offset";
    }
}
