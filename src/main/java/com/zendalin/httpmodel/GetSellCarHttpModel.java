/*
 * Pages through the "sale.saleList" action ten records at a time and merges the results with
 * drafts stored on the device. getRequestByParams must run before willSendData: it records the top
 * activity, loads the current user's drafts from SellCarDao, sends their update times, and adds
 * paging, type and start_insert_time parameters. willSendData reads the optional "ext" match info
 * and the "list" array via Gson, swaps entries flagged as local drafts for the matching stored
 * drafts in my-sell or upcoming mode, refreshes the saved status counts, and remembers the last
 * record's insert_time for the next page.
 */
package com.zendalin.httpmodel;

import android.app.Activity;
import android.text.TextUtils;

import cn._273.framework.app.ActivityUtils;
import cn._273.framework.model.DataRequest;
import cn._273.framework.model.DataResponse;
import cn._273.framework.model.HttpModel;
import cn._273.framework.model.Pageable;
import cn._273.framework.util.RecordMap;

import com.zendalin.dao.SellCarDao;
import com.zendalin.globleData.GlobalData;
import com.zendalin.model.ExtMatch;
import com.zendalin.model.SellCarModel;
import com.zendalin.thread.GetStatusListTask;
import com.zendalin.util.ConfigHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSellCarHttpModel extends HttpModel implements Pageable {

    /**
     * Turns on both draft replacement and the status_list count handling.
     */
    private boolean isMysell = false;

    /**
     * Turns on draft replacement only.
     */
    private boolean isUpcoming = false;

    /**
     * Filled by getRequestByParams; willSendData removes each draft once it is matched, so a
     * stored draft replaces at most one entry.
     */
    private ArrayList<SellCarModel> draftList;

    private ExtMatch mMatch;

    private Activity activity;

    /**
     * insert_time of the last record in the previous response, sent as start_insert_time on later
     * pages.
     */
    private String insert_time;

    private int type = 0;//非 0 时作为 type 参数发送

    @Override
    public void initModel() {
        mAction = "sale.saleList";
    }

    @Override
    public DataResponse debugResponse() {
        return null;
    }

    @Override
    public void willCacheData(DataResponse response) {

    }

    public void setIsMysell(boolean isMysell) {
        this.isMysell = isMysell;
    }

    public void setUpcoming(boolean isUpcoming) {
        this.isUpcoming = isUpcoming;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Sums the NUM values of the saved status_list array, each cast to String and parsed as an
     * int; returns 0 unless isMysell is set and the key exists, and a JSONException stops the sum
     * at the partial total.
     */
    public int getStatusListNum() {
        int num = 0;
        try {
            if (isMysell && ConfigHelper.getInstance(activity).contains("status_list")) {
                JSONArray jsonArray = new JSONArray(ConfigHelper.getInstance(activity).loadKey("status_list"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    num += Integer.parseInt((String) jsonArray.getJSONObject(i).get(GetStatusListTask.NUM));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return num;
    }

    @Override
    public void willSendData(DataResponse response) {
        SellCarModel newcar = new SellCarModel();
        ArrayList<SellCarModel> list = new ArrayList<SellCarModel>();
        // Any non-JSONObject data leaves the response untouched.
        if (response.data == null || !(response.data instanceof JSONObject)) {
            return;
        }
        try {
            JSONObject data = (JSONObject) response.data;
            // "ext" is optional, but when present all four keys must exist or getString throws and
            // the catch path runs.
            if (data.has("ext")) {
                JSONObject ext = data.getJSONObject("ext");
                mMatch = new ExtMatch();
                mMatch.setBrand_id(ext.getString("brand_id"));
                mMatch.setBrand_name(ext.getString("brand_name"));
                mMatch.setSeries_id(ext.getString("series_id"));
                mMatch.setSeries_name(ext.getString("series_name"));
            }
            JSONArray array = data.getJSONArray("list");
            Type collectionType = new TypeToken<List<SellCarModel>>() {
            }.getType();
            // Gson maps each list element onto SellCarModel by field name.
            list = new Gson().fromJson(array.toString(), collectionType);

            // Updated only for a non-empty page, so an empty page keeps the previous cursor.
            if (list.size() > 0) {
                insert_time = "" + list.get(list.size() - 1).insert_time;
            }

            //用本地草稿替换对应的列表条目
            if (isUpcoming || isMysell) {
                // A server entry flagged is_local_draft 1 is matched to the draft whose
                // update_time equals its insert_time. Adding at i then removing i+1 swaps in
                // place: [A,B,C] with B matching draft D becomes [A,D,B,C], then [A,D,C].
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).is_local_draft == 1) {
                        for (int j = 0; j < draftList.size(); j++) {
                            if (draftList.get(j).update_time.equals(list.get(i).insert_time)) {
                                draftList.get(j).is_local_draft = 1;
                                list.add(i, draftList.get(j));
                                list.remove(i + 1);
                                draftList.remove(j);
                                break;
                            }
                        }
                    }
                }
            }

            //更新本地保存的状态列表数量
            if (isMysell && ConfigHelper.getInstance(activity).contains("status_list") && data.has("status_list") && !data.get("status_list").toString().equals("[]")) {
                // For each saved entry whose VALUE is a key of the response's status_list object,
                // NUM is replaced with the response's count; entries with other VALUEs keep their
                // old count, and the array is saved back.
                JSONArray jsonArray = new JSONArray(ConfigHelper.getInstance(activity).loadKey("status_list"));
                JSONObject statusList = data.getJSONObject("status_list");
                for (int i = 0; i < jsonArray.length(); i++) {
                    if (statusList.has(jsonArray.getJSONObject(i).getString(GetStatusListTask.VALUE))) {
                        jsonArray.getJSONObject(i).remove(GetStatusListTask.NUM);
                        jsonArray.getJSONObject(i).put(GetStatusListTask.NUM, statusList.getString(jsonArray.getJSONObject(i).getString(GetStatusListTask.VALUE)));
                    }
                }
                ConfigHelper.getInstance(activity).saveKey("status_list", jsonArray.toString());
            }

            // initData runs on every record unless the action is "sale.mySaleList".
            if (!getAction().equals("sale.mySaleList"))
                for (SellCarModel sellCarModel : list) {
                    sellCarModel.initData();
                }
        } catch (JSONException e) {
            e.printStackTrace();
            // A placeholder with errorCode 2 is appended to whatever the list already holds, which
            // may include Gson results.
            newcar.errorCode = 2;
            list.add(newcar);
            response.data = list;
        }
        response.data = list;

    }

    @Override
    public DataRequest getRequestByParams(RecordMap paramMap) {
        DataRequest model = super.getRequestByParams(paramMap);
        RecordMap recordMap = model.getParams();
        // The ConfigHelper calls in willSendData and getStatusListNum use this activity, so they
        // rely on a request having been built first.
        activity = ActivityUtils.topActivity();
        SellCarDao sellCarDao = new SellCarDao(activity);
        // Loads the drafts with state "10" belonging to the current user.
        draftList = sellCarDao.searchStateCar("10", GlobalData.getUserInfo(activity).userID);
        if (draftList.size() > 0) {
            String draft_update_times = "";
            // Builds "[t1,t2,t3]" from the drafts' update times; one draft gives "[t1]", two give
            // "[t1," then "[t1,t2]".
            for (int i = 0; i < draftList.size(); i++) {
                if (draftList.size() == 1) {
                    draft_update_times = "[" + draftList.get(0).update_time + "]";
                } else if (i == 0) {
                    draft_update_times = draft_update_times + "[" + draftList.get(i).update_time + ",";
                } else if (i == draftList.size() - 1) {
                    draft_update_times = draft_update_times + draftList.get(i).update_time + "]";
                } else {
                    draft_update_times = draft_update_times + draftList.get(i).update_time + ",";
                }
            }
            recordMap.put("draft_insert_times", draft_update_times);
        }
        // The offset is read back under "start" and cast to int; start_insert_time is sent only
        // from the second page on and only once a cursor is known.
        int offset = (int) recordMap.get(getOffsetKey());
        if (offset > 1 && !TextUtils.isEmpty(insert_time)) {
            recordMap.put("start_insert_time", insert_time);
        }
        if (type != 0) {
            recordMap.put("type", type);
        }
        // The limit sent is always 10.
        recordMap.put(getLimitKey(), getLimit());

        return model;
    }

    @Override
    public int getLimit() {
        return 10;
    }

    @Override
    public String getLimitKey() {
        return "limit";
    }

    @Override
    public int getOffset(int offset) {
        // The page counter sent is one more than the given offset, so 0 becomes 1.
        return ++offset;
    }

    @Override
    public String getOffsetKey() {
        return "start";
    }

    public ExtMatch getmMatch() {
        return mMatch;
    }

    public void setmMatch(ExtMatch mMatch) {
        this.mMatch = mMatch;
    }
}
