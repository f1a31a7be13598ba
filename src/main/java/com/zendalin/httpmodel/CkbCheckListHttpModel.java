/*
 * Requests ckb.orderCheckList, turns the list field of the data object into CkbCheckModel items
 * with Gson, and rewrites each cover photo name into a thumbnail address before the list replaces
 * response.data. Paging is page-based: a page size of 10 goes under pagesize, and the start index
 * becomes a one-based page number under page. Any failure while reading or parsing is printed and
 * leaves response.data as it was.
 */
package com.zendalin.httpmodel;

import android.text.TextUtils;

import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.model.Pageable;

import com.zendalin.model.CkbCheckModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class CkbCheckListHttpModel extends HttpModel implements Pageable {

    @Override
    public void initModel() {
        mAction = "ckb.orderCheckList";
    }

    @Override
    public void willCacheData(DataResponse response) {

    }

    @Override
    public void willSendData(DataResponse response) {
        try {
            if(response.data != null){
                JSONObject jsonObject = ((JSONObject) response.data);
                // JSONObject.get throws when list is absent, so the catch below runs and the
                // original data is kept.
                Object jsonRetListObj = jsonObject.get("list");
                String json = jsonRetListObj.toString();
                Type listType = new TypeToken<List<CkbCheckModel>>() {}.getType();
                Gson gson = new Gson();
                List<CkbCheckModel> ckbListItem = gson.fromJson(json, listType);
                for(CkbCheckModel ckbCheckModel : ckbListItem) {
                    // Each non-empty cover photo is rewritten into a full thumbnail address by
                    // inserting the size suffix before the last dot. A name without a dot gets
                    // the size suffix appended at its end.
                    if (!TextUtils.isEmpty(ckbCheckModel.getCover_photo())) {
                        // 拼出缩略图地址: 文件名 + 尺寸后缀 + 扩展名
                        StringBuilder stringBuilder = new StringBuilder("http://img.cardealer.example/");
                        int seperatorIndex = ckbCheckModel.getCover_photo().lastIndexOf('.');
                        // For abc.jpg the last dot is at index 3, so imageName is abc and
                        // imageSuffix is .jpg.
                        if (seperatorIndex < 0) seperatorIndex = ckbCheckModel.getCover_photo().length();
                        String imageName = ckbCheckModel.getCover_photo().substring(0, seperatorIndex);
                        String imageSuffix = ckbCheckModel.getCover_photo().substring(seperatorIndex);
                        stringBuilder.append(imageName).append("_96-73c_6_0_0").append(imageSuffix);
                        ckbCheckModel.setCover_photo(stringBuilder.toString());
                    }
                }
                response.data = ckbListItem;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public DataResponse debugResponse() {
        return null;
    }

    @Override
    public int getLimit() {
        return 10;
    }

    @Override
    public String getLimitKey() {
        return "pagesize";
    }

    @Override
    public int getOffset(int start) {

        // Integer division turns the zero-based start into a one-based page: start 0 gives page 1,
        // start 10 gives page 2 and start 25 gives page 3.
        return start / getLimit() + 1;
    }

    @Override
    public String getOffsetKey() {
        return "page";
    }
}
