/*
 * Loads the payment methods from RequestUrl.GET_ORDER_PAYMENT_LIST in one unpaged request. A
 * JSONArray response is replaced by a list of Payment objects built with Gson; data of any other
 * type is left unchanged.
 */
package com.zendalin.httpmodel;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;

import com.zendalin.api.RequestUrl;
import com.zendalin.model.Payment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;

/**
 * 获取付款方式
 *
 */
public class PaymentHttpModel extends HttpModel {

    @Override
    public void initModel() {
        mAction = RequestUrl.GET_ORDER_PAYMENT_LIST;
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
        // Null or non-array data returns early and keeps the response as received.
        if (response.data == null || !(response.data instanceof JSONArray)) {
            return;
        }
        JSONArray info = (JSONArray) response.data;
        Type collectionType = new TypeToken<List<Payment>>() {
        }.getType();
        // Gson maps each array element onto one Payment by field name.
        List<Payment> list = new Gson().fromJson(info.toString(), collectionType);
        response.data = list;
    }

}
